// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package com.mojang.blaze3d.vertex;

/** Would upload and draw a mesh; draws nothing. */
public class BufferUploader {
    public static void drawWithShader(MeshData mesh) {
    }
}
