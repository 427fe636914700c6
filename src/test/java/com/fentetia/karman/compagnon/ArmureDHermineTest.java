/*
 * Checks that ArmureDHermine.tenueComplete holds only when all four hermine pieces are worn. Three
 * pieces are not enough, the boots complete the set, and swapping the hood for a leather helmet
 * breaks it again. The player is built from a GameProfile, with no connection, since only the
 * equipment slots matter.
 */
package com.fentetia.karman.compagnon;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** La tenue d'hermine n'est complète qu'avec ses quatre pièces. */
class ArmureDHermineTest {

    @Test
    void laTenueEstCompleteAvecLesQuatrePiecesSeulement() {
        MinecraftServer serveur = ServeurDeTest.serveur();
        // A random UUID gives a fresh player whose slots start empty apart from what is set below.
        ServerPlayer joueur = new ServerPlayer(serveur, serveur.overworld(), new GameProfile(UUID.randomUUID(), "Gaspard"));
        joueur.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ArmureDHermine.CAPUCHE.get()));
        joueur.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ArmureDHermine.MANTEAU.get()));
        joueur.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ArmureDHermine.CHAUSSES.get()));
        // Head, chest and legs are filled but the feet are empty, so the set is incomplete.
        assertFalse(ArmureDHermine.tenueComplete(joueur));

        joueur.setItemSlot(EquipmentSlot.FEET, new ItemStack(ArmureDHermine.BOTTES.get()));
        // All four slots now hold hermine pieces.
        assertTrue(ArmureDHermine.tenueComplete(joueur));

        // Une pièce d'un autre matériau défait la tenue.
        joueur.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
        // Three hermine pieces plus leather: any piece of another material fails the check.
        assertFalse(ArmureDHermine.tenueComplete(joueur));
    }
}
