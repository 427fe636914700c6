/*
 * A three-slot container block. Its block entity holds the items, and a use on the server opens
 * AlambicDeNuageMenu bound to that block entity's container. Removing the block drops every stack.
 * The codec, render shape and block-entity factory tie it into the game's block handling.
 */
package com.fentetia.karman.nuage;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** L'alambic de nuage : un clic ouvre son menu. */
public class AlambicDeNuageBlock extends BaseEntityBlock {
    /**
     * simpleCodec rebuilds the block from its properties; codec() hands this out for block
     * serialization.
     */
    public static final MapCodec<AlambicDeNuageBlock> CODEC = simpleCodec(AlambicDeNuageBlock::new);

    public AlambicDeNuageBlock(BlockBehaviour.Properties proprietes) {
        super(proprietes);
    }

    @Override
    protected MapCodec<? extends AlambicDeNuageBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState etat) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState etat) {
        return new AlambicDeNuageBlockEntity(pos, etat);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState etat, Level niveau, BlockPos pos, Player joueur, BlockHitResult impact) {
        // The client answers SUCCESS without opening anything; the menu is opened only on the
        // server, which then syncs it to the client.
        if (niveau.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // If the block entity is missing or of another type, nothing opens but the use is still
        // consumed. The menu gets the block entity's own container, so slot edits go straight into
        // the stored items.
        if (niveau.getBlockEntity(pos) instanceof AlambicDeNuageBlockEntity alambic) {
            joueur.openMenu(new SimpleMenuProvider(
                    (id, inventaire, qui) -> new AlambicDeNuageMenu(id, inventaire, alambic.contenu()),
                    Component.translatable("block.fentetia_karman.alambic_de_nuage")));
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState etat, Level niveau, BlockPos pos, BlockState nouvel, boolean piston) {
        // The block check skips drops when the block is only replaced by another state of itself,
        // for example a property change; only a change to a different block empties the container.
        // This must run before super.onRemove, which removes the block entity.
        if (!etat.is(nouvel.getBlock()) && niveau.getBlockEntity(pos) instanceof AlambicDeNuageBlockEntity alambic) {
            for (int i = 0; i < alambic.contenu().getContainerSize(); i++) {
                // Each stack drops at the block's corner coordinates; empty slots produce nothing.
                Containers.dropItemStack(niveau, pos.getX(), pos.getY(), pos.getZ(), alambic.contenu().getItem(i));
            }
        }
        super.onRemove(etat, niveau, pos, nouvel, piston);
    }
}
