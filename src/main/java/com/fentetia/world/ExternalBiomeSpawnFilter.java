/*
 * Filters the candidate lists that each natural spawn pass builds. In an island world, an
 * ocean-biome pass for the water ambient or water creature category is cancelled by a random roll,
 * most of the time. In any level, entries whose entity type belongs to a fully controlled
 * namespace are then taken out of the list. If that removal leaves the monster list empty, the
 * plains monster defaults are added back, minus controlled entries, so the pass still has monsters
 * to pick from.
 */
package com.fentetia.world;

import com.fentetia.ConfigManager;
import com.fentetia.worldgen.IslandWorldType;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;

@EventBusSubscriber(modid = "fentetia")
public final class ExternalBiomeSpawnFilter {
    /**
     * Keep odds are one in N: nextInt(4) is 0 one time in four, so three of four water-ambient
     * ocean passes are cancelled. With 6, five of six water-creature passes are cancelled.
     */
    private static final int OCEAN_WATER_AMBIENT_KEEP_CHANCE = 4;
    private static final int OCEAN_WATER_CREATURE_KEEP_CHANCE = 6;

    private ExternalBiomeSpawnFilter() {
    }

    @SubscribeEvent
    public static void onPotentialSpawns(LevelEvent.PotentialSpawns event) {
        // Levels that are not server levels, or not island worlds, skip the ocean roll but still
        // go through the namespace filter below.
        if (event.getLevel() instanceof ServerLevel level && isFentetiaIslandWorld(level)) {
            var biome = level.getBiome(event.getPos());

            if (biome.is(BiomeTags.IS_OCEAN) && shouldSkipAquaticSpawn(level, event.getMobCategory())) {
                // Cancelling drops the whole pass for this category at this position, so the
                // filter below has nothing left to do.
                event.setCanceled(true);
                return;
            }
        }

        // Matches are collected first and removed afterwards, so the event's list is never changed
        // while it is being iterated.
        java.util.List<MobSpawnSettings.SpawnerData> toRemove = new java.util.ArrayList<>();
        for (MobSpawnSettings.SpawnerData data : event.getSpawnerDataList()) {
            if (isFullyControlledSpawner(data)) {
                toRemove.add(data);
            }
        }
        for (MobSpawnSettings.SpawnerData data : toRemove) {
            event.removeSpawnerData(data);
        }

        // This runs after the removal, so only a monster list that the filter emptied is refilled;
        // a list that was empty by design is left as it is.
        if (!toRemove.isEmpty() && event.getLevel() instanceof ServerLevel level) {
            restoreVanillaMonsterSpawnsIfNeeded(event, level);
        }
    }

    /**
     * Refills an empty {@link MobCategory#MONSTER} spawn list with the plains defaults,
     * leaving out entries from fully controlled namespaces.
     */
    private static void restoreVanillaMonsterSpawnsIfNeeded(LevelEvent.PotentialSpawns event, ServerLevel level) {
        // Only the monster category is refilled, and only when it is empty: removing one of two
        // entries leaves one, and nothing is added.
        if (event.getMobCategory() != MobCategory.MONSTER || !event.getSpawnerDataList().isEmpty()) {
            return;
        }

        // Plains is read from this level's own biome registry; if that holder is absent, ifPresent
        // does nothing and the list stays empty.
        level.registryAccess()
            .registryOrThrow(Registries.BIOME)
            .getHolder(Biomes.PLAINS)
            .map(net.minecraft.core.Holder::value)
            .map(biome -> biome.getMobSettings().getMobs(MobCategory.MONSTER))
            .ifPresent(defaults -> {
                for (MobSpawnSettings.SpawnerData data : defaults.unwrap()) {
                    // Controlled entries in the plains defaults are skipped as well, so the refill
                    // never brings back what the filter just removed.
                    if (!isFullyControlledSpawner(data)) {
                        event.addSpawnerData(data);
                    }
                }
            });
    }

    private static boolean shouldSkipAquaticSpawn(ServerLevel level, MobCategory category) {
        if (category == MobCategory.WATER_AMBIENT) {
            return level.random.nextInt(OCEAN_WATER_AMBIENT_KEEP_CHANCE) != 0;
        }

        if (category == MobCategory.WATER_CREATURE) {
            return level.random.nextInt(OCEAN_WATER_CREATURE_KEEP_CHANCE) != 0;
        }

        // All other categories are never cancelled by the ocean roll.
        return false;
    }

    private static boolean isFentetiaIslandWorld(ServerLevel level) {
        return IslandWorldType.isIslandWorld(level);
    }

    private static boolean isFullyControlledSpawner(MobSpawnSettings.SpawnerData data) {
        // A type with no registry key counts as not controlled, so its entry stays in the list.
        var id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(data.type);
        return id != null && ConfigManager.isFullyControlledNamespace(id.getNamespace());
    }
}
