/*
 * A cannon that spans two blocks. Placement checks that the cell in front is free; setPlacedBy
 * then writes the VOLEE half there with the same FACING, and breaking either half removes the
 * other with no drops. Only the CULASSE gets a block entity and a server ticker. The static
 * culasse() maps either half to the breech position. On the server, every click goes to
 * InteractionsCanon.interagirBloc, while the client answers SUCCESS at once.
 */
package com.fentetia.block;

import com.mojang.serialization.MapCodec;
import com.fentetia.ModRegistry;
import com.fentetia.navire.InteractionsCanon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Le canon : deux blocs, la culasse (où l'on charge, qui porte l'état) et la volée, un bloc
 * devant elle dans le sens du tir ({@link #FACING}). Au sol, la culasse tient un
 * {@link CanonBlockEntity} ; à bord, l'état est tenu par le navire.
 */
public class CanonBlock extends BaseEntityBlock {
    public static final MapCodec<CanonBlock> CODEC = simpleCodec(CanonBlock::new);
    /**
     * This is the direction of fire, and the VOLEE half always stands one step along it from the
     * CULASSE.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<CanonPartie> PARTIE = EnumProperty.create("partie", CanonPartie.class);

    /**
     * A 12×12 footprint inset 2 pixels on each side and 12 pixels high. Both halves and every
     * facing use this same box.
     */
    private static final VoxelShape FORME = Block.box(2, 0, 2, 14, 12, 14);

    public CanonBlock(BlockBehaviour.Properties proprietes) {
        super(proprietes);
        // The default is north-facing with the CULASSE part. Placement sets the real facing, and
        // only setPlacedBy ever writes VOLEE.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(PARTIE, CanonPartie.CULASSE));
    }

    @Override
    protected MapCodec<CanonBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PARTIE);
    }

    /** La culasse du canon dont ce bloc fait partie : la volée est un bloc devant elle. */
    public static BlockPos culasse(BlockState state, BlockPos pos) {
        // For example, a breech at (0,64,0) facing east has its barrel at (1,64,0). From that
        // barrel, the opposite of east is west, which leads back to (0,64,0).
        return state.getValue(PARTIE) == CanonPartie.CULASSE
                ? pos : pos.relative(state.getValue(FACING).getOpposite());
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // La bouche regarde où regarde le joueur ; il faut la place de la volée devant.
        Direction face = context.getHorizontalDirection();
        BlockPos volee = context.getClickedPos().relative(face);
        // Returning null cancels the placement, so the breech is never left without room for its
        // barrel.
        if (!context.getLevel().getBlockState(volee).canBeReplaced()) return null;
        return defaultBlockState().setValue(FACING, face);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The barrel copies the breech state, so it shares its FACING, and only PARTIE changes.
        level.setBlock(pos.relative(state.getValue(FACING)),
                state.setValue(PARTIE, CanonPartie.VOLEE), Block.UPDATE_ALL);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Casser une partie emporte l'autre, sans second butin.
        BlockPos autre = state.getValue(PARTIE) == CanonPartie.CULASSE
                ? pos.relative(state.getValue(FACING)) : culasse(state, pos);
        // The other cell is cleared only if it still holds a cannon, so a lone half never erases
        // an unrelated block. UPDATE_SUPPRESS_DROPS keeps that half from dropping loot; the broken
        // half drops as usual.
        if (level.getBlockState(autre).getBlock() == this) {
            level.setBlock(autre, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Both halves stay put whatever their neighbours are, since no support is checked.
        return true;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack enMain, BlockState state, Level level, BlockPos pos,
                                              Player joueur, InteractionHand main, BlockHitResult touche) {
        // The client shows the hand swing without asking anything; the server alone decides what
        // the click does.
        if (level.isClientSide()) return ItemInteractionResult.SUCCESS;
        if (joueur instanceof ServerPlayer artilleur
                && InteractionsCanon.interagirBloc(level, pos, state, artilleur, main, enMain)) {
            return ItemInteractionResult.CONSUME;
        }
        // Passing on lets the game fall back to useWithoutItem for the main hand, which retries
        // the interaction with an empty hand.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player joueur, BlockHitResult touche) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Without an item, the main hand and an empty stack are passed, so interagirBloc sees a
        // bare-handed click.
        if (joueur instanceof ServerPlayer artilleur
                && InteractionsCanon.interagirBloc(level, pos, state, artilleur, InteractionHand.MAIN_HAND, ItemStack.EMPTY)) {
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FORME;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Seule la culasse porte l'état du canon.
        return state.getValue(PARTIE) == CanonPartie.CULASSE ? new CanonBlockEntity(pos, state) : null;
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is server-side only and matches CANON_BE. A barrel has no block entity, so it
        // never ticks.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModRegistry.CANON_BE.get(), CanonBlockEntity::tickServeur);
    }
}
