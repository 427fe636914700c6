/*
 * Head-worn lamp item whose right-click equipping is handled by Equiper.clic, given the head slot
 * and callbacks from RecetteLampe and Lumieres. Its rank selects the light level shown in the
 * tooltip, and only the rank 0 lamp also reports the fuel stored on its stack.
 */
package com.fentetia.hole.escalade;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Lampe frontale : se porte en tête et s'équipe d'un clic droit. Le rang fixe
 * la lumière ({@link Lumieres#LUM_LAMPE}) ; la lampe de rang 0 fonctionne au
 * carburant, affiché dans le tooltip.
 */
public class ObjetLampe extends ObjetEscalade {

    public ObjetLampe(Item.Properties props, int rang) {
        super(props, rang);
    }

    @Override
    public String famille() {
        return "hole_lampe_frontale";
    }

    @Override
    public EquipmentSlot getEquipmentSlot(ItemStack stack) {
        return EquipmentSlot.HEAD;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The final predicate accepts any ObjetLampe of any rank, not just this instance.
        return Equiper.clic(level, player, hand, EquipmentSlot.HEAD, RecetteLampe::casque,
                Lumieres::lampeDe, RecetteLampe::monter,
                s -> s.getItem() instanceof ObjetLampe, "lampe");
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> out, TooltipFlag flag) {
        // LUM_LAMPE is indexed by rang, so every registered rank must have an entry.
        out.add(Component.translatable("tooltip.fentetia_hole.lampe.lumiere",
                Lumieres.LUM_LAMPE[rang]).withStyle(ChatFormatting.BLUE));
        if (rang == 0) {
            int c = Lumieres.carburant(stack);
            // Integer division by 20: a fuel value of 39 shows as 1, and only a value of zero or
            // less turns the line red.
            out.add(Component.translatable("tooltip.fentetia_hole.lampe.carburant", c / 20)
                    .withStyle(c > 0 ? ChatFormatting.GRAY : ChatFormatting.RED));
        }
        super.appendHoverText(stack, ctx, out, flag);
    }
}
