/*
 * A mob head hung on a wall. It uses the same block entity and animated rendering as the standing
 * head. Placement takes FACING from the clicked side face and refuses floor or ceiling clicks. The
 * collision and outline box is chosen from FACING and always sits against the wall behind the
 * head.
 */
package com.fentetia.mobhead;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Tete de mob accrochee a un mur, la face tournee a l'oppose du mur. Meme bloc-entite que la tete
 * posee au sol.
 */
public class MobWallHeadBlock extends BaseEntityBlock {

    public static final MapCodec<MobWallHeadBlock> CODEC = simpleCodec(MobWallHeadBlock::new);

    /** Direction vers laquelle regarde la tete (le mur est derriere). */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    /**
     * The wall is behind the head. A head facing north touches the south edge (z 8 to 16), and a
     * head facing south touches the north edge (z 0 to 8).
     */
    private static final VoxelShape NORD = box(4, 4, 8, 12, 12, 16);
    private static final VoxelShape SUD = box(4, 4, 0, 12, 12, 8);
    private static final VoxelShape EST = box(0, 4, 4, 8, 12, 12);
    private static final VoxelShape OUEST = box(8, 4, 4, 16, 12, 12);

    public MobWallHeadBlock(BlockBehaviour.Properties proprietes) {
        super(proprietes);
        // NORTH matches the default branch of getShape.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<MobWallHeadBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState etat) {
        // Both head blocks create MobHeadBlockEntity, so the mob and variant live in the same
        // class.
        return new MobHeadBlockEntity(pos, etat);
    }

    @Override
    protected RenderShape getRenderShape(BlockState etat) {
        // No block model is drawn; only the block entity renderer shows the head.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter niveau, BlockPos pos, CollisionContext contexte) {
        // FACING holds only horizontal values, so default covers NORTH alone.
        return switch (etat.getValue(FACING)) {
            case SOUTH -> SUD;
            case EAST -> EST;
            case WEST -> OUEST;
            default -> NORD;
        };
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext contexte) {
        // The clicked face points away from the wall, which is the way the head should look.
        Direction face = contexte.getClickedFace();
        // Only a side of a block holds a wall head; the item falls back to the standing head.
        if (!face.getAxis().isHorizontal()) {
            return null;
        }
        return defaultBlockState().setValue(FACING, face);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The Block constructor calls this before registerDefaultState, so FACING exists when the
        // constructor sets its default.
        builder.add(FACING);
    }
}
