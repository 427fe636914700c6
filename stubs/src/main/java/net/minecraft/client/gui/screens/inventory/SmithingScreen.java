// Stand-in for Minecraft 1.21.1 (host): the game's smithing table screen, which the host registers for its menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.SmithingMenu;

/** The smithing table's screen: the template, base and addition and their result over the player's inventory. */
public class SmithingScreen extends AbstractContainerScreen<SmithingMenu> {
    public SmithingScreen(SmithingMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    }
}
