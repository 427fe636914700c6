package com.fentetia.worldgen;

import com.fentetia.structure.OceanRockMath;
import com.fentetia.structure.OceanRockNoise;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Modèle de l'archipel : où sont les îles, quelle forme et quelle hauteur elles ont, et ce que
 * porte chaque colonne (zone, graine de biome, climat marin). Tout se déduit de la graine du
 * monde, si bien que chaque chunk, chaque fil et chaque commande voient les mêmes îles.
 *
 * <p>Chaque palier ({@link IslandTier}) a sa grille ; une cellule porte au plus une île, placée
 * assez loin des bords pour ne jamais toucher celle d'une cellule voisine. Une île d'un palier
 * recouverte par une île d'un palier plus grand est retirée.
 */
public final class IslandField {

    /** Écart de forme : le bord d'une île s'éloigne au plus de 25 % de son rayon de base. */
    private static final double SHAPE_SPREAD = 0.25;
    /** Au-delà de ce dépassement du bord, une île n'influence plus rien. */
    private static final double REACH_PAST_EDGE = IslandTerrainModel.SHELF_WIDTH + IslandTerrainModel.SLOPE_WIDTH;

    /**
     * Plus grande distance d'un centre d'île à laquelle cette île compte encore : le plus grand
     * rayon possible, déformé, plus le plateau et le talus.
     */
    public static final int MAX_ISLAND_EXTENT = (int) Math.ceil(520.0 * (1.0 + SHAPE_SPREAD) + REACH_PAST_EDGE);

    /** Les grandes îles changent de biome par régions de cette taille. */
    private static final int BIOME_REGION = 192;
    /** Grille des gouffres du large. */
    private static final int OCEAN_MOUTH_CELL = 2048;
    /** Grille des poches d'aquifère noyées. */
    private static final int FLOOD_CELL = 192;

    private static final int CACHE_LIMIT = 200_000;
    private static final ConcurrentHashMap<Long, Optional<Island>> CELLS = new ConcurrentHashMap<>();

    /**
     * Dernière colonne calculée par fil : les fonctions de densité lisent la même colonne pour
     * chaque bloc de sa hauteur.
     */
    private static final ThreadLocal<CachedColumn> LAST_COLUMN = new ThreadLocal<>();

    /** 0 tant qu'aucun monde d'archipel n'est configuré. */
    private static volatile long seed;
    private static volatile long[] landBiomeHashes = new long[0];
    /** Change à chaque configuration, ce qui périme les colonnes gardées par les fils. */
    private static volatile int epoch;

    private IslandField() {
    }

    /** Zone d'une colonne, de l'intérieur des terres vers le large. */
    public enum Zone {
        LAND,
        BEACH,
        OCEAN,
        DEEP_OCEAN
    }

    /** Une île : centre, rayon de base et palier. */
    public record IslandLocation(int centerX, int centerZ, double radius) {
    }

    /** L'île qui possède une colonne, vue de cette colonne. */
    public record IslandContext(double centerX, double centerZ, double baseRadius, double pastEdge) {
    }

    /** Ce qui décide du biome d'une colonne. */
    public record Sample(Zone zone, long biomeSeed, double oceanClimate) {
    }

    /**
     * Une colonne : son échantillon, sa hauteur de surface, l'île qui la possède (ou {@code null})
     * et sa distance au-delà du bord de cette île (négative à l'intérieur, infinie sans île).
     */
    public record Column(Sample sample, double surfaceY, IslandContext owner, double pastEdge) {
    }

    /** Embouchure de lagon : site de gouffre bleu près d'une île ou au large. */
    public record LagoonMouth(int x, int z, int radius, Kind kind) {
        public enum Kind {
            ISLAND,
            OCEAN
        }
    }

    private record CachedColumn(int epoch, int x, int z, Column column) {
    }

    /** Île tirée dans une cellule de sa grille. */
    private record Island(IslandTier tier, int centerX, int centerZ, double radius, long salt) {
        IslandLocation location() {
            return new IslandLocation(centerX, centerZ, radius);
        }

        double reach() {
            return radius * (1.0 + SHAPE_SPREAD) + REACH_PAST_EDGE;
        }
    }

