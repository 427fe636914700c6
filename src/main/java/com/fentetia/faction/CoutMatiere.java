/*
 * Checks and pays the material cost of abilities. Lava is accepted when the lava-ball source
 * resolver succeeds. Stone is accepted when the player stands on manipulable earth, or else by
 * consuming one qualifying block item from the inventory. Each failure shows a red action-bar
 * message and returns false.
 */
package com.fentetia.faction;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Vérifie la matière requise par les capacités : de la lave, ou de la pierre
 * (prise sous les pieds ou consommée dans l'inventaire).
 */
public final class CoutMatiere {

    private CoutMatiere() {
    }

    /**
     * Success depends only on resolveLavaSource; this method consumes nothing itself.
     */
    public static boolean lave(ServerPlayer joueur) {
        if (LavaBallCastHelper.resolveLavaSource(joueur, joueur.serverLevel())) {
            return true;
        }
        joueur.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.boule_lave.no_lava")
                        .withStyle(ChatFormatting.RED),
                true
        );
        return false;
    }

    public static boolean pierre(ServerPlayer joueur) {
        ServerLevel niveau = joueur.serverLevel();
        PlayerFaction faction = joueur.getData(ModAttachments.PLAYER_FACTION);
        BlockPos sol = ArmureTerreCastHelper.trouverSolSous(niveau, joueur.blockPosition());

        // Standing on qualifying ground costs nothing. sol can be null, and then the inventory
        // fallback runs.
        if (sol != null && TetrasomieProgressionHelper.isManipulableEarthBlock(niveau.getBlockState(sol), faction)) {
            return true;
        }
        if (consommerPierre(joueur, faction)) {
            return true;
        }
        joueur.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.terre.no_matiere")
                        .withStyle(ChatFormatting.RED),
                true
        );
        return false;
    }

    /**
     * Scans slots in index order and takes one item from the first block item whose default block
     * state qualifies for the player's faction.
     */
    private static boolean consommerPierre(ServerPlayer joueur, PlayerFaction faction) {
        for (int slot = 0; slot < joueur.getInventory().getContainerSize(); slot++) {
            ItemStack pile = joueur.getInventory().getItem(slot);
            if (pile.isEmpty() || !(pile.getItem() instanceof BlockItem objet)) {
                continue;
            }
            BlockState etat = objet.getBlock().defaultBlockState();
            if (TetrasomieProgressionHelper.isManipulableEarthBlock(etat, faction)) {
                pile.shrink(1);
                return true;
            }
        }
        return false;
    }
}
