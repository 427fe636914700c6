/*
 * Tests the umbrella by ticking the whole overworld rather than posting single events. A player
 * placed high in the air opens it through the game mode's item use, falls for ten ticks, then
 * switches hotbar slot. Open or closed is read from the item stack itself with Parapluie.ouvert.
 */
package com.fentetia.hole.outils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Le parapluie, porté dans l'inventaire : ouvert en main, il freine la chute ; rangé, il se referme. */
class ParapluieTest {

    @Test
    void ouvertEnMainIlFreineLaChuteEtRangeIlSeReferme() {
        MinecraftServer serveur = ServeurDeTest.serveur();
        ServerLevel monde = serveur.overworld();
        ServerPlayer j = new ServerPlayer(serveur, monde, new GameProfile(UUID.randomUUID(), "Mary"));
        j.moveTo(300.5, 280, 300.5);
        monde.addFreshEntity(j);
        ItemStack parapluie = new ItemStack(Outils.PARAPLUIE.get());
        j.setItemInHand(InteractionHand.MAIN_HAND, parapluie);
        // The server-side item use path is what sets the open state on this stack.
        j.gameMode.useItem(j, monde, parapluie, InteractionHand.MAIN_HAND);
        assertTrue(Parapluie.ouvert(parapluie));

        // Lâché sans élan : en une demi-seconde, moins de 0,2 bloc par tic (4 blocs sans le frein).
        for (int tic = 0; tic < 10; tic++) monde.tick(() -> true);
        assertTrue(j.hasEffect(MobEffects.SLOW_FALLING));
        assertEquals(0f, j.fallDistance);
        // Ten ticks under 0.2 blocks each keep the drop from 280 below 2 blocks; the message
        // prints the actual drop if the check fails.
        assertTrue(280 - j.getY() < 2.0, "chute " + (280 - j.getY()));

        // setItemInHand put the umbrella in the selected slot, 0 for this new player, so selecting
        // slot 1 takes it out of the hand; one more tick lets it close.
        j.getInventory().selected = 1;
        monde.tick(() -> true);
        assertFalse(Parapluie.ouvert(parapluie));
    }
}
