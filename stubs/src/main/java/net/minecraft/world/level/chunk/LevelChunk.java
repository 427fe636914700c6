// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.nbt.CompoundTag;

/** A chunk loaded in a level: setting a block here keeps its block entity in step. */
public class LevelChunk extends ChunkAccess {
    private final Level level;
    private List<CompoundTag> pendingEntities = List.of();
    private final List<BlockEntity> unloaded = new ArrayList<>();

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, UpgradeData.EMPTY, level, null, 0L, null, null);
        this.level = level;
    }

    /** The loaded form of a generated chunk: same sections, block entities and ticks. */
    public LevelChunk(Level level, ProtoChunk proto) {
        super(proto.getPos(), UpgradeData.EMPTY, level, null, 0L, proto.getSections(), null);
        this.level = level;
        for (BlockEntity be : proto.getBlockEntities().values()) {
            be.setLevel(level);
            blockEntities.put(be.getBlockPos(), be);
            unloaded.add(be);
        }
        proto.getFluidTicks().drainTo(getFluidTicks(), 0L);
        proto.getBlockTicks().drainTo(getBlockTicks(), 0L);
        this.pendingEntities = proto.getEntities();
    }

    public Level getLevel() { return level; }

    /** The entities the generator asked for, taken once. */
    public List<CompoundTag> takePendingEntities() {
        List<CompoundTag> l = pendingEntities;
        pendingEntities = List.of();
        return l;
    }

    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = super.setBlockState(pos, state, isMoving);
        if (old == null) return null;
        BlockPos p = pos.immutable();
        if (!level.isClientSide) old.onRemove(level, p, state, isMoving);
        if (old.hasBlockEntity() && !state.is(old.getBlock())) removeBlockEntity(p);
        if (!level.isClientSide) state.onPlace(level, p, old, isMoving);
        if (state.hasBlockEntity()) {
            BlockEntity be = getBlockEntity(p);
            if (be == null) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(p, state);
                if (be != null) addAndRegisterBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        return old;
    }

    /** The block entity here; one is made when the block should have one and has none yet (as after generation). */
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        if (be == null) {
            BlockState state = getBlockState(pos);
            if (state.hasBlockEntity()) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos.immutable(), state);
                if (be != null) addAndRegisterBlockEntity(be);
            }
        }
        return be;
    }

    @Override
    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(level);
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos().immutable(), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.clearRemoved();
    }

    /** Adds the block entity; it loads (onLoad) on the next block-entity tick of the level, as NeoForge does. */
    public void addAndRegisterBlockEntity(BlockEntity blockEntity) {
        setBlockEntity(blockEntity);
        unloaded.add(blockEntity);
    }

    /** Loads the block entities added since the last block-entity tick (those still in place). */
    public void loadNewBlockEntities() {
        List<BlockEntity> added = List.copyOf(unloaded);
        unloaded.clear();
        for (BlockEntity be : added) {
            if (!be.isRemoved() && blockEntities.get(be.getBlockPos()) == be) be.onLoad();
        }
    }
}
