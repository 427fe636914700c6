// Stand-in for Minecraft 1.21.1 (host): the keyboard's input, as the window hands it on; nothing reads a real keyboard.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

/**
 * A key event goes to the open screen, or else to the key mappings bound to the key (the inventory key opens the
 * inventory); then InputEvent.Key is posted.
 */
public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The key goes down (GLFW_PRESS), repeats (GLFW_REPEAT) or comes up (GLFW_RELEASE). */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        InputConstants.Key k = InputConstants.Type.KEYSYM.getOrCreate(key);
        InputConstants.setKeyDown(key, action != GLFW.GLFW_RELEASE);
        if (action == GLFW.GLFW_RELEASE) {
            KeyMapping.set(k, false);
        } else if (minecraft.screen != null) {
            minecraft.screen.keyPressed(key, scanCode, modifiers);
        } else {
            KeyMapping.set(k, true);
            if (action == GLFW.GLFW_PRESS) KeyMapping.click(k);
            if (minecraft.options.keyInventory.consumeClick() && minecraft.player != null) {
                minecraft.setScreen(new InventoryScreen(minecraft.player));
            }
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers));
    }

    /** A character typed (the window hands on its code point) goes to the open screen. */
    public void charTyped(long window, int codePoint, int modifiers) {
        if (minecraft.screen != null) minecraft.screen.charTyped((char) codePoint, modifiers);
    }
}
