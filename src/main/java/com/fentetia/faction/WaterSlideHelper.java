package com.fentetia.faction;

import com.fentetia.ModMain;
import com.fentetia.entity.WaterSlideEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Glissade d'eau : speed x2 et hydroplanage, le joueur glisse à la surface de l'eau comme sur un
 * sol. Pendant la glissade il ne prend aucun dégât de chute. Le pendant terre est
 * {@link SurfTerreHelper}.
 */
public final class WaterSlideHelper {
    public static final ResourceLocation SPEED_ID = ModMain.id("glissade_eau_speed");
    /**
     * ADD_MULTIPLIED_TOTAL with 1.0 scales the final speed by (1 + 1.0), which doubles it.
     */
    public static final double SPEED_MULTIPLIER = 1.0;
    /** Vitesse verticale qui remonte le joueur immergé jusqu'à la surface. */
    private static final double SURFACE_RISE = 0.12;
    /** Rayon de recherche du toboggan qui porte le joueur. */
    private static final double SLIDE_SEARCH_RADIUS = 4.0;

    private WaterSlideHelper() {
    }

    public static void applySpeed(Player player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // Removing first lets this run again without an id clash.
            speed.removeModifier(SPEED_ID);
            speed.addTransientModifier(new AttributeModifier(SPEED_ID, SPEED_MULTIPLIER, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /** Ends the slide: the speed modifier is the slide flag. */
    public static void removeSpeed(Player player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(SPEED_ID);
        }
    }

    /**
     * The speed modifier itself is the slide flag, as for the earth surf. Attribute modifiers reach
     * the client, so both sides agree.
     */
    public static boolean isSlideActive(Player player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        return speed != null && speed.hasModifier(SPEED_ID);
    }

    public static boolean shouldProtectFromFall(Player player) {
        return isSlideActive(player);
    }

    public static void tickFallProtection(Player player) {
        if (shouldProtectFromFall(player)) {
            player.fallDistance = 0.0F;
        }
    }

    /**
     * True while sliding with water at the feet or just below them and the head above it.
     * Sneaking lets the player sink.
     */
    public static boolean isHydroplaningOnSurface(Player player) {
        if (!isSlideActive(player) || player.isShiftKeyDown() || player.isUnderWater()) {
            return false;
        }
        Level level = player.level();
        BlockPos feet = player.blockPosition();
        return level.getFluidState(feet).is(FluidTags.WATER)
                || level.getFluidState(feet.below()).is(FluidTags.WATER);
    }

    /**
     * Runs before each tick's movement. A sliding player caught in the water is lifted back to
     * the surface, where standing on the fluid takes over.
     */
    public static void prepareHydroplaningBeforeTravel(Player player) {
        if (!isSlideActive(player) || player.isShiftKeyDown()) {
            return;
        }
        if (player.isInWater()) {
            Vec3 motion = player.getDeltaMovement();
            if (motion.y < SURFACE_RISE) {
                player.setDeltaMovement(motion.x, SURFACE_RISE, motion.z);
            }
        }
        if (isHydroplaningOnSurface(player)) {
            player.fallDistance = 0.0F;
        }
    }

    /** Client side: spray behind the sliding player while on the water. */
    public static void tickHydroplaningClient(Player player) {
        if (!isHydroplaningOnSurface(player)) {
            return;
        }
        Vec3 motion = player.getDeltaMovement();
        if (motion.horizontalDistanceSqr() < 1.0E-3) {
            return;
        }
        Level level = player.level();
        for (int i = 0; i < 2; i++) {
            level.addParticle(ParticleTypes.SPLASH,
                    player.getX() - motion.x + (level.random.nextDouble() - 0.5) * 0.6,
                    player.getY() + 0.1,
                    player.getZ() - motion.z + (level.random.nextDouble() - 0.5) * 0.6,
                    -motion.x * 0.3, 0.1, -motion.z * 0.3);
        }
    }

    /**
     * Server side: the slide lasts as long as its {@link WaterSlideEntity}. A player whose slide
     * entity is gone (expired, discarded or lost on relog) stops sliding.
     */
    public static void tickHydroplaning(ServerPlayer player) {
        boolean porte = !player.serverLevel().getEntitiesOfClass(WaterSlideEntity.class,
                player.getBoundingBox().inflate(SLIDE_SEARCH_RADIUS),
                slide -> slide.isAlive() && player.getUUID().equals(slide.getTargetUuid())).isEmpty();
        if (!porte) {
            removeSpeed(player);
            return;
        }
        player.fallDistance = 0.0F;
    }
}
