package com.fentetia.hole.faune.s9;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.hole.strate8.Strate8;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Le lapinuage frappé par un joueur rallie les bêtes paisibles alentour, qui frappent le joueur à leur tour.
 * L'amasa emmené loin de son âtre y revient. Le colibri corail vise une fleur, celle de la strate 8 aussi.
 */
class LapinuageTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    @Test
    void frappeIlRallieLesBetesPaisiblesContreLeJoueur() {
        Lapinuage lapin = FauneS9.LAPINUAGE.get().create(monde);
        lapin.setPos(2900.5, 100, 2900.5);
        monde.addFreshEntity(lapin);
        Pig cochon = EntityType.PIG.create(monde);
        cochon.setPos(2902.5, 100, 2900.5);
        monde.addFreshEntity(cochon);
        // Une proie d'une faction : sans faction, le joueur est protégé des bêtes.
        ServerPlayer joueur = JoueurDeTest.connecter("Chasseur9", PlayerFaction.frontalier());
        joueur.setPos(2903.5, 100, 2900.5);

        int ralliements = Lapinuage.ralliements;
        lapin.hurt(monde.damageSources().playerAttack(joueur), 1f);
        assertEquals(ralliements + 1, Lapinuage.ralliements);
        // Le cochon, à portée, frappe une fois en vingt tics.
        int coups = Lapinuage.coups;
        for (int i = 0; i < 20; i++) {
            lapin.essaiTic();
        }
        assertEquals(coups + 1, Lapinuage.coups);
        assertTrue(joueur.getHealth() < joueur.getMaxHealth());
        // Un second coup pendant la recharge ne relance pas le ralliement.
        lapin.invulnerableTime = 0;
        lapin.hurt(monde.damageSources().playerAttack(joueur), 1f);
        assertEquals(ralliements + 1, Lapinuage.ralliements);
    }

    @Test
    void lAmasaEmmeneATrenteBlocsDeSonAtreYRevient() {
        for (int dx = -4; dx <= 34; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                monde.setBlock(new BlockPos(3000 + dx, 99, 3000 + dz), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        BlockPos feu = new BlockPos(3000, 100, 3000);
        Amasa amasa = FauneS9.AMASA.get().create(monde);
        amasa.rattacher(feu);
        amasa.setPos(3030.5, 100, 3000.5);
        amasa.getRandom().setSeed(9);
        monde.addFreshEntity(amasa);
        for (int i = 0; i < 200; i++) {
            ServeurDeTest.tick();
        }
        assertTrue(amasa.blockPosition().distSqr(feu) < Amasa.PROMENADE * Amasa.PROMENADE, "à " + Math.sqrt(amasa.blockPosition().distSqr(feu)));
    }

    @Test
    void leColibriCorailViseLaFleurDeGivre() {
        // La fleur de givre est des petites fleurs, donc de minecraft:flowers.
        BlockPos fleur = new BlockPos(3100, 100, 3102);
        monde.setBlock(fleur.below(), Blocks.STONE.defaultBlockState(), 3);
        monde.setBlock(fleur, Strate8.FLEUR.get().defaultBlockState(), 3);
        ColibriCorail colibri = FauneS9.COLIBRI_CORAIL.get().create(monde);
        colibri.setPos(3100.5, 102, 3100.5);
        monde.addFreshEntity(colibri);
        colibri.essaiTic();
        assertEquals(fleur, colibri.fleur());
    }
}
