package com.fentetia.hole.strate14;

import com.fentetia.hole.strate10.Ossuaire;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Végétation procédurale de la canopée, sur grille stable : un arbre peut déborder
 * chez ses voisins, donc on génère toujours les cellules voisines et on ne pose que
 * ce qui tombe dans le chunk courant.
 *
 * Les soufflards mouchettent le fond de vase.
 */
public final class DecorStrate14 {
    private DecorStrate14() {
    }

    /**
     * Tree cells are 9 blocks wide. A trunk lands 1 to 7 blocks into its cell, so trunks in
     * neighbouring cells are always at least 3 blocks apart.
     */
    public static final int CELLULE = 9;
    /**
     * Vent cells are 52 wide and the centre falls 6 to 45 blocks in. A vent's disc reaches only 2
     * blocks, so it never crosses into another cell.
     */
    public static final int CELLULE_SOUFFLARD = 52;

    /**
     * These noises are shared by every caller and rebuilt only when the seed changes. graineBruits
     * records the seed they were built from.
     */
    private static SimplexNoise nBosquet, nTache, nTache2;
    private static long graineBruits = Long.MIN_VALUE;

    /**
     * Synchronized so that the seed check and the three rebuilds happen as one step when chunks
     * generate on several threads.
     */
    static synchronized void bruits(long g) {
        if (graineBruits != g) {
            nBosquet = new SimplexNoise(new LegacyRandomSource(g + 101));
            nTache = new SimplexNoise(new LegacyRandomSource(g + 102));
            nTache2 = new SimplexNoise(new LegacyRandomSource(g + 103));
            graineBruits = g;
        }
    }

    /**
     * Gives the same draw in [0, 1) for the same cell or column. sel picks an independent draw at
     * the same coordinates.
     */
    static double u(long g, int x, int z, int sel) {
        long h = ArbrePaletuvier.melange(g ^ (long) x * 341873128712L ^ (long) z * 132897987541L
                ^ (long) sel * 0x9E3779B97F4A7C15L);
        // The shift keeps the top 53 bits, and multiplying by 2^-53 scales them into [0, 1).
        return (h >>> 11) * 0x1.0p-53;
    }

    static int h(int x, int y, int z) {
        return Ossuaire.hache(x, y, z); // même hachage que la strate 10
    }

    /**
     * Cellules à arbre : position décalée dans la cellule, refusée sur massif, pilier,
     * bord, pente ou sous une voûte trop basse, et près de l'arrivée.
     */
    public static int[] arbre(TerrainStrate14 t, int i, int j) {
        // The noises must match this seed even when arbre is called outside dessiner.
        bruits(t.graine);
        long g = t.graine ^ 0x504554L; // "PET" : identité de cette végétation
        // The trunk offset is 1 to 7 inside the cell. For cell i = 2, x runs from 19 to 25.
        int x = i * CELLULE + 1 + (int) (u(g, i, j, 1) * 7);
        int z = j * CELLULE + 1 + (int) (u(g, i, j, 2) * 7);
        TerrainStrate14.Col k = t.col(x, z);
        // A tree needs at least 19 blocks between ground and ceiling, and a slope of 0.1 or less.
        if (k.massif || k.pilier || k.bord || k.m > 0.1 || k.voute - k.sol < 19) return null;
        if (k.arrivee && t.tA(x + 0.5, z + 0.5) < 26 && t.lA(x + 0.5, z + 0.5) < 14)
            return null; // pas d'arbre près de l'arrivée
        double p;
        // Worked chance: ground at 253 inside a grove gives 0.62 + 0.10 = 0.72. Outside a grove it
        // gives 0.26.
        if (k.sol >= 252 && k.sol <= 264) { // bas de la canopée : bosquets par taches
            double b = nBosquet.getValue(x / 64.0, z / 64.0);
            p = b > 0.12 ? 0.62 : 0.16;
            if (k.sol <= 254) p += 0.10;   // plus dense tout en bas
        } else if (k.sol >= 265 && k.sol <= 271) {
            p = 0.05;                      // quelques arbres isolés plus haut
        } else return null;
        // The same cell always gives the same answer, so every chunk that reaches it sees the same
        // tree.
        return u(g, i, j, 3) < p ? new int[]{x, z, k.sol} : null;
    }

