package com.fentetia.hole.ile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.hole.faune.grimpinette.Grimpinettes;
import com.fentetia.hole.faune.s7.FauneS7;
import com.fentetia.hole.strate.Strates;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Le filtre de population du Trou : les apparitions naturelles y sont annulées hors du tag de la faune
 * de l'Abysse ; dans un gouffre, seules les entités vanilla le sont ; les autres causes passent toujours.
 */
class FauneAbysseTest {

    private static MinecraftServer serveur;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
    }

    /** Poste l'événement d'apparition tel que le jeu le fait ; vrai s'il est annulé. */
    private static boolean annulee(ServerLevel niveau, EntityType<? extends Mob> type, double x, double y, double z,
            MobSpawnType raison) {
        Mob mob = type.create(niveau);
        mob.setPos(x, y, z);
        return NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, niveau, x, y, z, raison)).isSpawnCancelled();
    }

    @Test
    void leTrouAnnuleLesApparitionsNaturellesHorsDuTag() {
        ServerLevel surface = serveur.overworld();
        IleAbysse ile = IleAbysse.actuelle();
        long bloques = FauneAbysse.BLOQUES.get();
        // Au fond du Trou, sous le centre de l'île.
        assertTrue(FauneAbysse.dansTrou(ile, ile.cx + 0.5, 0, ile.cz + 0.5));
        assertFalse(EntityType.ZOMBIE.is(FauneAbysse.FAUNE));
        assertTrue(annulee(surface, EntityType.ZOMBIE, ile.cx + 0.5, 0, ile.cz + 0.5, MobSpawnType.NATURAL));
        assertTrue(annulee(surface, EntityType.ZOMBIE, ile.cx + 0.5, 0, ile.cz + 0.5, MobSpawnType.SPAWNER));
        assertEquals(bloques + 2, FauneAbysse.BLOQUES.get());
        // La faune du Trou (le tag hole/faune_abysse) y apparaît : la grimpinette n'est pas annulée.
        assertTrue(Grimpinettes.TYPE.get().is(FauneAbysse.FAUNE));
        assertFalse(annulee(surface, Grimpinettes.TYPE.get(), ile.cx + 0.5, 0, ile.cz + 0.5, MobSpawnType.NATURAL));
        // Une commande ou un oeuf passent ; loin de l'île, rien n'est filtré.
        assertFalse(annulee(surface, EntityType.ZOMBIE, ile.cx + 0.5, 0, ile.cz + 0.5, MobSpawnType.COMMAND));
        assertFalse(annulee(surface, EntityType.ZOMBIE, ile.cx + 5000.5, 0, ile.cz + 0.5, MobSpawnType.NATURAL));
        assertEquals(bloques + 2, FauneAbysse.BLOQUES.get());
    }

    @Test
    void leGouffreNeFiltreQueLesEntitesVanilla() {
        ServerLevel s7 = serveur.getLevel(Strates.STRATE_7);
        assertTrue(Strates.estGouffre(s7));
        assertTrue(annulee(s7, EntityType.ZOMBIE, 0.5, 100, 0.5, MobSpawnType.NATURAL));
        assertFalse(annulee(s7, FauneS7.SALAMANDRE.get(), 0.5, 100, 0.5, MobSpawnType.NATURAL));
    }
}
