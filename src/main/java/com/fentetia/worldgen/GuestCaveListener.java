/*
 * Scans the loaded registries for cave generation contributed by other mods. configure keeps
 * foreign density functions whose id matches a known cave namespace or a path keyword and that
 * pass a sampling check, then hands them to GuestCaveDensity.install. Matching carvers and density
 * function types are only collected for the log. reset installs an empty list, so GuestCaveDensity
 * returns its neutral value again.
 */
package com.fentetia.worldgen;

import com.fentetia.ModMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.neoforged.fml.ModList;

// Détecte les grottes des mods étrangers : les fonctions de densité sûres sont
// installées dans GuestCaveDensity, les carvers et types de densité sont journalisés.
final class GuestCaveListener implements WorldgenListener {

    /**
     * Namespaces never treated as foreign, whatever their paths contain.
     */
    private static final Set<String> OWNED = Set.of("minecraft", "fentetia");

    // Repli pour les mods dont les chemins ne sont pas reconnus par looksCaveNamed.
    private static final Set<String> CAVE_MOD_NAMESPACES = Set.of(
            "worleycaves", "worlium", "schworlium",
            "bettercaves", "yungscavebiomes", "yungsbettercaves",
            "caveoverhaul", "caves_and_cliffs_plus");

    @Override
    public String id() {
        return "guest_caves";
    }

    @Override
    public void configure(RegistryAccess access) {
        List<DensityFunction> densities = new ArrayList<>();
        List<String> densityNames = new ArrayList<>();
        Registry<DensityFunction> densityRegistry = access.registryOrThrow(Registries.DENSITY_FUNCTION);
        for (Map.Entry<ResourceKey<DensityFunction>, DensityFunction> entry : densityRegistry.entrySet()) {
            ResourceLocation id = entry.getKey().location();
            // Both tests must pass: a cave-named function that fails sampling is dropped without
            // being logged.
            if (isForeignCaveDensity(id) && looksSafeToMin(entry.getValue())) {
                densities.add(entry.getValue());
                densityNames.add(id.toString());
            }
        }

        List<String> carvers = new ArrayList<>();
        access.registryOrThrow(Registries.CONFIGURED_CARVER).entrySet().forEach(entry -> {
            ResourceLocation id = entry.getKey().location();
            if (isForeignCaveCarver(id)) {
                carvers.add(id.toString());
            }
        });

        // Types de densité étrangers, seulement journalisés.
        List<String> caveTypes = new ArrayList<>();
        // Reads the built-in type registry, not access; these ids are logged but never installed.
        BuiltInRegistries.DENSITY_FUNCTION_TYPE.keySet().forEach(id -> {
            if (!OWNED.contains(id.getNamespace()) && looksCaveNamed(id)) {
                caveTypes.add(id.toString());
            }
        });

        // Replaces any previous guests in one step, so a second configure does not add to the
        // earlier entries.
        GuestCaveDensity.install(List.copyOf(densities));

        // This message depends only on the mod being loaded, not on the carver being found in the
        // registry.
        if (ModList.get().isLoaded("worleycaves")) {
            ModMain.LOGGER.info("[Fentetia] Worley's Caves détecté : carver worleycaves:worley_cave (init forcé sur l'archipel)");
        }
        if (!densityNames.isEmpty()) {
            ModMain.LOGGER.info("[Fentetia] Grottes de densité étrangères : {}", String.join(", ", densityNames));
        }
        if (!carvers.isEmpty()) {
            ModMain.LOGGER.info("[Fentetia] Carvers de grottes étrangers : {}", String.join(", ", carvers));
        }
        if (!caveTypes.isEmpty()) {
            ModMain.LOGGER.info("[Fentetia] Types de densité grottes étrangers : {}", String.join(", ", caveTypes));
        }
        // caveTypes is not checked here, so this line can print alongside a list of foreign types.
        if (densityNames.isEmpty() && carvers.isEmpty() && !ModList.get().isLoaded("worleycaves")) {
            ModMain.LOGGER.info("[Fentetia] Aucun mod de grottes étranger — pile Fentetia seule");
        }
    }

    @Override
    public void reset() {
        GuestCaveDensity.install(List.of());
    }

    // Retenue seulement si elle reste finie sur l'échantillon et y prend à la fois
    // des valeurs négatives (air) et positives (roche).
    private static boolean looksSafeToMin(DensityFunction function) {
        // Samples 16 points along a diagonal, with x from 0 to 960, y from -16 to 59 and z from 0
        // to 720. A result of exactly 0 counts as rock. Example: 16 negative values make air 16,
        // equal to samples, so the function is rejected as all air.
        int air = 0;
        int samples = 0;
        try {
            for (int i = 0; i < 16; i++) {
                double value = function.compute(new DensityFunction.SinglePointContext(i * 64, -16 + i * 5, i * 48));
                if (!Double.isFinite(value)) {
                    return false;
                }
                samples++;
                if (value < 0.0) {
                    air++;
                }
            }
        } catch (RuntimeException ignored) {
            // Une fonction qui échoue sur un point isolé est écartée.
            return false;
        }
        return air > 0 && air < samples;
    }

    private static boolean isForeignCaveDensity(ResourceLocation id) {
        if (OWNED.contains(id.getNamespace())) {
            return false;
        }
        // Either a listed cave-mod namespace or a cave keyword in the path is enough; an id in
        // namespace bettercaves qualifies whatever its path.
        return CAVE_MOD_NAMESPACES.contains(id.getNamespace()) || looksCaveNamed(id);
    }

    /**
     * Same test as isForeignCaveDensity, applied to configured carver ids.
     */
    private static boolean isForeignCaveCarver(ResourceLocation id) {
        if (OWNED.contains(id.getNamespace())) {
            return false;
        }
        return CAVE_MOD_NAMESPACES.contains(id.getNamespace()) || looksCaveNamed(id);
    }

    private static boolean looksCaveNamed(ResourceLocation id) {
        // Lowercasing with Locale.ROOT makes the match case-insensitive and independent of the
        // system locale, so a path containing WorleyCave matches "worley".
        String path = id.getPath().toLowerCase(Locale.ROOT);
        return path.contains("worley")
                || path.contains("bettercave")
                || path.contains("cave_overhaul")
                || path.contains("worlium");
    }
}