    /** Pose d'un arbre déterministe (table de ArbrePaletuvier). */
    static void planter(TerrainStrate14 t, ChunkAccess chunk, int px, int pz, int sol) {
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // + binds tighter than ^, so this is graine ^ (px·341873128712 + pz·132897987541).
        long graine = t.graine ^ (long) px * 341873128712L + (long) pz * 132897987541L;
        for (ArbrePaletuvier.Bloc b : ArbrePaletuvier.forme(graine)) {
            int x = px + b.dx(), z = pz + b.dz(), y = sol + 1 + b.dy();
            // Only the part inside this chunk is placed. Neighbouring chunks regenerate the same
            // tree and place their own part. Nothing goes above y = 290.
            if (x < x0 || x >= x0 + 16 || z < z0 || z >= z0 + 16 || y >= 291) continue;
            m.set(x, y, z);
            BlockState ici = chunk.getBlockState(m);
            int ty = b.type();
            // Types 0 to 3 may overwrite leaves or replaceable blocks. Other types go only into
            // air, except type 4 below the base, which may enter the ground.
            boolean bois = ty <= 3;
            boolean ok = ici.isAir() || (bois && (ici.getBlock() instanceof LeavesBlock || ici.canBeReplaced()))
                    || (ty == 4 && b.dy() < 0 && Strate14.sol(ici)); // type 4 sous la base : peut entrer dans le sol
            if (!ok) continue;
            if ((ty == 7 || ty == 6) && !ici.isAir()) continue; // types 6 et 7 : seulement dans le vide
            chunk.setBlockState(m, ArbrePaletuvier.etat(b), false);
            // The loop stops at the first solid block, so the extension never replaces solid
            // ground.
            if (ty == 4 && b.dy() <= 0) // prolonge vers le bas, jusqu'à 5 blocs, tant que c'est vide ou remplaçable
                for (int k = 1; k <= 5; k++) {
                    m.set(x, y - k, z);
                    BlockState d = chunk.getBlockState(m);
                    if (!d.isAir() && !d.canBeReplaced()) break;
                    chunk.setBlockState(m, ArbrePaletuvier.etat(b), false);
                }
        }
    }

    /**
     * Retire les fruits et lianes qui ne pendent plus à rien : un fruit tient sous des
     * feuilles, une liane sous des feuilles, une autre liane ou une face pleine.
     */
    static void decrocher(ChunkAccess chunk, BlockPos.MutableBlockPos m) {
        // Scans each column downward, from 290 to 244.
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        for (int lx = 0; lx < 16; lx++)
            for (int lz = 0; lz < 16; lz++) {
                // Nothing above y = 290 is looked at, so a fruit or vine at 290 is always removed.
                BlockState haut = Blocks.AIR.defaultBlockState(); // état au-dessus du scan
                for (int y = 290; y >= 244; y--) {
                    m.set(x0 + lx, y, z0 + lz);
                    BlockState ici = chunk.getBlockState(m);
                    boolean fruit = ici.is(Strate14.FRUIT.get()), liane = ici.is(Strate14.LIANE.get());
                    boolean tenu = haut.is(Strate14.FEUILLES.get())
                            || (liane && (haut.is(Strate14.LIANE.get())
                            || haut.isFaceSturdy(chunk, m.above(), Direction.DOWN)));
                    if ((fruit || liane) && !tenu)
                        chunk.setBlockState(m, Blocks.AIR.defaultBlockState(), false);
                    // Reads the block back after a possible removal. A vine whose top lost its
                    // support is therefore cleared all the way down in one pass.
                    haut = chunk.getBlockState(m);
                }
            }
    }

    // ───────────────────────── Soufflards ─────────────────────────

    /**
     * Cellules à soufflard : fond bas (sol 250 à 262), hors massif, pilier, bord,
     * arrivée et salle, sous une voûte d'au moins 12 blocs.
     */
    public static int[] soufflard(TerrainStrate14 t, int i, int j) {
        long g = t.graine ^ 0x534f55L;          // "SOU" : identité de la marque
        if (u(g, i, j, 0) > 0.42) return null;  // la plupart des cellules restent vides
        int x = i * CELLULE_SOUFFLARD + 6 + (int) (u(g, i, j, 1) * 40);
        int z = j * CELLULE_SOUFFLARD + 6 + (int) (u(g, i, j, 2) * 40);
        TerrainStrate14.Col k = t.col(x, z);
        return (k.massif || k.pilier || k.bord || k.arrivee || k.salle != null
                || k.sol < 250 || k.sol > 262 || k.voute - k.sol < 12) ? null
                : new int[]{x, z, k.sol};
    }

    // ───────────────────────── Surface ─────────────────────────

