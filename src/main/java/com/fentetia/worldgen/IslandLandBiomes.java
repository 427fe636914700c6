package com.fentetia.worldgen;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;

/**
 * Biomes du registre du monde chargé, proposés à {@link IslandBiomeSource} comme biomes de mods.
 * La génération augmente à chaque changement, ce qui fait reconstruire la liste des sources.
 */
public final class IslandLandBiomes {

    private static volatile List<Holder<Biome>> modded = List.of();
    private static volatile int generation;

    private IslandLandBiomes() {
    }

    /** Numéro de la liste courante ; change à chaque configuration ou remise à zéro. */
    public static int generation() {
        return generation;
    }

    /** Biomes du registre du monde ; IslandBiomeSource écarte le vanilla et les tags exclus. */
    public static List<Holder<Biome>> modded() {
        return modded;
    }

    static void configure(RegistryAccess access) {
        modded = access.registryOrThrow(Registries.BIOME).holders()
                .<Holder<Biome>>map(holder -> holder)
                .toList();
        generation++;
    }

    static void reset() {
        modded = List.of();
        generation++;
    }
}
