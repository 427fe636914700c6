package com.fentetia.hole.faune.s6.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Infobulles des items du mod. Si la clé
 * {@code tooltip.fentetia_hole.<chemin_item>} est traduite et pas déjà présente,
 * elle est insérée en 2e ligne, en gris.
 *
 * <p>
 * Si la clé {@code tooltip.fentetia_hole.<chemin_item>.recette} est traduite,
 * elle est ajoutée en fin d'infobulle, en italique cyan foncé.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class InfobullesS6 {

    private InfobullesS6() {
    }

    /**
     * Client only. I18n reads the loaded language, so a key missing from it adds nothing.
     */
    @SubscribeEvent
    public static void infobulle(ItemTooltipEvent e) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(e.getItemStack().getItem());
        // Only items registered under the fentetia_hole namespace get extra lines.
        if (!"fentetia_hole".equals(id.getNamespace()))
            return;
        // The key comes from the registry path: an item fentetia_hole:pioche looks up
        // tooltip.fentetia_hole.pioche.
        String cle = "tooltip.fentetia_hole." + id.getPath();
        // insérée en 2e ligne, juste sous le nom de l'item, si elle n'y est pas déjà.
        if (I18n.exists(cle) && e.getToolTip().stream().noneMatch(c -> {
            // Skips the insert when a translatable line with the same key is already in the
            // tooltip, so it never shows twice.
            ComponentContents contenu = c.getContents();
            return contenu instanceof TranslatableContents t && t.getKey().equals(cle);
        }))
            e.getToolTip().add(1, Component.translatable(cle).withStyle(ChatFormatting.GRAY));
        // ligne de recette — ajoutée en fin ; italique cyan foncé.
        if (I18n.exists(cle + ".recette"))
            e.getToolTip().add(Component.translatable(cle + ".recette")
                    .withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC));
    }
}
