// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.chunk;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.blending.BlendingData;
import net.minecraft.world.level.lighting.ChunkSkyLightSources;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.ticks.LevelTicks;
import net.neoforged.neoforge.attachment.IAttachmentHolder;

/** A 16-wide column of sections holding block states, block entities and heightmaps. */
public abstract class ChunkAccess implements BlockGetter, IAttachmentHolder {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    protected final LevelChunkSection[] sections;
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>();
    private final ChunkSkyLightSources skyLightSources = new ChunkSkyLightSources();
    private volatile boolean unsaved;

    /**
     * The upgrade data, biome registry, inhabited time and blending data are ignored in this stub,
     * while the game's chunk keeps them.
     */
    protected ChunkAccess(ChunkPos pos, UpgradeData upgrade, LevelHeightAccessor height, Registry<Biome> biomes, long inhabitedTime,
                          LevelChunkSection[] sections, BlendingData blending) {
        this.chunkPos = pos;
        this.levelHeightAccessor = height;
        this.sections = sections != null ? sections : new LevelChunkSection[height.getSectionsCount()];
        for (int i = 0; i < this.sections.length; i++) if (this.sections[i] == null) this.sections[i] = new LevelChunkSection();
    }

    public ChunkPos getPos() { return chunkPos; }

    public LevelChunkSection[] getSections() { return sections; }

    public LevelChunkSection getSection(int index) { return sections[index]; }

    @Override
    public int getHeight() { return levelHeightAccessor.getHeight(); }

    @Override
    public int getMinBuildHeight() { return levelHeightAccessor.getMinBuildHeight(); }

    /** The bottom y of the highest section holding a block. */
    public int getHighestSectionPosition() {
        for (int i = sections.length - 1; i >= 0; i--) {
            if (!sections[i].hasOnlyAir()) return getSectionYFromSectionIndex(i) << 4;
        }
        return getMinBuildHeight();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return Blocks.AIR.defaultBlockState();
        return sections[getSectionIndex(y)].getBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /** Stores the state; returns the one it replaced, or null when nothing changed. */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return null;
        // Unlike the game's chunks, this stub updates no heightmap or sky light source when a
        // block changes.
        BlockState old = sections[getSectionIndex(y)].setBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15, state);
        if (old == state) return null;
        unsaved = true;
        return old;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos().immutable(), blockEntity);
        unsaved = true;
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) {
        return heightmaps.computeIfAbsent(type, t -> new Heightmap(this, t));
    }

    public Collection<Map.Entry<Heightmap.Types, Heightmap>> getHeightmaps() { return heightmaps.entrySet(); }

    /** The y of the top block of the kind in the column, as the heightmap gives it minus one. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // A missing heightmap is made here without priming it from the column's blocks, whereas
        // the game primes it first.
        return getOrCreateHeightmapUnprimed(type).getFirstAvailable(x & 15, z & 15) - 1;
    }

    /**
     * Empty in this stub, while the game's chunk records the position for post-processing.
     */
    public void markPosForPostprocessing(BlockPos pos) {
    }

    public LevelTicks<Block> getBlockTicks() { return blockTicks; }

    public LevelTicks<Fluid> getFluidTicks() { return fluidTicks; }

    public ChunkSkyLightSources getSkyLightSources() { return skyLightSources; }

    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }
}
