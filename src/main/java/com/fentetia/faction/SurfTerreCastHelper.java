/*
 * Toggles earth surfing for a server player. A cast while surf is active stops it without any
 * cooldown check. Otherwise it checks the cooldown and looks for ground under the player that the
 * player's faction can manipulate. Only then does it activate EarthSlideEntity, record the
 * cooldown, grant Terre XP and play feedback. It returns true for a stop or a start, and false
 * when the cooldown or unusable ground blocks the cast.
 */
package com.fentetia.faction;

import com.fentetia.entity.EarthSlideEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Surf Terre : active ou arrete le surf (speed x2, glissement sur la terre), 50 XP Terre par activation.
 */
public final class SurfTerreCastHelper {
    private SurfTerreCastHelper() {
    }

    public static boolean lancer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();

        // Stopping is tested before the cooldown, so an active surf can be ended even while the
        // cooldown runs.
        if (SurfTerreHelper.isSurfActive(player)) {
            EarthSlideEntity.deactivate(level, player);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1.0F, 0.85F);
            player.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.surf_terre.stop")
                    .withStyle(ChatFormatting.GRAY), true);
            return true;
        }

        if (TetrasomieProgressionHelper.notifySurfTerreCooldownIfActive(player, now)) {
            return false;
        }
        // Reuses the ground search from the earth armour helper. A null result gets the same
        // no-ground message as a block the faction cannot manipulate.
        BlockPos solPos = ArmureTerreCastHelper.trouverSolSous(level, player.blockPosition());
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (solPos == null
                || !TetrasomieProgressionHelper.isManipulableEarthBlock(level.getBlockState(solPos), faction)) {
            // Shares the earth pillar's no-ground message key.
            player.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.pilier_terre.no_ground")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        EarthSlideEntity.activate(level, player);
        // Cooldown and XP are recorded only after activation, so a refused cast costs neither.
        TetrasomieProgressionHelper.markSurfTerreCast(player, now);
        TetrasomieProgressionHelper.grantElementXp(player, TetrasomieProgressionHelper.SURF_TERRE_CAST_XP, "terre");
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS, 1.1F, 0.75F);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.0F, 0.7F);
        player.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.surf_terre.start")
                .withStyle(ChatFormatting.GOLD), true);
        return true;
    }
}
