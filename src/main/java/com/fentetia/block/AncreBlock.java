package com.fentetia.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * L'ancre de navire. Posée sur une coque, elle y devient une ancre du bord
 * (AncreNavire) : un clic la mouille ou la hisse depuis son bossoir.
 */
public class AncreBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<AncreBlock> CODEC = simpleCodec(AncreBlock::new);

    public AncreBlock(BlockBehaviour.Properties proprietes) {
        super(proprietes);
    }

    @Override
    protected MapCodec<AncreBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // L'ancre, écrite face au nord : verge et bras dans le plan de sa face.
        return BlockShapes.orient(state.getValue(FACING), 1, 0, 5, 15, 16, 11);
    }
}
