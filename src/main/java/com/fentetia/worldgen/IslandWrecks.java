package com.fentetia.worldgen;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Rotation;

/**
 * The shipwreck site of every island, chosen from the island field alone so
 * that every chunk of a wreck finds the same site.
 */
final class IslandWrecks {
    /** The vanilla shipwreck templates a wreck is drawn from. */
    static final String[] HULLS = {
            "shipwreck/rightsideup_full",
            "shipwreck/rightsideup_full_degraded",
            "shipwreck/sideways_full",
            "shipwreck/sideways_full_degraded",
            "shipwreck/upsidedown_full",
            "shipwreck/upsidedown_full_degraded",
            "shipwreck/with_mast",
            "shipwreck/with_mast_degraded",
    };

    /** How far it may sit from its coast. */
    static final int MAX_FROM_COAST = 50;

    /** How far past the island's edge a chunk may lie and still receive part of a wreck. */
    static final double CHUNK_BAND = 81.0;

    private static final int SEA = 63;

    /** The least distance from its coast a wreck should sit. */
    private static final double MIN_FROM_COAST = 8.0;

    /** The horizontal distance from the coast it prefers. */
    private static final double TARGET = 28.0;

    /** How many headings it tries before giving up and forcing one. */
    private static final int ANGLES = 8;

    /** Where an island's wreck lies and how it is placed. */
    record Site(int x, int z, int floorY, Rotation rotation, int hull, long salt, int fromCoast) {
        /** Whether this 16-block chunk lies within a hull's half-extent of the wreck's centre. */
        boolean near(int chunkMinX, int chunkMinZ) {
            // The square of 15 blocks either side of the site must overlap the chunk's 16 columns.
            // Site X 40 and chunk 48 overlap, since 55 >= 48 and 25 <= 63.
            return x + HalfHull.EXTENT >= chunkMinX && x - HalfHull.EXTENT <= chunkMinX + 15
                    && z + HalfHull.EXTENT >= chunkMinZ && z - HalfHull.EXTENT <= chunkMinZ + 15;
        }
    }

    /** The half-width of a hull's footprint, as used by {@link Site#near}. */
    private static final class HalfHull {
        static final int EXTENT = 15;
    }

    /**
     * Sites are keyed by the island's salt, and at most about 20 000 are kept before a clear.
     */
    private static final ConcurrentHashMap<Long, Site> SITES = new ConcurrentHashMap<>();
    /**
     * The field is volatile so every worldgen thread sees a change of world and clears the cache.
     */
    private static volatile long cachedWorld = Long.MIN_VALUE;
    private static final int CACHE_LIMIT = 20_000;

    private IslandWrecks() {
    }

    /** The wreck of an island. */
    static Site at(IslandField.IslandLocation island) {
        long world = IslandField.worldSeed();
        // The cache is dropped on a new world or once it grows too large.
        if (world != cachedWorld || SITES.size() > CACHE_LIMIT) {
            SITES.clear();
            cachedWorld = world;
        }
        // The key depends only on the seed and the island centre, and it doubles as the salt
        // behind every choice for the site.
        long key = world
                ^ (island.centerX() * 0x9E3779B97F4A7C15L)
                ^ (island.centerZ() * 0xC2B2AE3D27D4EB4FL);
        return SITES.computeIfAbsent(key, ignored -> find(island, key));
    }

    private static Site find(IslandField.IslandLocation island, long salt) {
        // The starting heading comes from the island's salt, so every chunk
        // settles on the same wreck.
        int start = Math.floorMod(mix(salt, 1), ANGLES);
        Site fallback = null;
        for (int turn = 0; turn < ANGLES; turn++) {
            // Headings step by a quarter pi, so start + turn past 7 simply wraps around the
            // circle.
            double angle = (start + turn) * (Math.PI / (ANGLES / 2.0));
            Site site = along(island, salt, angle);
            if (site == null) {
                continue;
            }
            // A site in 8 to 50 blocks from the coast is taken at once. Otherwise the first site
            // found at all is kept as a fallback.
            if (site.fromCoast() >= MIN_FROM_COAST && site.fromCoast() <= MAX_FROM_COAST) {
                return site;
            }
            if (fallback == null) {
                fallback = site;
            }
        }
        // Every island keeps a wreck : the first heading that stands at all,
        // else a forced one.
        return fallback != null ? fallback : forced(island, salt);
    }

