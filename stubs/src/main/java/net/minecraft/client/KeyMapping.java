// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;

/** A named key binding: whether it is down and how many presses wait to be consumed. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Key key;
    private final String category;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.category = category;
        ALL.add(this);
    }

    /** Counts a press on every mapping bound to the key. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : ALL) {
            if (m.key.equals(key)) m.clickCount++;
        }
    }

    /** Sets down (or up) every mapping bound to the key. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : ALL) {
            if (m.key.equals(key)) m.isDown = down;
        }
    }

    /** Lets go of every mapping (a screen opens: the keys held no longer act). */
    public static void releaseAll() {
        for (KeyMapping m : ALL) m.isDown = false;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Whether the key (its GLFW code) is the one bound. */
    public boolean matches(int keysym, int scancode) {
        return key.type() == InputConstants.Type.KEYSYM && key.value() == keysym;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(key.getName());
    }
}
