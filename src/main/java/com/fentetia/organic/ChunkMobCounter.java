package com.fentetia.organic;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Comptage des mobs par chunk, section par section, afin de pouvoir
 * compter seulement une bande verticale de ±16 blocs autour d'une position.
 *
 * Les comptages sont mis en cache pour un tick de jeu : toutes les
 * requêtes d'un même tick sur un même chunk partagent le même scan.
 */
public final class ChunkMobCounter {

    /**
     * Moitié de la fenêtre verticale, en blocs de part et d'autre des pieds.
     */
    public static final int VERTICAL_RADIUS = 16;

    /**
     * Count arrays are indexed by MobCategory ordinal.
     */
    private static final int CATEGORY_COUNT = MobCategory.values().length;

    /**
     * One cache per dimension, dropped by forget when its level unloads.
     */
    private static final Map<ResourceKey<Level>, TickCache> CACHES = new ConcurrentHashMap<>();

    private ChunkMobCounter() {}

    /**
     * Mobs de la catégorie présents dans la fenêtre verticale ±16 autour de
     * la hauteur des pieds.
     */
    public static int countNearby(ServerLevel level, ChunkPos pos, BlockPos feet, MobCategory category) {
        int[][] sections = cache(level).count(level, pos);
        // Whole sections are counted. In a world starting at y=-64, feet at 64 give sections 7 to
        // 9, i.e. y=48..95, so the band covers more than ±16 blocks.
        int min = sectionIndex(level, feet.getY() - VERTICAL_RADIUS);
        int max = sectionIndex(level, feet.getY() + VERTICAL_RADIUS);
        int sum = 0;
        for (int section = min; section <= max; section++) {
            sum += sections[section][category.ordinal()];
        }
        return sum;
    }

    /**
     * Comptage par catégorie sur toute la colonne du chunk.
     */
    public static int[] countColumnByCategory(ServerLevel level, ChunkPos pos) {
        // The array is read only; it is shared through the tick cache.
        int[][] sections = cache(level).count(level, pos);
        int[] totals = new int[CATEGORY_COUNT];
        for (int[] section : sections) {
            for (int category = 0; category < CATEGORY_COUNT; category++) {
                totals[category] += section[category];
            }
        }
        return totals;
    }

    /** Oublie le cache du niveau qui se décharge. */
    public static void forget(ServerLevel level) {
        CACHES.remove(level.dimension());
    }

    private static TickCache cache(ServerLevel level) {
        return CACHES.computeIfAbsent(level.dimension(), key -> new TickCache());
    }

    /**
     * Heights outside the world are clamped to the bottom or top section.
     */
    private static int sectionIndex(ServerLevel level, int y) {
        return Mth.clamp(level.getSectionIndex(y), 0, level.getSectionsCount() - 1);
    }

    /**
     * Comptages mobs-par-catégorie-par-section d'un chunk, valides pour le
     * tick du niveau où ils ont été faits.
     */
    private static final class TickCache {
        private final Long2ObjectMap<int[][]> counts = new Long2ObjectOpenHashMap<>();
        /**
         * No real game time equals Long.MIN_VALUE, so the first call always clears and scans.
         */
        private long tick = Long.MIN_VALUE;

        int[][] count(ServerLevel level, ChunkPos pos) {
            long now = level.getGameTime();
            // A new tick discards every chunk's counts. Mobs added later in the same tick are not
            // seen until the next tick.
            if (now != tick) {
                tick = now;
                counts.clear();
            }
            long key = pos.toLong();
            int[][] cached = counts.get(key);
            // The cached array is shared by all callers this tick and must not be modified.
            if (cached != null) {
                return cached;
            }
            int[][] scanned = scan(level, pos);
            counts.put(key, scanned);
            return scanned;
        }

        private static int[][] scan(ServerLevel level, ChunkPos pos) {
            // The +1 makes the box include the last block row. The box spans the full build
            // height.
            AABB column = new AABB(
                    pos.getMinBlockX(), level.getMinBuildHeight(), pos.getMinBlockZ(),
                    pos.getMaxBlockX() + 1, level.getMaxBuildHeight(), pos.getMaxBlockZ() + 1);
            int[][] result = new int[level.getSectionsCount()][CATEGORY_COUNT];
            // Only living Mob instances are counted; other entities are ignored.
            for (Mob mob : level.getEntitiesOfClass(Mob.class, column, Entity::isAlive)) {
                int section = sectionIndex(level, Mth.floor(mob.getY()));
                result[section][mob.getType().getCategory().ordinal()]++;
            }
            return result;
        }
    }
}
