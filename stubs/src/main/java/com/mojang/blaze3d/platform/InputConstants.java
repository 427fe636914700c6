// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package com.mojang.blaze3d.platform;

/** GLFW key codes and the kinds of input a key mapping can be bound to. */
public class InputConstants {
    public static final int KEY_K = 75;
    public static final int KEY_V = 86;
    public static final int KEY_RETURN = 257;
    public static final int KEY_NUMPADENTER = 335;
    /** The keys held down in the window, as the keyboard handler is handed them. */
    private static final java.util.Set<Integer> HELD = new java.util.HashSet<>();

    public static boolean isKeyDown(long window, int key) {
        return HELD.contains(key);
    }

    /** The window hands on a key going down or up. */
    public static void setKeyDown(int key, boolean down) {
        if (down) HELD.add(key);
        else HELD.remove(key);
    }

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
