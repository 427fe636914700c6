/*
 * A furnace-shaped block with no screen. A use with an item hands it to the block entity's input,
 * and a bare-hand use takes back the output or the input. A server-only ticker runs the cooking,
 * which toggles the LIT state. Facing is set at placement, and breaking the block drops both
 * slots. Items move only on the server; the client only answers SUCCESS.
 */
package com.fentetia.karman.nuage;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Le four de nuage : il cuit ce qu'on lui donne sans combustible, et reste
 *  allumé (LIT) tant qu'il cuit. Un clic avec un objet l'enfourne, un clic à
 *  main nue reprend ce qui est cuit. */
public class FourDeNuageBlock extends AbstractFurnaceBlock implements EntityBlock {
    public static final MapCodec<FourDeNuageBlock> CODEC = simpleCodec(FourDeNuageBlock::new);

    public FourDeNuageBlock(BlockBehaviour.Properties proprietes) {
        super(proprietes);
    }

    @Override
    protected MapCodec<? extends FourDeNuageBlock> codec() {
        return CODEC;
    }

    /** Pas d'écran : tout passe par les clics sur le bloc. */
    @Override
    protected void openContainer(Level niveau, BlockPos pos, Player joueur) {
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext contexte) {
        // The front faces the placing player: a player looking north places it facing south.
        return defaultBlockState().setValue(FACING, contexte.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState etat) {
        return new FourDeNuageBlockEntity(pos, etat);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level niveau, BlockState etat, BlockEntityType<T> type) {
        // Cooking happens on the server only; the LIT state reaches clients with the block.
        if (niveau.isClientSide || type != NuageCompresse.TYPE_FOUR.get()) {
            // Every other block-entity type gets no ticker, so the cast below only applies to this
            // furnace's type.
            return null;
        }
        // The double cast turns the typed method reference into the generic ticker the caller
        // expects; it holds because the type was just checked to be TYPE_FOUR.
        return (BlockEntityTicker<T>) (BlockEntityTicker<FourDeNuageBlockEntity>) FourDeNuageBlockEntity::cuire;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack pile, BlockState etat, Level niveau, BlockPos pos,
                                              Player joueur, InteractionHand main, BlockHitResult impact) {
        // An empty hand or a missing block entity lets the default interaction, useWithoutItem,
        // run instead.
        if (pile.isEmpty() || !(niveau.getBlockEntity(pos) instanceof FourDeNuageBlockEntity four)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client predicts success without touching the stack; the server does the real
        // transfer.
        if (niveau.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        // enfourner takes as much of the held stack as fits and shrinks it in place. When it
        // refuses (different item or full input), the use passes on, so a main-hand use with any
        // item still takes back what useWithoutItem would return.
        return four.enfourner(pile) ? ItemInteractionResult.CONSUME : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState etat, Level niveau, BlockPos pos, Player joueur, BlockHitResult impact) {
        // Without this block entity there is nothing to take, so the use passes.
        if (!(niveau.getBlockEntity(pos) instanceof FourDeNuageBlockEntity four)) {
            return InteractionResult.PASS;
        }
        if (niveau.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // defourner returns the output slot, or the waiting input when the output is empty. An
        // empty result means the furnace held nothing, and the use passes.
        ItemStack cuit = four.defourner();
        if (cuit.isEmpty()) {
            return InteractionResult.PASS;
        }
        // add may take only part of the stack, shrinking it in place; whatever it could not place
        // is dropped at the player.
        if (!joueur.getInventory().add(cuit)) {
            joueur.drop(cuit, false);
        }
        return InteractionResult.CONSUME;
    }

    /** Le contenu tombe quand le four est détruit. */
    @Override
    protected void onRemove(BlockState etat, Level niveau, BlockPos pos, BlockState nouvel, boolean piston) {
        // Only a change to a different block drops the input and output stacks, and this happens
        // before super.onRemove removes the block entity.
        if (!etat.is(nouvel.getBlock()) && niveau.getBlockEntity(pos) instanceof FourDeNuageBlockEntity four) {
            for (ItemStack pile : four.contenu()) {
                Containers.dropItemStack(niveau, pos.getX(), pos.getY(), pos.getZ(), pile);
            }
        }
        super.onRemove(etat, niveau, pos, nouvel, piston);
    }
}
