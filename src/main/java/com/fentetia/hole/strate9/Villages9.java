package com.fentetia.hole.strate9;

import com.fentetia.hole.butin.MousseLuisante;
import com.fentetia.hole.strate10.Ossuaire;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Les hameaux d'Amasa de la Cite des Sans-Retour : quelques maisons et une
 * tour en anneau autour d'un feu de camp, avec etals et mats a toile.
 *
 * <p>Determine a partir de la graine, par regions de {@link #REGION} blocs :
 * environ 3 regions sur 5 tirent un village, pose seulement sur un site plat
 * (amplitude <= 10 sur l'anneau), loin de la Place et de l'Ossuaire.
 * Les villages sont calcules a la demande et gardes en cache.
 */
public final class Villages9 {
    /** Taille d'une region candidate (blocs). */
    public static final int REGION = 224;
    /** Les maisons se posent sur un anneau de cet ordre autour du feu. */
    public static final int ANNEAU = 19;
    /** Rayon de la zone d'un village (voir {@link #dans}). */
    public static final int ZONE = 28;
    /** Distance en deca de laquelle un point est ecarte (voir {@link #ecarte}). */
    public static final int DEGAGE = 54;
    /**
     * A village has 5 to 7 buildings (MIN_MAISONS + 0..2).
     */
    public static final int MIN_MAISONS = 5;

    private Villages9() {}

    public static final class Village {
        public final int x, z, y;
        /** Maisons & tour, autour du feu de camp du village. */
        public final List<TerrainStrate9.Bat> maisons;
        /** Etals (plusieurs par village). */
        public final List<BlockPos> etals;
        /** Mats a toile et lanterne. */
        public final List<BlockPos> mats;
        /** Nombre d'Amasa du village. */
        public final int habitants;
        /**
         * Index 0..3 into TOILES.
         */
        final int teinte;

        Village(int x, int y, int z, List<TerrainStrate9.Bat> maisons,
                List<BlockPos> etals, List<BlockPos> mats, int habitants, int teinte) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.maisons = List.copyOf(maisons);
            this.etals = List.copyOf(etals);
            this.mats = List.copyOf(mats);
            this.habitants = habitants;
            this.teinte = teinte;
        }

        public BlockPos feu() {
            return new BlockPos(x, y, z);
        }

        /**
         * Measured from the centre of the fire block.
         */
        public double dist(double ox, double oz) {
            return Math.hypot(ox - x - 0.5, oz - z - 0.5);
        }
    }

    /**
     * Stands for "no village". ConcurrentHashMap stores no null, so without this sentinel an empty
     * region would be recomputed on every call.
     */
    private static final Village AUCUN = new Village(0, 0, 0, List.of(), List.of(), List.of(), 0, 0);
    private static final ConcurrentHashMap<TerrainStrate9, ConcurrentHashMap<Long, Village>> CACHE = new ConcurrentHashMap<>();

    /** Le village de cette region, ou {@code null}. */
    public static Village region(TerrainStrate9 s9, int rx, int rz) {
        // The cache is keyed by terrain instance; past 4 of them, every entry but the current one
        // is dropped.
        if (CACHE.size() > 4) CACHE.keySet().removeIf(k -> k != s9);
        // rx fills the high 32 bits and rz the low 32 bits. Masking rz stops a negative value from
        // spilling into rx: rx = 1, rz = -1 gives 0x00000001FFFFFFFF.
        Village v = CACHE.computeIfAbsent(s9, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(((long) rx << 32) ^ (rz & 0xFFFFFFFFL), k -> creer(s9, rx, rz));
        return v == AUCUN ? null : v;
    }

    /** Villages dont le feu est a moins de {@code rayon} de (ox,oz). */
    public static List<Village> pres(TerrainStrate9 s9, double ox, double oz, double rayon) {
        List<Village> out = new ArrayList<>();
        // floor keeps negative coordinates in the right region: -10 / 224 gives region -1, not 0.
        int rx0 = (int) Math.floor((ox - rayon) / REGION);
        int rx1 = (int) Math.floor((ox + rayon) / REGION);
        int rz0 = (int) Math.floor((oz - rayon) / REGION);
        int rz1 = (int) Math.floor((oz + rayon) / REGION);
        for (int rx = rx0; rx <= rx1; rx++) {
            for (int rz = rz0; rz <= rz1; rz++) {
                Village v = region(s9, rx, rz);
                // The region scan covers a square; this keeps only fires inside the circle.
                if (v != null && v.dist(ox, oz) <= rayon) out.add(v);
            }
        }
        return out;
    }

    /** Village dans la zone du point, ou {@code null}. */
    public static Village dans(TerrainStrate9 s9, double x, double z) {
        // Returns the first match in scan order, not necessarily the nearest.
        List<Village> p = pres(s9, x, z, ZONE);
        return p.isEmpty() ? null : p.get(0);
    }

    /** Vrai si un village est a moins de {@link #DEGAGE} du point. */
    static boolean ecarte(TerrainStrate9 s9, double x, double z) {
        return !pres(s9, x, z, DEGAGE).isEmpty();
    }

    /** Plat (<=10 de marnage sur l'anneau), loin de la Place et de l'Ossuaire. */
    private static boolean site(TerrainStrate9 s9, int x, int z) {
        // At least 84 blocks from the Place and 179 from the Ossuaire.
        if (s9.distPlace(x, z) < 84) return false;
        Ossuaire o = s9.ossuaire;
        if (Math.hypot(x - o.ox, z - o.oz) < 179) return false;
        int lo = Integer.MAX_VALUE;
        int hi = Integer.MIN_VALUE;
        for (int k = 0; k < 16; k++) {
            // Samples at d = 0, 14 and 28 in 16 directions, covering the ring and a margin beyond
            // it.
            for (int d = 0; d <= ANNEAU + 9; d += 14) {
                double a = Math.PI * k / 8.0;
                int h = s9.sol(x + (int) Math.round(Math.cos(a) * d),
                        z + (int) Math.round(Math.sin(a) * d));
                lo = Math.min(lo, h);
                hi = Math.max(hi, h);
            }
        }
        return hi - lo <= 10;
    }

    private static Village creer(TerrainStrate9 s9, int rx, int rz) {
        // ^ binds looser than + and *, so the seed is graine ^ constant ^ (rx*73428767 +
        // rz*912931). The draw order below is part of the result: reordering any r call changes
        // every village for a given seed.
        Random r = new Random(s9.graine ^ 0x7111A6EL ^ rx * 73428767L + rz * 912931L);
        // Environ 3 regions sur 5 tirent un village.
        if (r.nextDouble() > 0.60) return AUCUN;
        int x = 0, z = 0;
        boolean ok = false;
        for (int essai = 0; essai < 40 && !ok; essai++) {
            // Spans rx*224+50 to rx*224+173. This keeps the fire 50 blocks from the region edges,
            // more than the 28-block sampled ring.
            x = rx * REGION + 50 + r.nextInt(REGION - 100);
            z = rz * REGION + 50 + r.nextInt(REGION - 100);
            ok = site(s9, x, z);
        }
        // A failed region caches AUCUN, so it never gets a village.
        if (!ok) return AUCUN;
        int y = s9.sol(x, z) + 1;
        int n = MIN_MAISONS + r.nextInt(3);
        double a0 = r.nextDouble() * Math.PI * 2;
        List<TerrainStrate9.Bat> maisons = new ArrayList<>();
        List<BlockPos> etals = new ArrayList<>();
        List<BlockPos> mats = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Anneau d'environ ANNEAU blocs, angles reguliers legerement perturbes.
            double a = a0 + i * Math.PI * 2 / n + (r.nextDouble() - 0.5) * 0.25;
            // Radius 18 to 20.
            double rr = ANNEAU + r.nextInt(3) - 1;
            double hx = x + 0.5 + Math.cos(a) * rr;
            double hz = z + 0.5 + Math.sin(a) * rr;
            boolean tour = (i == 0); // la premiere batisse est une tour
            int la = tour ? 4 : 3 + r.nextInt(2);
            int lb = tour ? 4 : 3 + r.nextInt(2);
            int h = tour ? 13 + r.nextInt(4) : 6 + r.nextInt(3);
            // a + pi points from the house back to the fire; it is snapped to a multiple of pi/2.
            double quart = Math.round((a + Math.PI) / (Math.PI / 2)) * (Math.PI / 2);
            int ix = (int) Math.floor(hx);
            int iz = (int) Math.floor(hz);
            maisons.add(new TerrainStrate9.Bat(tour ? TerrainStrate9.Sorte.TOUR : TerrainStrate9.Sorte.MAISON,
                    TerrainStrate9.Mode.DEBOUT, hx, s9.sol(ix, iz) + 1, hz, quart, 0,
                    la, lb, h, false, 1.0, r.nextInt() & ~3 | 1));
            // Entre deux maisons, alternativement un etal ou un mat.
            double b = a + Math.PI / n;
            // Even i gives a stall at radius 9 and odd i a mast at radius 7. With n = 5 that makes
            // 3 stalls and 2 + 2 masts.
            if (i % 2 == 0)
                etals.add(new BlockPos(x + (int) Math.round(Math.cos(b) * (ANNEAU - 10)),
                        0, z + (int) Math.round(Math.sin(b) * (ANNEAU - 10))));
            else
                mats.add(new BlockPos(x + (int) Math.round(Math.cos(b) * (ANNEAU - 12)),
                        0, z + (int) Math.round(Math.sin(b) * (ANNEAU - 12))));
        }
        // Deux mats de plus, pres du feu.
        mats.add(new BlockPos(x + 3, 0, z + 3));
        mats.add(new BlockPos(x - 3, 0, z - 3));

        // Clamped to 4..8.
        int habitants = Math.min(8, Math.max(4, n + r.nextInt(3) - 1));
        return new Village(x, y, z, maisons, etals, mats, habitants, r.nextInt(4));
    }

    // ---- Pose dans le chunk : seuls les blocs du chunk courant sont poses.

    /** Couleurs des toiles, une paire par village. */
    private static final Block[][] TOILES = {
            { Blocks.YELLOW_WOOL, Blocks.WHITE_WOOL },
            { Blocks.ORANGE_WOOL, Blocks.WHITE_WOOL },
            { Blocks.RED_WOOL, Blocks.YELLOW_WOOL },
            { Blocks.LIGHT_BLUE_WOOL, Blocks.WHITE_WOOL },
    };

    /** La place du feu, le feu de camp, les mats et les etals des villages proches du chunk. */
    public static void dessiner(TerrainStrate9 s9, ChunkAccess chunk) {
        int ox = chunk.getPos().x << 4;
        int oz = chunk.getPos().z << 4;
        // 44 is well beyond the decorations' reach (about 11 blocks from the fire) plus half a
        // chunk diagonal, so no village that touches this chunk is missed.
        for (Village v : pres(s9, ox + 8, oz + 8, 44)) {
            Block[] toile = TOILES[v.teinte];

            // 1) La place du feu : dalle polie bordee de briques, 4 blocs
            // d'air au-dessus.
            for (int dx = -6; dx <= 6; dx++) {
                for (int dz = -6; dz <= 6; dz++) {
                    int d2 = dx * dx + dz * dz;
                    // Keeps a disc of d2 <= 38; the ring 26 < d2 <= 38 becomes the brick border.
                    if (d2 > 38) continue;
                    int x = v.x + dx, z = v.z + dz;
                    int sol = s9.sol(x, z);
                    boolean bord = d2 > 26;
                    poser(chunk, x, sol, z, (bord ? Strate9.BRIQUES : Strate9.POLI).get().defaultBlockState());
                    for (int y = sol + 1; y <= sol + 4; y++)
                        poser(chunk, x, y, z, Blocks.AIR.defaultBlockState());
                }
            }
            // Feu de camp allume, entoure de dalles.
            int s = s9.sol(v.x, v.z);
            poser(chunk, v.x, s + 1, v.z, Blocks.CAMPFIRE.defaultBlockState()
                    .setValue(CampfireBlock.LIT, true));
            for (Direction d : Direction.Plane.HORIZONTAL)
                poser(chunk, v.x + d.getStepX() * 2, s + 1, v.z + d.getStepZ() * 2,
                        Blocks.STONE_BRICK_SLAB.defaultBlockState());

            // 2) Mats : poteau de palissade, toile, lanterne au sommet.
            int k = 0;
            for (BlockPos m : v.mats) {
                // The y of 0 stored for masts and stalls is ignored; height always comes from sol.
                int ms = s9.sol(m.getX(), m.getZ());
                for (int y = ms + 1; y <= ms + 4; y++)
                    poser(chunk, m.getX(), y, m.getZ(), Blocks.SPRUCE_FENCE.defaultBlockState());
                // Turns each successive mast's cloth a quarter turn.
                Direction dc = Direction.from2DDataValue(k++ & 3);
                poser(chunk, m.getX() + dc.getStepX(), ms + 4, m.getZ() + dc.getStepZ(),
                        toile[0].defaultBlockState());
                poser(chunk, m.getX() + dc.getStepX(), ms + 3, m.getZ() + dc.getStepZ(),
                        toile[1].defaultBlockState());
                poser(chunk, m.getX() + 2 * dc.getStepX(), ms + 4, m.getZ() + 2 * dc.getStepZ(),
                        toile[0].defaultBlockState());
                // Lanterne de mousse-luisante posee au sommet.
                poser(chunk, m.getX(), ms + 5, m.getZ(),
                        MousseLuisante.LANTERNE.get().defaultBlockState()
                                .setValue(LanternBlock.HANGING, false));
            }

            // 3) Etals : sol poli, poteaux d'angle, toile au-dessus.
            for (BlockPos e : v.etals) {
                int es = s9.sol(e.getX(), e.getZ());
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        int x = e.getX() + dx, z = e.getZ() + dz;
                        poser(chunk, x, es, z, Strate9.POLI.get().defaultBlockState());
                        boolean coin = dx != 0 && dz != 0;
                        for (int y = es + 1; y <= es + 2; y++)
                            poser(chunk, x, y, z, coin ? Blocks.SPRUCE_FENCE.defaultBlockState()
                                    : Blocks.AIR.defaultBlockState());
                        // Toile d'etal, alternee selon la rangee.
                        poser(chunk, x, es + 3, z, toile[(dx + 1) % 2].defaultBlockState());
                    }
                }
                // Comptoir : deux dalles et une botte de foin.
                poser(chunk, e.getX(), es + 1, e.getZ(), Blocks.SPRUCE_SLAB.defaultBlockState());
                poser(chunk, e.getX() - 1, es + 1, e.getZ(), Blocks.SPRUCE_SLAB.defaultBlockState());
                poser(chunk, e.getX() + 1, es + 1, e.getZ(), Blocks.HAY_BLOCK.defaultBlockState());
            }
        }
    }

    /**
     * Writes only inside this chunk and its build height. A village spanning several chunks is
     * built piece by piece, each chunk drawing its share from the same deterministic data.
     */
    private static void poser(ChunkAccess c, int x, int y, int z, BlockState etat) {
        int ox = c.getPos().x << 4, oz = c.getPos().z << 4;
        if (x >= ox && x <= ox + 15 && z >= oz && z <= oz + 15
                && y >= c.getMinBuildHeight() && y < c.getMaxBuildHeight())
            c.setBlockState(new BlockPos(x, y, z), etat, false);
    }
}
