package com.fentetia.faune.betes;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * La règle d'apparition du crabe, telle que le jeu la consulte : dans l'eau, dans les dix blocs
 * sous la surface de la mer, et avec un fond à quatre blocs au plus.
 */
class CrabesTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    @Test
    void leCrabeNApparaitQuePresDuFondSousLaSurface() {
        int mer = monde.getSeaLevel();
        // Une colonne d'eau jusqu'à la surface, sur un fond de pierre quatorze blocs plus bas.
        int fond = mer - 14;
        for (int y = fond - 1; y <= mer + 3; y++) {
            monde.setBlock(new BlockPos(300, y, 300), y <= fond ? Blocks.STONE.defaultBlockState()
                    : y < mer ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(), 3);
        }
        assertTrue(peut(mer - 10));
        // Trop haut pour voir le fond, plus bas que les dix blocs, ou hors de l'eau.
        assertFalse(peut(mer - 9));
        assertFalse(peut(mer - 11));
        assertFalse(peut(mer));
    }

    private static boolean peut(int y) {
        return SpawnPlacements.checkSpawnRules(Crabes.TYPE.get(), monde, MobSpawnType.NATURAL,
                new BlockPos(300, y, 300), RandomSource.create(1L));
    }
}
