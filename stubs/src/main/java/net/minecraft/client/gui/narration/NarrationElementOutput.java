// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Receives what a widget says to the narrator. */
public interface NarrationElementOutput {
    void add(String type, Component contents);
}
