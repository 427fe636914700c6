/*
 * Collects which known worldgen mods are loaded, and which foreign namespaces own entries in three
 * built-in registries. Each result is logged at info level as a sorted, comma-joined line. The
 * listener keeps no state, so configure can run repeatedly and reset does nothing.
 */
package com.fentetia.worldgen;

import com.fentetia.ModMain;

import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

/**
 * Détecte les mods d'environnement/worldgen installés et en journalise l'identité,
 * ainsi que les autres mods qui enregistrent des types de densité, des sources de
 * biomes ou des types de carvers.
 */
final class WorldgenPresenceListener implements WorldgenListener {
    /** Mods d'environnement/worldgen connus. Présence seulement signalée, jamais modifiée. */
    private static final Set<String> KNOWN_WORLDGEN_MODS = Set.of(
            "deeper_oceans",
            "lithostitched",
            "worleycaves",
            "terralith",
            "tectonic",
            "geophilic",
            "biomesoplenty",
            "williamwythers",
            "bettercaves",
            "yungsbettercaves"
    );

    @Override
    public String id() {
        return "presence";
    }

    @Override
    public void configure(RegistryAccess access) {
        // A TreeSet sorts the ids, so the log order is alphabetical even though Set.of iterates in
        // an unspecified order.
        Set<String> loaded = new TreeSet<>();

        for (String modId : KNOWN_WORLDGEN_MODS) {
            if (ModList.get().isLoaded(modId)) {
                loaded.add(modId);
            }
        }

        // Each registry is scanned on its own, so a mod that registers in several of them appears
        // on several log lines.
        Set<String> densityMods = namespacesOf(BuiltInRegistries.DENSITY_FUNCTION_TYPE.keySet());
        Set<String> biomeSourceMods = namespacesOf(BuiltInRegistries.BIOME_SOURCE.keySet());
        Set<String> carverMods = namespacesOf(BuiltInRegistries.CARVER.keySet());

        // Nothing is logged when none of the known mods is loaded.
        if (!loaded.isEmpty()) {
            ModMain.LOGGER.info("[Fentetia] Mods worldgen détectés : {}", String.join(", ", loaded));
        }
        logForeign("types de densité", densityMods);
        logForeign("sources de biomes", biomeSourceMods);
        logForeign("types de carvers", carverMods);
    }

    @Override
    public void reset() {
        // Aucun état à vider : ce module ne fait que lire.
    }

    /**
     * Duplicates collapse into one entry. For example, keys minecraft:noise, fentetia:a,
     * terralith:b, terralith:c and tectonic:d give {tectonic, terralith}.
     */
    private static Set<String> namespacesOf(Iterable<ResourceLocation> ids) {
        Set<String> namespaces = new TreeSet<>();
        ids.forEach(id -> {
            String namespace = id.getNamespace();
            if (!namespace.equals("minecraft") && !namespace.equals("fentetia")) {
                namespaces.add(namespace);
            }
        });
        return namespaces;
    }

    private static void logForeign(String label, Set<String> namespaces) {
        // An empty set means the registry holds only vanilla and Fentetia entries, so no line is
        // printed.
        if (namespaces.isEmpty()) {
            return;
        }
        ModMain.LOGGER.info("[Fentetia] Autres mods — {} : {}", label, String.join(", ", namespaces));
    }
}
