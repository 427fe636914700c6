/*
 * Casts an earth pillar under the player. It checks the cooldown, then finds the first non-air
 * block within four blocks below the player's block position and requires that block to be
 * manipulable earth for the player's faction. It then spawns an EarthPillarEntity on top of that
 * block at the player's X/Z, marks the cooldown, grants earth XP, swings the arm and plays a
 * sound. Each failure returns false before any cooldown or XP is applied.
 */
package com.fentetia.faction;

import com.fentetia.entity.EarthPillarEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Pilier de terre surgissant du sol sous le joueur. */
public final class PilierTerreCastHelper {

    /**
     * This is how many blocks below the player's own block are checked.
     */
    private static final int PROFONDEUR_SCAN = 4;

    private PilierTerreCastHelper() {}

    public static boolean lancer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifyPilierTerreCooldownIfActive(player, gameTime)) return false;

        // This is null when all four blocks below are air.
        BlockPos sol = trouverSolSousJoueur(level, player.blockPosition());
        if (sol == null) {
            player.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.pilier_terre.no_ground")
                            .withStyle(ChatFormatting.RED), true);
            return false;
        }

        BlockState groundState = level.getBlockState(sol);
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (!TetrasomieProgressionHelper.isManipulableEarthBlock(groundState, faction)) {
            player.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.pilier_terre.unmanipulable")
                            .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // The base keeps the player's X/Z but sits on the top face of the found block. For
        // example, a player at block Y 70 with ground found at Y 67 gets a base Y of 68.
        Vec3 base = new Vec3(player.getX(), sol.getY() + 1.0, player.getZ());
        EarthPillarEntity.spawnAt(level, player, base, groundState);
        TetrasomieProgressionHelper.markPilierTerreCast(player, gameTime);
        // XP is granted only after the entity has been spawned and the cooldown marked.
        TetrasomieProgressionHelper.grantElementXp(player, TetrasomieProgressionHelper.PILIER_TERRE_CAST_XP, "terre");
        player.swing(InteractionHand.MAIN_HAND, true);
        level.playSound(null, base.x, base.y, base.z, SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 1.4f, 0.6f);
        return true;
    }

    /**
     * The scan starts at offset 1, skipping the block the player occupies. It returns the first
     * non-air state, which can be any block or fluid.
     */
    private static BlockPos trouverSolSousJoueur(ServerLevel level, BlockPos depart) {
        for (int offset = 1; offset <= PROFONDEUR_SCAN; offset++) {
            BlockPos pos = depart.below(offset);
            if (!level.getBlockState(pos).isAir()) return pos;
        }
        return null;
    }
}
