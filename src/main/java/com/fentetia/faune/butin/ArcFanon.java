/*
 * A bow with vanilla BowItem behaviour that differs only in its 384-point durability and in a grey
 * tooltip line looked up by translation key.
 */
package com.fentetia.faune.butin;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Arc en fanon — endurance de 384. */
public class ArcFanon extends BowItem {
    public ArcFanon() {
        super(new Item.Properties().durability(384));
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext contexte, List<Component> texte,
                                TooltipFlag drapeau) {
        // The key is resolved in the player's language when the tooltip is drawn, and a key
        // missing from the language file shows up as the raw key.
        texte.add(Component.translatable("tooltip.fentetia_faune.arc_fanon").withStyle(ChatFormatting.GRAY));
    }
}
