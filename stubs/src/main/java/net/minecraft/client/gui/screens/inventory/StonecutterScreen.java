// Stand-in for Minecraft 1.21.1 (host): the game's stonecutter screen, which the host registers for its menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.StonecutterMenu;

/** The stonecutter's screen: its input, the recipes that take it as buttons (4 a row, from x 52 y 14), its result. */
public class StonecutterScreen extends AbstractContainerScreen<StonecutterMenu> {
    public StonecutterScreen(StonecutterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /** A click on a recipe's button (16 by 18) selects it in the menu here and in the server's. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (int i = 0; i < Math.min(12, menu.getRecipes().size()); i++) {
            double x = mouseX - (leftPos + 52 + i % 4 * 16);
            double y = mouseY - (topPos + 14 + i / 4 * 18);
            if (x >= 0 && y >= 0 && x < 16 && y < 18 && menu.clickMenuButton(minecraft.player, i)) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, i);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    }
}
