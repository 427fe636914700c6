// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package com.mojang.blaze3d.pipeline;

/** A frame buffer: its size and id. Nothing is drawn into it. */
public abstract class RenderTarget {
    public int width;
    public int height;
    public int frameBufferId = -1;
    protected int colorTextureId = -1;

    protected RenderTarget() {
    }

    public void resize(int width, int height, boolean clearError) {
        this.width = width;
        this.height = height;
    }

    public void bindWrite(boolean setViewport) {
    }

    public int getColorTextureId() {
        return colorTextureId;
    }
}
