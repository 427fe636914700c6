/*
 * Crampons item worn in the feet slot; equipping by right-click is handed entirely to
 * Equiper.clic.
 */
package com.fentetia.hole.escalade;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Crampons : se portent aux pieds ; clic droit pour les équiper. */
public class ObjetCrampons extends ObjetEscalade {
    public ObjetCrampons(Item.Properties p, int rang) { super(p, rang); }

    /**
     * Whatever the stack, this item equips to the feet slot.
     */
    @Override public EquipmentSlot getEquipmentSlot(ItemStack s) {
        return EquipmentSlot.FEET;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        // Passes the feet slot, helper functions from RecetteCrampons and Grimpe, a test that
        // accepts any ObjetCrampons stack and the key "crampons"; Equiper decides how each is
        // used.
        return Equiper.clic(niveau, joueur, main,
                EquipmentSlot.FEET,
                RecetteCrampons::bottes,
                Grimpe::cramponsDe, RecetteCrampons::monter,
                p -> p.getItem() instanceof ObjetCrampons, "crampons");
    }

    @Override public String famille() { return "crampons"; }
}
