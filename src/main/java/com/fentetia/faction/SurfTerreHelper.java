/*
 * Implements earth surfing as two transient attribute modifiers. The presence of the speed
 * modifier is the surf-active flag, and a step-height modifier raises step height to
 * TARGET_STEP_HEIGHT. On the local client, tickSurfMovement pushes the player forward along their
 * yaw at FORCED_SPEED. It sets vertical motion so the player hovers HOVER_HEIGHT above the highest
 * manipulable earth surface found below and just ahead. Surf ends when the player jumps, touches
 * water, or the first solid non-foliage block beneath is not earth the faction can manipulate. The
 * jump and ground cases also send a stop payload to the server.
 */
package com.fentetia.faction;

import com.fentetia.ModMain;
import com.fentetia.network.payload.SurfTerreStopPayload;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Surf Terre : speed x2, glisse sur le sol tetrasomie, monte la surface de terre jusqu'a 1 bloc.
 */
public final class SurfTerreHelper {
    public static final ResourceLocation SPEED_ID = ModMain.id("surf_terre_speed");
    public static final ResourceLocation STEP_HEIGHT_ID = ModMain.id("surf_terre_step");
    /**
     * With ADD_MULTIPLIED_TOTAL, 1.0 multiplies the final speed by 1 + 1.0, doubling it.
     */
    public static final double SPEED_MULTIPLIER = 1.0;
    public static final double TARGET_STEP_HEIGHT = 1.0;
    /**
     * Horizontal speed in blocks per tick, forced every surf tick. It also rescales the forward
     * vector back to unit length.
     */
    public static final double FORCED_SPEED = 0.5;
    public static final double HOVER_HEIGHT = 0.45;
    private static final int GROUND_SCAN_DEPTH = 4;
    private static final double HOVER_STIFFNESS = 0.6;
    /**
     * These bound the per-tick vertical motion whenever the target is at or below the player.
     */
    private static final double HOVER_MAX_SINK = 0.25;
    private static final double HOVER_MAX_RISE = 0.25;
    private static final double STEP_LOOKAHEAD = 1.0;

    private SurfTerreHelper() {
    }

