// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.gui;

/** Measures text: every character is taken as 6 pixels wide, 9 high. */
public class Font {
    public int width(String text) {
        return text.length() * 6;
    }

    public int width(net.minecraft.network.chat.Component text) {
        return width(text.getString());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int n = Math.max(0, Math.min(text.length(), maxWidth / 6));
        return text.substring(0, n);
    }
}
