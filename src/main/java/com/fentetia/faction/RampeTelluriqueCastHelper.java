/*
 * Casts the level-62 Rampe tellurique. After the faction, level and cooldown gates, it aims with
 * an 18-block ray that stops at the first solid block. A living entity under the crosshair
 * supplies the block it stands on as the search origin; otherwise the block that was hit is used.
 * Near that origin it looks for manipulable earth and copies its state as the ramp material.
 * Failing that, it needs any non-air block nearby plus six earth block items from the inventory,
 * and uses the first consumed item's state. Finally it spawns particles and the ramp entity, then
 * marks the cooldown and grants XP.
 */
package com.fentetia.faction;

import com.fentetia.entity.RampeTelluriqueEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Tetrasomie-only Terre technique — Rampe tellurique (level 62). */
public final class RampeTelluriqueCastHelper {
    /**
     * The faction's elementLevel must be at least this value: 61 fails and 62 passes.
     */
    public static final int REQUIRED_LEVEL = 62;
    /**
     * This length is used both for the aiming ray and for the entity search.
     */
    public static final double RANGE_BLOCKS = 18.0;
    /** Blocks consumed if no manipulable ground block is found near the target. */
    public static final int INVENTORY_BLOCKS_REQUIRED = 6;

    private RampeTelluriqueCastHelper() {
    }

