// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

/** The chunks the client level holds. */
public class ClientChunkCache extends ChunkSource {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    public boolean hasChunk(int x, int z) {
        return level.hasChunk(x, z);
    }

    @Override
    public LevelChunk getChunkNow(int x, int z) {
        return level.hasChunk(x, z) ? level.getChunk(x, z) : null;
    }

    @Override
    public int getLoadedChunksCount() {
        return level.loadedChunks().size();
    }
}
