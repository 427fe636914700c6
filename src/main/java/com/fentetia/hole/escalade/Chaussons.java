package com.fentetia.hole.escalade;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Les chaussons d'escalade. À partir du rang 1, une ligne d'infobulle propre
 * au modèle s'ajoute.
 */
public class Chaussons extends ArmorItem implements Famille {

    public final int rang;

    public Chaussons(Holder<ArmorMaterial> materiau, Properties props, int rang) {
        super(materiau, ArmorItem.Type.BOOTS, props);
        this.rang = rang;
    }

    @Override
    public String famille() {
        return "chaussons";
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> lignes, TooltipFlag flag) {
        // The common line is always shown first, whatever the rank.
        lignes.add(Component.translatable("tooltip.fentetia_hole.chaussons").withStyle(ChatFormatting.GRAY));
        if (rang > 0) {
            // The extra key is "tooltip.fentetia_hole." plus the item's registry path, so each model
            // needs its own translation entry.
            lignes.add(Component.translatable("tooltip.fentetia_hole." + BuiltInRegistries.ITEM.getKey(this).getPath())
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
    }
}
