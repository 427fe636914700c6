/*
 * Tests organic mob evolution. A mob that kills gains a share of its prey's XP, climbs levels
 * along OrganicLevelCurve, gets more max health with a full heal, and becomes persistent. A
 * creeper gains nothing, and gainXp is clamped between level 1 and MAX_LEVEL. A cow hit by a
 * player rallies other cows within 16 blocks against that player. Every test shares one overworld
 * taken from the test server before any test runs.
 */
package com.fentetia.organic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.catalog.CatalogMobEntity;
import com.fentetia.catalog.CatalogMobRegistry;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * L'évolution organique : un mob qui tue gagne l'XP de sa proie et monte de niveau ; un passif
 * blessé rallie les siens.
 */
class MobEvolutionTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    /**
     * Every mob spawns at the same point; tests that need distance move the mob after it has been
     * added.
     */
    private static <T extends Mob> T apparaitre(EntityType<T> type) {
        T mob = type.create(monde);
        mob.setPos(0.5, 64.0, 0.5);
        monde.addFreshEntity(mob);
        return mob;
    }

    @Test
    void unMobQuiTueUneProieDeNiveauDixMonteAuNiveauQuatre() {
        CatalogMobEntity tueur = apparaitre(CatalogMobRegistry.CATALOG_MOB.get());
        // The killer starts at 5 health so the full heal on levelling up can be seen as 26.
        tueur.setHealth(5.0F);
        Zombie proie = apparaitre(EntityType.ZOMBIE);
        OrganicEvolutionMobAccess.set(proie, OrganicEvolutionMobAccess.get(proie).withLevel(10));

        // At 1 health the prey dies from a single doHurtTarget, which is what triggers the XP
        // transfer.
        proie.setHealth(1.0F);
        tueur.doHurtTarget(proie);

        // 35 % des 3 162 XP du niveau 10 : 1 106,8 XP, soit 100 + 282,8 + 519,6 pour trois niveaux.
        OrganicEvolutionData etat = OrganicEvolutionMobAccess.get(tueur);
        assertEquals(4, etat.level());
        // The XP left over after three level thresholds stays on the mob: 1106.8 - 902.4 = 204.4.
        assertEquals(1106.8 - 902.4, etat.experience(), 0.1);
        // +10 % de vie par niveau gagné, et toute sa vie rendue.
        assertEquals(26.0F, tueur.getMaxHealth(), 0.001F);
        assertEquals(26.0F, tueur.getHealth(), 0.001F);
        assertTrue(tueur.isPersistenceRequired());
    }

    @Test
    void unCreeperNeGagneRienDeSesVictimes() {
        Creeper creeper = apparaitre(EntityType.CREEPER);
        Zombie proie = apparaitre(EntityType.ZOMBIE);
        proie.setHealth(1.0F);
        creeper.doHurtTarget(proie);
        assertTrue(proie.isDeadOrDying());
        // The creeper killed its prey but stays at the default level with zero experience.
        assertEquals(OrganicEvolutionData.DEFAULT_LEVEL, OrganicEvolutionMobAccess.get(creeper).level());
        assertEquals(0.0, OrganicEvolutionMobAccess.get(creeper).experience());
    }

    @Test
    void laCourbeSArreteAuNiveauMaximal() {
        Zombie zombie = apparaitre(EntityType.ZOMBIE);
        // A negative amount never takes the level below 1.
        assertEquals(1, MobEvolution.of(zombie).gainXp(-500.0));
        assertEquals(OrganicLevelCurve.MAX_LEVEL, MobEvolution.of(zombie).gainXp(1.0e12));
        // The second huge gain leaves the level at MAX_LEVEL, so the curve does not overflow past
        // its cap.
        assertEquals(OrganicLevelCurve.MAX_LEVEL, MobEvolution.of(zombie).gainXp(1.0e12));
    }

    @Test
    void uneVacheFrappeeRallieLesVachesAlentourContreLeJoueur() {
        Cow victime = apparaitre(EntityType.COW);
        Cow voisine = apparaitre(EntityType.COW);
        // The neighbour is 6 blocks away, inside the 16-block radius; the far cow is 40 blocks
        // away, outside it; the pig is another species.
        voisine.setPos(6.5, 64.0, 0.5);
        Cow lointaine = apparaitre(EntityType.COW);
        lointaine.setPos(40.5, 64.0, 0.5);
        Pig cochon = apparaitre(EntityType.PIG);
        ServerPlayer chasseur = JoueurDeTest.connecter("Chasseur", PlayerFaction.frontalier());
        chasseur.setPos(2.5, 64.0, 0.5);

        chasseur.attack(victime);
        // The neighbour targets this exact player instance.
        assertSame(chasseur, voisine.getTarget());
        // Hors des 16 blocs, ou d'une autre espèce : personne ne vient.
        assertNull(lointaine.getTarget());
        assertNull(cochon.getTarget());
    }
}
