/*
 * Checks that friable rock cracks when a player walks onto it, then turns to air
 * RocheFriable.DELAI world ticks later. Stone is laid on both sides of the rock so the player has
 * ground to start from and to walk onto. Movement comes from the forward input (setZza) and world
 * ticks, not from moving the player onto the block, so the block's own reaction to being stepped
 * on is what sets FISSUREE.
 */
package com.fentetia.hole.strate12;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** La roche friable : un joueur qui marche dessus la fissure, et elle s'effondre peu après. */
class RocheFriableTest {

    @Test
    void laRocheSeFissureSousLePasPuisSEffondre() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        BlockPos roche = new BlockPos(2401, 120, 2400);
        monde.setBlock(roche.west(), Blocks.STONE.defaultBlockState(), 3);
        monde.setBlock(roche, Strate12.FRIABLE.get().defaultBlockState(), 3);
        monde.setBlock(roche.east(), Blocks.STONE.defaultBlockState(), 3);
        // Sur la pierre à l'ouest, tourné vers l'est, la touche avancer enfoncée.
        ServerPlayer joueur = JoueurDeTest.connecter("Marcheur");
        joueur.moveTo(2400.5, 121, 2400.5);
        // A yaw of -90 faces +X, which is east, so forward input moves the player toward the
        // friable block.
        joueur.setYRot(-90F);
        joueur.setZza(1F);
        // Runs at most 6 ticks and stops as soon as x passes 2401.3, which is over the friable
        // block. This keeps the player from walking on past it.
        for (int i = 0; i < 6 && joueur.getX() < 2401.3; i++) monde.tick(() -> true);
        joueur.setZza(0F);
        assertTrue(monde.getBlockState(roche).getValue(RocheFriable.FISSUREE));

        // The crack is already set at this point; the countdown of DELAI ticks must end with the
        // block gone.
        for (int i = 0; i < RocheFriable.DELAI; i++) monde.tick(() -> true);
        assertTrue(monde.getBlockState(roche).isAir());
    }
}
