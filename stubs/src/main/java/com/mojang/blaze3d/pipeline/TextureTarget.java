// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package com.mojang.blaze3d.pipeline;

/** An off-screen frame buffer of a given size. */
public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
        resize(width, height, clearError);
    }
}
