// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.ticks.LevelTicks;

/** The part of a level a generator works on: its own chunk, read and written directly, and the level around it. */
public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ProtoChunk center;
    LevelChunk spawnAfter;

    public WorldGenRegion(ServerLevel level, ProtoChunk center) {
        this.level = level;
        this.center = center;
    }

    public ChunkPos getCenter() { return center.getPos(); }

    private boolean inCenter(BlockPos pos) { return pos.getX() >> 4 == center.getPos().x && pos.getZ() >> 4 == center.getPos().z; }

    @Override
    public ServerLevel getLevel() { return level; }

    @Override
    public long getSeed() { return level.getSeed(); }

    @Override
    public BlockState getBlockState(BlockPos pos) { return inCenter(pos) && spawnAfter == null ? center.getBlockState(pos) : level.getBlockState(pos); }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return inCenter(pos) && spawnAfter == null ? center.getBlockEntity(pos) : level.getBlockEntity(pos); }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (inCenter(pos) && spawnAfter == null) return center.setBlockState(pos, state, false) != null;
        // Positions outside the center chunk are written straight to the live level with the given
        // flags here, while the game's region writes only to the chunks it generates and returns
        // false for those too far away.
        return level.setBlock(pos, state, flags, recursionLeft);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3); }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity entity, int recursionLeft) {
        // This stub ignores drop and entity and does not skip air, unlike the game's region, which
        // returns false on air and drops the block's loot when drop is true.
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3, recursionLeft);
    }

    @Override
    public boolean addFreshEntity(Entity entity) { return level.addFreshEntity(entity); }

    @Override
    public Iterable<Entity> entitiesForQueries() { return level.entitiesForQueries(); }

    @Override
    public List<? extends Player> players() { return level.players(); }

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        if (x == center.getPos().x && z == center.getPos().z && spawnAfter == null) return center;
        return level.getChunk(x, z, status, load);
    }

    @Override
    public boolean hasChunk(int x, int z) { return (x == center.getPos().x && z == center.getPos().z) || level.hasChunk(x, z); }

    @Override
    public RandomSource getRandom() { return level.getRandom(); }

    @Override
    public MinecraftServer getServer() { return level.getServer(); }

    @Override
    public LevelTicks<Block> getBlockTicks() { return center.getBlockTicks(); }

    @Override
    public LevelTicks<Fluid> getFluidTicks() { return center.getFluidTicks(); }

    @Override
    public long nextSubTickCount() { return level.nextSubTickCount(); }

    @Override
    public long getGameTime() { return level.getGameTime(); }

    @Override
    public int getSeaLevel() { return level.getSeaLevel(); }

    @Override
    public boolean isClientSide() { return false; }

    @Override
    public DimensionType dimensionType() { return level.dimensionType(); }

    @Override
    public RegistryAccess registryAccess() { return level.registryAccess(); }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) { return level.getBiome(pos); }

    @Override
    public int getHeight() { return level.getHeight(); }

    @Override
    public int getMinBuildHeight() { return level.getMinBuildHeight(); }
}
