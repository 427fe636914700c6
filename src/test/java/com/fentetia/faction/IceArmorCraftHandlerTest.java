package com.fentetia.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ModRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/** L'Armure de Glace ne se forge qu'au niveau 42 de l'eau : en dessous, la pièce est reprise et l'essence rendue. */
class IceArmorCraftHandlerTest {

    @Test
    void sousLeNiveauLaPieceEstRepriseEtLEssenceRendue() {
        ServerPlayer joueur = JoueurDeTest.connecter("Givre",
                PlayerFaction.tetrasomie().withElement("eau").withElementProgression(10, 0));
        // Le casque fabriqué, pris de la case du résultat, est sur le curseur.
        ItemStack casque = new ItemStack(ModRegistry.ARMURE_GLACE_HELMET.get());
        joueur.containerMenu.setCarried(casque);
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(joueur, casque, joueur.inventoryMenu.getCraftSlots()));

        assertTrue(joueur.containerMenu.getCarried().isEmpty());
        int essences = 0;
        for (int i = 0; i < joueur.getInventory().getContainerSize(); i++) {
            ItemStack pile = joueur.getInventory().getItem(i);
            if (pile.is(ModRegistry.ESSENCE_GLACE.get())) essences += pile.getCount();
        }
        assertEquals(5, essences);
    }
}
