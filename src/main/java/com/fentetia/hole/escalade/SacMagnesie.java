/*
 * Climbing item whose tooltip gains one dark-gray line giving its charges against the stack's
 * maximum damage.
 */
package com.fentetia.hole.escalade;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Le sac à magnésie : l'infobulle montre ses charges. */
public class SacMagnesie extends ObjetEscalade {

    public SacMagnesie(Item.Properties p, int rang) {
        super(p, rang);
    }

    @Override
    public String famille() {
        return "sac_magnesie";
    }

    @Override
    protected void plus(ItemStack stack, List<Component> lignes) {
        // The two arguments fill the translation key's placeholders in order: first the count from
        // Grimpe.charges(stack), then getMaxDamage() as the ceiling.
        lignes.add(Component.translatable("tooltip.fentetia_hole.charges", Grimpe.charges(stack), stack.getMaxDamage())
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