    private static Site along(IslandField.IslandLocation island, long salt, double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double coast = coastAlong(island, cos, sin);
        // This also rejects the -1 that coastAlong returns when the heading leaves the island.
        if (coast < 4.0) {
            return null;
        }

        // The preferred distance offshore first, then nearer and farther ; the
        // column must be open sea owned by this island.
        for (double stand : new double[]{TARGET, TARGET - 12.0, TARGET + 12.0}) {
            int x = island.centerX() + (int) Math.round(cos * (coast + stand));
            int z = island.centerZ() + (int) Math.round(sin * (coast + stand));
            IslandField.Column column = IslandField.column(x, z);
            if (!ownedBy(column, island)) {
                continue;
            }
            double past = column.pastEdge();
            IslandField.Zone zone = column.sample().zone();
            if (zone == IslandField.Zone.LAND || zone == IslandField.Zone.BEACH) {
                continue;
            }
            if (past < MIN_FROM_COAST || past > MAX_FROM_COAST) {
                continue;
            }
            // east is true when the heading runs more along X than along Z.
            return site(island, salt, x, z, column, past, Math.abs(cos) >= Math.abs(sin));
        }
        return null;
    }

    /**
     * The fallback when no heading found open sea : the island's first
     * heading, at the target distance past its radius.
     */
    private static Site forced(IslandField.IslandLocation island, long salt) {
        // This is the same first heading find starts from.
        double angle = Math.floorMod(mix(salt, 1), ANGLES) * (Math.PI / (ANGLES / 2.0));
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double coast = Math.max(island.radius(), MIN_FROM_COAST);
        int x = island.centerX() + (int) Math.round(cos * (coast + TARGET));
        int z = island.centerZ() + (int) Math.round(sin * (coast + TARGET));
        IslandField.Column column = IslandField.column(x, z);
        double past = column.pastEdge();
        // An unusable distance from the coast falls back to the target.
        if (past > 1.0e6 || past < MIN_FROM_COAST) {
            past = TARGET;
        }
        return site(island, salt, x, z, column, past, Math.abs(cos) >= Math.abs(sin));
    }

    private static Site site(IslandField.IslandLocation island, long salt,
                             int x, int z, IslandField.Column column, double past, boolean east) {
        // The keel sits a block below the column's surface, kept between Y 51 and 59.
        int floorY = Mth.clamp(Mth.ceil(column.surfaceY()) - 1, 51, 59);
        int hull = Math.floorMod(mix(salt, 3), HULLS.length);
        return new Site(x, z, floorY, rotation(east, salt), hull,
                salt, (int) Math.round(Math.min(past, MAX_FROM_COAST)));
    }

    /**
     * The coast's distance from the island centre along a heading, or
     * {@code -1} when the heading leaves the island.
     */
    private static double coastAlong(IslandField.IslandLocation island, double cos, double sin) {
        // The probe is refined at most twice, using coast = probe - pastEdge. For probe 30 and
        // pastEdge 6 the coast is 24, which is more than 3 off, so 24 is probed again. After two
        // passes the last estimate is returned.
        double probe = Math.max(MIN_FROM_COAST, island.radius());
        for (int pass = 0; pass < 2; pass++) {
            int x = island.centerX() + (int) Math.round(cos * probe);
            int z = island.centerZ() + (int) Math.round(sin * probe);
            IslandField.Column column = IslandField.column(x, z);
            if (!ownedBy(column, island)) {
                return -1.0;
            }
            double coast = probe - column.pastEdge();
            if (Math.abs(coast - probe) < 3.0) {
                return coast;
            }
            probe = Math.max(4.0, coast);
        }
        return probe;
    }

    /**
     * Islands are matched by centre only, the same fields the cache key uses.
     */
    private static boolean ownedBy(IslandField.Column column, IslandField.IslandLocation island) {
        IslandField.IslandContext owner = column.owner();
        return owner != null
                && owner.centerX() == island.centerX()
                && owner.centerZ() == island.centerZ();
    }

    /** A rotation matching the heading's main axis, flipped one way or the other by the salt. */
    private static Rotation rotation(boolean east, long salt) {
        // The flip is drawn from its own mix stream (4), apart from the heading (1) and hull (3)
        // streams.
        boolean flipped = (mix(salt, 4) & 1) == 0;
        if (east) {
            return flipped ? Rotation.NONE : Rotation.CLOCKWISE_180;
        }
        return flipped ? Rotation.CLOCKWISE_90 : Rotation.COUNTERCLOCKWISE_90;
    }

    private static int mix(long salt, int constant) {
        // This is the SplitMix64 finalizer. It keeps the low 32 bits, which can be negative, so
        // callers use floorMod.
        long n = salt ^ (constant * 0x9E3779B97F4A7C15L);
        n = (n ^ (n >>> 30)) * 0xBF58476D1CE4E5B9L;
        n = (n ^ (n >>> 27)) * 0x94D049BB133111EBL;
        n ^= n >>> 31;
        return (int) n;
    }
}
