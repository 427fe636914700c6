/*
 * Gives an item a grey, localised tooltip line whose key comes from the item's registry path.
 * Subclasses call super first, then add their own lines using cle() plus a suffix.
 */
package com.fentetia.hole.outils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Base commune des objets des strates : description localisée dans l'infobulle. */
public class ObjetAide extends Item {
    public ObjetAide(Properties p) { super(p); }

    /** "tooltip.fentetia_hole.taper" pour fentetia_hole:taper. */
    protected String cle() {
        // The key is rebuilt from the registry on each call.
        return "tooltip.fentetia_hole." + BuiltInRegistries.ITEM.getKey(this).getPath();
    }

    @Override
    public void appendHoverText(ItemStack s, TooltipContext ctx, List<Component> lignes, TooltipFlag flag) {
        lignes.add(Component.translatable(cle()).withStyle(ChatFormatting.GRAY));
    }
}
