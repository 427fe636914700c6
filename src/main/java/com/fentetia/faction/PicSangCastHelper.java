package com.fentetia.faction;

import com.fentetia.ModRegistry;
import com.fentetia.entity.BloodSpikeEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Pic de sang : tire un {@link BloodSpikeEntity} dans l'axe du regard. Coût : un item Sang,
 * ou à défaut {@link #HEALTH_COST} points de vie, comme la boule de sang.
 */
public final class PicSangCastHelper {

    /** HP drainés par tir si aucun item Sang n'est disponible. */
    private static final float HEALTH_COST = 2f;

    private PicSangCastHelper() {
    }

    /** Retourne {@code true} si le pic a été tiré. */
    public static boolean lancer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifyPicSangCooldownIfActive(player, gameTime)) {
            return false;
        }
        if (!consommerItemSang(player)) {
            // Refused at or below the cost, so the drain never kills.
            if (player.getHealth() <= HEALTH_COST) {
                player.displayClientMessage(
                        Component.translatable("faction.fentetia.tetrasomie.pic_sang.no_resource")
                                .withStyle(ChatFormatting.RED), true);
                return false;
            }
            player.hurt(player.damageSources().magic(), HEALTH_COST);
        }
        TetrasomieProgressionHelper.markPicSangCast(player, gameTime);

        BloodSpikeEntity pic = BloodSpikeEntity.shoot(player);
        level.addFreshEntity(pic);

        player.swing(InteractionHand.MAIN_HAND, true);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SPLASH_POTION_THROW, SoundSource.PLAYERS, 1.0f, 0.7f);
        return true;
    }

    /** Consomme un item Sang de la première pile trouvée. */
    private static boolean consommerItemSang(ServerPlayer player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack pile = player.getInventory().getItem(slot);
            if (!pile.isEmpty() && pile.is(ModRegistry.SANG.get())) {
                pile.shrink(1);
                return true;
            }
        }
        return false;
    }
}
