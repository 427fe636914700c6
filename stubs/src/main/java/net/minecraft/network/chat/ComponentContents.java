// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.chat;

/** What a component shows by itself (a literal text, a translation, a key name). */
public interface ComponentContents {
    /** The plain text of these contents. */
    String text();
}
