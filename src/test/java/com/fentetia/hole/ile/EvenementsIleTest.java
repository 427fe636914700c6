package com.fentetia.hole.ile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate.Strates;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.junit.jupiter.api.Test;

/** L'île de l'Abysse s'installe au démarrage du serveur, avec son Trou, dont le nuage se reforme. */
class EvenementsIleTest {

    @Test
    void ileEtTrouAuDemarrage() {
        MinecraftServer serveur = ServeurDeTest.serveur();
        IleAbysse ile = IleAbysse.actuelle();
        assertNotNull(ile);
        // Sur l'un des anneaux entre DISTANCE_MIN et DISTANCE_MAX de l'origine.
        double distance = Math.hypot(ile.cx, ile.cz);
        assertTrue(distance >= IleAbysse.DISTANCE_MIN - 1 && distance <= IleAbysse.DISTANCE_MAX + 1, "distance " + distance);
        // Le Trou s'ouvre au centre de l'île, son marqueur au seuil du passage.
        DonneesTrou trou = DonneesTrou.de(serveur.overworld());
        assertEquals(new BlockPos(ile.cx, 63, ile.cz), trou.centre());
        assertEquals(new BlockPos(ile.cx, -56, ile.cz), trou.marqueur());
        // Sous la surface, le centre de l'île tombe dans le premier chunk de la S1.
        BlockPos s1 = Strates.versS1(ile, trou.marqueur());
        assertEquals(0, s1.getX() >> 4);
        assertEquals(0, s1.getZ() >> 4);
        assertEquals(-56 + Strates.DECALAGE_Y, s1.getY());
    }

    @Test
    void unNuageDuPuitsCasseParUnJoueurSeReforme() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        IleAbysse ile = IleAbysse.actuelle();
        BlockPos nuage = null;
        for (int y = -64; nuage == null && y <= 67; y++) {
            if (CouchesNuage.estNuage(ile, ile.cx, y, ile.cz)) nuage = new BlockPos(ile.cx, y, ile.cz);
        }
        assertNotNull(nuage);
        monde.setBlock(nuage, FentetiaHole.NUAGE.get().defaultBlockState(), 3);
        ServerPlayer joueur = JoueurDeTest.connecter("Brasseur");
        assertTrue(joueur.gameMode.destroyBlock(nuage));
        assertTrue(monde.getBlockState(nuage).isAir());
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(() -> true, monde));
        assertTrue(monde.getBlockState(nuage).is(FentetiaHole.NUAGE.get()));
    }
}
