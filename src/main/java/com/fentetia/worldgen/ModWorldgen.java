/*
 * Declares the mod's deferred registers for biome sources, density function types and features,
 * and the holders registered into them: the island wreck feature, the island biome source codec
 * and eleven density function codecs. The registered ids are what data files name, so renaming one
 * breaks any data that refers to the old id.
 */
package com.fentetia.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's worldgen registrations. */
public final class ModWorldgen {
    /**
     * Every entry here is named in the "fentetia" namespace. Holders resolve only after the register
     * is added to the mod event bus and the registry event has run.
     */
    public static final DeferredRegister<MapCodec<? extends BiomeSource>> BIOME_SOURCES =
            DeferredRegister.create(BuiltInRegistries.BIOME_SOURCE, "fentetia");

    /**
     * Holds codecs rather than density functions, so each entry lets JSON data build its function
     * from the "type" id.
     */
    public static final DeferredRegister<MapCodec<? extends DensityFunction>> DENSITY_FUNCTIONS =
            DeferredRegister.create(BuiltInRegistries.DENSITY_FUNCTION_TYPE, "fentetia");

    /** The mod's worldgen features. */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(BuiltInRegistries.FEATURE, "fentetia");

    /** The island shipwrecks — see {@link IslandWrecks} for how their sites are picked. */
    public static final DeferredHolder<Feature<?>, IslandWreckFeature> ISLAND_WRECK =
            FEATURES.register("island_wreck", () -> new IslandWreckFeature(NoneFeatureConfiguration.CODEC));

    /**
     * Registered as "fentetia:island". The supplier returns the class's static codec, so no new
     * object is made at registration.
     */
    public static final DeferredHolder<MapCodec<? extends BiomeSource>, MapCodec<IslandBiomeSource>> ISLAND_BIOME_SOURCE =
            BIOME_SOURCES.register("island", () -> IslandBiomeSource.CODEC);

    /**
     * Density function data names these types by id, for example "type":
     * "fentetia:island_continents".
     */
    public static final DeferredHolder<MapCodec<? extends DensityFunction>, MapCodec<IslandContinentsDensity>> ISLAND_CONTINENTS =
            DENSITY_FUNCTIONS.register("island_continents", () -> IslandContinentsDensity.DATA_CODEC);

    /**
     * Data names this type "fentetia:island_ocean", and every entry below follows the same
     * pattern.
     */
    public static final DeferredHolder<MapCodec<? extends DensityFunction>, MapCodec<IslandOceanDensity>> ISLAND_OCEAN =
            DENSITY_FUNCTIONS.register("island_ocean", () -> IslandOceanDensity.DATA_CODEC);

    public static final DeferredHolder<MapCodec<? extends DensityFunction>, MapCodec<IslandLandMaskDensity>> ISLAND_LAND_MASK =
            DENSITY_FUNCTIONS.register("island_land_mask", () -> IslandLandMaskDensity.DATA_CODEC);

    public static final DeferredHolder<MapCodec<? extends DensityFunction>, MapCodec<IslandErosionDensity>> ISLAND_EROSION =
            DENSITY_FUNCTIONS.register("island_erosion", () -> IslandErosionDensity.DATA_CODEC);

    public static final DeferredHolder<MapCodec<? extends DensityFunction>, MapCodec<IslandDepthDensity>> ISLAND_DEPTH =
            DENSITY_FUNCTIONS.register("island_depth", () -> IslandDepthDensity.DATA_CODEC);

    public static final DeferredHolder<MapCodec<? extends DensityFunction>, MapCodec<IslandTerrainDensity>> ISLAND_TERRAIN =
            DENSITY_FUNCTIONS.register("island_terrain", () -> IslandTerrainDensity.DATA_CODEC);

    public static final DeferredHolder<MapCodec<? extends DensityFunction>, MapCodec<IslandRidgesDensity>> ISLAND_RIDGES =
            DENSITY_FUNCTIONS.register("island_ridges", () -> IslandRidgesDensity.DATA_CODEC);

    /**
     * The registered id is "aquifer_flood_scale", without the island_ prefix the field name
     * carries, so data must use "fentetia:aquifer_flood_scale".
     */
    public static final DeferredHolder<MapCodec<? extends DensityFunction>, MapCodec<IslandAquiferFloodScaleDensity>> ISLAND_AQUIFER_FLOOD_SCALE =
            DENSITY_FUNCTIONS.register("aquifer_flood_scale", () -> IslandAquiferFloodScaleDensity.DATA_CODEC);

    /**
     * Registered as "cave_aquifer_scale"; the holder's name, not the class name, matches the id.
     */
    public static final DeferredHolder<MapCodec<? extends DensityFunction>, MapCodec<IslandCaveAquiferScaleDensity>> CAVE_AQUIFER_SCALE =
            DENSITY_FUNCTIONS.register("cave_aquifer_scale", () -> IslandCaveAquiferScaleDensity.DATA_CODEC);

    /**
     * Data refers to this one as "fentetia:ocean_cave_ceiling".
     */
    public static final DeferredHolder<MapCodec<? extends DensityFunction>, MapCodec<IslandOceanCaveCeilingDensity>> OCEAN_CAVE_CEILING =
            DENSITY_FUNCTIONS.register("ocean_cave_ceiling", () -> IslandOceanCaveCeilingDensity.DATA_CODEC);

    /**
     * Registered as "guest_caves", the only id here not tied to the island naming.
     */
    public static final DeferredHolder<MapCodec<? extends DensityFunction>, MapCodec<GuestCaveDensity>> GUEST_CAVES =
            DENSITY_FUNCTIONS.register("guest_caves", () -> GuestCaveDensity.DATA_CODEC);

    /**
     * Only static registers and holders live here, so the class is never instantiated.
     */
    private ModWorldgen() {
    }
}
