/*
 * Tests that a carabiner stops a player's fall when the player is next to a hanging rope. One rope
 * is hung before all tests. Each test then builds a falling player by hand and posts a single
 * player tick event. It checks fall distance, vertical speed, slow falling, cooldown and wear. The
 * second test shows the fall state left unchanged without a carabiner, and again for a player
 * further out who carries one in the plain inventory.
 */
package com.fentetia.hole.outils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.escalade.Escalade;
import com.fentetia.hole.escalade.PorteMateriel;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Le mousqueton : en chute à côté d'une corde posée, il s'y clippe et arrête la chute. */
class MousquetonTest {

    private static MinecraftServer serveur;
    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
        monde = serveur.overworld();
        // Une corde de grappin pendue contre la face nord d'une pierre en 180, 200, 180.
        BlockPos pierre = new BlockPos(180, 200, 180);
        // Clears 30 blocks from y 200 down to y 171 in the column at x 180, z 179, which leaves
        // room for the rope and includes y 190, where test players start.
        for (int dy = 0; dy < 30; dy++) {
            monde.setBlock(pierre.north().below(dy), Blocks.AIR.defaultBlockState(), 3);
        }
        monde.setBlock(pierre, Blocks.STONE.defaultBlockState(), 3);
        // Setup fails if hanging the rope returns null, since both tests rely on that rope being
        // there.
        assertNotNull(Ancrage.accrocher(monde, pierre, Direction.NORTH, Direction.NORTH, true));
    }

    private static ServerPlayer chuteur(String nom) {
        ServerPlayer j = new ServerPlayer(serveur, monde, new GameProfile(UUID.randomUUID(), nom));
        // Un bloc à côté de la corde (x 180, z 179).
        j.moveTo(181.5, 190, 179.5);
        monde.addFreshEntity(j);
        // Builds a falling state by hand: off the ground, 5 blocks already fallen and moving 0.8
        // blocks per tick downward, the values the tests then see reset or kept.
        j.setOnGround(false);
        j.fallDistance = 5f;
        j.setDeltaMovement(0, -0.8, 0);
        return j;
    }

    @Test
    void mousquetonDuPorteMaterielArreteLaChutePresDeLaCorde() {
        ServerPlayer j = chuteur("Clippe");
        // The harness at BAUDRIERS index 1 is worn on the legs, and the carabiner is stored
        // through PorteMateriel rather than in the plain inventory.
        j.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Escalade.BAUDRIERS.get(1).get()));
        PorteMateriel.ranger(j, new ItemStack(Outils.MOUSQUETON.get()));
        // A single player tick event is enough for the clip.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(j));
        assertEquals(0f, j.fallDistance);
        assertEquals(0.0, j.getDeltaMovement().y, 1e-9);
        assertTrue(j.hasEffect(MobEffects.SLOW_FALLING));
        assertTrue(j.getCooldowns().isOnCooldown(Outils.MOUSQUETON.get()));
        // L'usure est réécrite dans la boucle du porte-matériel.
        assertEquals(1, PorteMateriel.lire(j, 0).getDamageValue());
    }

    @Test
    void sansMousquetonOuLoinDeLaCordeLaChuteContinue() {
        ServerPlayer sans = chuteur("SansMousqueton");
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(sans));
        assertEquals(5f, sans.fallDistance);

        ServerPlayer loin = chuteur("Loin");
        loin.getInventory().add(new ItemStack(Outils.MOUSQUETON.get()));
        // This player is 3 blocks further east than chuteur's start at 181.5, carries the
        // carabiner in the plain inventory and wears no harness.
        loin.moveTo(184.5, 190, 179.5);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(loin));
        assertEquals(5f, loin.fallDistance);
        assertFalse(loin.hasEffect(MobEffects.SLOW_FALLING));
    }
}
