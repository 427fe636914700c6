/*
 * Tests placed static ropes and the winch against the shared test server's overworld. The helper
 * poserStatique places a worn static rope against a stone block at height 200. The tests then
 * check what the anchor keeps, how the rope is picked back up, how a fall wears it until it
 * breaks, and how crouched right-clicks and standing left-clicks reach the winch block.
 * Input-driven tests use a connected player aimed through the client; the fall test builds bare
 * server players and posts the tick event itself. Each test uses its own x and z (130, 140, 150),
 * so placed blocks never overlap.
 */
package com.fentetia.hole.escalade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.corde.BlocAncre;
import com.fentetia.hole.corde.BlocCorde;
import com.fentetia.hole.corde.Cordes;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Les cordes statiques posées : gardées avec leur usure à l'ancrage, elles encaissent les chutes et rompent ; le treuil se charge accroupi et sa manivelle tourne au clic gauche. */
class LevageTest {

    /**
     * Set once in demarrer before any test runs; both helpers and every test read these.
     */
    private static MinecraftServer serveur;
    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.client();
        monde = serveur.overworld();
    }

    /**
     * Unlike JoueurDeTest.connecter, this builds a server player directly with a random UUID,
     * spawns it at the given point and gives it the frontalier faction, so it can only be driven
     * by direct calls or posted events.
     */
    private static ServerPlayer joueur(String nom, double x, double y, double z) {
        ServerPlayer j = new ServerPlayer(serveur, monde, new GameProfile(UUID.randomUUID(), nom));
        j.moveTo(x, y, z);
        monde.addFreshEntity(j);
        j.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.frontalier());
        return j;
    }

    /** Pose une corde statique de rang 0 usée de 5 contre la face nord d'une pierre en {@code x, 200, z}. */
    private static BlockPos poserStatique(ServerPlayer j, int x, int z) {
        BlockPos pierre = new BlockPos(x, 200, z);
        // Clears 60 blocks of air under the anchor position so the rope can hang freely; the
        // strand 20 blocks down used later lies inside this shaft.
        for (int dy = 0; dy < 60; dy++) {
            monde.setBlock(pierre.north().below(dy), Blocks.AIR.defaultBlockState(), 3);
        }
        monde.setBlock(pierre, Blocks.STONE.defaultBlockState(), 3);
        ItemStack corde = new ItemStack(Levage.STATIQUES.get(0).get(), 2);
        // Wear is set before placement so the tests can check that exactly this wear, 5, is kept
        // at the anchor and comes back on pickup.
        corde.setDamageValue(5);
        j.setItemInHand(InteractionHand.MAIN_HAND, corde);
        // Clicking the stone's north face must return CONSUME and drop the stack from 2 to 1, so
        // one unit was placed; the anchor is the block north of the stone, which is what the
        // helper returns.
        assertEquals(InteractionResult.CONSUME, corde.getItem().useOn(new UseOnContext(j, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pierre), Direction.NORTH, pierre, false))));
        assertEquals(1, corde.getCount());
        return pierre.north();
    }

    @Test
    void cordeStatiquePoseePuisRendueAvecSonUsure() {
        ServerPlayer j = JoueurDeTest.connecter("Statique");
        BlockPos haut = poserStatique(j, 130, 130);
        assertTrue(monde.getBlockState(haut).getValue(BlocAncre.STATIQUE));
        // The measured rope length must equal the first entry of L_STATIQUE, matching the rank 0
        // item used.
        assertEquals(Levage.L_STATIQUE[0], Ancrage.longueur(monde, haut));
        assertEquals(1, monde.getBlockState(haut.below()).getValue(BlocCorde.SORTE));
        // The stack kept for this anchor carries damage 5, so the placed item itself was stored,
        // not a fresh copy.
        ItemStack gardee = CordesPosees.ici(monde, haut);
        assertNotNull(gardee);
        assertEquals(5, gardee.getDamageValue());

        // Accroupi sur le brin, le joueur la reprend telle quelle, et non un rouleau neuf.
        j.getInventory().clearContent();
        // A fresh static rope in hand plus the returned one makes the expected count 2; only one
        // of them can carry damage 5.
        j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Levage.STATIQUES.get(0).get()));
        BlockPos brin = haut.below(20);
        // The player stands at the strand's height, inside the block just north of it, so the
        // crouched right-click lands on the hanging strand.
        j.moveTo(brin.getX() + 0.5, brin.getY(), brin.getZ() - 0.5);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(brin));
        ServeurDeTest.boutonAccroupi(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // The anchor block turning to air shows the whole rope was taken up, not just one segment.
        assertTrue(monde.getBlockState(haut).isAir());
        assertEquals(0, j.getInventory().countItem(Cordes.ROULEAU.get()));
        assertEquals(2, j.getInventory().countItem(Levage.STATIQUES.get(0).get()));
        assertTrue(j.getInventory().items.stream().anyMatch(s -> s.getDamageValue() == 5));
    }

    @Test
    void chuteSurCordeStatiqueDonneUnAcoupMemeAvecBaudrierPuisLaCordeRompt() {
        // The placer stands beside the stone block at x 140, z 140 so its useOn on the stone can
        // succeed.
        ServerPlayer poseur = joueur("Poseur", 140.5, 201, 138.5);
        BlockPos haut = poserStatique(poseur, 140, 140);
        // Une chute rattrapée au descendeur, baudrier aux jambières : la corde statique n'amortit pas.
        ServerPlayer j = joueur("Chuteur", 140.5, 180, 139.5);
        j.setOnGround(false);
        j.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Escalade.BAUDRIERS.get(0).get()));
        j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Escalade.DESCENDEURS.get(0).get()));
        // Fall distance 8 is set by hand so the posted tick sees a fall in progress while the
        // player is off the ground.
        j.fallDistance = 8f;
        float pv = j.getHealth();
        // Posting the Pre tick event directly runs the handlers for this player only, without
        // advancing the whole server.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(j));
        // The player loses exactly ACOUP_PV even with a harness on the legs.
        assertEquals(pv - Baudriers.ACOUP_PV, j.getHealth(), 1e-6);
        // Wear goes from 5 to 8, so this fall cost the rope 3 points.
        assertEquals(8, CordesPosees.ici(monde, haut).getDamageValue());

        // Usée jusqu'au bout, elle rompt : l'ancre et le premier bout disparaissent.
        ItemStack corde = CordesPosees.ici(monde, haut);
        // With wear set 3 below its maximum, a use of 3 brings it exactly to the maximum.
        corde.setDamageValue(corde.getMaxDamage() - 3);
        // user returns true for this use, which brings the wear to its maximum.
        assertTrue(CordesPosees.user(monde, haut, 3));
        assertTrue(monde.getBlockState(haut).isAir());
        assertFalse(monde.getBlockState(haut.below()).is(Cordes.CORDE.get()));
        // After the break no stack is kept for the anchor any more.
        assertEquals(null, CordesPosees.ici(monde, haut));
    }

    @Test
    void accroupiLeClicDroitSurLeTreuilLeChargeDuRouleauTenu() {
        ServerPlayer j = JoueurDeTest.connecter("Treuilleur");
        j.moveTo(150.5, 201, 148.5);
        BlockPos treuil = new BlockPos(150, 201, 150);
        // The winch is set on stone at y 200 so it sits on a solid block.
        monde.setBlock(treuil.below(), Blocks.STONE.defaultBlockState(), 3);
        monde.setBlock(treuil, Levage.TREUIL_B.get().defaultBlockState(), 3);
        ItemStack rouleau = new ItemStack(Cordes.ROULEAU.get(), 2);
        j.setItemInHand(InteractionHand.MAIN_HAND, rouleau);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(treuil));
        // Accroupi, objet en main, le clic irait à l'objet : sur un treuil, il va au bloc.
        ServeurDeTest.boutonAccroupi(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // One roll from the stack of 2 fills the stock to 32, and the held stack drops to 1.
        assertEquals(32, ((TreuilBE) monde.getBlockEntity(treuil)).stock());
        assertEquals(1, rouleau.getCount());
        // Debout, le clic gauche tourne la manivelle (lente : 20 tics, dont celui du clic) au lieu de miner, même en créatif.
        j.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        // The crank counter starts at 20 and already counts the click's tick, leaving 19.
        assertEquals(19, ((TreuilBE) monde.getBlockEntity(treuil)).manivelle);
        assertTrue(monde.getBlockState(treuil).is(Levage.TREUIL_B.get()));
    }
}
