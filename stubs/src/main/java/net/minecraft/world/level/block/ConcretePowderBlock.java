// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Concrete powder, which sets into concrete where it touches water. */
public class ConcretePowderBlock extends Block {
    protected final Block concrete;

    /**
     * Minecraft's concrete powder extends FallingBlock and falls when unsupported; this stub
     * extends Block, so it stays in place.
     */
    public ConcretePowderBlock(Block concrete, BlockBehaviour.Properties properties) {
        super(properties);
        this.concrete = concrete;
    }

    @Override
    protected MapCodec<? extends ConcretePowderBlock> codec() { return MapCodec.unit(this); }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return touchesWater(context.getLevel(), context.getClickedPos()) ? concrete.defaultBlockState() : super.getStateForPlacement(context);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos,
                                     BlockPos neighborPos) {
        return touchesWater(level, pos) ? concrete.defaultBlockState() : super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }

    private static boolean touchesWater(BlockGetter level, BlockPos pos) {
        for (Direction d : Direction.values()) {
            if (level.getFluidState(pos.relative(d)).is(FluidTags.WATER)) return true;
        }
        return false;
    }
}
