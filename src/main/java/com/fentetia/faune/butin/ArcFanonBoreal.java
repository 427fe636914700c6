/*
 * A bow with the vanilla BowItem drawing and firing, given 480 durability, the highest of the
 * three bows in this package, plus one grey tooltip line.
 */
package com.fentetia.faune.butin;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Arc boréal — les mêmes tirs, 480 d'endurance. */
public class ArcFanonBoreal extends BowItem {
    public ArcFanonBoreal() {
        super(new Item.Properties().durability(480));
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext contexte, List<Component> texte,
                                TooltipFlag drapeau) {
        // The line is appended rather than replacing the list, so lines already in the list stay
        // above this one.
        texte.add(Component.translatable("tooltip.fentetia_faune.arc_fanon_boreal").withStyle(ChatFormatting.GRAY));
    }
}
