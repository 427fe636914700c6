/*
 * Spawns an adult whale and has a player shear it twice. The first shearing must drop one to three
 * barnacles and cost the shears one point of durability. The second, made while the barnacles
 * regrow, must return PASS and add no drops. Drops are counted as barnacle item entities in a box
 * around the whale.
 */
package com.fentetia.faune.betes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import com.fentetia.ServeurDeTest;
import com.fentetia.faune.butin.ButinBaleine;
import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Les balanes de la baleine : les cisailles en raclent une à trois d'une adulte, puis il faut
 * attendre qu'elles repoussent avant d'en racler d'autres.
 */
class BaleineTest {

    private static MinecraftServer serveur;
    /**
     * Both fields are set in demarrer before the test and read by the test and by balanes.
     */
    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
        monde = serveur.overworld();
    }

    @Test
    void lesCisaillesRaclentLesBalanesUneFoisParRepousse() {
        Baleine baleine = Baleines.TYPE.get().create(monde);
        baleine.moveTo(500.5, 50, 500.5, 0f, 0f);
        monde.addFreshEntity(baleine);
        // The player is built and added with addFreshEntity, without the connection that
        // JoueurDeTest goes through.
        ServerPlayer joueur = new ServerPlayer(serveur, monde,
                new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Baleinier".getBytes(StandardCharsets.UTF_8)), "Baleinier"));
        // Three blocks east of the whale, at the same height.
        joueur.moveTo(503.5, 50, 500.5, 0f, 0f);
        monde.addFreshEntity(joueur);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHEARS));

        assertTrue(joueur.interactOn(baleine, InteractionHand.MAIN_HAND).consumesAction());
        int raclees = balanes();
        // One shearing drops between one and three barnacles.
        assertTrue(raclees >= 1 && raclees <= 3, "balanes : " + raclees);
        // One shearing costs the shears exactly one point of durability.
        assertEquals(1, joueur.getMainHandItem().getDamageValue());

        // Tant qu'elles repoussent, les cisailles ne raclent plus rien.
        assertEquals(InteractionResult.PASS, joueur.interactOn(baleine, InteractionHand.MAIN_HAND));
        assertEquals(raclees, balanes());
    }

    private static int balanes() {
        // The box spans about 10 blocks around the whale at 500.5, 50, 500.5, so barnacles
        // scattered near it are counted.
        List<ItemEntity> tombees = monde.getEntitiesOfClass(ItemEntity.class,
                new AABB(490, 40, 490, 511, 61, 511), e -> e.getItem().is(ButinBaleine.BALANES.get()));
        // Counts are summed, because one dropped entity can hold several barnacles.
        return tombees.stream().mapToInt(e -> e.getItem().getCount()).sum();
    }
}
