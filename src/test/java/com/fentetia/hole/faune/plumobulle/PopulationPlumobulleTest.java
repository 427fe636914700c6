package com.fentetia.hole.faune.plumobulle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.hole.butin.Butins;
import com.fentetia.hole.butin.Peaux;
import com.fentetia.hole.butin.Viandes;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.mobhead.MobHeads;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Les plumobulles du puits : avec un joueur près de l'île, le régulateur en pose une par passage, jusqu'au
 * quota ; tuée par un joueur, une plumobulle lâche ce que donne sa table : son orbe, sa viande, sa peau.
 */
class PopulationPlumobulleTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    private static int dansLePuits(IleAbysse ile) {
        return monde.getEntities(Plumobulles.TYPE.get(),
                new AABB(ile.cx - 280, -64, ile.cz - 280, ile.cx + 280, 103, ile.cz + 280), p -> true).size();
    }

    @Test
    void unePlumobulleParPassageJusquAuQuota() {
        IleAbysse ile = IleAbysse.actuelle();
        // Personne à portée : rien n'apparaît.
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(() -> true, monde));
        assertEquals(0, dansLePuits(ile));

        ServerPlayer joueur = JoueurDeTest.connecter("Plongeur");
        joueur.setPos(ile.cx + 0.5, 80, ile.cz + 0.5);
        // Les chunks du puits autour du joueur, chargés comme le jeu le fait autour de lui.
        for (int cx = (ile.cx - 160) >> 4; cx <= (ile.cx + 160) >> 4; cx++) {
            for (int cz = (ile.cz - 160) >> 4; cz <= (ile.cz + 160) >> 4; cz++) {
                monde.getChunk(cx, cz);
            }
        }
        for (int i = 1; i <= PopulationPlumobulle.QUOTA + 2; i++) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(() -> true, monde));
            assertEquals(Math.min(i, PopulationPlumobulle.QUOTA), dansLePuits(ile));
        }
    }

    @Test
    void tueeParUnJoueurLaPlumobulleLacheSonOrbe() {
        ServerPlayer chasseur = JoueurDeTest.connecter("Chasseur");
        Plumobulle bulle = Plumobulles.TYPE.get().create(monde);
        bulle.moveTo(900.5, 120, 900.5, 0f, 0f);
        monde.addFreshEntity(bulle);
        bulle.hurt(monde.damageSources().playerAttack(chasseur), 1000f);

        // Une tête peut tomber aussi (HeadDropEvents, au hasard) : elle ne compte pas ici.
        List<Item> butin = monde.getEntitiesOfClass(ItemEntity.class, new AABB(898, 116, 898, 903, 124, 903)).stream()
                .map(e -> e.getItem().getItem()).filter(i -> i != MobHeads.MOB_HEAD_ITEM.get()).toList();
        assertEquals(3, butin.size());
        assertEquals(Set.of(Butins.ORBE.get(), Viandes.PLUMOBULLE.get(), Peaux.PEAU_PLUMOBULLE.get()), Set.copyOf(butin));
    }
}
