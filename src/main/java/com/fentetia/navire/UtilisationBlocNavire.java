/*
 * Routes a player's use of a block on a ship to a handler chosen by the block's class, tested in a
 * fixed order, and returns whether the use took effect. Rings are checked first. After that,
 * sneaking with a non-empty hand stops everything else. Levers and buttons change their state and
 * then spread redstone across the ship. Doors, trapdoors and fence gates are flipped through
 * basculer, which rewrites the ship's structure and plays the sound picked by sonDeBascule.
 * Containers come last, and any block that matches nothing returns false.
 */
package com.fentetia.navire;

import com.fentetia.block.AncreBlock;
import com.fentetia.block.AnneauBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * L'usage, main vide ou non, des blocs de bord qui ne sont ni canon ni voile : redstone,
 * portes, cloches, lits, coffres, anneaux et ancres.
 */
public final class UtilisationBlocNavire {

    private UtilisationBlocNavire() {
    }

    /** Le son d'une porte, trappe ou portillon qu'on ouvre ou ferme. */
    public static SoundEvent sonDeBascule(BlockState etat, boolean ouvrir) {
        Block bloc = etat.getBlock();
        // Trapdoors are tested first. Any block that is neither a trapdoor nor a fence gate, doors
        // included, gets the wooden door sound.
        if (bloc instanceof TrapDoorBlock) {
            return ouvrir ? SoundEvents.WOODEN_TRAPDOOR_OPEN : SoundEvents.WOODEN_TRAPDOOR_CLOSE;
        }
        if (bloc instanceof FenceGateBlock) {
            return ouvrir ? SoundEvents.FENCE_GATE_OPEN : SoundEvents.FENCE_GATE_CLOSE;
        }
        return ouvrir ? SoundEvents.WOODEN_DOOR_OPEN : SoundEvents.WOODEN_DOOR_CLOSE;
    }

    /** Utilise le bloc de bord. {@code true} si le geste a pris. */
    static boolean utiliser(NavireEntity navire, ServerPlayer marin, BlockPos offset, BlockState etat, ItemStack enMain) {
        Block bloc = etat.getBlock();
        // This check comes before the sneak test, so a ring still answers a sneaking click made
        // with an item in hand.
        if (bloc instanceof AnneauBlock) {
            return AmarresNavire.cliquerAnneauDuNavire(navire, offset, marin, enMain);
        }
        // Penché, main pleine, on ne se sert pas du bloc.
        if (!enMain.isEmpty() && marin.isShiftKeyDown()) return false;
        if (bloc instanceof AncreBlock) {
            navire.basculerAncre(offset);
            return true;
        }
        if (bloc instanceof LeverBlock) {
            // The lever is flipped before propagar runs, so the spread reads its new power state.
            // The button below follows the same order.
            RedstoneNavire.actionnerLevier(navire, offset, etat);
            RedstoneNavire.propager(navire);
            return true;
        }
        if (bloc instanceof ButtonBlock) {
            RedstoneNavire.presserBouton(navire, offset, etat);
            RedstoneNavire.propager(navire);
            return true;
        }
        if (bloc instanceof NoteBlock) {
            return RedstoneNavire.accorder(navire, offset, etat);
        }
        if (bloc instanceof BellBlock) {
            // The bell rings toward the direction stored in its FACING property.
            RedstoneNavire.sonner(navire, offset, etat.getValue(BellBlock.FACING));
            return true;
        }
        if (bloc instanceof BedBlock) {
            // Le lit du bord n'est pas dans le monde : on se couche à sa place, la nuit seulement.
            if (marin.level().isDay()) {
                marin.displayClientMessage(Player.BedSleepingProblem.NOT_POSSIBLE_NOW.getMessage(), true);
                return false;
            }
            // Sleeping always targets the head half. A click on the foot steps one block along
            // FACING, so a foot at offset (0,0,0) facing north gives a head at (0,0,-1), which is
            // then turned into a world position.
            marin.startSleeping(navire.positionMonde(etat.getValue(BedBlock.PART) == BedPart.HEAD
                    ? offset : offset.relative(etat.getValue(BedBlock.FACING))));
            ((ServerLevel) marin.level()).updateSleepingPlayerList();
            return true;
        }
        if (bloc instanceof DoorBlock || bloc instanceof TrapDoorBlock || bloc instanceof FenceGateBlock) {
            basculer(navire, offset, etat);
            return true;
        }
        // The hold check runs only after every block type above, so a block that matched earlier
        // never opens the hold here.
        if (navire.estConteneur(offset)) {
            navire.ouvrirSoute(marin);
            return true;
        }
        return false;
    }

    /** Ouvre ou ferme une porte (ses deux moitiés), une trappe ou un portillon. */
    private static void basculer(NavireEntity navire, BlockPos offset, BlockState etat) {
        // The new open value is the inverse of the clicked state's value. Both door halves receive
        // this same value, so the halves stay in step.
        boolean ouvrir = !etat.getValue(BlockStateProperties.OPEN);
        navire.remplacerBloc(offset, etat.setValue(BlockStateProperties.OPEN, ouvrir));
        if (etat.getBlock() instanceof DoorBlock) {
            // A lower half looks for its partner one block up, and an upper half looks one block
            // down.
            BlockPos autre = etat.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? offset.above() : offset.below();
            BlockState moitie = navire.structure().bloc(autre);
            // The partner is changed only if it is the same block, so a missing or different
            // neighbour is left untouched.
            if (moitie.getBlock() == etat.getBlock()) {
                navire.remplacerBloc(autre, moitie.setValue(BlockStateProperties.OPEN, ouvrir));
            }
        }
        navire.jouerSon(offset, sonDeBascule(etat, ouvrir), 1.0F, 1.0F);
    }
}
