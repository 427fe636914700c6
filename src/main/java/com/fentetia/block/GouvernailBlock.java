package com.fentetia.block;

import com.mojang.serialization.MapCodec;
import com.fentetia.navire.NavireEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * La barre de gouvernail. Posée sur une coque à flot, un clic main vide y met le navire à
 * l'eau : la coque devient un {@link NavireEntity} dont le joueur prend la barre. Son
 * {@link #FACING} donne l'avant du navire.
 */
public class GouvernailBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<GouvernailBlock> CODEC = simpleCodec(GouvernailBlock::new);

    public GouvernailBlock(BlockBehaviour.Properties proprietes) {
        super(proprietes);
    }

    @Override
    protected MapCodec<GouvernailBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player joueur, BlockHitResult touche) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level instanceof ServerLevel monde && joueur instanceof ServerPlayer marin
                && NavireEntity.assembler(monde, pos, marin) != null) {
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // La roue, écrite face au nord : une plaque en travers de l'axe du navire.
        return BlockShapes.orient(state.getValue(FACING), 1, 0, 6, 15, 16, 10);
    }
}
