/*
 * Tests the gear loops on the harness, which swap the main-hand item through a packet or a direct
 * echanger call. Harness 1 has loops, harness 0 has none. Items go into the loops in order from
 * index 0. With an empty hand, index 0 comes out and the rest shift down one. echanger reports
 * failures as the strings "sans" and "refuse", and indice returns -1 for an item not in the loops.
 */
package com.fentetia.hole.escalade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.faction.JoueurDeTest;
import com.fentetia.hole.corde.Cordes;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Le porte-matériel du baudrier : la touche V envoie un paquet qui range ou sort l'outil de métier. */
class PorteMaterielTest {

    @Test
    void toucheRangePuisSortLeMateriel() {
        ServerPlayer joueur = JoueurDeTest.connecter("Materiel");
        joueur.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Escalade.BAUDRIERS.get(1).get()));
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Escalade.DESCENDEURS.get(0).get()));
        // The first packet stores the descender and leaves the hand empty.
        PacketDistributor.sendToServer(new PorteMateriel.Paquet());
        assertTrue(joueur.getMainHandItem().isEmpty());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Cordes.PITONS.get(0).get(), 3));
        // The second packet stores the pitons after the descender, so the indices show insertion
        // order, 0 then 1.
        PacketDistributor.sendToServer(new PorteMateriel.Paquet());
        assertEquals(0, PorteMateriel.indice(joueur, Escalade.DESCENDEURS.get(0).get()));
        assertEquals(1, PorteMateriel.indice(joueur, Cordes.PITONS.get(0).get()));

        // Main vide : le premier objet sort, les autres avancent d'une boucle.
        PacketDistributor.sendToServer(new PorteMateriel.Paquet());
        assertTrue(joueur.getMainHandItem().is(Escalade.DESCENDEURS.get(0).get()));
        assertEquals(0, PorteMateriel.indice(joueur, Cordes.PITONS.get(0).get()));
        // The pitons keep their count of 3 after moving from index 1 to 0.
        assertEquals(3, PorteMateriel.lire(joueur, 0).getCount());
    }

    @Test
    void baudrierDeBaseSansPorteMaterielEtObjetRefuse() {
        ServerPlayer joueur = JoueurDeTest.connecter("SansBoucles");
        joueur.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Escalade.BAUDRIERS.get(0).get()));
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Escalade.DESCENDEURS.get(0).get()));
        // With the base harness, echanger returns "sans" and leaves the descender in hand.
        assertEquals("sans", PorteMateriel.echanger(joueur));
        assertTrue(joueur.getMainHandItem().is(Escalade.DESCENDEURS.get(0).get()));
        // Au rang arpenteur, seul l'outillage de métier y entre.
        joueur.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Escalade.BAUDRIERS.get(1).get()));
        // A rope roll in hand is not accepted, so echanger returns "refuse".
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Cordes.ROULEAU.get()));
        assertEquals("refuse", PorteMateriel.echanger(joueur));
        // A refused item is never stored, so its index is -1.
        assertEquals(-1, PorteMateriel.indice(joueur, Cordes.ROULEAU.get()));
    }
}