    // ---------------------------------------------------------------- configuration

    /** Graine du monde d'archipel chargé, 0 s'il n'y en a pas. */
    public static long worldSeed() {
        return seed;
    }

    static void configure(long worldSeed) {
        seed = worldSeed;
        CELLS.clear();
        epoch++;
    }

    static void reset() {
        seed = 0L;
        CELLS.clear();
        epoch++;
    }

    /**
     * Hachages stables des biomes terrestres, dans l'ordre de la liste de {@link IslandBiomeSource}.
     */
    public static void configureLandBiomes(long[] hashes) {
        landBiomeHashes = hashes.clone();
    }

    /** Hachage FNV-1a 64 bits d'un identifiant, identique d'un lancement à l'autre. */
    public static long stableHash(String id) {
        long hash = 0xCBF29CE484222325L;
        for (int i = 0; i < id.length(); i++) {
            hash ^= id.charAt(i);
            hash *= 0x100000001B3L;
        }
        return hash;
    }

    /**
     * Index du biome terrestre d'une graine de biome, par hachage de rendez-vous : chaque biome
     * reçoit un score tiré de la graine et de son propre hachage, le meilleur gagne. Ajouter un
     * biome de mod ne déplace donc que les îles qu'il gagne.
     */
    public static int landBiomeIndex(long biomeSeed) {
        long[] hashes = landBiomeHashes;
        int best = 0;
        long bestScore = Long.MIN_VALUE;
        for (int i = 0; i < hashes.length; i++) {
            long score = scramble(biomeSeed ^ hashes[i]);
            if (score > bestScore) {
                bestScore = score;
                best = i;
            }
        }
        return best;
    }

    // ---------------------------------------------------------------- columns

    public static Column column(int x, int z) {
        int current = epoch;
        CachedColumn cached = LAST_COLUMN.get();
        if (cached != null && cached.epoch() == current && cached.x() == x && cached.z() == z) {
            return cached.column();
        }
        Column column = computeColumn(seed, x, z);
        LAST_COLUMN.set(new CachedColumn(current, x, z, column));
        return column;
    }

    private static Column computeColumn(long world, int x, int z) {
        Island owner = null;
        double ownerPast = Double.POSITIVE_INFINITY;
        for (IslandTier tier : IslandTier.values()) {
            double range = tier.maxRadius() * (1.0 + SHAPE_SPREAD) + REACH_PAST_EDGE;
            for (Island island : islandsInRange(tier, x, z, range)) {
                double past = pastEdge(island, x, z);
                if (past <= REACH_PAST_EDGE && past < ownerPast) {
                    owner = island;
                    ownerPast = past;
                }
            }
        }
        if (owner == null) {
            Sample sample = new Sample(Zone.DEEP_OCEAN, 0L, oceanClimate(world, x, z));
            return new Column(sample, IslandTerrainModel.openSea(world, x, z), null, Double.POSITIVE_INFINITY);
        }
        double surface = IslandTerrainModel.surface(world, x, z, ownerPast, owner.radius());
        Sample sample = new Sample(zone(ownerPast), biomeSeed(owner, x, z), oceanClimate(world, x, z));
        IslandContext context = new IslandContext(owner.centerX(), owner.centerZ(), owner.radius(), ownerPast);
        return new Column(sample, surface, context, ownerPast);
    }

    public static Sample sample(int x, int z) {
        return column(x, z).sample();
    }

    /** Hauteur de surface arrondie vers le bas. */
    public static int surfaceY(int x, int z) {
        return (int) Math.floor(column(x, z).surfaceY());
    }

    /** Vrai sur la terre ferme d'une île, plage émergée comprise. */
    public static boolean isLand(int x, int z) {
        Column column = column(x, z);
        return column.owner() != null && column.pastEdge() <= 0.0;
    }

    /** L'île dont la terre porte cette colonne. */
    public static Optional<IslandLocation> islandAt(int x, int z) {
        Column column = column(x, z);
        IslandContext owner = column.owner();
        if (owner == null || column.pastEdge() > 0.0) {
            return Optional.empty();
        }
        return Optional.of(new IslandLocation((int) owner.centerX(), (int) owner.centerZ(), owner.baseRadius()));
    }

