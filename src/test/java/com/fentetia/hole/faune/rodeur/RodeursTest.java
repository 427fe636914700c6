/*
 * Checks the rodeur's spawn rule by calling the game's SpawnPlacements.checkSpawnRules directly.
 * `perche` builds a test spot at y 100: a needle or stone floor, with air at the feet and head.
 * `peut` asks the rule about that spot. The single test compares strate 1 with the overworld and
 * needles with stone, then adds two rodeurs nearby and expects natural spawning refused but a
 * command still allowed.
 */
package com.fentetia.hole.faune.rodeur;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate1.Strate1;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * La règle d'apparition du rôdeur, telle que le jeu la consulte : dans la strate 1 seulement, sur les
 * aiguilles, et jamais plus de deux dans les 64 blocs ; une commande passe outre.
 */
class RodeursTest {

    /**
     * Set once in demarrer and shared by every test in the class.
     */
    private static MinecraftServer serveur;
    private static ServerLevel s1;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
        s1 = serveur.getLevel(Strates.STRATE_1);
    }

    private static boolean peut(ServerLevel niveau, BlockPos pos, MobSpawnType raison) {
        // The random is seeded with 1, so any random part of the rule gives the same answer on
        // every run.
        return SpawnPlacements.checkSpawnRules(Rodeurs.TYPE.get(), niveau, raison, pos, RandomSource.create(1L));
    }

    private static BlockPos perche(ServerLevel niveau, int x, int z, boolean aiguilles) {
        BlockPos pos = new BlockPos(x, 100, z);
        // Flag 3 updates neighbours and sends the change to clients. Only the floor block differs
        // between the needle spot and the stone spot.
        niveau.setBlock(pos.below(), aiguilles ? Strate1.AIGUILLES.get().defaultBlockState()
                : Blocks.STONE.defaultBlockState(), 3);
        // Feet and head are cleared so that a solid block left there cannot decide the result.
        niveau.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        niveau.setBlock(pos.above(), Blocks.AIR.defaultBlockState(), 3);
        return pos;
    }

    @Test
    void leRodeurNApparaitQueSurLesAiguillesDeLaStrate1() {
        BlockPos aiguilles = perche(s1, 40, 40, true);
        assertTrue(peut(s1, aiguilles, MobSpawnType.NATURAL));
        // Four blocks east of the needle spot, on stone: only the floor changes, so the refusal
        // comes from the block.
        assertFalse(peut(s1, perche(s1, 44, 40, false), MobSpawnType.NATURAL));
        // Same coordinates and needles, but in the overworld: only the level changes.
        assertFalse(peut(serveur.overworld(), perche(serveur.overworld(), 40, 40, true), MobSpawnType.NATURAL));
        // Deux rôdeurs à moins de 64 blocs suffisent ; une commande passe toujours.
        for (int i = 0; i < 2; i++) {
            Rodeur r = Rodeurs.TYPE.get().create(s1);
            // Rodeurs at x 40.5 and 50.5, z 50.5 are about 10.5 and 14.9 blocks from the spot,
            // well inside 64.
            r.setPos(40.5 + 10 * i, 100, 50.5);
            s1.addFreshEntity(r);
        }
        assertFalse(peut(s1, aiguilles, MobSpawnType.NATURAL));
        assertTrue(peut(s1, aiguilles, MobSpawnType.COMMAND));
    }
}
