/*
 * Tests two swordfish weapons on a server-only world. The dagger test builds a ServerPlayer by
 * hand and uses a stack of two daggers twice. The first use must throw one dagger; the second must
 * be refused during the recharge. The arrow test strikes a villager with the custom arrow and then
 * with a vanilla arrow, both moving east. The east velocity each leaves on its target is compared.
 */
package com.fentetia.faune.craft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.fentetia.ServeurDeTest;
import com.fentetia.entity.ThrownSwordEntity;
import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Les armes tirées de l'espadon : la dague se lance et se recharge, la flèche d'espadon pousse sa
 * cible le long de sa course.
 */
class ArmesEspadonTest {

    private static MinecraftServer serveur;
    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
        monde = serveur.overworld();
    }

    @Test
    void laDagueSeLanceUneFoisParRecharge() {
        // The UUID follows the server's offline-player scheme, a name-based UUID of
        // "OfflinePlayer:" plus the name. The player joins as a plain entity, not through the
        // player list.
        ServerPlayer joueur = new ServerPlayer(serveur, monde,
                new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Lanceur".getBytes(StandardCharsets.UTF_8)), "Lanceur"));
        joueur.moveTo(0.5, 64, 0.5, 0f, 0f);
        monde.addFreshEntity(joueur);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ArmesEspadon.DAGUE.get(), 2));

        // consumesAction is true only when the throw went through.
        assertTrue(joueur.getItemInHand(InteractionHand.MAIN_HAND).use(monde, joueur, InteractionHand.MAIN_HAND)
                .getResult().consumesAction());
        // The box covers x and z from -4 to 5 and y from 56 to 74, around where the player stands.
        assertEquals(1, monde.getEntitiesOfClass(ThrownSwordEntity.class, new AABB(0, 60, 0, 1, 70, 1).inflate(4)).size());
        assertEquals(1, joueur.getItemInHand(InteractionHand.MAIN_HAND).getCount());

        // Pendant la recharge, la seconde dague reste en main.
        assertFalse(joueur.getItemInHand(InteractionHand.MAIN_HAND).use(monde, joueur, InteractionHand.MAIN_HAND)
                .getResult().consumesAction());
        assertEquals(1, joueur.getItemInHand(InteractionHand.MAIN_HAND).getCount());
    }

    @Test
    void laFlecheDEspadonPousseSaCibleDansSaCourse() {
        // Both arrow types go through the same helper, so the only difference between the runs is
        // the arrow.
        double poussee = recul((ArrowItem) ArmesEspadon.FLECHE.get());
        double ordinaire = recul((ArrowItem) Items.ARROW);
        // The 0.2 margin requires a clear extra push, not just the ordinary arrow knockback.
        assertTrue(poussee > ordinaire + 0.2, poussee + " contre " + ordinaire);
    }

    /** La vitesse vers l'est d'une cible touchée par une flèche de ce type filant vers l'est. */
    private static double recul(ArrowItem type) {
        Villager cible = EntityType.VILLAGER.create(monde);
        cible.moveTo(10.5, 64, 10.5, 0f, 0f);
        monde.addFreshEntity(cible);
        // The arrow never flies. Its type and its eastward motion matter only because the damage
        // source below carries it as the direct cause.
        AbstractArrow fleche = type.createArrow(monde, new ItemStack(type), cible, new ItemStack(Items.BOW));
        fleche.moveTo(8.5, 64.5, 10.5, 0f, 0f);
        // A velocity of 1.5 along +x, so any knockback the arrow adds should show in the target's
        // x motion.
        fleche.setDeltaMovement(1.5, 0, 0);
        // Hurting the target directly with an arrow source runs the hit effects without any real
        // collision. The null argument leaves no indirect attacker.
        cible.hurt(monde.damageSources().arrow(fleche, null), 2f);
        return cible.getDeltaMovement().x;
    }
}
