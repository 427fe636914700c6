/*
 * Works from a single finalize-spawn handler. It reads the spawn type and returns early for manual
 * spawns, then looks up the entity type's namespace. It checks the two ConfigManager lists in
 * order, and the fully controlled test comes first, so it wins over the natural-only test.
 */
package com.fentetia.world;

import com.fentetia.ConfigManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * Blocks spawns at {@link FinalizeSpawnEvent}: all spawns of fully controlled namespaces, and
 * natural or chunk-generation spawns of namespaces with blocked natural spawning.
 * Command and spawn-egg spawns are allowed.
 */
@EventBusSubscriber(modid = "fentetia")
public final class ExternalMobSpawnBlocker {
    private ExternalMobSpawnBlocker() {
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        MobSpawnType spawnType = event.getSpawnType();
        if (isManualSpawn(spawnType)) {
            return;
        }

        var id = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType());
        // An entity type without a registry key is let through unchanged.
        if (id == null) {
            return;
        }

        String namespace = id.getNamespace();
        if (ConfigManager.isFullyControlledNamespace(namespace)) {
            event.setSpawnCancelled(true);
            return;
        }

        // A namespace on the natural-only list still spawns through every other spawn type, such
        // as spawners or breeding.
        if (ConfigManager.isNaturalSpawnBlockedNamespace(namespace) && isNaturalSpawn(spawnType)) {
            event.setSpawnCancelled(true);
        }
    }

    private static boolean isManualSpawn(MobSpawnType spawnType) {
        return spawnType == MobSpawnType.COMMAND || spawnType == MobSpawnType.SPAWN_EGG;
    }

    private static boolean isNaturalSpawn(MobSpawnType spawnType) {
        return spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION;
    }
}
