package com.fentetia.faction;

import com.fentetia.entity.WaterWaveEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Vague d'eau : une {@link WaterWaveEntity} part devant le joueur au ras du sol.
 * Coût : la ressource eau standard du joueur.
 */
public final class VagueEauCastHelper {

    private VagueEauCastHelper() {
    }

    /** Retourne {@code true} si la vague est partie. */
    public static boolean lancer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        // The cooldown is checked before the water cost, so a blocked cast spends nothing.
        if (TetrasomieProgressionHelper.notifyVagueEauCooldownIfActive(player, gameTime)) {
            return false;
        }
        if (!WaterBallCastHelper.resolveWaterSource(player, level)) {
            player.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.water_ball.no_source")
                            .withStyle(ChatFormatting.RED), true);
            return false;
        }
        WaterWaveEntity vague = WaterWaveEntity.shoot(player);
        level.addFreshEntity(vague);
        // Le cooldown n'est marqué qu'une fois la vague lancée.
        TetrasomieProgressionHelper.markVagueEauCast(player, gameTime);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.PLAYERS, 1.2f, 0.8f);
        return true;
    }
}
