/*
 * Each test places a placed-object block in a chosen variant in the shared test server's
 * overworld, using `BlocObjetPose.etat`. It then simulates an empty-hand right-click on that
 * block. Finally it checks whether the block turned to air and what reached the player's main
 * inventory. Picked-up variants leave air and put their contents in the inventory, while the horn
 * variant stays in place and is never added as an item.
 */
package com.fentetia.hole.details;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les objets laissés dans les scènes : un clic droit les ramasse, sauf le cor de Basile, qu'on sonne. */
class BlocObjetPoseTest {

    /**
     * Fetched once before all tests and shared by them; each test works at its own coordinates
     * along y 90, z 70 so placed blocks do not overlap.
     */
    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    /**
     * Sums counts over every matching stack of the main inventory list only, so six string split
     * across two stacks still gives 6.
     */
    private static int compte(ServerPlayer joueur, Item objet) {
        int n = 0;
        for (ItemStack s : joueur.getInventory().items) if (s.is(objet)) n += s.getCount();
        return n;
    }

    /**
     * Uses an empty stack and a hit on the top face at the block's center, so what runs is the
     * block's own right-click behaviour, not an item's.
     */
    private static void clic(ServerPlayer joueur, BlockPos pos) {
        joueur.gameMode.useItemOn(joueur, monde, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void laSacocheDeSainfoinDonneSesDeuxJournauxEtSesPansements() {
        ServerPlayer joueur = JoueurDeTest.connecter("Bastide");
        BlockPos sacoche = new BlockPos(74, 90, 70);
        monde.setBlock(sacoche, BlocObjetPose.etat(BlocObjetPose.SACOCHE_SAINFOIN, Direction.NORTH), 3);
        clic(joueur, sacoche);
        assertTrue(monde.getBlockState(sacoche).isAir());
        // The satchel's contents are expected inside a bag item rather than loose; `orElseThrow`
        // fails the test if no bag was given.
        ItemStack sac = joueur.getInventory().items.stream().filter(s -> s.is(Details.SAC.get())).findFirst().orElseThrow();
        assertEquals(2, SacADos.contenu(sac).stream().filter(s -> s.is(Items.WRITTEN_BOOK)).count());
        assertEquals(4, SacADos.contenu(sac).stream().filter(s -> s.is(Items.PAPER)).mapToInt(ItemStack::getCount).sum());
    }

    @Test
    void ramasserLaBalleDuColporteurPuisSonnerLeCor() {
        ServerPlayer joueur = JoueurDeTest.connecter("Ramasseur");
        BlockPos balle = new BlockPos(70, 90, 70);
        monde.setBlock(balle, BlocObjetPose.etat(BlocObjetPose.BALLE_COLPORTEUR, Direction.NORTH), 3);
        clic(joueur, balle);
        assertTrue(monde.getBlockState(balle).isAir());
        assertEquals(6, compte(joueur, Items.STRING));
        assertEquals(1, compte(joueur, Items.BOOK));
        assertEquals(3, compte(joueur, Items.PAPER));

        BlockPos cor = new BlockPos(72, 90, 70);
        monde.setBlock(cor, BlocObjetPose.etat(BlocObjetPose.COR_BASILE, Direction.NORTH), 3);
        clic(joueur, cor);
        // The horn stays the same placed-object block after the click instead of being removed.
        assertTrue(monde.getBlockState(cor).is(Details.OBJET_POSE.get()));
        assertEquals(0, compte(joueur, Details.COR_BASILE.get()));
    }
}
