// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.gui.screens.advancements;

import net.minecraft.advancements.AdvancementNode;
import net.minecraft.client.gui.GuiGraphics;

/** One advancement's frame in a tab, 26 pixels square. */
public class AdvancementWidget {
    private final AdvancementNode node;
    private final int x;
    private final int y;

    public AdvancementWidget(AdvancementNode node, int x, int y) {
        this.node = node;
        this.x = x;
        this.y = y;
    }

    public boolean isMouseOver(int offsetX, int offsetY, int mouseX, int mouseY) {
        int left = offsetX + x;
        int top = offsetY + y;
        return mouseX >= left && mouseX < left + 26 && mouseY >= top && mouseY < top + 26;
    }

    public void drawHover(GuiGraphics guiGraphics, int offsetX, int offsetY, float fade, int width, int height) {
    }
}
