/*
 * A table block that faces a horizontal direction and is backed by TableAstreDeBlockEntity.
 * Placement takes the placing player's horizontal direction. Every facing shares one fixed table
 * outline. On the server the entity is ticked through TableAstreDeBlockEntity.tic. Any
 * right-click, with or without an item, reaches the entity's clic on the server. When the block is
 * replaced by a different block, the entity's libererLesSieges runs before the parent removes the
 * entity.
 */
package com.fentetia.astrede;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class TableAstreDeBlock extends BaseEntityBlock {
    /**
     * simpleCodec rebuilds the block from its properties alone, and codec() hands this back, so
     * the block carries no extra serialized fields.
     */
    public static final MapCodec<TableAstreDeBlock> CODEC = simpleCodec(TableAstreDeBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    // Plateau à 14-16/16 sur une ceinture à 12-14/16, pieds de 2/16 dans les coins
    private static final VoxelShape FORME = Shapes.or(
            Block.box(0, 14, 0, 16, 16, 16),  // plateau complet
            Block.box(0, 12, 0, 16, 14, 2),   // traverse nord
            Block.box(0, 12, 14, 16, 14, 16), // traverse sud
            Block.box(0, 12, 2, 2, 14, 14),   // traverse ouest
            Block.box(14, 12, 2, 16, 14, 14), // traverse est
            Block.box(1, 0, 1, 3, 12, 3),
            Block.box(13, 0, 1, 15, 12, 3),
            Block.box(1, 0, 13, 3, 12, 15),
            Block.box(13, 0, 13, 15, 12, 15));

    public TableAstreDeBlock(BlockBehaviour.Properties proprietes) {
        super(proprietes);
        // Every state starts facing north, and getStateForPlacement then replaces that with the
        // placer's direction.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<TableAstreDeBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext contexte) {
        // This is the placer's look direction flattened to a horizontal one, so a player looking
        // east places a table with FACING EAST.
        return defaultBlockState().setValue(FACING, contexte.getHorizontalDirection());
    }

    @Override
    protected BlockState rotate(BlockState etat, Rotation rotation) {
        return etat.setValue(FACING, rotation.rotate(etat.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState etat, Mirror miroir) {
        // The mirror is turned into the matching rotation for the current facing, so it reuses
        // rotate above.
        return etat.rotate(miroir.getRotation(etat.getValue(FACING)));
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter niveau, BlockPos pos, CollisionContext contexte) {
        // FORME is returned for every facing because it is symmetric: the legs sit at 1-3 and
        // 13-15 on both axes and the rails run along all four edges, so no turning is needed.
        return FORME;
    }

    @Override
    protected RenderShape getRenderShape(BlockState etat) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState etat) {
        return new TableAstreDeBlockEntity(pos, etat);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level niveau, BlockState etat, BlockEntityType<T> type) {
        // The client gets no ticker. On the server, createTickerHelper returns null unless the
        // type is AstreDe.TYPE_TABLE, so tic only runs for this table's entity.
        return niveau.isClientSide ? null
                : createTickerHelper(type, AstreDe.TYPE_TABLE.get(),
                (level, pos, state, entity) -> TableAstreDeBlockEntity.tic(level, pos, state, entity));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState etat, Level niveau, BlockPos pos, Player joueur, BlockHitResult visee) {
        return ouvrir(niveau, pos, joueur);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack pile, BlockState etat, Level niveau, BlockPos pos,
                                              Player joueur, InteractionHand main, BlockHitResult visee) {
        // The held item is ignored and the table opens anyway. Returning sidedSuccess rather than
        // a pass stops the item's own use from also firing.
        ouvrir(niveau, pos, joueur);
        return ItemInteractionResult.sidedSuccess(niveau.isClientSide);
    }

    @Override
    protected void onRemove(BlockState etat, Level niveau, BlockPos pos, BlockState suivant, boolean deplace) {
        // Only a change to a different block frees the seats; a state change such as a new FACING
        // keeps the same block and skips this. It must come before super.onRemove, which removes
        // the block entity.
        if (!etat.is(suivant.getBlock()) && niveau.getBlockEntity(pos) instanceof TableAstreDeBlockEntity table) {
            table.libererLesSieges();
        }
        super.onRemove(etat, niveau, pos, suivant, deplace);
    }

    private static InteractionResult ouvrir(Level niveau, BlockPos pos, Player joueur) {
        // The client reports SUCCESS without touching the block entity and leaves the real work to
        // the server.
        if (niveau.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // clic needs both a ServerPlayer and an existing table entity. If either is missing
        // nothing happens, but CONSUME is still returned.
        if (joueur instanceof ServerPlayer serveur
                && niveau.getBlockEntity(pos) instanceof TableAstreDeBlockEntity table) {
            table.clic(serveur);
        }
        return InteractionResult.CONSUME;
    }
}
