package com.fentetia.astrede;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Le sac de dés : il s'ouvre de la main, ne prend que des dés, et garde dans ses trous les dés
 * rangés, dont la table lit la matière.
 */
class SacDeDesMenuTest {

    private static MinecraftServer serveur;
    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.client();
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

    @Test
    void unDePoseDansLeSacYResteQuandOnPrendLeSac() {
        ServerPlayer joueur = JoueurDeTest.connecter("Joueuse");
        joueur.moveTo(0.5, 200, 0.5, 0f, -90f);
        joueur.getInventory().setItem(0, new ItemStack(AstreDe.SAC.get()));
        joueur.getInventory().setItem(9, new ItemStack(AstreDe.DE.get()));
        ServeurDeTest.tick();
        // Le clic droit en l'air ouvre le sac ; le dé pris dans l'inventaire va au premier trou,
        // puis le sac lui-même est pris sur le curseur depuis la barre.
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        SacDeDesMenu menu = assertInstanceOf(SacDeDesMenu.class, joueur.containerMenu);
        menu.clicked(SacDeDesItem.PLACES, 0, ClickType.PICKUP, joueur);
        menu.clicked(0, 0, ClickType.PICKUP, joueur);
        menu.clicked(SacDeDesItem.PLACES + 27, 0, ClickType.PICKUP, joueur);
        ItemStack sac = menu.getCarried();
        assertTrue(sac.is(AstreDe.SAC.get()));
        assertTrue(SacDeDesItem.lire(sac).get(0).is(AstreDe.DE.get()));
    }

    @Test
    void unDeNeSeDoublePasQuandLeSacAQuitteLaMain() {
        ServerPlayer joueur = JoueurDeTest.connecter("Joueur2");
        joueur.moveTo(4.5, 200, 0.5, 0f, -90f);
        joueur.getInventory().setItem(0, new ItemStack(AstreDe.SAC.get()));
        joueur.getInventory().setItem(9, new ItemStack(AstreDe.DE.get()));
        ServeurDeTest.tick();
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        SacDeDesMenu menu = assertInstanceOf(SacDeDesMenu.class, joueur.containerMenu);
        // Le dé va au premier trou ; le sac est pris de la barre et posé dans l'inventaire, puis on
        // tente de reprendre le dé du trou.
        menu.clicked(SacDeDesItem.PLACES, 0, ClickType.PICKUP, joueur);
        menu.clicked(0, 0, ClickType.PICKUP, joueur);
        menu.clicked(SacDeDesItem.PLACES + 27, 0, ClickType.PICKUP, joueur);
        menu.clicked(SacDeDesItem.PLACES, 0, ClickType.PICKUP, joueur);
        menu.clicked(0, 0, ClickType.PICKUP, joueur);
        ServeurDeTest.tick();

        // Un seul dé en tout : dans le sac, sur le curseur ou dans l'inventaire.
        int des = menu.getCarried().is(AstreDe.DE.get()) ? 1 : 0;
        for (int i = 0; i < joueur.getInventory().getContainerSize(); i++) {
            ItemStack pile = joueur.getInventory().getItem(i);
            if (pile.is(AstreDe.DE.get())) des += pile.getCount();
            if (pile.is(AstreDe.SAC.get())) {
                for (ItemStack range : SacDeDesItem.lire(pile)) if (range.is(AstreDe.DE.get())) des++;
            }
        }
        assertEquals(1, des);
    }
}
