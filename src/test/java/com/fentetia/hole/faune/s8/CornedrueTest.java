/*
 * Milks a cornedrue once with a glass bottle through the player's interactOn, then checks that
 * frost milk reaches the inventory and that the static Cornedrue.traites rises by one. A second
 * try right after must neither count nor use up a bottle.
 */
package com.fentetia.hole.faune.s8;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** La cornedrue se trait à la fiole : du lait de givre, puis elle reste tarie un moment. */
class CornedrueTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    @Test
    void uneFioleDeLaitDeGivrePuisTarie() {
        Cornedrue cornedrue = FauneS8.CORNEDRUE.get().create(monde);
        cornedrue.setPos(2100.5, 100, 2100.5);
        monde.addFreshEntity(cornedrue);
        ServerPlayer vacher = JoueurDeTest.connecter("Vacher", PlayerFaction.frontalier());
        vacher.setPos(2101.5, 100, 2100.5);
        // Two bottles, so that after the first milking one is left to show it stays unused.
        vacher.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE, 2));

        // Compared by difference, as the static counter keeps counts from earlier runs.
        int traites = Cornedrue.traites;
        assertTrue(vacher.interactOn(cornedrue, InteractionHand.MAIN_HAND).consumesAction());
        assertEquals(traites + 1, Cornedrue.traites);
        assertTrue(vacher.getInventory().contains(new ItemStack(FauneS8.LAIT_GIVRE.get())));
        // Tarie : la seconde fiole reste vide.
        vacher.interactOn(cornedrue, InteractionHand.MAIN_HAND);
        assertEquals(traites + 1, Cornedrue.traites);
        // One bottle left: the first became milk and the second was not used.
        assertEquals(1, vacher.getMainHandItem().getCount());
    }
}
