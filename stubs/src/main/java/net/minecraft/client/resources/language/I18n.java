// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

/** Translates keys with the current language. */
public class I18n {
    public static boolean exists(String key) {
        return Language.getInstance().has(key);
    }

    public static String get(String key, Object... args) {
        String format = Language.getInstance().getOrDefault(key, key);
        try {
            return String.format(format, args);
        } catch (java.util.IllegalFormatException e) {
            return "Format error: " + format;
        }
    }
}
