/*
 * Block item that places its rank's mattress block. Its tooltip takes the fall reduction from
 * Chutes.ANNULE for that rank, and ranks above 0 add a second line keyed by the item's registry
 * path.
 */
package com.fentetia.hole.escalade;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

/**
 * Matelas de chute : pose son bloc dans le monde, un type de bloc par rang.
 * Le tooltip chiffre la chute annulée du rang ({@link Chutes#ANNULE}).
 */
public class ObjetMatelas extends BlockItem implements Famille {

    public final int rang;

    public ObjetMatelas(Block bloc, Item.Properties props, int rang) {
        super(bloc, props);
        this.rang = rang;
    }

    @Override
    public String famille() {
        return "hole_matelas";
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> out, TooltipFlag flag) {
        // Indexed by rang. The tooltip gets this value and its double: an entry of 5 passes 5 and
        // 10.
        int annule = Chutes.ANNULE[rang];
        out.add(Component.translatable("tooltip.fentetia_hole.hole_matelas", annule, 2 * annule)
                .withStyle(ChatFormatting.GRAY));
        // Rank 0 shows only the shared line. Higher ranks add text looked up under their own
        // registry path.
        if (rang > 0) {
            out.add(Component.translatable("tooltip.fentetia_hole."
                    + BuiltInRegistries.ITEM.getKey(this).getPath()).withStyle(ChatFormatting.DARK_AQUA));
        }
    }
}
