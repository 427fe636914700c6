/*
 * Tests of the climbing rope that ties players together, driven both through the item's
 * entity-interaction method and through Encordement.encorder, whose string results name each
 * refusal. Players are created directly on the shared overworld at y 201, and each test keeps its
 * climbers in its own x band. The last test posts a server tick event by hand so that the per-tick
 * check of rope links runs without advancing the world.
 */
package com.fentetia.hole.outils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** La cordée : la corde d'alpiniste encorde deux joueurs, jusqu'à deux liens chacun, sans boucle. */
class EncordementTest {

    /**
     * Set once before all tests; every climber is created in this same overworld.
     */
    private static MinecraftServer serveur;
    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
        monde = serveur.overworld();
    }

    /**
     * Fixes y at 201 and z at 150.5, so the gap between two climbers is the difference of their x
     * values; for example, 150.5 and 153.5 are 3 blocks apart.
     */
    private static ServerPlayer grimpeur(String nom, double x) {
        ServerPlayer j = new ServerPlayer(serveur, monde, new GameProfile(UUID.randomUUID(), nom));
        j.moveTo(x, 201, 150.5);
        monde.addFreshEntity(j);
        return j;
    }

    /**
     * Puts the rope in a's main hand and calls the item's own interaction on b; the returned
     * result and the stack passed in are what the tests check.
     */
    private static InteractionResult encorder(ServerPlayer a, ServerPlayer b, ItemStack corde) {
        a.setItemInHand(InteractionHand.MAIN_HAND, corde);
        return corde.getItem().interactLivingEntity(corde, a, b, InteractionHand.MAIN_HAND);
    }

    @Test
    void encorderPuisDefaireRendLaCorde() {
        ServerPlayer a = grimpeur("Premier", 150.5), b = grimpeur("Second", 153.5);
        ItemStack corde = new ItemStack(Outils.CORDE_ALPINISTE.get());
        // A successful tie uses up the single rope in the stack and records a segment between the
        // two UUIDs.
        assertEquals(InteractionResult.CONSUME, encorder(a, b, corde));
        assertTrue(corde.isEmpty());
        assertNotNull(Encordement.segment(serveur, a.getUUID(), b.getUUID()));
        assertEquals(List.of(b), Encordement.voisins(a));

        // Un second clic sur le même joueur défait le lien et rend la corde.
        assertEquals(InteractionResult.CONSUME, encorder(a, b, new ItemStack(Outils.CORDE_ALPINISTE.get())));
        // The count of 2 means the rope held for the second click is still there and the rope from
        // the first tie has come back to a's inventory.
        assertNull(Encordement.segment(serveur, a.getUUID(), b.getUUID()));
        assertEquals(2, a.getInventory().countItem(Outils.CORDE_ALPINISTE.get()));
    }

    @Test
    void encordementRefuseLoinMilieuEtBoucle() {
        // Neighbours are 2 blocks apart along x, while e at 180.5 is 20 blocks from a, which gives
        // the "loin" refusal.
        ServerPlayer a = grimpeur("A", 160.5), b = grimpeur("B", 162.5), c = grimpeur("C", 164.5),
                d = grimpeur("D", 166.5), e = grimpeur("E", 180.5);
        // This one rope is passed to every refused attempt, and the final count of 1 shows those
        // refusals left it whole; successful ties get their own fresh stacks.
        ItemStack cordes = new ItemStack(Outils.CORDE_ALPINISTE.get(), 1);
        assertEquals("loin", Encordement.encorder(a, e, cordes));
        assertEquals("soi", Encordement.encorder(a, a, cordes));
        assertEquals("ok", Encordement.encorder(a, b, new ItemStack(Outils.CORDE_ALPINISTE.get())));
        assertEquals("ok", Encordement.encorder(b, c, new ItemStack(Outils.CORDE_ALPINISTE.get())));
        // B a déjà ses deux liens ; relier C à A fermerait la cordée sur elle-même.
        assertEquals("milieu", Encordement.encorder(d, b, cordes));
        assertEquals("boucle", Encordement.encorder(c, a, cordes));
        // La cordée se lit d'un bout à l'autre : B au milieu.
        List<UUID> cordee = Encordement.cordee(serveur, b.getUUID());
        // Read starting from b, the middle climber, the chain still comes back in full and in
        // end-to-end order, so b's UUID sits at index 1 of three.
        assertEquals(3, cordee.size());
        assertEquals(b.getUUID(), cordee.get(1));
        assertEquals(1, cordes.getCount());
    }

    @Test
    void retrouvaillesTropLoinCassentLaCordeAuTick() {
        // They start 2 blocks apart so the tie succeeds; b is then moved to x 230.5, 30 blocks
        // from a.
        ServerPlayer a = grimpeur("Parti", 200.5), b = grimpeur("Reste", 202.5);
        assertEquals("ok", Encordement.encorder(a, b, new ItemStack(Outils.CORDE_ALPINISTE.get())));
        Encordement.Segment g = Encordement.segment(serveur, a.getUUID(), b.getUUID());
        // Comme après une reconnexion : le lien n'a pas encore été revu, et b est loin au-delà de la rupture.
        g.actif = false;
        b.moveTo(230.5, 201, 150.5);
        // Posting the event runs the server tick handlers once, with a time supplier that always
        // answers true; no level is ticked.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> true, serveur));
        assertNull(Encordement.segment(serveur, a.getUUID(), b.getUUID()));
        // La corde tombe au pied du premier.
        assertEquals(1, monde.getEntitiesOfClass(ItemEntity.class, new AABB(a.blockPosition()).inflate(1),
                i -> i.getItem().is(Outils.CORDE_ALPINISTE.get())).size());
    }
}