    public static void applySurfModifiers(Player player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // Removing by id first lets this be called again without stacking a second modifier
            // with the same id.
            speed.removeModifier(SPEED_ID);
            speed.addTransientModifier(new AttributeModifier(SPEED_ID, SPEED_MULTIPLIER, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        AttributeInstance step = player.getAttribute(Attributes.STEP_HEIGHT);
        if (step != null) {
            step.removeModifier(STEP_HEIGHT_ID);
            // Lifts the base value exactly to TARGET_STEP_HEIGHT. A base of 0.6 gets a 0.4 bonus,
            // and a base of 1.0 or more gets no modifier at all.
            double bonus = TARGET_STEP_HEIGHT - step.getBaseValue();
            if (bonus > 0.0) {
                step.addTransientModifier(new AttributeModifier(STEP_HEIGHT_ID, bonus, AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    public static void removeSurfModifiers(Player player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(SPEED_ID);
        }
        AttributeInstance step = player.getAttribute(Attributes.STEP_HEIGHT);
        if (step != null) {
            step.removeModifier(STEP_HEIGHT_ID);
        }
    }

    /**
     * Surf state lives only in the speed modifier, so anything that removes it ends surfing.
     */
    public static boolean isSurfActive(Player player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        return speed != null && speed.hasModifier(SPEED_ID);
    }

    public static boolean shouldProtectFromFall(Player player) {
        return isSurfActive(player);
    }

    public static void tickFallProtection(Player player) {
        if (shouldProtectFromFall(player)) {
            player.fallDistance = 0.0F;
        }
    }

    public static void tickSurfMovement(Player player) {
        if (!isSurfActive(player)) {
            return;
        }
        // Jump is the manual stop. Modifiers are removed locally at once and the server is
        // notified.
        if (player instanceof LocalPlayer local && local.input.jumping) {
            removeSurfModifiers(player);
            PacketDistributor.sendToServer(new SurfTerreStopPayload());
            return;
        }
        // Water removes the modifiers on the client only; no payload is sent in this branch.
        if (shouldInterruptSurf(player)) {
            removeSurfModifiers(player);
            return;
        }
        if (isOnUnmanipulableGround(player)) {
            removeSurfModifiers(player);
            PacketDistributor.sendToServer(new SurfTerreStopPayload());
            return;
        }
        // Re-applies both modifiers if the step-height one is missing while the speed one is still
        // present.
        ensureSurfModifiers(player);
        float yawRad = player.getYRot() * Mth.DEG_TO_RAD;
        // Yaw 0 faces +Z, so forward is (-sin, cos) scaled by FORCED_SPEED. At yaw 90, forwardX is
        // -0.5 and forwardZ is 0.
        double forwardX = -Mth.sin(yawRad) * FORCED_SPEED;
        double forwardZ = Mth.cos(yawRad) * FORCED_SPEED;
        float maxStep = player.maxUpStep();
        // The current vertical speed is kept as is when no manipulable surface is found below.
        double verticalMotion = player.getDeltaMovement().y;
        Double targetSurface = resolveTargetSurface(player, forwardX, forwardZ, maxStep);
        if (targetSurface != null) {
            double targetY = targetSurface + HOVER_HEIGHT;
            double delta = targetY - player.getY();
            // When climbing, the player rises by 60% of the gap, capped at the step height: a
            // target 1.0 above gives 0.6. Otherwise motion is held to ±0.25, so a gap of -0.3
            // gives -0.18.
            if (delta > 0.01) {
                verticalMotion = Mth.clamp(delta * HOVER_STIFFNESS, 0.0, maxStep);
            } else {
                verticalMotion = Mth.clamp(delta * HOVER_STIFFNESS, -HOVER_MAX_SINK, HOVER_MAX_RISE);
            }
            player.fallDistance = 0.0F;
        }
        // Horizontal motion is replaced by the forced forward vector each tick. hasImpulse flags
        // the newly set motion.
        player.setDeltaMovement(forwardX, verticalMotion, forwardZ);
        player.hasImpulse = true;
    }

    private static void ensureSurfModifiers(Player player) {
        AttributeInstance step = player.getAttribute(Attributes.STEP_HEIGHT);
        if (step != null && !step.hasModifier(STEP_HEIGHT_ID)) {
            applySurfModifiers(player);
        }
    }

    /**
     * Starts from the surface directly below and samples ahead at 0.35 and 0.70 blocks; the third
     * step, 1.05, exceeds STEP_LOOKAHEAD. A sample replaces the best only if it is higher and
     * rises no more than maxStep above it. Returns null when there is no manipulable surface
     * directly below.
     */
    private static Double resolveTargetSurface(Player player, double forwardX, double forwardZ, float maxStep) {
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        Double current = findManipulableSurfSurface(player, player.getX(), player.getZ(), faction);
        if (current == null) {
            return null;
        }
        double best = current;
        // Dividing by FORCED_SPEED turns the forward motion back into a unit direction.
        double unitX = forwardX / FORCED_SPEED;
        double unitZ = forwardZ / FORCED_SPEED;
        double dist = 0.35;
        while (dist <= STEP_LOOKAHEAD) {
            Double ahead = findManipulableSurfSurface(player,
                    player.getX() + unitX * dist,
                    player.getZ() + unitZ * dist,
                    faction);
            if (ahead != null && ahead > best && ahead - best <= maxStep) {
                best = ahead;
            }
            dist += 0.35;
        }
        return best;
    }

    public static boolean hasGroundSupport(Player player) {
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        return findManipulableSurfSurface(player, player.getX(), player.getZ(), faction) != null;
    }

    public static boolean isOnUnmanipulableGround(Player player) {
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        return findManipulableSurfSurface(player, player.getX(), player.getZ(), faction) == null;
    }

    /**
     * Surface de glisse si le premier bloc solide sous le joueur (feuillage ignore) est de la terre manipulable.
     * Sinon null : arret immediat.
     */
    private static Double findManipulableSurfSurface(Player player, double x, double z, PlayerFaction faction) {
        Level level = player.level();
        // Scanning starts maxStep plus STEP_LOOKAHEAD above the probe point, so raised ground
        // ahead is found. Example: Y 65.45 with maxStep 1.0 gives probeY 65.15, startY
        // floor(67.15) = 67 and minY 57.
        double probeY = player.getY() - HOVER_HEIGHT + 0.15;
        int startY = Mth.floor(probeY + player.maxUpStep() + STEP_LOOKAHEAD);
        int minY = Math.max(level.getMinBuildHeight(), startY - GROUND_SCAN_DEPTH - 6);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Scans top-down. The first block with a collision shape that is not pass-through foliage
        // decides: manipulable earth yields its top, and anything else yields null.
        for (int y = startY; y >= minY; y--) {
            pos.set(Mth.floor(x), y, Mth.floor(z));
            BlockState state = level.getBlockState(pos);
            VoxelShape shape = state.getCollisionShape(level, pos);
            if (shape.isEmpty() || isFoliagePassThrough(state)) {
                continue;
            }
            if (TetrasomieProgressionHelper.isManipulableEarthBlock(state, faction)) {
                // Adds the collision shape's top, so a bottom slab gives y + 0.5 and a full block
                // gives y + 1.
                return y + shape.max(Direction.Axis.Y);
            }
            return null;
        }
        return null;
    }

    /**
     * Blocks matching here are skipped by the ground scan, so they neither count as ground nor end
     * the surf.
     */
    public static boolean isFoliagePassThrough(BlockState state) {
        return state.is(Blocks.DEAD_BUSH)
                || state.is(Blocks.SWEET_BERRY_BUSH)
                || state.is(Blocks.AZALEA)
                || state.is(Blocks.FLOWERING_AZALEA)
                || state.is(Blocks.MANGROVE_PROPAGULE)
                || state.is(BlockTags.LEAVES)
                || state.is(BlockTags.LOGS);
    }

    /** Annule le surf en eau. */
    public static boolean shouldInterruptSurf(Player player) {
        return player.isInWater() || player.isUnderWater();
    }
}
