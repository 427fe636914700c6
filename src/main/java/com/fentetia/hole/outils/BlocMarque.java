package com.fentetia.hole.outils;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Marque de craie tracée sur la face d'un support : FACING est la face du support qui la porte,
 * SYMBOLE l'un des quatre symboles que la craie fait tourner.
 */
public class BlocMarque extends DirectionalBlock {

    public static final IntegerProperty SYMBOLE = IntegerProperty.create("symbole", 0, 3);

    public BlocMarque(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP).setValue(SYMBOLE, 0));
    }

    @Override
    protected MapCodec<? extends DirectionalBlock> codec() {
        return simpleCodec(BlocMarque::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, SYMBOLE);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Le support est derrière la marque ; sa face tournée vers elle doit être pleine.
        Direction face = state.getValue(FACING);
        BlockPos support = pos.relative(face.getOpposite());
        return level.getBlockState(support).isFaceSturdy(level, support, face);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState voisin, LevelAccessor level,
                                     BlockPos pos, BlockPos posVoisin) {
        // Le support disparu, la marque s'efface.
        return dir == state.getValue(FACING).getOpposite() && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Une fine couche collée au support.
        return switch (state.getValue(FACING)) {
            case DOWN -> box(0, 15, 0, 16, 16, 16);
            case NORTH -> box(0, 0, 15, 16, 16, 16);
            case SOUTH -> box(0, 0, 0, 16, 16, 1);
            case WEST -> box(15, 0, 0, 16, 16, 16);
            case EAST -> box(0, 0, 0, 1, 16, 16);
            default -> box(0, 0, 0, 16, 1, 16);
        };
    }
}
