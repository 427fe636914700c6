package com.fentetia.hole.faune.s4;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Le fil de la Tisseuse : tiré sur une proie, il la blesse, la lie à la tisseuse, puis se défait. */
class FilTisseuseTest {

    private static MinecraftServer serveur;
    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
        monde = serveur.overworld();
    }

    @Test
    void leFilLieLaProieALaTisseuse() {
        Tisseuse tisseuse = FauneS4.TISSEUSE.get().create(monde);
        tisseuse.setPos(600.5, 150, 600.5);
        monde.addFreshEntity(tisseuse);
        // Une proie d'une faction : sans faction, le joueur est protégé des bêtes.
        ServerPlayer proie = JoueurDeTest.connecter("ProieTisseuse", PlayerFaction.frontalier());
        proie.setPos(600.5, 149, 604.5);

        // Tiré comme le fait Tisseuse.tirer, vers le milieu de la proie.
        FilTisseuse fil = new FilTisseuse(monde, tisseuse);
        fil.setPos(600.5, 150.5, 601.0);
        fil.shoot(0, proie.getY(0.5) - 150.5, proie.getZ() - 601.0, 1.3f, 0f);
        monde.addFreshEntity(fil);
        for (int i = 0; i < 20 && !fil.isRemoved(); i++) {
            fil.tick();
        }
        assertTrue(fil.isRemoved());
        assertSame(proie, tisseuse.liee());
        assertTrue(proie.getHealth() < proie.getMaxHealth());
    }
}