    // ---------------------------------------------------------------- searches

    public static List<IslandLocation> islandsNear(int x, int z, int radius) {
        return islandsNear(x, z, radius, IslandTier.SMALL);
    }

    /** Îles dont le centre est à moins de {@code radius} blocs, de palier au moins {@code minTier}, les plus proches d'abord. */
    public static List<IslandLocation> islandsNear(int x, int z, int radius, IslandTier minTier) {
        List<Island> found = new ArrayList<>();
        for (IslandTier tier : IslandTier.values()) {
            if (tier.ordinal() < minTier.ordinal()) {
                continue;
            }
            found.addAll(islandsInRange(tier, x, z, radius));
        }
        found.sort(Comparator.comparingDouble(island -> distanceSq(island, x, z)));
        List<IslandLocation> result = new ArrayList<>(found.size());
        for (Island island : found) {
            result.add(island.location());
        }
        return result;
    }

    /** Vrai si aucune terre ni plage d'île ne vient à moins de {@code radius} blocs du point. */
    public static boolean openWater(int x, int z, int radius) {
        for (IslandTier tier : IslandTier.values()) {
            double range = tier.maxRadius() * (1.0 + SHAPE_SPREAD) + IslandTerrainModel.BEACH_SUBMERGED + radius;
            for (Island island : islandsInRange(tier, x, z, range)) {
                double reach = island.radius() * (1.0 + SHAPE_SPREAD) + IslandTerrainModel.BEACH_SUBMERGED + radius;
                if (distanceSq(island, x, z) < reach * reach) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Embouchures à moins de {@code reach} blocs : une par île moyenne ou plus qui en tire une,
     * sur son plateau, et une par cellule du large qui en tire une.
     */
    public static List<LagoonMouth> lagoonMouths(int x, int z, int reach) {
        long world = seed;
        List<LagoonMouth> mouths = new ArrayList<>();
        for (IslandTier tier : IslandTier.values()) {
            if (tier == IslandTier.SMALL) {
                continue;
            }
            double range = tier.maxRadius() * (1.0 + SHAPE_SPREAD) + IslandTerrainModel.SHELF_WIDTH + reach;
            for (Island island : islandsInRange(tier, x, z, range)) {
                if (unit(island.salt(), 21) >= 0.35) {
                    continue;
                }
                double angle = unit(island.salt(), 22) * Math.PI * 2.0;
                double cos = Math.cos(angle);
                double sin = Math.sin(angle);
                // The mouth sits on the shelf, just past the island's real edge on that heading.
                int probeX = island.centerX() + (int) Math.round(cos * island.radius());
                int probeZ = island.centerZ() + (int) Math.round(sin * island.radius());
                double edge = island.radius() - pastEdge(island, probeX, probeZ);
                double distance = edge + IslandTerrainModel.SHELF_WIDTH * 0.35;
                int mx = island.centerX() + (int) Math.round(cos * distance);
                int mz = island.centerZ() + (int) Math.round(sin * distance);
                int radius = 10 + (int) (unit(island.salt(), 23) * 9.0);
                addWithin(mouths, new LagoonMouth(mx, mz, radius, LagoonMouth.Kind.ISLAND), x, z, reach);
            }
        }
        int minCellX = Math.floorDiv(x - reach, OCEAN_MOUTH_CELL);
        int maxCellX = Math.floorDiv(x + reach, OCEAN_MOUTH_CELL);
        int minCellZ = Math.floorDiv(z - reach, OCEAN_MOUTH_CELL);
        int maxCellZ = Math.floorDiv(z + reach, OCEAN_MOUTH_CELL);
        for (int cx = minCellX; cx <= maxCellX; cx++) {
            for (int cz = minCellZ; cz <= maxCellZ; cz++) {
                if (OceanRockMath.unit(world, cx, cz, 0xB1E) >= 0.34) {
                    continue;
                }
                int mx = cx * OCEAN_MOUTH_CELL + 64 + (int) (OceanRockMath.unit(world, cx, cz, 0xB1F) * (OCEAN_MOUTH_CELL - 128));
                int mz = cz * OCEAN_MOUTH_CELL + 64 + (int) (OceanRockMath.unit(world, cx, cz, 0xB20) * (OCEAN_MOUTH_CELL - 128));
                int radius = 12 + (int) (OceanRockMath.unit(world, cx, cz, 0xB21) * 13.0);
                addWithin(mouths, new LagoonMouth(mx, mz, radius, LagoonMouth.Kind.OCEAN), x, z, reach);
            }
        }
        return mouths;
    }

    // ---------------------------------------------------------------- cave fields

    /**
     * Champ des poches d'aquifère noyées : 0.995 au bord d'une poche, 1 en son centre, et
     * décroît lentement au-delà. Une cellule sur trois porte une poche.
     */
    public static double floodedCaveAquiferField(int x, int z) {
        long world = seed;
        int cellX = Math.floorDiv(x, FLOOD_CELL);
        int cellZ = Math.floorDiv(z, FLOOD_CELL);
        double best = 0.0;
        for (int cx = cellX - 1; cx <= cellX + 1; cx++) {
            for (int cz = cellZ - 1; cz <= cellZ + 1; cz++) {
                if (OceanRockMath.unit(world, cx, cz, 0xF10) >= 0.34) {
                    continue;
                }
                double px = cx * FLOOD_CELL + OceanRockMath.unit(world, cx, cz, 0xF11) * FLOOD_CELL;
                double pz = cz * FLOOD_CELL + OceanRockMath.unit(world, cx, cz, 0xF12) * FLOOD_CELL;
                double radius = 24.0 + OceanRockMath.unit(world, cx, cz, 0xF13) * 24.0;
                double d = Math.hypot(x - px, z - pz);
                best = Math.max(best, Math.max(0.0, 1.0 - 0.005 * d / radius));
            }
        }
        return best;
    }

    /** Champ lent dans [0, 1] qui répartit les biomes de grotte par régions. */
    public static double caveRegionField(int x, int z) {
        double n = OceanRockNoise.fbm2(seed ^ 0xCA7E5L, x / 512.0, z / 512.0);
        return Math.min(1.0, Math.max(0.0, 0.5 + 0.9 * n));
    }

    // ---------------------------------------------------------------- internals

    private static Zone zone(double pastEdge) {
        if (pastEdge <= -IslandTerrainModel.BEACH_WIDTH) {
            return Zone.LAND;
        }
        if (pastEdge <= IslandTerrainModel.BEACH_SUBMERGED) {
            return Zone.BEACH;
        }
        return pastEdge <= IslandTerrainModel.SHELF_WIDTH ? Zone.OCEAN : Zone.DEEP_OCEAN;
    }

    /** Les petites îles n'ont qu'un biome ; les grandes en changent par régions. */
    private static long biomeSeed(Island island, int x, int z) {
        if (island.tier() == IslandTier.SMALL || island.tier() == IslandTier.MEDIUM) {
            return island.salt();
        }
        int rx = Math.floorDiv(x - island.centerX() + BIOME_REGION / 2, BIOME_REGION);
        int rz = Math.floorDiv(z - island.centerZ() + BIOME_REGION / 2, BIOME_REGION);
        return rx == 0 && rz == 0 ? island.salt() : scramble(island.salt() ^ (rx * 0x9E3779B97F4A7C15L) ^ (rz * 0xC2B2AE3D27D4EB4FL));
    }

    /** Climat marin dans [0, 1], froid à chaud, qui varie sur quelques milliers de blocs. */
    private static double oceanClimate(long world, int x, int z) {
        double n = OceanRockNoise.fbm2(world ^ 0xC11A7EL, x / 2400.0, z / 2400.0);
        return Math.min(1.0, Math.max(0.0, 0.5 + 0.9 * n));
    }

    /** Distance au-delà du bord déformé de l'île (négative à l'intérieur). */
    private static double pastEdge(Island island, int x, int z) {
        double dx = x - island.centerX();
        double dz = z - island.centerZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double scale = Math.max(24.0, island.radius() * 0.6);
        double shape = 1.0 + SHAPE_SPREAD * OceanRockNoise.fbm2(island.salt(), x / scale, z / scale);
        return distance - island.radius() * shape;
    }

    private static List<Island> islandsInRange(IslandTier tier, int x, int z, double range) {
        int cell = tier.cellSize();
        int minX = Math.floorDiv((int) Math.floor(x - range), cell);
        int maxX = Math.floorDiv((int) Math.ceil(x + range), cell);
        int minZ = Math.floorDiv((int) Math.floor(z - range), cell);
        int maxZ = Math.floorDiv((int) Math.ceil(z + range), cell);
        double rangeSq = range * range;
        List<Island> found = new ArrayList<>();
        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                Optional<Island> island = islandInCell(tier, cx, cz);
                if (island.isPresent() && distanceSq(island.get(), x, z) <= rangeSq) {
                    found.add(island.get());
                }
            }
        }
        return found;
    }

    private static Optional<Island> islandInCell(IslandTier tier, int cx, int cz) {
        if (CELLS.size() > CACHE_LIMIT) {
            CELLS.clear();
        }
        long key = ((long) tier.ordinal() << 60) ^ (((long) cx & 0x3FFFFFFFL) << 30) ^ ((long) cz & 0x3FFFFFFFL);
        Optional<Island> cached = CELLS.get(key);
        if (cached != null) {
            return cached;
        }
        Optional<Island> island = drawIsland(tier, cx, cz);
        CELLS.put(key, island);
        return island;
    }

    private static Optional<Island> drawIsland(IslandTier tier, int cx, int cz) {
        long world = seed;
        long salt = scramble(world ^ ((long) tier.ordinal() * 0x632BE59BD9B4E019L)
                ^ (cx * 0x9E3779B97F4A7C15L) ^ (cz * 0xC2B2AE3D27D4EB4FL));
        if (unit(salt, 1) >= tier.occupancy()) {
            return Optional.empty();
        }
        int cell = tier.cellSize();
        // The margin keeps an island's whole reach inside its cell, so neighbours never touch.
        double margin = Math.min(cell / 2.0 - 1.0, tier.maxRadius() * (1.0 + SHAPE_SPREAD) + IslandTerrainModel.SHELF_WIDTH / 2.0);
        int centerX = (int) Math.round(cx * (double) cell + margin + unit(salt, 2) * (cell - 2.0 * margin));
        int centerZ = (int) Math.round(cz * (double) cell + margin + unit(salt, 3) * (cell - 2.0 * margin));
        double radius = tier.minRadius() + unit(salt, 4) * (tier.maxRadius() - tier.minRadius());
        Island island = new Island(tier, centerX, centerZ, radius, salt);
        // An island under a bigger tier's island (or its shelf) gives way to it.
        for (IslandTier bigger : IslandTier.values()) {
            if (bigger.ordinal() <= tier.ordinal()) {
                continue;
            }
            double range = bigger.maxRadius() * (1.0 + SHAPE_SPREAD) + island.reach();
            for (Island other : islandsInRange(bigger, centerX, centerZ, range)) {
                double clear = other.reach() + island.radius() * (1.0 + SHAPE_SPREAD);
                if (distanceSq(other, centerX, centerZ) < clear * clear) {
                    return Optional.empty();
                }
            }
        }
        return Optional.of(island);
    }

    private static void addWithin(List<LagoonMouth> mouths, LagoonMouth mouth, int x, int z, int reach) {
        double dx = mouth.x() - x;
        double dz = mouth.z() - z;
        if (dx * dx + dz * dz <= (double) reach * reach) {
            mouths.add(mouth);
        }
    }

    private static double distanceSq(Island island, int x, int z) {
        double dx = island.centerX() - x;
        double dz = island.centerZ() - z;
        return dx * dx + dz * dz;
    }

    private static double unit(long salt, int stream) {
        return (scramble(salt + stream * 0x9E3779B97F4A7C15L) >>> 11) * 0x1.0p-53;
    }

    private static long scramble(long n) {
        n = (n ^ (n >>> 30)) * 0xBF58476D1CE4E5B9L;
        n = (n ^ (n >>> 27)) * 0x94D049BB133111EBL;
        return n ^ (n >>> 31);
    }
}
