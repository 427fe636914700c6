package com.fentetia.faction;

import com.fentetia.ModRegistry;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;

/**
 * Annule le recul des joueurs portant au moins une pièce de l'armure de glace.
 */
@EventBusSubscriber(modid = "fentetia")
public final class ArmureGlaceHandler {
    private ArmureGlaceHandler() {
    }

    @SubscribeEvent
    public static void onLivingKnockBack(LivingKnockBackEvent event) {
        LivingEntity entite = event.getEntity();
        // Only players are covered; other entities wearing these pieces still take knockback.
        if (!(entite instanceof Player joueur)) {
            return;
        }
        if (!porteArmureGlace(joueur)) {
            return;
        }
        // Cancelling the event removes the push entirely, and a single piece is enough.
        event.setCanceled(true);
    }

    /**
     * Retourne {@code true} si le joueur porte au moins une pièce d'armure de glace
     * (casque, plastron, jambières ou bottes), seuls les emplacements d'armure étant vérifiés.
     */
    private static boolean porteArmureGlace(Player joueur) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!slot.isArmor()) {
                continue;
            }
            ItemStack pile = joueur.getItemBySlot(slot);
            if (estPieceArmureGlace(pile)) {
                return true;
            }
        }
        return false;
    }

    private static boolean estPieceArmureGlace(ItemStack pile) {
        // A piece matches by item alone, whatever its damage or enchantments.
        return pile.is(ModRegistry.ARMURE_GLACE_HELMET.get())
                || pile.is(ModRegistry.ARMURE_GLACE_CHESTPLATE.get())
                || pile.is(ModRegistry.ARMURE_GLACE_LEGGINGS.get())
                || pile.is(ModRegistry.ARMURE_GLACE_BOOTS.get());
    }
}
