/*
 * Places a flat book block that faces the player who set it and stores a story index from 0 to 63
 * in its HISTOIRE state. On the server, using it builds a book from the level's strate and that
 * index, records the event for the player and removes the block. The book goes into the inventory,
 * and whatever does not fit drops on the ground. Breaking it outside creative records the event
 * and drops the book. Every removal that replaces the block with another kind goes through
 * onRemove, which calls JournauxAventuriers.disparu. The block needs a sturdy top face beneath it,
 * and it turns to air when that support goes.
 */
package com.fentetia.hole.journal;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.succes.EvenementsS10;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Livre posé dans le monde : l'utiliser ou le casser donne le journal de l'histoire qu'il porte. */
public class BlocJournal extends HorizontalDirectionalBlock {
    /**
     * Built by simpleCodec from the constructor and returned by codec().
     */
    public static final MapCodec<BlocJournal> CODEC = simpleCodec(BlocJournal::new);
    /** Histoire posée — la strate, elle, vient du niveau. */
    public static final IntegerProperty HISTOIRE = IntegerProperty.create("histoire", 0, 63);

    /**
     * In pixel units this is a slab from 3 to 13 on X and Z and 0 to 4 high, so 10 by 10 by 4
     * centred on the floor, and every state uses it.
     */
    private static final VoxelShape FORME = Block.box(3, 0, 3, 13, 4, 13);

    public BlocJournal(BlockBehaviour.Properties proprietes) {
        super(proprietes);
        // setValue only accepts properties registered by createBlockStateDefinition, which the
        // superclass constructor has already run by this point.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(HISTOIRE, 0));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> constructeur) {
        constructeur.add(FACING, HISTOIRE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext contexte) {
        // The book faces back toward the placer, and HISTOIRE keeps its default of 0.
        return defaultBlockState().setValue(FACING, contexte.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter monde, BlockPos pos, CollisionContext contexte) {
        return FORME;
    }

    @Override
    protected boolean canSurvive(BlockState etat, LevelReader monde, BlockPos pos) {
        // Only the block directly below counts, and its top face must be sturdy.
        return monde.getBlockState(pos.below()).isFaceSturdy(monde, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState etat, Direction direction, BlockState voisin, LevelAccessor monde,
                                     BlockPos pos, BlockPos posVoisin) {
        // Only a change from below is re-checked. When support is lost, returning air removes the
        // block, and that removal passes through onRemove.
        return direction == Direction.DOWN && !canSurvive(etat, monde, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(etat, direction, voisin, monde, pos, posVoisin);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState etat, Level niveau, BlockPos pos, Player joueur,
                                               BlockHitResult touche) {
        // Only the server builds the book and changes the world, while the client just reports
        // success so the hand swings.
        if (niveau instanceof ServerLevel serveur) {
            // The strate is re-read from the server level on each call, and the story index comes
            // from this block's state.
            ItemStack livre = JournauxAventuriers.livre(JournauxAventuriers.strate(serveur),
                    etat.getValue(HISTOIRE));
            EvenementsS10.journal(joueur, JournauxAventuriers.strate(serveur),
                    JournauxAventuriers.histoire(JournauxAventuriers.strate(serveur), etat.getValue(HISTOIRE)));
            // Removing the block changes it to air, so onRemove fires here and reports the book as
            // gone before it is handed over.
            serveur.removeBlock(pos, false);
            // add returns false when the stack does not fully fit, and the leftover is then
            // dropped where the block stood.
            if (!joueur.getInventory().add(livre)) {
                Block.popResource(serveur, pos, livre);
            }
            // A null player means everyone nearby hears the page turn, including the user.
            serveur.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1.0F, 0.8F);
        }
        return InteractionResult.sidedSuccess(niveau.isClientSide);
    }

    @Override
    public BlockState playerWillDestroy(Level niveau, BlockPos pos, BlockState etat, Player joueur) {
        // Hors créatif, casser le livre le donne aussi.
        if (niveau instanceof ServerLevel serveur && !joueur.isCreative()) {
            // The event is recorded before the drop, with the same strate and index as
            // useWithoutItem.
            EvenementsS10.journal(joueur, JournauxAventuriers.strate(serveur),
                    JournauxAventuriers.histoire(JournauxAventuriers.strate(serveur), etat.getValue(HISTOIRE)));
            Block.popResource(serveur, pos, JournauxAventuriers.livre(JournauxAventuriers.strate(serveur),
                    etat.getValue(HISTOIRE)));
        }
        // The default break handling still runs, and its state is returned.
        return super.playerWillDestroy(niveau, pos, etat, joueur);
    }

    @Override
    protected void onRemove(BlockState etat, Level niveau, BlockPos pos, BlockState nouvelEtat, boolean enDeplacement) {
        // Un livre retiré (et non simplement changé d'état) est signalé disparu.
        if (!etat.is(nouvelEtat.getBlock()) && niveau instanceof ServerLevel serveur) {
            // This covers use, breaking, loss of support and replacement by any other block, but
            // not a change to FACING or HISTOIRE alone.
            JournauxAventuriers.disparu(serveur);
        }
        // Must run in every case so the default removal handling still happens.
        super.onRemove(etat, niveau, pos, nouvelEtat, enDeplacement);
    }
}
