// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** A saved piece of build: its size and its blocks, relative to its corner. */
public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;

    /** The box the template covers when placed at pos (rotation turns it about the corner). */
    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos pos) {
        int sx = size.getX(), sz = size.getZ();
        boolean turned = settings.getRotation() == net.minecraft.world.level.block.Rotation.CLOCKWISE_90
                || settings.getRotation() == net.minecraft.world.level.block.Rotation.COUNTERCLOCKWISE_90;
        int w = turned ? sz : sx, d = turned ? sx : sz;
        return new BoundingBox(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + Math.max(w - 1, 0), pos.getY() + Math.max(size.getY() - 1, 0), pos.getZ() + Math.max(d - 1, 0));
    }

    /** The template's blocks of that kind, at their world positions. */
    public List<StructureBlockInfo> filterBlocks(BlockPos pos, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> out = new ArrayList<>();
        for (StructureBlockInfo i : blocks) if (i.state().is(block)) out.add(new StructureBlockInfo(pos.offset(i.pos()), i.state(), i.nbt()));
        return out;
    }

    /** Sets the template's blocks in the level; false when it has none. */
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        BoundingBox box = settings.getBoundingBox();
        for (StructureBlockInfo i : blocks) {
            BlockPos p = pos.offset(i.pos());
            if (box == null || box.isInside(p)) level.setBlock(p, i.state(), flags);
        }
        return true;
    }

    /** A block of a template. */
    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }
}
