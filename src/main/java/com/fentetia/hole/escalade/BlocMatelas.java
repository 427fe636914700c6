package com.fentetia.hole.escalade;

import com.fentetia.hole.succes.Succes;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** bloc qui amortit les chutes selon son rang */
public class BlocMatelas extends Block {

    /** rang d'amortissement (indice dans Chutes.ANNULE) ; 2 sonne comme le miel, sinon comme la laine */
    public final int rang;

    /** matelas : 12 px de haut */
    static final VoxelShape FORME = Block.box(0, 0, 0, 16, 12, 16);

    public BlocMatelas(BlockBehaviour.Properties proprietes, int rang) {
        super(proprietes);
        this.rang = rang;
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter lecture, BlockPos pos, CollisionContext contexte) {
        return FORME;
    }

    /**
     * super is not called, so the vanilla fall damage is replaced entirely by amortir.
     */
    @Override
    public void fallOn(Level niveau, BlockState etat, BlockPos pos, Entity entite, float distance) {
        amortir(niveau, pos, entite, distance, rang);
    }

    /**
     * Regle d'amortissement du matelas :
     * - jusqu'a l'annulation : aucun degat (null) ;
     * - jusqu'a 2x l'annulation : distance entiere, degats a 0.5x ;
     * - au-dela : distance reduite de l'annulation (plus 3), degats normaux.
     *
     * @return {distance, facteur de degats} a injecter dans le calcul vanilla, ou null pour tout annuler
     */
    public static float[] regle(float distance, int rang) {
        // rang indexes Chutes.ANNULE directly, so a rang outside the array throws. Example with an
        // annulation of 10: a fall of 8 gives null, 15 gives {15, 0.5}, 25 gives {18, 1.0}.
        int annulation = Chutes.ANNULE[rang];
        if (distance <= annulation) {
            return null;
        }
        if (distance <= 2 * annulation) {
            return new float[]{distance, 0.5F};
        }
        return new float[]{distance - annulation + 3, 1.0F};
    }

    /** amortit la chute d'une entite sur un bloc du rang donne (cote serveur) */
    static void amortir(Level niveau, BlockPos pos, Entity entite, float distance, int rang) {
        // Sound, counting and damage all run only on the server.
        if (niveau.isClientSide) {
            return;
        }
        // son et comptage des la chute de plus de 3 blocs
        if (distance > 3) {
            // Sound, counting and the achievement come before the cancellation check, so fully
            // absorbed falls are still counted.
            Chutes.amortis++;
            niveau.playSound(null, pos, rang == 2 ? SoundEvents.HONEY_BLOCK_FALL : SoundEvents.WOOL_FALL,
                    SoundSource.BLOCKS, 1.0F, 0.6F);
            // Falls of 20 blocks or more give the achievement, to players only.
            if (distance >= 20 && entite instanceof ServerPlayer joueur) {
                Succes.declencher(joueur, "matelas");
            }
        }
        float[] resultat = regle(distance, rang);
        if (resultat == null) {
            return; // chute annulee
        }
        // rang 3 : signale pendant le calcul des degats
        if (rang == 3) {
            Chutes.MOELLE.set(true);
        }
        // The finally block clears MOELLE even if the damage call throws, so the flag never
        // carries into a later fall. It is set only for rang 3 but cleared every time.
        try {
            entite.causeFallDamage(resultat[0], resultat[1], niveau.damageSources().fall());
        } finally {
            Chutes.MOELLE.set(false);
        }
    }
}
