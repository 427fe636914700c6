// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** The in-game GUI: only the overlay message above the hotbar is kept. */
public class Gui {
    private Component overlayMessage;
    private boolean animateOverlayMessageColor;

    public void setOverlayMessage(Component message, boolean animateColor) {
        this.overlayMessage = message;
        this.animateOverlayMessageColor = animateColor;
    }
}
