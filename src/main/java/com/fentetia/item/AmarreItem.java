/*
 * Mooring item that stores one rope type. Its tooltip adds two gray lines: a usage line given the
 * number 32, and a strength line whose translation key is built from the item's own description
 * id.
 */
package com.fentetia.item;

import com.fentetia.navire.AmarreNavire;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Une corde ou une chaîne d'amarrage, liée à un type de filin. */
public class AmarreItem extends Item {

    /**
     * Fixed at construction; read by other code through filin().
     */
    private final AmarreNavire.Filin filin;

    public AmarreItem(AmarreNavire.Filin filin, Item.Properties properties) {
        super(properties);
        this.filin = filin;
    }

    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext contexte, List<Component> lignes,
                                TooltipFlag drapeau) {
        lignes.add(Component.translatable("item.fentetia.amarre.usage", 32)
                .withStyle(ChatFormatting.GRAY));
        // Each rope or chain item needs its own key ending in ".resistance", or the raw key is
        // shown.
        lignes.add(Component.translatable(getDescriptionId() + ".resistance").withStyle(ChatFormatting.GRAY));
    }

    public AmarreNavire.Filin filin() {
        return filin;
    }
}
