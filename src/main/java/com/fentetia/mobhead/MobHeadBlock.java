package com.fentetia.mobhead;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.RotationSegment;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Tete de mob posee au sol, tournee par pas de 22,5 degres vers celui qui la pose. Le mob et la
 * variante sont dans {@link MobHeadBlockEntity} ; {@code MobHeadBlockRenderer} la dessine.
 */
public class MobHeadBlock extends BaseEntityBlock {

    public static final MapCodec<MobHeadBlock> CODEC = simpleCodec(MobHeadBlock::new);

    /** 16 orientations, comme les cranes vanilla. */
    public static final IntegerProperty ROTATION = BlockStateProperties.ROTATION_16;

    /** Un cube de 8 px pose au sol. */
    private static final VoxelShape FORME = box(4, 0, 4, 12, 8, 12);

    public MobHeadBlock(BlockBehaviour.Properties proprietes) {
        super(proprietes);
        registerDefaultState(stateDefinition.any().setValue(ROTATION, 0));
    }

    @Override
    protected MapCodec<MobHeadBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState etat) {
        return new MobHeadBlockEntity(pos, etat);
    }

    @Override
    protected RenderShape getRenderShape(BlockState etat) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter niveau, BlockPos pos, CollisionContext contexte) {
        return FORME;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext contexte) {
        // La face regarde celui qui pose la tete.
        return defaultBlockState().setValue(ROTATION, RotationSegment.convertToSegment(contexte.getRotation() + 180.0F));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ROTATION);
    }
}
