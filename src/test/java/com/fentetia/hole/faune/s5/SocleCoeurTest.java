package com.fentetia.hole.faune.s5;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.hole.oeuf.OeufsDesir;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Le socle de l'oeuf de la strate 5 tant que son Coeur veille : ni cassé, ni soufflé par une explosion ;
 * sans gardien, l'oeuf se casse comme un autre bloc.
 */
class SocleCoeurTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    @Test
    void leCoeurProtegeLeSocleDeSonOeuf() {
        BlockPos oeuf = new BlockPos(1200, 100, 1200);
        BlockPos socle = oeuf.below();
        BlockPos voisin = socle.east(2);
        monde.setBlock(socle, Blocks.DIRT.defaultBlockState(), 3);
        monde.setBlock(voisin, Blocks.DIRT.defaultBlockState(), 3);
        monde.setBlock(oeuf, OeufsDesir.BLOC_5.get().defaultBlockState(), 3);
        ServerPlayer joueur = JoueurDeTest.connecter("Casseur");
        // Sans gardien, rien n'est protégé : l'oeuf se casse.
        assertTrue(joueur.gameMode.destroyBlock(oeuf));
        assertTrue(monde.getBlockState(oeuf).isAir());

        monde.setBlock(oeuf, OeufsDesir.BLOC_5.get().defaultBlockState(), 3);
        Coeur coeur = FauneS5.COEUR.get().create(monde);
        coeur.setPos(1203.5, 100, 1200.5);
        monde.addFreshEntity(coeur);
        assertFalse(joueur.gameMode.destroyBlock(oeuf));
        assertTrue(monde.getBlockState(oeuf).is(OeufsDesir.BLOC_5.get()));
        // L'explosion souffle le voisin et épargne le socle.
        monde.explode(null, socle.getX() + 1.5, socle.getY() + 0.5, socle.getZ() + 0.5, 3f, Level.ExplosionInteraction.BLOCK);
        assertTrue(monde.getBlockState(voisin).isAir());
        assertTrue(monde.getBlockState(socle).is(Blocks.DIRT));
    }
}
