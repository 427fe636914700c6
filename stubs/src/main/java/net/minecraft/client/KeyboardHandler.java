// Stand-in for Minecraft 1.21.1 (host): the keyboard's input, as the window hands it on; nothing reads a real keyboard.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

/** A key event goes to the open screen, or else to the key mappings bound to the key; then InputEvent.Key is posted. */
public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The key goes down (GLFW_PRESS), repeats (GLFW_REPEAT) or comes up (GLFW_RELEASE). */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        InputConstants.Key k = InputConstants.Type.KEYSYM.getOrCreate(key);
        if (action == GLFW.GLFW_RELEASE) {
            KeyMapping.set(k, false);
        } else if (minecraft.screen != null) {
            minecraft.screen.keyPressed(key, scanCode, modifiers);
        } else {
            KeyMapping.set(k, true);
            if (action == GLFW.GLFW_PRESS) KeyMapping.click(k);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers));
    }
}