    public static void dessiner(TerrainStrate14 t, ChunkAccess chunk, TerrainStrate14.Col[] cols) {
        bruits(t.graine);
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        // Trees whose trunk lies up to 9 blocks outside the chunk are regenerated too. For x0 = 0,
        // i runs from -1 to 2.
        int r = 9;
        for (int i = Math.floorDiv(x0 - r, CELLULE); i <= Math.floorDiv(x0 + 15 + r, CELLULE); i++)
            for (int j = Math.floorDiv(z0 - r, CELLULE); j <= Math.floorDiv(z0 + 15 + r, CELLULE); j++) {
                int[] a = arbre(t, i, j);
                if (a != null) planter(t, chunk, a[0], a[1], a[2]);
            }

        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Runs after planting, because clipping at chunk edges and at y = 290 can leave fruits and
        // vines hanging on nothing.
        decrocher(chunk, m); // fruits et lianes restés sans appui
        BlockState vase = Strate14.VASE.get().defaultBlockState();
        // No margin is needed here, since a vent's disc never leaves its cell.
        for (int i = Math.floorDiv(x0, CELLULE_SOUFFLARD); i <= Math.floorDiv(x0 + 15, CELLULE_SOUFFLARD); i++)
            for (int j = Math.floorDiv(z0, CELLULE_SOUFFLARD); j <= Math.floorDiv(z0 + 15, CELLULE_SOUFFLARD); j++) {
                int[] s = soufflard(t, i, j);
                if (s == null) continue;
                for (int dx = -2; dx <= 2; dx++)
                    for (int dz = -2; dz <= 2; dz++) {
                        int x = s[0] + dx, z = s[1] + dz;
                        // Keeps 21 of the 25 blocks by dropping the four corners. The centre takes
                        // the vent, the 8 blocks within distance² 2 take packed mud, and the other
                        // 12 take mud.
                        if (x < x0 || x >= x0 + 16 || z < z0 || z >= z0 + 16 || dx * dx + dz * dz > 5) continue;
                        m.set(x, s[2], z);
                        BlockState b = chunk.getBlockState(m);
                        m.set(x, s[2] + 1, z); // seulement sous de l'air
                        if (!chunk.getBlockState(m).isAir()) continue;
                        m.set(x, s[2], z);
                        // The centre replaces whatever ground is there. The rest only overwrites
                        // blocks that Strate14.sol accepts.
                        if (dx == 0 && dz == 0) chunk.setBlockState(m, Strate14.SOUFFLARD.get().defaultBlockState(), false);
                        else if (Strate14.sol(b))
                            chunk.setBlockState(m, dx * dx + dz * dz <= 2 ? Strate14.VASE_TASSEE.get().defaultBlockState() : vase, false);
                    }
            }

        // The tide height at generation decides whether algae start immersed.
        double h = Maree14.hauteurGeneration();
        for (int lx = 0; lx < 16; lx++)
            for (int lz = 0; lz < 16; lz++) {
                int x = x0 + lx, z = z0 + lz;
                TerrainStrate14.Col k = cols[lx * 16 + lz];
                BlockState dessus = null;
                // Starts at 289 so that y + 1 stays within 290. Every air-over-solid surface in
                // the column can get a plant, including ledges under overhangs.
                for (int y = 289; y >= 244; y--) {
                    m.set(x, y + 1, z);
                    BlockState a = chunk.getBlockState(m);
                    m.set(x, y, z);
                    BlockState b = chunk.getBlockState(m);
                    if (a.isAir() && !b.isAir()) {
                        BlockState p = plante(t, k, b, x, y, z, h);
                        p = salle(t, k, b, p, x, y, z);
                        if (p != null) {
                            m.set(x, y + 1, z);
                            chunk.setBlockState(m, p, false);
                        }
                    }
                }
            }
    }

