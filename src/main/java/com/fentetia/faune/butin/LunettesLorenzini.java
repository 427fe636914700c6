/*
 * A rare leather-material helmet with 220 durability whose only added behaviour is a gray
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
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

public class LunettesLorenzini extends ArmorItem {

    public LunettesLorenzini() {
        // Durability is set here directly rather than derived from the leather material; the
        // rarity colours the item name.
        super(ArmorMaterials.LEATHER, ArmorItem.Type.HELMET,
                new Properties().durability(220).rarity(Rarity.RARE));
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext contexte,
                                List<Component> texte, TooltipFlag drapeau) {
        // The key is resolved through the language files.
        texte.add(Component.translatable("tooltip.fentetia_faune.lunettes_lorenzini")
                .withStyle(ChatFormatting.GRAY));
    }
}
