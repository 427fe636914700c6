/*
 * Draws the bag screen as flat filled rectangles under the slots that SacDeDesMenu positions. It
 * paints a panel, a title strip, ten holes in two rows of five, three inventory rows and the
 * hotbar. Render then stacks the dimmed background, the standard container drawing and item
 * tooltips.
 */
package com.fentetia.astrede;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

// L'écran du Sac : dix trous pour les dés, puis l'inventaire du joueur (trois rangées et la barre).
public class SacDeDesEcran extends AbstractContainerScreen<SacDeDesMenu> {

    public SacDeDesEcran(SacDeDesMenu menu, Inventory inventaire, Component titre) {
        super(menu, inventaire, titre);
        // These sizes must match the slot coordinates in SacDeDesMenu: the inventory label at 56
        // sits above the rows starting at 68, and the hotbar at 126 fits within the height of 148.
        this.imageWidth = 176;
        this.imageHeight = 148;
        this.inventoryLabelY = 56;
    }

    @Override
    protected void renderBg(GuiGraphics graphique, float partiel, int sourisX, int sourisY) {
        int x = this.leftPos;
        int y = this.topPos;
        graphique.fill(x, y, x + this.imageWidth, y + this.imageHeight, -12965864);
        graphique.fill(x + 4, y + 4, x + this.imageWidth - 4, y + 14, -14017520);
        // Les dix trous du sac, sur deux rangées de cinq
        for (int i = 0; i < SacDeDesItem.PLACES; i++) {
            // Each frame extends one pixel beyond the 16-pixel slot on every side. Hole 7 lands in
            // column 2 of row 1, at offset 79, 36.
            int sx = x + 43 + (i % 5) * 18;
            int sy = y + 18 + (i / 5) * 18;
            graphique.fill(sx - 1, sy - 1, sx + 17, sy + 17, -15068660);
        }
        for (int rangee = 0; rangee < 3; rangee++) {
            for (int col = 0; col < 9; col++) {
                // These offsets, starting at 68 and stepping by 18, repeat the ones the menu gives
                // its inventory slots.
                int sx = x + 8 + col * 18;
                int sy = y + 68 + rangee * 18;
                graphique.fill(sx - 1, sy - 1, sx + 17, sy + 17, -14411762);
            }
        }
        for (int col = 0; col < 9; col++) {
            int sx = x + 8 + col * 18;
            int sy = y + 126;
            graphique.fill(sx - 1, sy - 1, sx + 17, sy + 17, -14411762);
        }
    }

    @Override
    public void render(GuiGraphics graphique, int sourisX, int sourisY, float partiel) {
        // The order matters: background first, then slots and items, then tooltips on top.
        this.renderBackground(graphique, sourisX, sourisY, partiel);
        super.render(graphique, sourisX, sourisY, partiel);
        this.renderTooltip(graphique, sourisX, sourisY);
    }
}
