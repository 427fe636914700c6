package com.fentetia.astrede;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.fentetia.ServeurDeTest;
import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Le sac de dés : il s'ouvre de la main, ne prend que des dés, et garde dans ses trous les dés
 * rangés, dont la table lit la matière.
 */
class SacDeDesMenuTest {

    private static MinecraftServer serveur;
    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
        monde = serveur.overworld();
    }

    @Test
    void leSacGardeLesDesQuOnYRange() {
        ServerPlayer joueur = new ServerPlayer(serveur, monde,
                new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Joueur".getBytes(StandardCharsets.UTF_8)), "Joueur"));
        joueur.moveTo(0.5, 64, 0.5, 0f, 0f);
        monde.addFreshEntity(joueur);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AstreDe.SAC.get()));
        ItemStack de = new ItemStack(AstreDe.DE.get());
        de.set(MatiereDe.TYPE.get(), "minecraft:calcite");
        joueur.getInventory().setItem(9, de);
        joueur.getInventory().setItem(10, new ItemStack(Items.DIRT));

        joueur.getMainHandItem().use(monde, joueur, InteractionHand.MAIN_HAND);
        SacDeDesMenu menu = assertInstanceOf(SacDeDesMenu.class, joueur.containerMenu);
        // Un clic-maj sur le dé le range dans le sac ; la terre, elle, reste où elle est.
        menu.quickMoveStack(joueur, SacDeDesItem.PLACES);
        menu.quickMoveStack(joueur, SacDeDesItem.PLACES + 1);
        menu.removed(joueur);

        assertTrue(joueur.getInventory().getItem(9).isEmpty());
        assertTrue(joueur.getInventory().getItem(10).is(Items.DIRT));
        String paquet = SacDeDesItem.paquet(joueur.getMainHandItem());
        assertEquals(SacDeDesItem.PLACES - 1, paquet.length() - paquet.replace("|", "").length());
        assertEquals("minecraft:calcite", MatiereDe.une(paquet, 0));
        assertEquals(paquet, MatiereDe.enMain(joueur));
    }
}
