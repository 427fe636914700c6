/*
 * Item with no behaviour of its own besides a single gray translated tooltip line.
 */
package com.fentetia.hole.faune.s13;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ReineRouille extends Item {
    public ReineRouille(Properties props) {
        super(props);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tips, TooltipFlag flag) {
        // The tooltip text comes from the language file under this key.
        tips.add(Component.translatable("tooltip.fentetia_hole.reine_rouille").withStyle(ChatFormatting.GRAY));
    }
}
