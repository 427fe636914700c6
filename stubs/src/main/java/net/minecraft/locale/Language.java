// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

/** The translations in use (none are loaded by the stand-in server: a key reads as its fallback). */
public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new HashMap<>();

    public static Language getInstance() { return INSTANCE; }
    public boolean has(String key) { return entries.containsKey(key); }
    public String getOrDefault(String key, String fallback) { return entries.getOrDefault(key, fallback); }
}
