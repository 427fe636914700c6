/*
 * Follows one electric eel from its spawn egg to a bucket and back into the world. The test places
 * stone at 420, 70, 420 with the fisher standing on it looking straight down. The egg is used on
 * the stone's top face, a water bucket is used on the eel, and the eel bucket is emptied onto the
 * stone. After each step it counts eels within four blocks and checks what the player holds.
 */
package com.fentetia.faune.betes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** L'anguille électrique : son œuf la fait naître, un seau d'eau la capture, le seau vidé la relâche. */
class AnguillesTest {

    @Test
    void neeDeSonOeufCaptureeAuSeauPuisRelachee() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        BlockPos sol = new BlockPos(420, 70, 420);
        // Four blocks around the stone block, wide enough to catch an eel spawned on top of it.
        AABB autour = new AABB(sol).inflate(4);
        monde.setBlock(sol, Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer pecheur = JoueurDeTest.connecter("Pecheur");
        // A pitch of 90 points straight down, onto the stone.
        pecheur.moveTo(420.5, 71, 420.5, 0.0F, 90.0F);

        ItemStack oeuf = new ItemStack(Anguilles.OEUF.get());
        pecheur.setItemInHand(InteractionHand.MAIN_HAND, oeuf);
        pecheur.gameMode.useItemOn(pecheur, monde, oeuf, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(sol), Direction.UP, sol, false));
        List<Anguille> nees = monde.getEntitiesOfClass(Anguille.class, autour);
        assertEquals(1, nees.size());
        // Spawning the eel takes the one egg from the stack, leaving it empty.
        assertTrue(oeuf.isEmpty());

        pecheur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        // The water bucket used on the eel must report that it took the action.
        assertTrue(pecheur.interactOn(nees.get(0), InteractionHand.MAIN_HAND).consumesAction());
        assertTrue(nees.get(0).isRemoved());
        ItemStack seau = pecheur.getMainHandItem();
        assertTrue(seau.is(Anguilles.SEAU.get()));

        // Vidé sur la pierre, il y verse son eau et relâche une anguille qui restera.
        pecheur.gameMode.useItem(pecheur, monde, seau, InteractionHand.MAIN_HAND);
        // Removed eels are filtered out, so the captured one does not count twice.
        List<Anguille> relachees = monde.getEntitiesOfClass(Anguille.class, autour, a -> !a.isRemoved());
        assertEquals(1, relachees.size());
        // The released eel carries the from-bucket flag.
        assertTrue(relachees.get(0).fromBucket());
        // Emptying the eel bucket leaves an empty bucket in hand.
        assertTrue(pecheur.getMainHandItem().is(Items.BUCKET));
    }
}
