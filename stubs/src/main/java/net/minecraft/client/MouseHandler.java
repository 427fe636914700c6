// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import org.lwjgl.glfw.GLFW;

/** The mouse: its last known position, and its buttons as the window hands them on. */
public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A button goes down (GLFW_PRESS) or comes up (GLFW_RELEASE): to the open screen, or else to the mappings bound to it. */
    public void onPress(long window, int button, int action, int modifiers) {
        InputConstants.Key k = InputConstants.Type.MOUSE.getOrCreate(button);
        if (action == GLFW.GLFW_RELEASE) {
            KeyMapping.set(k, false);
        } else if (minecraft.screen != null) {
            minecraft.screen.mouseClicked(xpos, ypos, button);
        } else {
            KeyMapping.set(k, true);
            KeyMapping.click(k);
        }
    }
}
