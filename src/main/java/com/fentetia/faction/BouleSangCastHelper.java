package com.fentetia.faction;

import com.fentetia.ModRegistry;
import com.fentetia.entity.BloodBallEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Logique de lancer de la boule de sang : 2 HP en drain (ou en consommation
 * d'un item Sang si dispo), spawn d'une {@link BloodBallEntity} qui file
 * droit devant. Le cooldown est enregistré côté joueur via
 * {@link TetrasomieProgressionHelper#markBouleSangCast}.
 */
public final class BouleSangCastHelper {

    /** HP de drain par lancer si aucun item Sang n'est dispo. */
    private static final float HEALTH_COST = 2f;

    private BouleSangCastHelper() {
    }

    /**
     * Déclenche un lancer si le cooldown est libre. Retourne {@code true}
     * si la boule a été projetée, {@code false} sinon (cooldown actif
     * ou plus de vie pour payer).
     */
    public static boolean lancer(ServerPlayer player) {
        long gameTime = player.serverLevel().getGameTime();
        // The cooldown is checked before paying, so a blocked cast costs neither Sang nor health.
        if (TetrasomieProgressionHelper.notifyBouleSangCooldownIfActive(player, gameTime)) {
            return false;
        }
        // Tente de consommer le sang d'abord. Sinon fallback en HP.
        boolean sangConsomme = consommerItemSang(player);
        // Unlike the blood armor, paying with Sang here grants no water XP.
        if (!sangConsomme) {
            // Refuses at or below 2 HP, so the drain never kills. At 2.5 HP the cast proceeds and
            // leaves 0.5.
            if (player.getHealth() <= HEALTH_COST) {
                player.displayClientMessage(
                        Component.translatable(
                                "faction.fentetia.tetrasomie.boule_sang.no_resource"
                        ).withStyle(ChatFormatting.RED), true
                );
                return false;
            }
            player.hurt(player.damageSources().magic(), HEALTH_COST);
        }
        // The cooldown is marked only after payment succeeds, so a refused cast never starts it.
        TetrasomieProgressionHelper.markBouleSangCast(player, gameTime);

        BloodBallEntity boule = BloodBallEntity.shoot(player);
        player.serverLevel().addFreshEntity(boule);

        // Petit effet visuel sur le lanceur.
        player.swing(InteractionHand.MAIN_HAND, true);
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SPLASH_POTION_THROW,
                SoundSource.PLAYERS, 1.0f, 0.8f);
        return true;
    }

    /**
     * Cherche un item Sang dans l'inventaire du joueur et en
     * consomme un. Retourne {@code true} si un item a été consommé.
     */
    private static boolean consommerItemSang(ServerPlayer player) {
        // Same first-match scan as the blood armor: one item from the lowest-index Sang stack.
        for (int slot = 0; slot < player.getInventory().getContainerSize();
             slot++) {
            ItemStack pile = player.getInventory().getItem(slot);
            if (pile.isEmpty()) continue;
            if (pile.is(ModRegistry.SANG.get())) {
                pile.shrink(1);
                return true;
            }
        }
        return false;
    }
}
