/*
 * Tests crab meat spoilage. A crab killed by a player drops raw meat stamped with the game time of
 * its death, or cooked meat marked healthy if it was burning. ChairCrabe.avariee judges a raw
 * stack against the current game time, with HEURE as the largest age still fresh. ChairCrabe.cuire
 * carries a raw stack's health over to cooked meat, which then poisons whoever eats it, or not.
 */
package com.fentetia.faune.viande;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faune.betes.Crabe;
import com.fentetia.faune.betes.Crabes;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * La chair de crabe : datée à la mort du crabe, avariée passé trois jours, et la chair cuite
 * d'un cru avarié empoisonne qui la mange.
 */
class ChairCrabeTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    @Test
    void laChairTombeeDuCrabeEstDateeDeSaMort() {
        ServerPlayer pecheur = JoueurDeTest.connecter("Pecheur");
        // Two separate crabs are killed, one not burning and one burning, through the helper
        // below.
        ItemStack crue = chair(pecheur, false);
        ItemStack cuite = chair(pecheur, true);

        assertTrue(crue.is(Viandes.CRABE_CRU.get()));
        // No tick passes between the kill and this read, so the stamp must equal the current game
        // time.
        assertEquals(monde.getGameTime(), crue.get(ComposantsFaune.MORT_CRABE.get()));
        assertTrue(cuite.is(Viandes.CRABE.get()));
        assertEquals(Boolean.TRUE, cuite.get(ComposantsFaune.CRABE_SAIN.get()));
        // Meat of age zero is fresh.
        assertFalse(ChairCrabe.avariee(crue, monde));
    }

    /** La chair qu'un crabe achevé d'un coup par un joueur laisse au sol (cuite s'il brûlait). */
    private static ItemStack chair(ServerPlayer joueur, boolean enFeu) {
        Crabe crabe = Crabes.TYPE.get().create(monde);
        // The two crabs stand 10 blocks apart on x, so their drops never share a search box.
        crabe.moveTo(enFeu ? 2810.5 : 2800.5, 120, 0.5, 0f, 0f);
        monde.addFreshEntity(crabe);
        if (enFeu) crabe.setRemainingFireTicks(100);
        // At 1 health a single player attack kills the crab, so the drop is a player kill's loot.
        crabe.setHealth(1f);
        joueur.attack(crabe);
        // Une tête peut tomber aussi (HeadDropEvents, au hasard) : seule la chair compte ici.
        List<ItemEntity> sol = monde.getEntitiesOfClass(ItemEntity.class, crabe.getBoundingBox().inflate(1),
                e -> e.getItem().is(Viandes.CRABE_CRU.get()) || e.getItem().is(Viandes.CRABE.get()));
        // Exactly one piece of meat, raw or cooked, must lie around the body.
        assertEquals(1, sol.size());
        return sol.get(0).getItem();
    }

    @Test
    void laChairAvarieeEmpoisonneCruOuCuite() {
        ItemStack limite = new ItemStack(Viandes.CRABE_CRU.get());
        // Meat exactly HEURE old is still fresh, so the limit is strict. The limit is about age,
        // not the absolute time.
        ChairCrabe.marquerMort(limite, monde.getGameTime() - ChairCrabe.HEURE);
        assertFalse(ChairCrabe.avariee(limite, monde));

        // The stack holds two, so eating one does not empty it before it is passed to cuire below.
        ItemStack avariee = new ItemStack(Viandes.CRABE_CRU.get(), 2);
        // One tick older: with game time T the death is T-HEURE-1, so the age is HEURE+1 and the
        // meat is spoiled.
        ChairCrabe.marquerMort(avariee, monde.getGameTime() - ChairCrabe.HEURE - 1);
        assertTrue(ChairCrabe.avariee(avariee, monde));
        Villager mangeur = mangeur();
        avariee.finishUsingItem(monde, mangeur);
        assertTrue(mangeur.hasEffect(MobEffects.POISON));

        // Cuite, la chair garde la santé du cru dont elle vient.
        ItemStack saine = ChairCrabe.cuire(new ItemStack(Viandes.CRABE.get()), limite, monde);
        ItemStack gatee = ChairCrabe.cuire(new ItemStack(Viandes.CRABE.get()), avariee, monde);
        assertTrue(ChairCrabe.cuiteSaine(saine));
        assertFalse(ChairCrabe.cuiteSaine(gatee));
        // Each meal gets a fresh villager, so poison from an earlier meal cannot affect a later
        // check.
        Villager premier = mangeur();
        saine.finishUsingItem(monde, premier);
        assertFalse(premier.hasEffect(MobEffects.POISON));
        Villager second = mangeur();
        gatee.finishUsingItem(monde, second);
        assertTrue(second.hasEffect(MobEffects.POISON));
    }

    /**
     * Every eater spawns at the same spot near the world origin, away from the crab kills.
     */
    private static Villager mangeur() {
        Villager villageois = EntityType.VILLAGER.create(monde);
        villageois.moveTo(4.5, 64, 4.5, 0f, 0f);
        monde.addFreshEntity(villageois);
        return villageois;
    }
}
