// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.chunk;

/** Where a level's chunks come from. */
public abstract class ChunkSource {
    /** The chunk if it is loaded, else null. */
    public abstract LevelChunk getChunkNow(int x, int z);

    public abstract int getLoadedChunksCount();
}
