package com.fentetia.hole.escalade;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Les piolets techniques : mordent dans tout bloc ordinaire ; les blocs lisses
 * demandent le rang 1.
 */
public class ObjetPioletsTech extends ObjetEscalade {

    public ObjetPioletsTech(Properties props, int rang) {
        super(props, rang);
    }

    @Override
    public String famille() {
        return "piolets_techniques";
    }

    /** Tout bloc non lisse ; les lisses à partir du rang 1. */
    public boolean mord(BlockState b) {
        // From rang 1 this is true for every block.
        return !Grimpe.lisse(b) || rang >= 1;
    }

    @Override
    protected void plus(ItemStack s, List<Component> t) {
        // vitesse en blocs par seconde et réserve du rang
        t.add(Component.translatable("tooltip.fentetia_hole.piolets_vitesse",
                String.format(Locale.ROOT, "%.1f", Grimpe.TECH_V[rang] * 20.0),
                Grimpe.TECH_RESERVE[rang]).withStyle(ChatFormatting.DARK_GRAY));
    }
}
