// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;

/** Stairs. */
public class StairBlock extends Block implements SimpleWaterloggedBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    public static final EnumProperty<StairsShape> SHAPE = BlockStateProperties.STAIRS_SHAPE;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    protected final BlockState baseState;

    public StairBlock(BlockState baseState, BlockBehaviour.Properties properties) {
        super(properties);
        this.baseState = baseState;
        registerDefaultState(defaultBlockState().setValue(FACING, net.minecraft.core.Direction.NORTH).setValue(HALF, Half.BOTTOM).setValue(SHAPE, StairsShape.STRAIGHT).setValue(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends StairBlock> codec() { return MapCodec.unit(this); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, HALF, SHAPE, WATERLOGGED); }

    @Override
    protected net.minecraft.world.level.material.FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? net.minecraft.world.level.material.Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext context) {
        // Only FACING comes from the player's heading. Minecraft also sets HALF from the clicked
        // face and height, SHAPE from neighbouring stairs, and WATERLOGGED from the fluid at the
        // spot; here those keep their defaults.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    /** A half slab and the step above it: on the facing half (straight), a quarter (outer) or three quarters (inner). */
    @Override
    protected net.minecraft.world.phys.shapes.VoxelShape getShape(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        boolean bas = state.getValue(HALF) == Half.BOTTOM;
        net.minecraft.core.Direction f = state.getValue(FACING);
        StairsShape forme = state.getValue(SHAPE);
        net.minecraft.core.Direction c = forme == StairsShape.INNER_LEFT || forme == StairsShape.OUTER_LEFT ? f.getCounterClockWise() : f.getClockWise();
        double y0 = bas ? 8 : 0;
        net.minecraft.world.phys.shapes.VoxelShape marche = switch (forme) {
            case STRAIGHT -> part(y0, f, f);
            case OUTER_LEFT, OUTER_RIGHT -> part(y0, f, c);
            default -> net.minecraft.world.phys.shapes.Shapes.or(part(y0, f, f), part(y0, c, c));
        };
        return net.minecraft.world.phys.shapes.Shapes.or(box(0, 8 - y0, 0, 16, 16 - y0, 16), marche);
    }

    /** The part of the block, 8 high from y0, on the sides a and b. */
    private static net.minecraft.world.phys.shapes.VoxelShape part(double y0, net.minecraft.core.Direction a, net.minecraft.core.Direction b) {
        double x0 = 0, x1 = 16, z0 = 0, z1 = 16;
        for (net.minecraft.core.Direction d : new net.minecraft.core.Direction[]{a, b}) {
            switch (d) {
                case EAST -> x0 = 8;
                case WEST -> x1 = 8;
                case SOUTH -> z0 = 8;
                default -> z1 = 8;
            }
        }
        return box(x0, y0, z0, x1, y0 + 8, z1);
    }
}
