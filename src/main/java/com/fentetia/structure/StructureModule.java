/*
 * Creates the deferred feature register for the fentetia namespace and registers three features on
 * it: seamounts, which read their configuration through SeamountConfiguration.CODEC, and sargassum
 * forests and rock peaks, which take no configuration. The suppliers run only when the register is
 * processed, so FEATURES must be attached to the mod event bus before the holders resolve.
 */
package com.fentetia.structure;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Les structures marines du mod : leurs features, sous l'espace « fentetia ». */
public final class StructureModule {

    /**
     * Feature ids become fentetia:seamount, fentetia:sargassum_forest and
     * fentetia:ocean_rock_peak.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(BuiltInRegistries.FEATURE, "fentetia");

    /** Monts sous-marins, réglés par {@link SeamountConfiguration}. */
    public static final DeferredHolder<Feature<?>, SeamountFeature> SEAMOUNT =
            FEATURES.register("seamount", () -> new SeamountFeature(SeamountConfiguration.CODEC));

    /** Forêts de sargasses. */
    public static final DeferredHolder<Feature<?>, SargassumForestFeature> SARGASSUM_FOREST =
            FEATURES.register("sargassum_forest", () -> new SargassumForestFeature(NoneFeatureConfiguration.CODEC));

    /** Pitons rocheux du large. */
    public static final DeferredHolder<Feature<?>, OceanRockPeakFeature> OCEAN_ROCK_PEAK =
            FEATURES.register("ocean_rock_peak", () -> new OceanRockPeakFeature(NoneFeatureConfiguration.CODEC));

    private StructureModule() {
    }
}
