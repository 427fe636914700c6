package com.fentetia.hole.faune.fond;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** La piquemite enfouie : un coup la fait surgir contre l'agresseur, et ses voisines enfouies s'éveillent. */
class PiquemiteTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    private static Piquemite enfouie(double x) {
        monde.setBlock(BlockPos.containing(x, 99, 1500), Blocks.GRAVEL.defaultBlockState(), 3);
        Piquemite p = FauneFond.PIQUEMITE.get().create(monde);
        p.setPos(x, 100, 1500.5);
        monde.addFreshEntity(p);
        p.preparer(true);
        return p;
    }

    @Test
    void unCoupLaFaitSurgirEtReveilleSesVoisines() {
        // Une proie d'une faction : sans faction, le joueur est protégé des bêtes.
        ServerPlayer proie = JoueurDeTest.connecter("ProieFond", PlayerFaction.frontalier());
        proie.setPos(1500.5, 100, 1510.5);
        Piquemite frappee = enfouie(1500.5);
        Piquemite voisine = enfouie(1505.5);
        assertTrue(frappee.enfouie() && voisine.enfouie());

        frappee.hurt(monde.damageSources().playerAttack(proie), 1f);
        assertEquals(Piquemite.SURGIT, frappee.etat());
        assertSame(proie, frappee.getTarget());
        // La voisine, à cinq blocs, s'éveille après un délai de 8 à 11 tics.
        for (int i = 0; i < 15 && voisine.enfouie(); i++) {
            voisine.aiStep();
        }
        assertEquals(Piquemite.SURGIT, voisine.etat());
        assertSame(proie, voisine.getTarget());
    }
}
