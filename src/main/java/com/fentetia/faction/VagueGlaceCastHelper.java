package com.fentetia.faction;

import com.fentetia.entity.IceWaveEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Vague de glace : une {@link IceWaveEntity} part devant le joueur au ras du sol.
 * Coût : la ressource eau standard du joueur.
 */
public final class VagueGlaceCastHelper {

    private VagueGlaceCastHelper() {
    }

    /** Retourne {@code true} si la vague est partie. */
    public static boolean lancer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        // The cooldown is checked before the water cost, so a blocked cast spends nothing.
        if (TetrasomieProgressionHelper.notifyVagueGlaceCooldownIfActive(player, gameTime)) {
            return false;
        }
        if (!WaterBallCastHelper.resolveWaterSource(player, level)) {
            player.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.water_ball.no_source")
                            .withStyle(ChatFormatting.RED), true);
            return false;
        }
        IceWaveEntity vague = IceWaveEntity.shoot(player);
        level.addFreshEntity(vague);
        // Le cooldown n'est marqué qu'une fois la vague lancée.
        TetrasomieProgressionHelper.markVagueGlaceCast(player, gameTime);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.2f, 0.7f);
        return true;
    }
}
