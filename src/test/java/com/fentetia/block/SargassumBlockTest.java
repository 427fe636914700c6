/*
 * Checks that a sargassum plant slows a player moving through it. Two players get the same
 * eastward speed of 0.3 at y 200, one inside the plant's block and one ten blocks away; after one
 * world tick, the x speed of the one in the plant must be a quarter of the free one's.
 */
package com.fentetia.block;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fentetia.ModRegistry;
import com.fentetia.ServeurDeTest;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** La sargasse freine qui la traverse. */
class SargassumBlockTest {

    private static ServerPlayer nageur(MinecraftServer serveur, ServerLevel monde, double x) {
        ServerPlayer joueur = new ServerPlayer(serveur, monde, new GameProfile(UUID.randomUUID(), "Nageur"));
        joueur.moveTo(x, 200, 80.5);
        monde.addFreshEntity(joueur);
        joueur.setDeltaMovement(0.3, 0, 0);
        return joueur;
    }

    @Test
    void laSargasseFreineLeNageur() {
        MinecraftServer serveur = ServeurDeTest.serveur();
        ServerLevel monde = serveur.overworld();
        monde.setBlock(new BlockPos(80, 200, 80), ModRegistry.SARGASSUM_PLANT.get().defaultBlockState(), 3);
        // x 80.2 is inside block 80, where the plant is; 90.2 is clear of it.
        ServerPlayer pris = nageur(serveur, monde, 80.2);
        ServerPlayer libre = nageur(serveur, monde, 90.2);
        // One tick of the level moves both players, so both speeds reflect the same single step.
        monde.tick(() -> true);
        assertEquals(0.25 * libre.getDeltaMovement().x, pris.getDeltaMovement().x, 1e-9);
    }
}
