/*
 * An altimeter item that reports its family as "hole_altimetre" and puts a blue capacity line,
 * taken from Lumieres.VIDE_MAX and the same for every rank, ahead of the tooltip lines from
 * ObjetEscalade.
 */
package com.fentetia.hole.escalade;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** L'altimètre : objet d'escalade dont l'infobulle indique la capacité. */
public class ObjetAltimetre extends ObjetEscalade {

    public ObjetAltimetre(Item.Properties props, int rang) {
        super(props, rang);
    }

    @Override
    public String famille() {
        return "hole_altimetre";
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> t,
            TooltipFlag flag) {
        // Capacité fixe de l'appareil.
        t.add(Component.translatable("tooltip.fentetia_hole.alti.vide", Lumieres.VIDE_MAX)
                .withStyle(ChatFormatting.BLUE));
        // Called last, so the inherited tooltip lines always follow the capacity line.
        super.appendHoverText(stack, ctx, t, flag);
    }
}
