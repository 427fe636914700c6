/*
 * Throws a die item from a player's main hand in the shared server's overworld, then ticks the
 * world until the thrown entity lands. The player then picks it up, and the test checks its face
 * and its stone material. The test builds its own 21 by 21 stone floor at Y 99 around X and Z 200
 * and stands the player on it.
 */
package com.fentetia.astrede;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import com.fentetia.ServeurDeTest;
import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Le dé d'astre lancé de la main : il part en projectile, finit par se poser sur une face de 1 à
 * 12, et revient dans la main de qui le ramasse avec sa matière.
 */
class DeLanceTest {

    private static MinecraftServer serveur;
    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        // The server and world are read once for the class, after ServeurDeTest has started the
        // server.
        serveur = ServeurDeTest.serveur();
        monde = serveur.overworld();
    }

    @Test
    void leDeLanceSePoseSurUneFaceEtSeRamasse() {
        // Un plancher de pierre sous le lanceur.
        for (int x = -10; x <= 10; x++) {
            for (int z = -10; z <= 10; z++) {
                // Flag 3 makes setBlock update neighbours and send the change to clients.
                monde.setBlock(new BlockPos(200 + x, 99, 200 + z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        // The player is built directly and added to the world without a network connection. Its
        // UUID is derived from its name, as offline mode does.
        ServerPlayer joueur = new ServerPlayer(serveur, monde,
                new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Joueuse".getBytes(StandardCharsets.UTF_8)), "Joueuse"));
        joueur.moveTo(200.5, 100, 200.5, 0f, 0f);
        monde.addFreshEntity(joueur);
        ItemStack de = new ItemStack(AstreDe.DE.get());
        de.set(MatiereDe.TYPE.get(), "minecraft:stone");
        joueur.setItemInHand(InteractionHand.MAIN_HAND, de);

        joueur.gameMode.useItem(joueur, monde, de, InteractionHand.MAIN_HAND);
        // Throwing takes the die out of the hand, leaving the slot empty.
        assertTrue(joueur.getMainHandItem().isEmpty());
        // Exactly one thrown die must be found within 4 blocks of the player's block.
        List<DeLance> lances = monde.getEntitiesOfClass(DeLance.class, new AABB(new BlockPos(200, 100, 200)).inflate(4));
        assertEquals(1, lances.size());
        DeLance lance = lances.get(0);

        // Ticks at most 200 times and stops as soon as the die has landed; the supplier always
        // answers true to the tick's time check.
        for (int tic = 0; tic < 200 && !lance.posee(); tic++) {
            monde.tick(() -> true);
        }
        assertTrue(lance.posee());
        assertTrue(lance.face() >= 1 && lance.face() <= 12);

        // Interacting with the landed die removes the entity and puts the die back in the main
        // hand with its stone material.
        joueur.interactOn(lance, InteractionHand.MAIN_HAND);
        assertTrue(lance.isRemoved());
        assertTrue(joueur.getMainHandItem().is(AstreDe.DE.get()));
        assertEquals("minecraft:stone", MatiereDe.lire(joueur.getMainHandItem()));
    }
}
