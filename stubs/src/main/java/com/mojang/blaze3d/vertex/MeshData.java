// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package com.mojang.blaze3d.vertex;

/** What a BufferBuilder built: only its vertex count is kept. */
public class MeshData {
    private final int vertexCount;

    public MeshData(int vertexCount) {
        this.vertexCount = vertexCount;
    }
}
