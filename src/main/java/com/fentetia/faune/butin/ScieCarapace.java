package com.fentetia.faune.butin;

import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Outils de perce-carapace : calcul des dégâts à travers l'armure, bris de
 * parade et usure des pièces d'armure.
 */
public final class ScieCarapace {

    private ScieCarapace() {}

    /**
     * Dégâts bruts à infliger pour que l'armure complète laisse passer autant
     * qu'une armure affaiblie de la part {@code ignore}. Approché par au plus
     * huit itérations, sans dépasser quatre fois les dégâts de départ.
     */
    public static float brut(float degats, float armure, float robustesse, float ignore) {
        // Target: what the armour would let through if it were weakened by the ignore share.
        float voulu = reduit(degats, armure * (1.0F - ignore), robustesse * (1.0F - ignore));
        float brut = degats;
        // At most 8 steps, and the loop stops once the raw damage reaches 4 times the start.
        for (int i = 0; i < 8 && brut < degats * 4.0F; i++) {
            float obtenu = reduit(brut, armure, robustesse);
            // A tolerance of 0.05 counts as close enough.
            if (obtenu >= voulu - 0.05F) break;
            // If almost nothing gets through, the ratio is useless, so it grows by a fixed 1.45.
            // Otherwise it scales by the shortfall, capped at 1.7 per step.
            brut = Math.min(degats * 4.0F, brut * (obtenu <= 0.05F ? 1.45F : Math.min(1.7F, voulu / obtenu)));
        }
        return brut;
    }

    /**
     * Relève des dégâts déjà réduits par l'armure comme si celle-ci était
     * affaiblie de la part {@code ignore} ; ne les diminue jamais.
     */
    public static float relever(float actuel, float armure, float robustesse, float ignore) {
        // Negligible armour or no damage: returned unchanged.
        if (armure <= 0.5F || actuel <= 0.0F) return actuel;
        // Undoes the armour to recover the raw hit. Example: armour 10 gives factor 0.6, and 6
        // damage becomes 10 raw. With ignore 0.5, armour 5 gives 0.8, so the result is 8.
        float brut = actuel / Math.max(0.2F, facteur(armure));
        return Math.max(actuel, brut * facteur(armure * (1.0F - ignore)));
    }

    /** Brise la parade d'un joueur qui se protège et use son bouclier. */
    public static void briserParade(LivingEntity cible, int usure) {
        // Only players who are actively blocking are affected.
        if (!(cible instanceof Player joueur) || !joueur.isBlocking()) return;
        if (joueur.isCreative() || joueur.isSpectator()) return;
        // Bouclier et main relevés avant que le joueur ne cesse de parer.
        ItemStack bouclier = joueur.getUseItem();
        EquipmentSlot main = joueur.getUsedItemHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND
                : EquipmentSlot.OFFHAND;
        joueur.disableShield();
        // 100 ticks is a 5-second shield cooldown.
        joueur.getCooldowns().addCooldown(Items.SHIELD, 100);
        if (bouclier.isDamageableItem()) {
            bouclier.hurtAndBreak(usure, joueur, main);
        }
    }

    /** Use chaque pièce d'armure portée par la cible. */
    public static void userArmure(LivingEntity cible, int usure) {
        // Only the four armour slots. Held items are left alone.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                EquipmentSlot.FEET}) {
            ItemStack piece = cible.getItemBySlot(slot);
            if (piece.isDamageableItem()) {
                piece.hurtAndBreak(usure, cible, slot);
            }
        }
    }

    /** Dégâts restants après l'armure et sa robustesse. */
    private static float reduit(float degats, float armure, float robustesse) {
        float f = 2.0F + robustesse / 4.0F;
        // Example: 10 damage, armour 20, toughness 8. f = 4, absorbed = clamp(17.5, 4, 20) = 17.5,
        // so 10 × 0.3 = 3 gets through.
        float retenu = Mth.clamp(armure - degats / Math.max(0.1F, f), armure * 0.2F, 20.0F);
        return degats * (1.0F - retenu / 25.0F);
    }

    /** Part des dégâts qui traverse l'armure, robustesse ignorée. */
    private static float facteur(float armure) {
        // For non-negative armour this is min(armure, 20), so the factor never drops below 0.2.
        // Armour 10 gives 0.6.
        float retenu = Mth.clamp(armure, armure * 0.2F, 20.0F);
        return 1.0F - retenu / 25.0F;
    }
}
