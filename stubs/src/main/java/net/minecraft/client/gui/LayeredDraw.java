// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

/** The in-game GUI, drawn as a stack of layers. */
public class LayeredDraw {
    /** One layer of the GUI. */
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker);
    }
}
