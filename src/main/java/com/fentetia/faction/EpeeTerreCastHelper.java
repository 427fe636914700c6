/*
 * Casts an earth sword shaped by the block under the caster. Once the cooldown passes and the
 * block is confirmed manipulable for the caster's faction, it gives a sword stack marked ephemeral
 * for DUREE_VIE_TICKS (1200 ticks), starts the cooldown and returns whether the cast happened.
 */
package com.fentetia.faction;

import com.fentetia.ModRegistry;
import com.fentetia.item.EpeeTerreVariant;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class EpeeTerreCastHelper {
    public static final long DUREE_VIE_TICKS = 1200L;

    private EpeeTerreCastHelper() {
    }

    public static boolean lancer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifyEpeeTerreCooldownIfActive(player, gameTime)) {
            return false;
        }
        // getOnPos gives the block the player stands on, which drives both the check and the
        // choice of sword material.
        BlockPos groundPos = player.getOnPos();
        BlockState groundState = level.getBlockState(groundPos);
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (!TetrasomieProgressionHelper.isManipulableEarthBlock(groundState, faction)) {
            player.displayClientMessage(Component.translatable(
                    "faction.fentetia.tetrasomie.pilier_terre.unmanipulable")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // An abyss material sword takes precedence; otherwise the sword variant is chosen from the
        // ground block.
        Item abysse = MateriauxAbysse.epee(groundState.getBlock());
        Item item = abysse != null ? abysse
                : ModRegistry.epeeTerre(EpeeTerreVariant.forBlock(groundState.getBlock())).get();
        ItemStack sword = new ItemStack(item);
        // Marked through EpeEauData, so expiry of dropped stacks applies. The damage scaling and
        // XP of these swords are in EpeeTerreEvents; those of EpeeEauEvents apply only to EPE.
        EpeEauData.marquerEphemere(sword, player.getUUID(), gameTime + DUREE_VIE_TICKS);
        // A full inventory drops the sword at the caster's feet rather than losing it.
        if (!player.getInventory().add(sword)) {
            player.drop(sword, false);
        }
        // The cooldown is set only after every check has passed.
        TetrasomieProgressionHelper.markEpeeTerreCast(player, gameTime);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.0f, 0.8f);
        return true;
    }
}
