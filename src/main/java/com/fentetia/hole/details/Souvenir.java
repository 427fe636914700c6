/*
 * Makes single-item souvenirs whose tooltip shows two lines: a per-item italic grey description
 * and a shared dark grey souvenir line. The nested Coiffe subclass adds a head equipment slot, and
 * using it swaps it with whatever the player wears there.
 */
package com.fentetia.hole.details;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Souvenir : objet unique (pile de 1) avec une description au survol.
 */
public class Souvenir extends Item {

    public Souvenir(Properties props) {
        // stacksTo(1) is applied over the given properties, so every souvenir, Coiffe included,
        // stays a stack of one whatever the caller set.
        super(props.stacksTo(1));
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext ctx, List<Component> lignes, TooltipFlag flag) {
        // The description key is the item's own description id with ".desc" appended, so each
        // souvenir needs its own translation entry.
        lignes.add(Component.translatable(this.getDescriptionId() + ".desc")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        lignes.add(Component.translatable("tooltip.fentetia_hole.souvenir").withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Souvenir QU'ON ENFILE ET PORTE sur la tête. Pas d'effet de jeu.
     */
    public static class Coiffe extends Souvenir implements Equipable {

        public Coiffe(Properties props) {
            super(props);
        }

        @Override
        public EquipmentSlot getEquipmentSlot() {
            return EquipmentSlot.HEAD;
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
            // Using the item in either hand swaps it with the head slot, the same path vanilla
            // equipment takes.
            return this.swapWithEquipmentSlot(this, niveau, joueur, main);
        }
    }
}
