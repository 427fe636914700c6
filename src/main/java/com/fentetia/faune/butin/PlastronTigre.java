/*
 * Defines an iron chestplate item with durability 280 whose only added behaviour is a single grey
 * translated tooltip line.
 */
package com.fentetia.faune.butin;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Plastron de requin tigre — un plastron de fer.
 */
public class PlastronTigre extends ArmorItem {

    public PlastronTigre() {
        super(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE,
                new Item.Properties().durability(280));
    }

    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext ctx, List<Component> lignes, TooltipFlag flag) {
        // The wording lives under this translation key in the language files; only the grey style
        // is set here.
        lignes.add(Component.translatable("tooltip.fentetia_faune.plastron_tigre")
                .withStyle(ChatFormatting.GRAY));
    }
}
