// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/** The name of a key binding (its id on a server, which has no key map). */
public record KeybindContents(String name) implements ComponentContents {
    @Override public String text() { return name; }
}
