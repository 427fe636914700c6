/*
 * Casts the water siphon for a server player. It checks the cooldown and pays a water cost, then
 * ray-traces up to PORTEE_MAX blocks along the player's gaze. Where the ray hits a block, it
 * spawns a WaterSiphonEntity. The cooldown is recorded and sounds played only after a successful
 * spawn, which is the only case that returns true.
 */
package com.fentetia.faction;

import com.fentetia.entity.WaterSiphonEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Siphon d'eau : invoque {@link com.fentetia.entity.WaterSiphonEntity} au sol vise.
 */
public final class SiphonEauCastHelper {
    public static final double PORTEE_MAX = 20.0;

    private SiphonEauCastHelper() {
    }

    public static boolean lancer(ServerPlayer lanceur) {
        ServerLevel level = lanceur.serverLevel();
        long now = level.getGameTime();
        if (TetrasomieProgressionHelper.notifySiphonEauCooldownIfActive(lanceur, now)) {
            return false;
        }
        // Arguments 3 and 8 go unchanged to the water-cost check shared with the water ball. A
        // false result shows the water ball's no-source message.
        if (!WaterBallCastHelper.resolveWaterCost(lanceur, level, 3, 8)) {
            lanceur.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.water_ball.no_source")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        Vec3 eye = lanceur.getEyePosition(1.0F);
        Vec3 look = lanceur.getViewVector(1.0F);
        Vec3 end = eye.add(look.scale(PORTEE_MAX));
        // Fluid.NONE lets the ray pass through water and lava, so the siphon lands on the solid
        // block beneath.
        BlockHitResult hit = level.clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, lanceur));
        // A miss, meaning nothing solid within 20 blocks, returns false after the water cost has
        // been resolved and without marking the cooldown.
        if (hit.getType() != HitResult.Type.BLOCK) {
            return false;
        }
        Vec3 surface = hit.getLocation();
        WaterSiphonEntity.spawnAt(level, lanceur, surface);
        TetrasomieProgressionHelper.markSiphonEauCast(lanceur, now);
        level.playSound(null, surface.x, surface.y, surface.z,
                SoundEvents.WATER_AMBIENT, SoundSource.PLAYERS, 1.0F, 0.8F);
        level.playSound(null, surface.x, surface.y, surface.z,
                SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.PLAYERS, 1.2F, 1.1F);
        return true;
    }
}
