/*
 * Draws the bibelot container screen with filled rectangles only, on a 176 by 166 panel: a
 * bevelled background, a brown frame around the bibelot slots, and a sunken cell behind every slot
 * of the menu. The tooltip of the hovered slot is drawn last so it sits above everything.
 */
package com.fentetia.hole.bibelot.client;

import com.fentetia.hole.bibelot.MenuBibelots;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * L'écran des bibelots, dessiné sans texture : un fond, un cadre autour des
 * cases de bibelots et le contour de chaque case.
 */
public class EcranBibelots extends AbstractContainerScreen<MenuBibelots> {

    public EcranBibelots(MenuBibelots menu, Inventory inv, Component titre) {
        super(menu, inv, titre);
        this.imageWidth = 176;
        this.imageHeight = 166;
        // 166 - 94 = 72, the y offset inside the panel where the player inventory label is drawn.
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        // Called after super.render so the hovered stack's tooltip is painted over slots and
        // labels.
        renderTooltip(g, mx, my);
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        int x = leftPos, y = topPos;
        // Four nested fills make a raised bevel: black outline, then white, then dark grey from
        // (3,3) leaving a white band on the top and left, then light grey inset 3 on every side
        // leaving a grey band on the bottom and right.
        g.fill(x, y, x + imageWidth, y + imageHeight, 0xFF000000);
        g.fill(x + 1, y + 1, x + imageWidth - 1, y + imageHeight - 1, 0xFFFFFFFF);
        g.fill(x + 3, y + 3, x + imageWidth - 1, y + imageHeight - 1, 0xFF555555);
        g.fill(x + 3, y + 3, x + imageWidth - 3, y + imageHeight - 3, 0xFFC6C6C6);

        // le cadre autour des cases de bibelots
        int cx = x + 71 - 5, cy = y + 35 - 5;
        // The frame starts 5 pixels up and left of (71, 35) and is 44 wide, 36 pixels of content
        // plus 8 of margin, and 26 tall; the second fill leaves a one-pixel darker brown edge.
        g.fill(cx, cy, cx + 36 + 8, cy + 26, 0xFF8B6A44);
        g.fill(cx + 1, cy + 1, cx + 36 + 7, cy + 25, 0xFFA88456);

        for (Slot slot : this.menu.slots) {
            // slot.x and slot.y are relative to the panel and mark the 16-pixel item area, so
            // subtracting 1 gives the corner of an 18-pixel cell.
            int sx = x + slot.x - 1, sy = y + slot.y - 1;
            // White 18x18, then dark grey 17x17 over its top-left, then mid grey 16x16 at (+1,+1):
            // this leaves a dark top-left edge and a white bottom-right edge, a sunken look, drawn
            // for every slot in the menu including player inventory slots.
            g.fill(sx, sy, sx + 18, sy + 18, 0xFFFFFFFF);
            g.fill(sx, sy, sx + 17, sy + 17, 0xFF373737);
            g.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF8B8B8B);
        }
    }
}
