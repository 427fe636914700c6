/*
 * Fires a pressure slash paid in water: a cooldown check, then the water cost resolved through
 * WaterBallCastHelper, then the projectile, the arm swing, the cooldown mark and two sounds. Any
 * failure returns false before a slash exists or the cooldown is set.
 */
package com.fentetia.faction;

import com.fentetia.entity.WaterSlashEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;

/**
 * Invocation de la Lame de Pression (Tetrasomie Eau).
 * Cout en eau resolu par {@link WaterBallCastHelper}.
 */
public final class LamePressionCastHelper {

    private LamePressionCastHelper() {
    }

    /**
     * Verifie cooldown et eau, puis tire une {@link WaterSlashEntity}.
     *
     * @return true si la lame a ete tiree
     */
    public static boolean lancer(ServerPlayer lanceur, PlayerFaction faction) {
        ServerLevel level = lanceur.serverLevel();
        long gameTime = level.getGameTime();
        // A true result stops the cast before any water is spent.
        if (TetrasomieProgressionHelper.notifyLamePressionCooldownIfActive(lanceur, gameTime)) {
            return false;
        }
        if (!WaterBallCastHelper.resolveWaterCost(
                lanceur,
                level,
                2,
                8)) {
            // A failed cost shows the water ball's no_source message key.
            lanceur.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.water_ball.no_source")
                            .withStyle(ChatFormatting.RED),
                    true
            );
            return false;
        }
        WaterSlashEntity slash = WaterSlashEntity.shoot(lanceur);
        level.addFreshEntity(slash);
        lanceur.swing(InteractionHand.MAIN_HAND, true);
        // The cooldown is marked only after the slash is added, so a failed cooldown or water
        // check leaves the ability ready to try again.
        TetrasomieProgressionHelper.markLamePressionCast(lanceur, gameTime);
        level.playSound(null, lanceur.getX(), lanceur.getY(), lanceur.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.2F, 0.7F);
        level.playSound(null, lanceur.getX(), lanceur.getY(), lanceur.getZ(),
                SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.PLAYERS, 1.0F, 1.2F);
        return true;
    }
}
