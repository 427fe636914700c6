package com.fentetia.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fentetia.ModMain;
import com.fentetia.hole.ile.BiomesIle;
import com.fentetia.hole.ile.EvenementsIle;
import com.fentetia.hole.ile.IleAbysse;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;

/**
 * Source de biomes de l'archipel : biomes terrestres pour les îles, plages et rivages sur la côte,
 * deux bandes océaniques (peu profonde et profonde), et biomes de grotte (lush, dripstone, deep dark)
 * sous la bande de surface.
 */
public class IslandBiomeSource extends BiomeSource {

    /**
     * Optional fields are written back through Optional.of on the resolved values, so a re-encoded
     * source always carries the beach or vanilla cave fallback instead of an absent field.
     */
    public static final MapCodec<IslandBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Biome.LIST_CODEC.fieldOf("land_biomes").forGetter(IslandBiomeSource::landBiomes),
            Biome.LIST_CODEC.fieldOf("deep_ocean_biomes").forGetter(IslandBiomeSource::deepOceanBiomes),
            Biome.LIST_CODEC.fieldOf("ocean_biomes").forGetter(IslandBiomeSource::oceanBiomes),
            Biome.CODEC.fieldOf("beach_biome").forGetter(IslandBiomeSource::beach),
            Biome.CODEC.optionalFieldOf("snowy_beach_biome").forGetter(IslandBiomeSource::snowyBeachEntry),
            Biome.CODEC.optionalFieldOf("stony_shore_biome").forGetter(IslandBiomeSource::stonyShoreEntry),
            Biome.LIST_CODEC.optionalFieldOf("extra_land_biomes").forGetter(IslandBiomeSource::extraLandBiomes),
            Biome.CODEC.optionalFieldOf("lush_caves_biome").forGetter(IslandBiomeSource::lushCavesEntry),
            Biome.CODEC.optionalFieldOf("dripstone_caves_biome").forGetter(IslandBiomeSource::dripstoneCavesEntry),
            Biome.CODEC.optionalFieldOf("deep_dark_biome").forGetter(IslandBiomeSource::deepDarkEntry),
            RegistryOps.retrieveElement(Biomes.LUSH_CAVES),
            RegistryOps.retrieveElement(Biomes.DRIPSTONE_CAVES),
            RegistryOps.retrieveElement(Biomes.DEEP_DARK)
    ).apply(instance, (land, deep, ocean, beach, snowy, stony, extra, lush, drip, dark,
            lushDefault, dripDefault, darkDefault) -> new IslandBiomeSource(land, deep, ocean, beach, snowy, stony,
            extra, lush.or(() -> Optional.of(lushDefault)), drip.or(() -> Optional.of(dripDefault)),
            dark.or(() -> Optional.of(darkDefault)))));

    /**
     * Sous cette température de base du biome terrestre voisin, la plage devient enneigée.
     */
    private static final float SNOWY_SHORE_TEMPERATURE = 0.15f;
    /** Épaisseur, sous la surface terrestre, qui garde encore le biome de surface. */
    static final int LAND_CAVE_BIOME_GAP = 14;
    /**
     * Seuils du champ de région des grottes : deep dark sous 0.12, lush entre 0.42 et 0.68, dripstone ailleurs.
     */
    private static final double CAVE_DEEP_DARK_END = 0.12;
    /**
     * Regions from 0.12 up to 0.42, and from 0.68 up, fall to dripstone; 0.42 is only the lower
     * edge of the lush band.
     */
    private static final double CAVE_DRIPSTONE_END = 0.42;
    private static final double CAVE_LUSH_END = 0.68;
    /**
     * Altitudes maximales du deep dark et des lush caves.
     */
    private static final int CAVE_DEEP_DARK_MAX_Y = 24;
    private static final int LUSH_CAVES_MAX_Y = 48;
    /** De cette altitude jusqu'au niveau de la mer, le biome de surface s'applique toujours. */
    private static final int SEA_LEVEL_SURFACE_MIN_Y = 55;
    /** Profondeur sous le fond de l'océan profond qui garde encore le biome océanique. */
    private static final int OCEAN_STRUCTURE_BIOME_DEPTH = 24;

    /** Tags qui excluent un biome de mod des terres d'île. */
    private static final List<TagKey<Biome>> UNSUITABLE_FOR_ISLANDS = List.of(
            BiomeTags.IS_OCEAN,
            BiomeTags.IS_DEEP_OCEAN,
            BiomeTags.IS_RIVER,
            BiomeTags.IS_BEACH,
            conventional("is_ocean"),
            conventional("is_deep_ocean"),
            conventional("is_shallow_ocean"),
            conventional("is_aquatic"),
            conventional("is_river"),
            conventional("is_beach"),
            conventional("is_stony_shores"),
            conventional("is_cave"),
            conventional("is_underground"),
            conventional("is_void"),
            conventional("is_nether"),
            conventional("is_end")
    );
    private final HolderSet<Biome> landBiomes;
    private final HolderSet<Biome> deepOceanBiomes;
    private final HolderSet<Biome> oceanBiomes;
    private final Holder<Biome> beach;
    private final Holder<Biome> snowyBeach;
    private final Holder<Biome> stonyShore;
    private final Optional<HolderSet<Biome>> extraLandBiomes;
    private final Holder<Biome> lushCaves;
    private final Holder<Biome> dripstoneCaves;
    private final Holder<Biome> deepDark;
    /**
     * This cache is rebuilt whenever IslandLandBiomes.generation() moves; MIN_VALUE plus the null
     * check force a build on first use.
     */
    private volatile List<Holder<Biome>> islandBiomes;
    private volatile int islandBiomesGeneration = Integer.MIN_VALUE;

    /**
     * Les rivages absents retombent sur {@code beach} ; les grottes absentes sur les biomes vanilla
     * correspondants.
     */
    public IslandBiomeSource(
            HolderSet<Biome> landBiomes,
            HolderSet<Biome> deepOceanBiomes,
            HolderSet<Biome> oceanBiomes,
            Holder<Biome> beach,
            Optional<Holder<Biome>> snowyBeach,
            Optional<Holder<Biome>> stonyShore,
            Optional<HolderSet<Biome>> extraLandBiomes,
            Optional<Holder<Biome>> lushCaves,
            Optional<Holder<Biome>> dripstoneCaves,
            Optional<Holder<Biome>> deepDark
    ) {
        this.landBiomes = landBiomes;
        this.deepOceanBiomes = deepOceanBiomes;
        this.oceanBiomes = oceanBiomes;
        this.beach = beach;
        this.snowyBeach = snowyBeach.orElse(beach);
        this.stonyShore = stonyShore.orElse(beach);
        this.extraLandBiomes = extraLandBiomes;
        this.lushCaves = lushCaves.orElseGet(() -> untrustedBiome(Biomes.LUSH_CAVES));
        this.dripstoneCaves = dripstoneCaves.orElseGet(() -> untrustedBiome(Biomes.DRIPSTONE_CAVES));
        this.deepDark = deepDark.orElseGet(() -> untrustedBiome(Biomes.DEEP_DARK));
    }

    /**
     * Biome de repli lu dans le registre ; échoue si la clé n'y est pas.
     */
    private static Holder<Biome> untrustedBiome(ResourceKey<Biome> key) {
        return biomeRegistry().getHolderOrThrow(key);
    }

    /**
     * Registre des biomes tiré du registre racine intégré.
     */
    private static Registry<Biome> biomeRegistry() {
        return (Registry<Biome>) BuiltInRegistries.REGISTRY.get(Registries.BIOME.location());
    }

    /**
     * Liste des biomes terrestres de l'île : la série curée complétée des biomes de mods, reconstruite
     * quand la génération de {@link IslandLandBiomes} change.
     */
    private List<Holder<Biome>> islandBiomes() {
        // The field is read once into a local so the null check and the returned list are the same
        // object without taking the lock.
        int generation = IslandLandBiomes.generation();
        List<Holder<Biome>> resolved = islandBiomes;
        if (resolved != null && islandBiomesGeneration == generation) {
            return resolved;
        }
        synchronized (this) {
            // Checked again under the lock because another thread may have rebuilt the list while
            // this one waited.
            if (islandBiomes == null || islandBiomesGeneration != IslandLandBiomes.generation()) {
                int current = IslandLandBiomes.generation();
                islandBiomes = buildIslandBiomes(landBiomes, extraLandBiomes);
                islandBiomesGeneration = current;
                // Runs inside the lock so IslandField receives hashes in the exact order of the
                // list that landBiomeIndex will index.
                registerIslandBiomes(islandBiomes);
            }
            return islandBiomes;
        }
    }

    /**
     * Curated entries go in first, so putIfAbsent lets them win any id clash; unkeyed holders are
     * dropped. Sorting by id string keeps the order independent of HashMap and registry order, so
     * a seed maps to the same biome each time.
     */
    private static List<Holder<Biome>> buildIslandBiomes(
            HolderSet<Biome> curated,
            Optional<HolderSet<Biome>> extra
    ) {
        Map<ResourceLocation, Holder<Biome>> byId = new HashMap<>();
        for (Holder<Biome> biome : curated) {
            identify(biome).ifPresent(id -> byId.putIfAbsent(id, biome));
        }
        extra.ifPresent(set -> addModded(byId, set));
        addModded(byId, IslandLandBiomes.modded());
        return byId.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(Comparator.comparing(ResourceLocation::toString)))
                .map(Map.Entry::getValue)
                .toList();
    }

    /**
     * Ajoute les biomes hors de l'espace {@code minecraft} qui ne portent aucun tag exclu.
     * Les entrées déjà présentes, dont la série curée, gagnent les doublons.
     */
    private static void addModded(Map<ResourceLocation, Holder<Biome>> byId, Iterable<Holder<Biome>> biomes) {
        for (Holder<Biome> biome : biomes) {
            identify(biome).ifPresent(id -> {
                // Vanilla biomes can only enter through the curated set; a modded set never adds a
                // minecraft id.
                if (id.getNamespace().equals("minecraft") || UNSUITABLE_FOR_ISLANDS.stream().anyMatch(biome::is)) {
                    return;
                }
                byId.putIfAbsent(id, biome);
            });
        }
    }

    /**
     * Transmet à {@link IslandField} le hachage stable de l'identifiant de chaque biome terrestre,
     * puis journalise le nombre de biomes et ceux apportés par des mods.
     */
    private static void registerIslandBiomes(List<Holder<Biome>> biomes) {
        // hashes[i] matches biomes.get(i), and IslandField relies on that pairing.
        long[] hashes = new long[biomes.size()];
        int modded = 0;
        for (int i = 0; i < biomes.size(); i++) {
            Holder<Biome> biome = biomes.get(i);
            String id = identify(biome).map(ResourceLocation::toString).orElse("");
            hashes[i] = IslandField.stableHash(id);
            // Anything outside minecraft counts, including non-vanilla entries from the curated
            // set.
            if (!id.startsWith("minecraft:")) {
                modded++;
            }
        }
        IslandField.configureLandBiomes(hashes);
        ModMain.LOGGER.info("[Fentetia] Biomes d'île : {} au total, dont {} apportés par des mods.",
                biomes.size(), modded);
    }

    /** Identifiant registre du biome, s'il a une clé. */
    private static Optional<ResourceLocation> identify(Holder<Biome> biome) {
        return biome.unwrapKey().map(ResourceKey::location);
    }

    private static TagKey<Biome> conventional(String name) {
        return TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("c", name));
    }

    private HolderSet<Biome> landBiomes() {
        return this.landBiomes;
    }

    private HolderSet<Biome> deepOceanBiomes() {
        return this.deepOceanBiomes;
    }

    private HolderSet<Biome> oceanBiomes() {
        return this.oceanBiomes;
    }

    private Holder<Biome> beach() {
        return this.beach;
    }
    private Optional<Holder<Biome>> snowyBeachEntry() {
        return Optional.of(this.snowyBeach);
    }
    private Optional<Holder<Biome>> stonyShoreEntry() {
        return Optional.of(this.stonyShore);
    }

    private Optional<HolderSet<Biome>> extraLandBiomes() {
        return this.extraLandBiomes;
    }

    private Optional<Holder<Biome>> lushCavesEntry() {
        return Optional.of(this.lushCaves);
    }
    private Optional<Holder<Biome>> dripstoneCavesEntry() {
        return Optional.of(this.dripstoneCaves);
    }
    private Optional<Holder<Biome>> deepDarkEntry() {
        return Optional.of(this.deepDark);
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return ModWorldgen.ISLAND_BIOME_SOURCE.get();
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        // distinct() drops repeats, for example when snowyBeach and stonyShore both fell back to
        // beach.
        return Stream.of(
                islandBiomes().stream(),
                deepOceanBiomes.stream(),
                oceanBiomes.stream(),
                Stream.of(beach, snowyBeach, stonyShore, lushCaves, dripstoneCaves, deepDark)
        ).flatMap(stream -> stream).distinct();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        // An island event biome takes priority; a null from BiomesIle falls through to normal
        // generation.
        IleAbysse ile = EvenementsIle.pour(this);
        if (ile != null) {
            Holder<Biome> biomeIle = BiomesIle.biome(ile, quartX, quartY, quartZ);
            if (biomeIle != null) {
                return biomeIle;
            }
        }

        // One quart is 4 blocks: quartX 3 gives blockX 12.
        int blockX = QuartPos.toBlock(quartX);
        int blockY = QuartPos.toBlock(quartY);
        int blockZ = QuartPos.toBlock(quartZ);
        IslandField.Sample sample = IslandField.sample(blockX, blockZ);
        double terrainSurface = IslandField.column(blockX, blockZ).surfaceY();

        // Depth is settled before the zone, so every zone shares the same cave biomes below its
        // surface band.
        if (!usesSurfaceBiome(sample, blockY, terrainSurface)) {
            /* Sous la bande de surface : biome de grotte. */
            return pickUndergroundCaveBiome(blockX, blockY, blockZ);
        }
        return switch (sample.zone()) {
            case LAND -> pickLandBiome(sample);
            case BEACH -> pickShoreBiome(sample);
            case OCEAN -> pickOceanBiome(sample.oceanClimate());
            case DEEP_OCEAN -> pickDeepOceanBiome(sample.oceanClimate());
        };
    }

    /**
     * Indique si le bloc prend le biome de surface de sa colonne plutôt qu'un biome de grotte.
     */
    private static boolean usesSurfaceBiome(IslandField.Sample sample, int blockY, double terrainSurface) {
        // 63 is the sea level used here. With a surface at 40.5, y 50 is above the relief and
        // keeps the surface biome.
        if (blockY > terrainSurface && blockY <= IslandTerrainModel.SEA_LEVEL) {
            // Au-dessus du relief et jusqu'au niveau de la mer : surface.
            return true;
        }
        // Entre SEA_LEVEL_SURFACE_MIN_Y et le niveau de la mer : toujours la surface.
        if (blockY >= SEA_LEVEL_SURFACE_MIN_Y && blockY <= IslandTerrainModel.SEA_LEVEL) return true;
        // On land with a surface of 80.7 the floor is 80, so the surface biome holds down to y 66
        // and y 65 is a cave.
        int surfaceFloor = Mth.floor(terrainSurface);
        return switch (sample.zone()) {
            // La terre et la plage gardent leur biome jusqu'à LAND_CAVE_BIOME_GAP blocs sous la surface.
            case LAND, BEACH -> blockY >= surfaceFloor - LAND_CAVE_BIOME_GAP;
            // L'océan garde son biome jusqu'à OCEAN_STRUCTURE_BIOME_DEPTH blocs sous le fond profond,
            // ainsi qu'à partir du bloc juste sous le fond local.
            case OCEAN, DEEP_OCEAN -> blockY >= Mth.floor(IslandTerrainModel.deepFloor()) - OCEAN_STRUCTURE_BIOME_DEPTH
                    || blockY >= surfaceFloor
                    || blockY == surfaceFloor - 1;
        };
    }

    private Holder<Biome> pickUndergroundCaveBiome(int blockX, int blockY, int blockZ) {
        double region = IslandField.caveRegionField(blockX, blockZ);
        // A deep-dark region above y 24 does not fall into lush, since 0.12 is below 0.42, so it
        // ends up as dripstone.
        if (blockY <= CAVE_DEEP_DARK_MAX_Y && region < CAVE_DEEP_DARK_END) return deepDark;
        return region >= CAVE_DRIPSTONE_END && region < CAVE_LUSH_END && blockY <= LUSH_CAVES_MAX_Y
                ? lushCaves
                : dripstoneCaves;
    }

    private Holder<Biome> pickShoreBiome(IslandField.Sample sample) {
        // A stony coast is chosen before temperature, so it is never snowy.
        if (IslandCharacter.of(sample.biomeSeed()).coast().stony()) {
            return stonyShore;
        }
        // With no land biomes, pickLandBiome would return an ocean biome, so the plain beach is
        // returned directly.
        if (islandBiomes().isEmpty()) return beach;
        Holder<Biome> land = pickLandBiome(sample);
        // The temperature comes from the land biome picked with the same seed, so the beach
        // matches its island.
        return land.value().getBaseTemperature() < SNOWY_SHORE_TEMPERATURE ? snowyBeach : beach;
    }

    private Holder<Biome> pickLandBiome(IslandField.Sample sample) {
        List<Holder<Biome>> biomes = islandBiomes();
        // Without any land biome, land columns take the shallow ocean biome for their climate.
        if (biomes.isEmpty()) return pickOceanBiome(sample.oceanClimate());
        // The index has to stay below the list size; the list and the hashes given to IslandField
        // are built together.
        return biomes.get(IslandField.landBiomeIndex(sample.biomeSeed()));
    }

    /**
     * Biome océanique peu profond choisi par le climat ({@link #oceanClimateIndex}) ; sans océan, la plage.
     */
    private Holder<Biome> pickOceanBiome(double climate) {
        // With an empty ocean set, ocean columns become beach.
        return oceanBiomes.size() == 0
                ? beach
                : oceanBiomes.get(oceanClimateIndex(climate, oceanBiomes.size()));
    }

    /**
     * Index froid→chaud : 0 sous 0.32, 1 sous 0.54, puis le reste du climat réparti sur les biomes suivants.
     */
    private static int oceanClimateIndex(double climate, int biomeCount) {
        if (biomeCount <= 1) return 0;
        // The 0.999 cap keeps t below 1, so floor(t * tail) stays at or below tail - 1.
        double c = Math.min(Math.max(climate, 0.0), 0.999);
        if (biomeCount >= 2 && c < 0.32) {
            return 0;
        }
        if (biomeCount >= 3 && c < 0.54) {
            return 1;
        }
        // With 2 biomes and c >= 0.32, tail is 0, and 2 + min(0, -1) gives index 1. With 5 biomes
        // and c 0.8, t is about 0.565, so floor(1.69) = 1 gives index 3.
        int tail = biomeCount - 2;
        double t = (c - 0.54) / 0.46;
        return 2 + Math.min((int) Math.floor(t * tail), tail - 1);
    }

    /**
     * Océan profond tiré de l'index climatique de l'océan peu profond, mis à l'échelle du nombre de
     * biomes profonds : les deux séries partagent ainsi le même axe climatique.
     */
    private Holder<Biome> pickDeepOceanBiome(double climate) {
        if (deepOceanBiomes.size() == 0) return pickOceanBiome(climate);
        // Without shallow oceans, the deep set is indexed directly on the climate axis.
        if (oceanBiomes.size() == 0) return deepOceanBiomes.get(oceanClimateIndex(climate, deepOceanBiomes.size()));
        // Integer division rounds down: 4 shallow, 2 deep, shallow index 3 gives 3 * 2 / 4 = 1.
        int scaled = oceanClimateIndex(climate, oceanBiomes.size()) * deepOceanBiomes.size() / oceanBiomes.size();
        return deepOceanBiomes.get(Math.min(scaled, deepOceanBiomes.size() - 1));
    }
}
