package com.fentetia.hole.faune.puits;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** La Happevoile qui saisit sa proie la retient : on ne descend pas d'elle tant qu'elle ne lâche pas. */
class HappevoileTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    @Test
    void saProieNeDescendQueQuandElleLaLache() {
        Happevoile happevoile = FaunePuits.HAPPEVOILE.get().create(monde);
        happevoile.setPos(1700.5, 150, 1700.5);
        monde.addFreshEntity(happevoile);
        ServerPlayer proie = JoueurDeTest.connecter("ProiePuits", PlayerFaction.frontalier());
        proie.setPos(1700.5, 149, 1702.5);

        assertTrue(happevoile.saisir(proie));
        assertTrue(happevoile.retient());
        // Descendre est refusé (EvenementsPuits) pendant la saisie.
        proie.stopRiding();
        assertSame(happevoile, proie.getVehicle());
        // Quand elle lâche, la proie tombe.
        happevoile.liberer();
        assertFalse(proie.isPassenger());
    }
}
