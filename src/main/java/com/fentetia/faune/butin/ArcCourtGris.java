/*
 * A bow that keeps the vanilla BowItem drawing and shooting, changing only its maximum durability
 * and adding one grey translated line to its tooltip.
 */
package com.fentetia.faune.butin;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Arc court — endurance de 280.
 */
public class ArcCourtGris extends BowItem {
    public ArcCourtGris() {
        // Durability alone sets it apart from the other bows here: 280 uses, against 384 and 480.
        super(new Item.Properties().durability(280));
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext contexte, List<Component> texte,
                                TooltipFlag drapeau) {
        texte.add(Component.translatable("tooltip.fentetia_faune.arc_court_gris").withStyle(ChatFormatting.GRAY));
    }
}
