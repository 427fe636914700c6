/*
 * Draws the still's background texture, and AbstractContainerScreen renders the slots and items
 * over it.
 */
package com.fentetia.karman.client;

import com.fentetia.karman.nuage.AlambicDeNuageMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/** L'écran de l'alambic de nuage : son fond, les cases du menu par-dessus. */
public class EcranAlambic extends AbstractContainerScreen<AlambicDeNuageMenu> {
    private static final ResourceLocation FOND =
            ResourceLocation.fromNamespaceAndPath("fentetia_karman", "textures/gui/alambic_de_nuage.png");

    public EcranAlambic(AlambicDeNuageMenu menu, Inventory inventaire, Component titre) {
        super(menu, inventaire, titre);
    }

    @Override
    protected void renderBg(GuiGraphics graphique, float partiel, int sourisX, int sourisY) {
        // Copies an imageWidth by imageHeight region from the texture's top-left corner to
        // leftPos, topPos, the position the superclass computes to centre the panel.
        graphique.blit(FOND, leftPos, topPos, 0, 0, imageWidth, imageHeight);
    }
}
