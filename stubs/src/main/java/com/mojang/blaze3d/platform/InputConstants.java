// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package com.mojang.blaze3d.platform;

/** GLFW key codes and the kinds of input a key mapping can be bound to. */
public class InputConstants {
    public static final int KEY_K = 75;
    public static final int KEY_V = 86;
    public static final int KEY_RETURN = 257;
    public static final int KEY_NUMPADENTER = 335;

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    /** A key or mouse button. */
    public record Key(Type type, int value) {
        public String getName() {
            return type.name().toLowerCase(java.util.Locale.ROOT) + "." + value;
        }
    }
}
