// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen;

import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** The height of the first block of a kind in each column of a chunk (read from the chunk's blocks). */
public class Heightmap {
    private final ChunkAccess chunk;
    private final Types type;

    public Heightmap(ChunkAccess chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
    }

    /** Makes the chunk's heightmaps of these kinds (they always read the chunk's current blocks). */
    public static void primeHeightmaps(ChunkAccess chunk, Set<Types> types) {
        for (Types t : types) chunk.getOrCreateHeightmapUnprimed(t);
    }

    /** Kept for the callers that report a change; the height is read from the blocks, so nothing is stored. */
    public boolean update(int x, int y, int z, BlockState state) { return false; }

    /** One above the highest block of the kind in the column (the bottom when there is none). */
    public int getFirstAvailable(int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int bx = chunk.getPos().getMinBlockX() + (x & 15), bz = chunk.getPos().getMinBlockZ() + (z & 15);
        for (int y = chunk.getMaxBuildHeight() - 1; y >= chunk.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(chunk.getBlockState(p.set(bx, y, bz)))) return y + 1;
        }
        return chunk.getMinBuildHeight();
    }

    /** The kinds of heightmap. */
    public enum Types {
        WORLD_SURFACE_WG(s -> !s.isAir()),
        WORLD_SURFACE(s -> !s.isAir()),
        OCEAN_FLOOR_WG(BlockState::blocksMotion),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING(s -> s.blocksMotion() || !s.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.blocksMotion() || !s.getFluidState().isEmpty()) && !(s.getBlock() instanceof LeavesBlock));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) { this.isOpaque = isOpaque; }

        public Predicate<BlockState> isOpaque() { return isOpaque; }
    }
}
