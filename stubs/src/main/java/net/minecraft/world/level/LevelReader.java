// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.Registry;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A level as far as reading it goes. */
public interface LevelReader extends BlockAndTintGetter, SignalGetter {
    ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load);

    boolean hasChunk(int x, int z);

    int getSeaLevel();

    boolean isClientSide();

    DimensionType dimensionType();

    RegistryAccess registryAccess();

    Holder<Biome> getBiome(BlockPos pos);

    /**
     * An empty set in this stub, unlike the game, where a level returns the feature flags that its
     * world enables.
     */
    default FeatureFlagSet enabledFeatures() { return FeatureFlagSet.of(); }

    default <T> HolderLookup<T> holderLookup(ResourceKey<? extends Registry<? extends T>> key) {
        return registryAccess().lookupOrThrow(key);
    }

    default ChunkAccess getChunk(int x, int z) { return getChunk(x, z, ChunkStatus.FULL, true); }

    default ChunkAccess getChunk(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    default boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    default boolean hasChunkAt(int x, int z) { return hasChunk(x >> 4, z >> 4); }

    default boolean hasChunksAt(BlockPos a, BlockPos b) { return hasChunksAt(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ()); }

    default boolean hasChunksAt(int x0, int y0, int z0, int x1, int y1, int z1) {
        if (y1 < getMinBuildHeight() || y0 >= getMaxBuildHeight()) return false;
        for (int cx = x0 >> 4; cx <= x1 >> 4; cx++) for (int cz = z0 >> 4; cz <= z1 >> 4; cz++) if (!hasChunk(cx, cz)) return false;
        return true;
    }

    default int getHeight(Heightmap.Types type, int x, int z) { return getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15) + 1; }

    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    default boolean isWaterAt(BlockPos pos) { return getFluidState(pos).is(net.minecraft.tags.FluidTags.WATER); }

    /**
     * Passes no sky darkening in this stub, unlike the game, which uses the level's current sky
     * darkening.
     */
    default int getMaxLocalRawBrightness(BlockPos pos) { return getRawBrightness(pos, 0); }

    /** True when a fluid fills any cell the box touches. */
    default boolean containsAnyLiquid(AABB box) {
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.ceil(box.maxX);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.ceil(box.maxY);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.ceil(box.maxZ);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x0; x < x1; x++) for (int y = y0; y < y1; y++) for (int z = z0; z < z1; z++) {
            if (!getBlockState(p.set(x, y, z)).getFluidState().isEmpty()) return true;
        }
        return false;
    }

    /** True when no block collision shape meets the box (by 1.0E-7 or more). */
    default boolean noCollision(AABB box) { return noBlockCollision(this, box, net.minecraft.world.phys.shapes.CollisionContext.empty()); }

    /**
     * The noCollision overloads check only block shapes in this stub; the game's also count
     * collidable entities, such as boats, and the world border.
     */
    default boolean noCollision(Entity entity) { return noCollision(entity, entity.getBoundingBox()); }

    default boolean noCollision(Entity entity, AABB box) { return noBlockCollision(entity, box); }

    default boolean noBlockCollision(Entity entity, AABB box) {
        return noBlockCollision(this, box, entity == null ? net.minecraft.world.phys.shapes.CollisionContext.empty()
                : net.minecraft.world.phys.shapes.CollisionContext.of(entity));
    }

    /**
     * Always true in this stub, unlike the game, which checks the entity's box against other
     * entities that block building.
     */
    default boolean isUnobstructed(Entity entity) { return true; }

    default boolean isUnobstructed(BlockState state, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) { return true; }

    private static boolean noBlockCollision(BlockGetter level, AABB box, net.minecraft.world.phys.shapes.CollisionContext context) {
        int x0 = (int) Math.floor(box.minX) - 1, x1 = (int) Math.floor(box.maxX) + 1;
        int y0 = (int) Math.floor(box.minY) - 1, y1 = (int) Math.floor(box.maxY) + 1;
        int z0 = (int) Math.floor(box.minZ) - 1, z1 = (int) Math.floor(box.maxZ) + 1;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            BlockState s = level.getBlockState(p.set(x, y, z));
            if (s.isAir()) continue;
            VoxelShape shape = s.getCollisionShape(level, p, context);
            for (AABB b : shape.toAabbs()) {
                // An overlap under 1.0E-7 (a box flush against the shape) is none.
                if (b.maxX + x - box.minX > 1.0E-7 && box.maxX - b.minX - x > 1.0E-7 && b.maxY + y - box.minY > 1.0E-7
                        && box.maxY - b.minY - y > 1.0E-7 && b.maxZ + z - box.minZ > 1.0E-7 && box.maxZ - b.minZ - z > 1.0E-7) return false;
            }
        }
        return true;
    }
}
