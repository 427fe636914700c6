/*
 * Defines repair hammers as tiered items that take their tier and its durability from their
 * MarteauVariant, adding fire resistance only for netherite. The hover text adds the same three
 * grey translated lines for every hammer and stack.
 */
package com.fentetia.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TooltipFlag;

/** Marteau de reparation ; seul le marteau en netherite est ignifuge. */
public class MarteauReparationItem extends TieredItem {

    private final MarteauVariant variant;

    public MarteauReparationItem(MarteauVariant variant) {
        super(variant.materiau(), proprietes(variant));
        this.variant = variant;
    }

    private static Item.Properties proprietes(MarteauVariant variant) {
        // On ne copie que la durabilite du materiau
        Item.Properties proprietes = new Item.Properties().durability(variant.materiau().getUses());
        // Only NETHERITE matches here, so the other five hammers are not fire resistant.
        return variant == MarteauVariant.NETHERITE ? proprietes.fireResistant() : proprietes;
    }

    public MarteauVariant variant() {
        return variant;
    }

    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext contexte, List<Component> lignes, TooltipFlag drapeau) {
        // These lines are appended regardless of stack, context or tooltip flag.
        lignes.add(Component.translatable("item.fentetia.marteau.usage").withStyle(ChatFormatting.GRAY));
        lignes.add(Component.translatable("item.fentetia.marteau.matiere").withStyle(ChatFormatting.GRAY));
        lignes.add(Component.translatable("item.fentetia.marteau.apercu").withStyle(ChatFormatting.GRAY));
    }
}
