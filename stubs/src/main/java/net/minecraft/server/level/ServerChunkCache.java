// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.level;

import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.RandomState;

/** The chunks of a server level and the generator that fills new ones. */
public class ServerChunkCache extends net.minecraft.world.level.chunk.ChunkSource {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    public ChunkGenerator getGenerator() { return generator; }

    public RandomState randomState() { return level.randomState(); }

    public ThreadedLevelLightEngine getLightEngine() { return lightEngine; }

    /** The chunk if it is loaded, else null. */
    @Override
    public LevelChunk getChunkNow(int x, int z) { return level.hasChunk(x, z) ? level.getChunk(x, z) : null; }

    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) { return level.getChunk(x, z, status, load); }

    public LevelChunk getChunk(int x, int z, boolean load) { return load || level.hasChunk(x, z) ? level.getChunk(x, z) : null; }

    public boolean hasChunk(int x, int z) { return level.hasChunk(x, z); }

    @Override
    public int getLoadedChunksCount() { return level.loadedChunks().size(); }

    /** Loads the chunks within the radius around the position (they stay loaded in the stand-in). */
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) level.getChunk(pos.x + dx, pos.z + dz);
    }

    public void tick(BooleanSupplier hasTime, boolean tickChunks) {
    }

    /** Runs one pending chunk task; chunks are made at once here, so there is never one. */
    public boolean pollTask() { return false; }

    public void blockChanged(BlockPos pos) {
    }

    /** The state of the last natural spawn pass; none runs in the stand-in. */
    public NaturalSpawner.SpawnState getLastSpawnState() { return null; }
}
