package com.fentetia.hole.faune.s10;

import com.fentetia.hole.strate.Strates;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

/**
 * Règles d'apparition communes à la faune de la strate S10.
 */
public final class BeteS10 {

    private BeteS10() {
    }

    /**
     * Seules les apparitions naturelles sont restreintes : uniquement dans S10, sur un sol solide
     * avec deux blocs d'air, et moins de {@code max} bêtes de la même classe dans le rayon.
     */
    public static <T extends Mob> boolean apparition(Class<T> classe, ServerLevelAccessor acces,
                                                     MobSpawnType raison, BlockPos position,
                                                     double rayon, int max) {
        // Only NATURAL and CHUNK_GENERATION spawns are filtered; spawn eggs, commands and spawners
        // always pass.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) {
            return true;                                // les autres apparitions ne sont pas restreintes
        }
        if (!Strates.estS10(acces.getLevel())) {
            return false;                               // hors de S10, pas d'apparition naturelle
        }
        // The count box is the block's cube grown by rayon on every axis, so its side is 1 + 2 ×
        // rayon. It counts every entity of this class in that cube, not within a sphere.
        return acces.getBlockState(position).isAir()
                && acces.getBlockState(position.above()).isAir()
                && acces.getBlockState(position.below()).isFaceSturdy(acces, position.below(), Direction.UP)
                && acces.getEntitiesOfClass(classe, new AABB(position).inflate(rayon)).size() < max;
    }
}
