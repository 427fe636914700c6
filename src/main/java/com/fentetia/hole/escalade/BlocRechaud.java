/*
 * Defines a stove block that faces a horizontal direction, carries a lit flag and owns a RechaudBE
 * block entity that is ticked only on the server. Using an item on the stove first tries to melt a
 * flask's contents. If that fails, it falls back to the block entity's generic interaction. Once
 * the block entity is found, the client returns SUCCESS without doing anything, so every state
 * change goes through RechaudBE calls on the server. The rank given to the constructor is reused
 * by the codec, so rebuilt blocks keep the same rank.
 */
package com.fentetia.hole.escalade;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.outils.Gourde;
import com.fentetia.hole.succes.Succes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * <b>Rechaud.</b> Bloc orienté doté d'un bloc-entité qui tourne côté serveur&nbsp;; on peut y
 * <b>faire fondre le contenu d'une gourde</b> ou interagir avec lui un objet en main.
 */
public class BlocRechaud extends HorizontalDirectionalBlock implements EntityBlock {

    /**
     * LIT is registered in the state definition and starts false; this class never changes it
     * after that.
     */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /** Rang du rechaud, repris par le codec. */
    public final int rang;
    /** Forme du rechaud. */
    public static final VoxelShape FORME = Block.box(2, 0, 2, 14, 12, 14);

    public BlocRechaud(BlockBehaviour.Properties props, int rang) {
        super(props);
        this.rang = rang;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        // Copying the field to a local lets the lambda capture a plain int, so a rank-2 stove is
        // rebuilt by the codec as a rank-2 stove.
        int rang = this.rang; // stable pour le lambda de codec
        return simpleCodec(p -> new BlocRechaud(p, rang));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, LIT);
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter bg, BlockPos pos, CollisionContext ctx) {
        return FORME;
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Faces the opposite of the placer's horizontal look direction, so a player looking north
        // places a stove whose front faces south, toward them.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState etat) {
        return new RechaudBE(pos, etat);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState etat, BlockEntityType<T> type) {
        // Returning a null ticker on the client means tic() runs only on the server. The
        // instanceof check skips any block entity that is not a RechaudBE.
        return level.isClientSide ? null
                : (l, pos, e, be) -> {
                    if (be instanceof RechaudBE rechaud) rechaud.tic();
                };
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack pile, BlockState etat, Level level, BlockPos pos,
            Player joueur, InteractionHand main, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof RechaudBE rechaud)) {
            // With no RechaudBE at the position, the vanilla interaction for the empty hand takes
            // over.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        // Une gourde : on tente d'abord d'en faire fondre le contenu sur le rechaud.
        if (pile.getItem() instanceof Gourde && rechaud.fondreGourde(pile)) {
            // This only happens when fondreGourde reports success. A flask that cannot be melted
            // falls through to interagir below.
            return ItemInteractionResult.CONSUME;
        }
        if (rechaud.interagir(joueur, pile, main)) {
            // The "rechaud" achievement fires only for server-side players, and only after
            // interagir returned true.
            if (joueur instanceof ServerPlayer sp) Succes.declencher(sp, "rechaud");
            return ItemInteractionResult.CONSUME;
        }
        // Returns SUCCESS, not a pass result, even when neither action applied.
        return ItemInteractionResult.SUCCESS;
    }

}
