package com.fentetia.faune.viande;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.fentetia.ServeurDeTest;
import com.fentetia.faune.betes.Crabe;
import com.fentetia.faune.betes.Crabes;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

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
        Crabe crabe = Crabes.TYPE.get().create(monde);
        crabe.moveTo(0.5, 64, 0.5, 0f, 0f);
        monde.addFreshEntity(crabe);
        ItemEntity crue = new ItemEntity(monde, 0.5, 64, 0.5, new ItemStack(Viandes.CRABE_CRU.get()));
        ItemEntity cuite = new ItemEntity(monde, 0.5, 64, 0.5, new ItemStack(Viandes.CRABE.get()));

        NeoForge.EVENT_BUS.post(new LivingDropsEvent(crabe, monde.damageSources().generic(),
                List.of(crue, cuite), false));

        assertEquals(monde.getGameTime(), crue.getItem().get(ComposantsFaune.MORT_CRABE.get()));
        assertEquals(Boolean.TRUE, cuite.getItem().get(ComposantsFaune.CRABE_SAIN.get()));
        assertFalse(ChairCrabe.avariee(crue.getItem(), monde));
    }

    @Test
    void laChairAvarieeEmpoisonneCruOuCuite() {
        ItemStack limite = new ItemStack(Viandes.CRABE_CRU.get());
        ChairCrabe.marquerMort(limite, monde.getGameTime() - ChairCrabe.HEURE);
        assertFalse(ChairCrabe.avariee(limite, monde));

        ItemStack avariee = new ItemStack(Viandes.CRABE_CRU.get(), 2);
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
        Villager premier = mangeur();
        saine.finishUsingItem(monde, premier);
        assertFalse(premier.hasEffect(MobEffects.POISON));
        Villager second = mangeur();
        gatee.finishUsingItem(monde, second);
        assertTrue(second.hasEffect(MobEffects.POISON));
    }

    private static Villager mangeur() {
        Villager villageois = EntityType.VILLAGER.create(monde);
        villageois.moveTo(4.5, 64, 4.5, 0f, 0f);
        monde.addFreshEntity(villageois);
        return villageois;
    }
}
