// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package com.mojang.blaze3d.platform;

/** GL calls; nothing is drawn, so they do nothing. */
public class GlStateManager {
    public static void _glBindFramebuffer(int target, int framebuffer) {
    }

    public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0,
                                          int dstX1, int dstY1, int mask, int filter) {
    }
}
