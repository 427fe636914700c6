/*
 * Maps island coordinates to biome keys and to the registry holders the world uses. charger must
 * run first: it fills SUPPORTS from the registry and resets both caches, and any key missing from
 * the registry is logged and later yields null from biome. cle decides per block through an
 * ordered chain of checks on the column, falling back to surface. surface picks the top biome from
 * height, the s value and the zone noise. possibles widens a base biome set with every loaded
 * holder.
 */
package com.fentetia.hole.ile;

import com.fentetia.hole.HoleMod;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

import org.jetbrains.annotations.Nullable;

/**
 * Les biomes de l'île, vanilla ou ajoutés, répartis selon la colonne, l'altitude et la zone.
 * Un biome manquant au chargement est signalé dans le journal et ignoré.
 */
public final class BiomesIle {

    private BiomesIle() {
    }

    /**
     * Keys in the fentetia_hole namespace, resolved against the registry by charger.
     */
    public static final ResourceKey<Biome> JUNGLE_EXTERIEURE = cle("hole_jungle_outer");
    public static final ResourceKey<Biome> JUNGLE_INTERIEURE = cle("hole_jungle_inner");
    public static final ResourceKey<Biome> MONTAGNE_FORET = cle("hole_montagne_foret");
    public static final ResourceKey<Biome> MONTAGNE_TAIGA = cle("hole_montagne_taiga");
    public static final ResourceKey<Biome> BOSQUET = cle("hole_bosquet");
    public static final ResourceKey<Biome> PENTES_NEIGE = cle("hole_pentes_neige");
    public static final ResourceKey<Biome> PRAIRIE = cle("hole_prairie");
    public static final ResourceKey<Biome> PAROI = cle("hole_paroi");

    private static ResourceKey<Biome> cle(String nom) {
        return ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("fentetia_hole", nom));
    }

    /**
     * The holder for each key charger found; biome returns null for keys absent here.
     */
    private static final Map<ResourceKey<Biome>, Holder<Biome>> SUPPORTS = new HashMap<>();

    public static void charger(HolderLookup<Biome> biomes) {
        // Resetting the caches forces possibles to rebuild its union with the new holders.
        SUPPORTS.clear();
        baseCache = null;
        unionCache = null;
        for (ResourceKey<Biome> cle : List.of(
            Biomes.OCEAN, Biomes.DEEP_OCEAN, Biomes.LUKEWARM_OCEAN, Biomes.BEACH,
            PRAIRIE, MONTAGNE_FORET, MONTAGNE_TAIGA, BOSQUET, PENTES_NEIGE,
            Biomes.LUSH_CAVES, Biomes.STONY_SHORE,
            JUNGLE_EXTERIEURE, JUNGLE_INTERIEURE,
            PAROI)) {
            biomes.get(cle).ifPresentOrElse(
                support -> SUPPORTS.put(cle, support),
                () -> HoleMod.LOGGER.warn("[Hole] Biome introuvable : {}", cle.location()));
        }
    }

    /**
     * Base set and union last returned by possibles; they are written only inside that
     * synchronized method.
     */
    @Nullable
    private static volatile Set<Holder<Biome>> baseCache;

    @Nullable
    private static volatile Set<Holder<Biome>> unionCache;

    /** Les biomes que la génération peut poser : ceux de la base et ceux de l'île, mis en cache. */
    public static synchronized Set<Holder<Biome>> possibles(Set<Holder<Biome>> base) {
        Set<Holder<Biome>> union = unionCache;
        // The base is compared by identity, so an equal but different set object rebuilds the
        // union.
        if (union != null && baseCache == base) {
            return union;
        }
        // LinkedHashSet keeps the base order first, then adds island holders not already present.
        Set<Holder<Biome>> nouveau = new LinkedHashSet<>(base);
        nouveau.addAll(SUPPORTS.values());
        union = Collections.unmodifiableSet(nouveau);
        baseCache = base;
        unionCache = union;
        return union;
    }

    /** Le biome d'un quart de chunk, pris en son centre. */
    @Nullable
    public static Holder<Biome> biome(IleAbysse ile, int qx, int qy, int qz) {
        // Quart coordinates times four plus two give the centre of the 4×4×4 cell; for example qx
        // = 3 gives block x = 14.
        ResourceKey<Biome> cle = cle(ile, (qx << 2) + 2, (qy << 2) + 2, (qz << 2) + 2);
        return cle == null ? null : SUPPORTS.get(cle);
    }

    /**
     * Le biome de l'île au bloc près, ou {@code null} hors de l'île. Sous la surface de la paroi
     * et au fond du puits, c'est {@link #PAROI}.
     */
    @Nullable
    public static ResourceKey<Biome> cle(IleAbysse ile, int x, int y, int z) {
        if (!ile.proche(x, z, 0)) {
            return null;
        }
        IleAbysse.Colonne c = ile.colonne(x, z);
        if (c.s() > 1.9500000000000002) {
            return null;
        }
        double h = c.hauteur();
        // The wall test runs before the meadow one, so a column with st below 1.0 is PAROI from
        // four blocks under its surface down, and PRAIRIE only above that.
        if (c.st() < 1.3 && y < h - 4) {
            return PAROI;
        }
        if (c.st() < 1.0) {
            return PRAIRIE;
        }
        // More than 20 blocks under the surface, only a column in the well gets a biome; elsewhere
        // the result is null.
        if (y < h - 20) {
            return TrouAbysse.dansPuits(c) ? PAROI : null;
        }
        return surface(ile, c, x, z);
    }

    public static ResourceKey<Biome> surface(IleAbysse ile, IleAbysse.Colonne c, int x, int z) {
        double h = c.hauteur();
        double s = c.s();
        double v = ile.zone(x, z);
        // Checks run from low to high and the first match wins.
        if (h < 62.0) {
            return s > 1.12 ? Biomes.DEEP_OCEAN : (v > 0.3 ? Biomes.LUKEWARM_OCEAN : Biomes.OCEAN);
        }
        if (s > 0.93 && h < 69.0) {
            return v < -0.55 ? Biomes.STONY_SHORE : Biomes.BEACH;
        }
        // Thresholds move with the zone value: with v = 0.5, snowy slopes start above 188 and the
        // grove above 168.
        if (h > 184 + 8 * v) {
            return PENTES_NEIGE;
        }
        if (h > 164 + 8 * v) {
            return BOSQUET;
        }
        if (s > 0.36 && s < 0.66) {
            // For example, h = 100, s = 0.5, v = -0.5 is not above 109 and v is not above -0.2, so
            // the result is MONTAGNE_TAIGA.
            return h > 109 || v > -0.2 ? MONTAGNE_FORET : MONTAGNE_TAIGA;
        }
        if (c.st() < 1.25) {
            return PRAIRIE;
        }
        // Remaining columns split on s: up to 0.36 gives the inner jungle, above it the outer
        // jungle.
        return s <= 0.36 ? JUNGLE_INTERIEURE : JUNGLE_EXTERIEURE;
    }

}
