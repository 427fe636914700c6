/*
 * A thin rudder block that faces one horizontal way and has no block entity or interaction of its
 * own. Its facing is taken from the player's look direction at placement. Its shape is a single
 * box written for north and passed with that facing to BlockShapes.orient.
 */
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

/** Le safran : chaque safran de la coque rend le navire plus maniable (voir FicheNavire). */
public class SafranBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<SafranBlock> CODEC = simpleCodec(SafranBlock::new);

    public SafranBlock(BlockBehaviour.Properties proprietes) {
        super(proprietes);
    }

    @Override
    protected MapCodec<SafranBlock> codec() {
        return CODEC;
    }

    /**
     * FACING is the only property, so the block has four states.
     */
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The rudder faces the way the player looks, not back toward them as the anchor does.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    /**
     * For north, the box spans x 6 to 10 over the full height and depth, a 4-pixel blade.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // La pelle, écrite face au nord : une lame mince dans l'axe du navire.
        return BlockShapes.orient(state.getValue(FACING), 6, 0, 0, 10, 16, 16);
    }
}
