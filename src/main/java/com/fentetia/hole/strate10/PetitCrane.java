/*
 * A small decorative floor block whose only state is its facing. Placed by hand, it turns toward
 * the player, and its hit box is one fixed centred box.
 */
package com.fentetia.hole.strate10;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Le petit crâne de l'ossuaire : un décor posé au sol, tourné vers FACING. */
public class PetitCrane extends HorizontalDirectionalBlock {

    /**
     * The box spans pixels 4 to 12 on x and z and 0 to 7 in height. It is half a block wide and
     * centred, so the one shape fits every FACING.
     */
    private static final VoxelShape FORME = Block.box(4, 0, 4, 12, 7, 12);

    public PetitCrane(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return simpleCodec(PetitCrane::new);
    }

    /**
     * FACING must be declared here, or setting it on the default state throws.
     */
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING);
    }

    /**
     * getHorizontalDirection is the way the player looks, so a player facing north places a skull
     * facing south.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Posé à la main, il regarde celui qui le pose.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return FORME;
    }
}
