package com.fentetia.worldgen;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.fentetia.ModMain;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.neoforged.fml.ModList;

/**
 * Deepens the archipelago's oceans when Deeper Oceans is loaded.
 *
 * <p>The multiplier is read from the density function Deeper Oceans itself
 * registers, once per configuration, and cached until reset.
 */
public final class OceanDepth {
    private static final String DEEPER_OCEANS = "deeper_oceans";

    /** Deeper Oceans' own depth multiplier. */
    private static final ResourceLocation DEEPER_OCEANS_MULTIPLIER =
            ResourceLocation.fromNamespaceAndPath(DEEPER_OCEANS, "depth_multiplier");

    private static final double DEEPER_OCEANS_DEFAULT = 2.0;

    /** The deepest a deepened seabed may go. */
    private static final double LOWEST_SEABED_Y = -48.0;

    /**
     * The multiplier is written on configure and reset and read from worldgen threads, hence
     * volatile.
     */
    private static volatile double multiplier = 1.0;

    private OceanDepth() {
    }

    /** Detects Deeper Oceans and reads its multiplier. */
    static void configure() {
        double next = 1.0;
        if (ModList.get().isLoaded(DEEPER_OCEANS)) {
            next = deeperOceansMultiplier();
        }
        multiplier = next;
        // Nothing is logged when no deepening applies.
        if (next != 1.0) {
            ModMain.LOGGER.info("[Fentetia] Deeper Oceans détecté : océans de "
                    + "l'archipel {} fois plus profonds (fond du large à Y={})",
                    next, Math.round(IslandTerrainModel.deepFloor()));
        }
    }

    static void reset() {
        multiplier = 1.0;
    }

    /**
     * The seabed once deepened below the sea level by the multiplier.
     * Identity when there is no multiplier, and at or above Y 63 always.
     */
    static double deepen(double seabedY) {
        double factor = multiplier;
        // With factor 2, seabed 40 becomes 63 - 23 × 2 = 17. Seabed 0 would give -63 and is held
        // at -48.
        if (factor == 1.0 || seabedY >= IslandTerrainModel.SEA_LEVEL) {
            return seabedY;
        }
        double deepened = IslandTerrainModel.SEA_LEVEL
                - (IslandTerrainModel.SEA_LEVEL - seabedY) * factor;
        return Math.max(deepened, LOWEST_SEABED_Y);
    }

    /**
     * Evaluates Deeper Oceans' depth-multiplier density function, falling
     * back to its default when it cannot be read.
     */
    private static double deeperOceansMultiplier() {
        var type = BuiltInRegistries.DENSITY_FUNCTION_TYPE.get(DEEPER_OCEANS_MULTIPLIER);
        if (type != null) {
            // The type is parsed from an empty JSON object, so only a codec that needs no fields
            // yields a value. Otherwise the default is used.
            var parsed = type.codec().parse(JsonOps.INSTANCE, new JsonObject()).result();
            if (parsed.isPresent()) {
                // A single evaluation at 0, 0, 0 is taken as the value for the whole world.
                double value = parsed.get().compute(new DensityFunction.SinglePointContext(0, 0, 0));
                // A non-finite, zero or negative result falls back to the default.
                if (Double.isFinite(value) && value > 0.0) {
                    return value;
                }
            }
        }
        ModMain.LOGGER.warn("[Fentetia] Deeper Oceans présent mais {} illisible : "
                + "multiplicateur {} par défaut",
                DEEPER_OCEANS_MULTIPLIER, DEEPER_OCEANS_DEFAULT);
        return DEEPER_OCEANS_DEFAULT;
    }
}