    /**
     * Visée-based raycast: rampe appears on terrain under caster's look, OR on terrain near the
     * hit entity.
     * If no manipulable ground is found there, 6 earth blocks are consumed for ramp material.
     *
     * Tetrasomie uniquement, palier 62.
     */
    public static boolean cast(ServerPlayer player) {
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        // Non-Tetrasomie or low-level players get the level message before the cooldown is
        // checked.
        if (faction == null || !faction.isTetrasomie() || faction.elementLevel() < REQUIRED_LEVEL) {
            player.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.rampe_tellurique.level_required")
                            .withStyle(ChatFormatting.RED),
                    true);
            return false;
        }

        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifyRampeTelluriqueCooldownIfActive(player, gameTime)) {
            return false;
        }

        Vec3 eyePos = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // The look vector has unit length, so the end point is exactly 18 blocks from the eyes.
        Vec3 reach = eyePos.add(look.scale(RANGE_BLOCKS));
        // The player's box is swept along the ray and padded by 1.5 blocks, so entities near the
        // path are found.
        AABB searchBox = player.getBoundingBox().expandTowards(look.scale(RANGE_BLOCKS)).inflate(1.5);
        // Entities behind the first solid block on the ray cannot be targeted.
        BlockHitResult wallHit = level.clip(new ClipContext(
                eyePos, reach, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // If the ray hits a block, the entity search ends at the hit point; otherwise it ends at
        // full reach.
        Vec3 entityReach = wallHit.getType() == HitResult.Type.BLOCK ? wallHit.getLocation() : reach;

        // 1) first try to lock onto a living entity under the crosshair
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                level,
                player,
                eyePos,
                entityReach,
                searchBox,
                e -> e instanceof LivingEntity && e != player && e.isAlive() && e.isPickable());

        BlockPos searchOrigin;
        // getOnPos is used so the search starts at the ground under the target rather than at its
        // body.
        if (entityHit != null) {
            // 2) getOnPos returns the block position the entity is standing on — use it as search start
            searchOrigin = entityHit.getEntity().getOnPos();
        } else {
            // 3) fallback: use raycast block hit position as search origin
            BlockHitResult blockHit = level.clip(new ClipContext(
                    eyePos, reach, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, player));
            // A miss means nothing solid lies within 18 blocks along the look direction, so the
            // cast fails.
            if (blockHit.getType() != HitResult.Type.BLOCK) {
                player.displayClientMessage(
                        Component.translatable("faction.fentetia.tetrasomie.rampe_tellurique.no_target")
                                .withStyle(ChatFormatting.RED),
                        true);
                return false;
            }
            // This is the hit block itself, not the air block in front of the hit face.
            searchOrigin = blockHit.getBlockPos();
        }

        // This is the preferred path: when matching ground is found, no items are spent.
        BlockPos manipulablePos = trouverSolManipulable(level, searchOrigin, faction);
        BlockPos anchorPos;
        BlockState rampState;
        if (manipulablePos != null) {
            anchorPos = manipulablePos;
            // The ramp copies the actual ground block's state.
            rampState = level.getBlockState(manipulablePos);
        } else {
            // Tentative : trouver n'importe quel bloc solide proche de l'origine de recherche
            anchorPos = trouverSurfaceSolide(level, searchOrigin);
            // The fallback accepts any non-air block, but the cast still fails if the area is all
            // air.
            if (anchorPos == null) {
                player.displayClientMessage(
                        Component.translatable("faction.fentetia.tetrasomie.rampe_tellurique.no_target")
                                .withStyle(ChatFormatting.RED),
                        true);
                return false;
            }
            // Consommer des items terre comme matériau de rampe
            int available = countEarthItems(player, faction);
            // The total is counted before anything is removed, so a shortfall leaves the inventory
            // untouched.
            if (available < INVENTORY_BLOCKS_REQUIRED) {
                player.displayClientMessage(
                        Component.translatable("faction.fentetia.tetrasomie.rampe_tellurique.insufficient",
                                INVENTORY_BLOCKS_REQUIRED, available)
                                .withStyle(ChatFormatting.RED),
                        true);
                return false;
            }
            List<BlockState> consumed = new ArrayList<>();
            // Exactly six items are taken. Since at least six are available, consumed holds six
            // states and get(0) has an entry.
            consumeEarthItems(player, faction, INVENTORY_BLOCKS_REQUIRED, consumed);
            // The material is the block of the first qualifying slot in slot order.
            rampState = consumed.get(0);
        }

        // Eight block particles appear near the top of the anchor block.
        level.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK, rampState),
                anchorPos.getX() + 0.5,
                anchorPos.getY() + 0.15,
                anchorPos.getZ() + 0.5,
                8, 0.35, 0.1, 0.35, 0.04);

        // The ramp sits on top of the anchor block, oriented along the caster's yaw.
        Vec3 surface = Vec3.atCenterOf(anchorPos).add(0.0, 0.5, 0.0);
        Vec3 horizontal = new Vec3(player.getLookAngle().x, 0.0, player.getLookAngle().z);
        // When looking almost straight up or down, the horizontal component is near zero, so +Z is
        // used instead of normalizing.
        if (horizontal.lengthSqr() > 1.0E-6) {
            horizontal = horizontal.normalize();
        } else {
            horizontal = new Vec3(0.0, 0.0, 1.0);
        }
        // Offset half a block back toward the caster.
        Vec3 spawnPos = surface.subtract(horizontal.scale(0.5));
        // The entity receives the raw yaw, while the offset above uses the look direction. For
        // example, anchor (10, 64, 10) looking toward +Z gives surface (10.5, 65.0, 10.5) and
        // spawn (10.5, 65.0, 10.0).
        float yaw = player.getYRot();
        RampeTelluriqueEntity.create(level, player, spawnPos, yaw, rampState);
        player.swing(InteractionHand.MAIN_HAND, true);
        level.playSound(null, spawnPos.x, spawnPos.y, spawnPos.z,
                SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS, 0.8f, 0.75f);

        // The cooldown and XP are applied only after the ramp has been created.
        TetrasomieProgressionHelper.markRampeTelluriqueCast(player, gameTime);
        TetrasomieProgressionHelper.grantElementXp(player, TetrasomieProgressionHelper.RAMPE_TELLURIQUE_CAST_XP, "terre");
        return true;
    }

    /**
     * The scan order is the start block, then 1 to 4 blocks below, then 1 to 2 above. The first
     * match wins, so ground below is preferred.
     */
    private static BlockPos trouverSolManipulable(ServerLevel level, BlockPos start, PlayerFaction faction) {
        // 1) scan DOWN from start
        BlockPos pos = start;
        for (int i = 0; i <= 4; i++) {
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && TetrasomieProgressionHelper.isManipulableEarthBlock(state, faction)) {
                return pos;
            }
            pos = pos.below();
        }
        // 2) scan UP from start
        for (int i = 1; i <= 2; i++) {
            BlockPos above = start.above(i);
            BlockState state = level.getBlockState(above);
            if (!state.isAir() && TetrasomieProgressionHelper.isManipulableEarthBlock(state, faction)) {
                return above;
            }
        }
        return null;
    }

    /** Scan autour pour n'importe quel bloc solide - utilisé quand on consomme des items inventaire. */
    private static BlockPos trouverSurfaceSolide(ServerLevel level, BlockPos start) {
        // Cherche en bas
        for (int i = 0; i <= 4; i++) {
            // Same order as trouverSolManipulable, but any non-air state qualifies.
            BlockPos pos = start.below(i);
            if (!level.getBlockState(pos).isAir()) return pos;
        }
        // Cherche au-dessus
        for (int i = 1; i <= 2; i++) {
            BlockPos above = start.above(i);
            if (!level.getBlockState(above).isAir()) return above;
        }
        return null;
    }

    /**
     * Only block items qualify, judged by their block's default state.
     */
    private static boolean isEarthItem(ItemStack stack, PlayerFaction faction) {
        if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem blockItem)) {
            return false;
        }
        BlockState state = blockItem.getBlock().defaultBlockState();
        return TetrasomieProgressionHelper.isManipulableEarthBlock(state, faction);
    }

    /**
     * Stack counts are summed over every slot the inventory reports.
     */
    private static int countEarthItems(ServerPlayer player, PlayerFaction faction) {
        int total = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (isEarthItem(stack, faction)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * Slots are walked in order, taking up to the remaining amount from each. One default state is
     * added per item taken. For example, 4 dirt in slot 0 and 10 stone in slot 3: it takes 4 dirt,
     * then 2 stone, leaving 8 stone.
     */
    private static void consumeEarthItems(ServerPlayer player, PlayerFaction faction, int amount,
                                          List<BlockState> outStates) {
        int remaining = amount;
        for (int slot = 0; slot < player.getInventory().getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!isEarthItem(stack, faction)) continue;
            Block block =
                    ((BlockItem) stack.getItem()).getBlock();
            int take = Math.min(stack.getCount(), remaining);
            for (int i = 0; i < take; i++) {
                outStates.add(block.defaultBlockState());
            }
            // shrink changes the stack in place, which is what removes the items from the
            // inventory.
            stack.shrink(take);
            remaining -= take;
        }
        // This pushes the changed slots to the client.
        player.inventoryMenu.broadcastChanges();
    }
}
