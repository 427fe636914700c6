package com.fentetia.hole.faune.s6;

import com.fentetia.hole.strate6.GenerateurStrate6;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

/**
 * Regle d'apparition commune aux creatures de la strate 6.
 */
public final class S6 {

    /**
     * Static helpers only; never instantiated.
     */
    private S6() {
    }

    /**
     * Toujours vrai hors apparition naturelle ou de generation. Sinon il faut la strate 6, une
     * difficulte autre que paisible pour les hostiles, un sol solide si demande, et moins de
     * {@code max} individus de l'espece dans le rayon.
     */
    public static boolean apparition(ServerLevelAccessor niveau, MobSpawnType raison,
                                     BlockPos pos, Class<? extends Entity> type,
                                     int max, boolean hostile, boolean sol, double rayon) {
        // Commands, eggs and spawners skip every rule below; only natural and chunk-generation
        // spawns are filtered.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) {
            return true;
        }
        if (hostile && niveau.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate6)) {
            return false;
        }
        // The block under the spawn position must have a sturdy upward face.
        if (sol && !niveau.getBlockState(pos.below()).isFaceSturdy(niveau, pos.below(), Direction.UP)) {
            return false;
        }
        // The box is one block inflated by rayon on each side, so 40.0 gives an 81-block cube.
        // Spawning is allowed while fewer than max are counted.
        return niveau.getEntitiesOfClass(type, new AABB(pos).inflate(rayon)).size() < max;
    }
}