    /** Plante posée sur un sol selon sa matière, sa hauteur et les taches de bruit ; null si rien. */
    static BlockState plante(TerrainStrate14 t, TerrainStrate14.Col k, BlockState sol, int x, int y, int z, double h) {
        Block s = sol.getBlock();
        double v = u(t.graine ^ 0x464cL, x, z, y); // "FL"
        double ta = nTache.getValue(x / 11.0, z / 11.0);
        double tb = nTache2.getValue(x / 14.0, z / 14.0);
        boolean falaise = k.m > 0.05000000000000002;
        // Age draws 0 to 3, and 0 is turned into 2. That gives age 1 at 25 %, age 2 at 50 % and
        // age 3 at 25 %.
        int age = (int) (u(t.graine, x, z, y + 7) * 4);
        age = age == 0 ? 2 : age;
        BlockState salicorne = Strate14.SALICORNE.get().defaultBlockState().setValue(Cueillette.AGE, Math.min(3, age));
        BlockState groseillier = Strate14.GROSEILLIER.get().defaultBlockState().setValue(Cueillette.AGE, Math.min(3, age));
        BlockState algue = Strate14.ALGUE.get().defaultBlockState()
                .setValue(AlgueRuban.IMMERGEE, Maree14.immergee(y + 1, h));
        BlockState varech = Strate14.VARECH.get().defaultBlockState();
        BlockState herbe = Strate14.HERBE.get().defaultBlockState();
        BlockState lumignon = Strate14.LUMIGNON.get().defaultBlockState();
        BlockState criste = Strate14.CRISTE.get().defaultBlockState();
        BlockState statice = Strate14.STATICE.get().defaultBlockState();

        // Sol à 264-265 : tapis de varech.
        if ((y == 265 || y == 264) && Strate14.sol(sol) && v < 0.34) return varech;

        if (s == Strate14.VASE.get()) {
            if (y <= 253) // vase basse
                return v < 0.22 ? algue : v < 0.235 ? lumignon : v < 0.28 ? varech : null;
            if (y <= 258) {
                double sa = ta > 0.2 ? 0.30 : 0.06;
                // With a patch (ta > 0.2): algae 9 %, salicorne 30 %, varech 5 %, lumignon 0.8 %.
                return v < 0.09 ? algue : v < 0.09 + sa ? salicorne
                        : v < 0.14 + sa ? varech : v < 0.148 + sa ? lumignon : null;
            }
            double sa = ta > 0.25 ? 0.25 : 0.03;
            return v < sa ? salicorne : v < sa + 0.04 ? varech : v < sa + 0.08 ? herbe : null;
        }
        if (s == Strate14.TERRE.get()) {
            if (y <= 256)
                return v < 0.06 ? algue : v < 0.11 ? salicorne : v < 0.15 ? varech : v < 0.158 ? lumignon : null;
            if (y < 265) {
                double sa = ta > 0.25 ? 0.30 : 0.06;
                double cr = falaise ? 0.06 : 0.006;
                return v < sa ? salicorne : v < sa + 0.10 ? herbe
                        : v < sa + 0.13 ? varech : v < sa + 0.13 + cr ? criste : null;
            }
            double st = tb > 0.3 ? 0.20 : 0.02; // statices par taches
            return v < 0.25 ? herbe : v < 0.25 + st ? statice
                    : v < 0.28 + st ? criste : v < 0.31 + st ? groseillier : null;
        }
        if (s == Strate14.PRE.get()) {
            double st = tb > 0.3 ? 0.28 : 0.04;
            double cr = falaise ? 0.08 : 0.03;
            double gr = ta < -0.45 ? 0.12 : 0.006; // groseilliers groupés par taches
            // Outside patches and off cliffs: herbe 32 %, statice 4 %, criste 3 %, groseillier 0.6
            // %, lumignon 0.3 %.
            return v < 0.32 ? herbe : v < 0.32 + st ? statice : v < 0.32 + st + cr ? criste
                    : v < 0.32 + st + cr + gr ? groseillier : v < 0.323 + st + cr + gr ? lumignon : null;
        }
        // Rock from 263 to 266, and at 288 or higher, gets nothing.
        if (s == Strate14.PIERRE.get() || s == Strate14.TREMPEE.get() || s == Strate14.LAISSE.get()) {
            if (y <= 262) // roche basse
                return v < 0.035 ? lumignon : v < 0.095 ? varech : v < 0.135 ? algue : null;
            if (y >= 267 && y < 288) { // roche haute : rare
                return v < 0.012 ? lumignon : v < 0.022 ? criste : null;
            }
        }
        return null;
    }

    // ───────────────────────── Milieux couverts ─────────────────────────

    /**
     * Salles : pas de lumignon dans les salles sombres, quelques-uns de plus sur sol
     * mouillé dans les salles éclairées.
     */
    static BlockState salle(TerrainStrate14 t, TerrainStrate14.Col k, BlockState sol, BlockState p, int x, int y, int z) {
        // y is an integer, so only ground at 262 or lower inside a room is changed.
        if (k.salle == null || y > 262.9) return p;
        boolean lum = p != null && p.is(Strate14.LUMIGNON.get());
        if (!k.salle.eclairee) return lum ? null : p; // salle sombre : pas de lumignon
        if (p == null && Strate14.solMouille(sol) && u(t.graine ^ 0x53414cL, x, z, y) < 0.07)
            return Strate14.LUMIGNON.get().defaultBlockState(); // "SAL" : lumignons sur le sol mouillé
        return p;
    }
}
