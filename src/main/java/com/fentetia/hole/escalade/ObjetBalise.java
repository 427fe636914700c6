/*
 * Dyeable rope-team beacon item whose tooltip shows its range ahead of the lines added by
 * ObjetEscalade.
 */
package com.fentetia.hole.escalade;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.DyedItemColor;

/** Balise de cordée, teignable. */
public class ObjetBalise extends ObjetEscalade {
    public ObjetBalise(Item.Properties p, int rang) { super(p, rang); }
    @Override public String famille() { return "hole_balise_cordee"; }

    /** Teinte de la balise ; blanc par défaut. */
    public static int couleur(ItemStack pile) {
        // Returns the dye colour stored on the stack, or white's diffuse colour when none has been
        // set.
        return DyedItemColor.getOrDefault(pile, DyeColor.WHITE.getTextureDiffuseColor());
    }

    @Override
    public void appendHoverText(ItemStack p, Item.TooltipContext ctx, List<Component> l, TooltipFlag f) {
        // Lumieres.PORTEE_BALISE fills the translation argument for the range line.
        l.add(Component.translatable("tooltip.fentetia_hole.balise.portee", Lumieres.PORTEE_BALISE).withStyle(ChatFormatting.BLUE));
        super.appendHoverText(p, ctx, l, f);
    }
}
