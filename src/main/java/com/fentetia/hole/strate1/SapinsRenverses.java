/*
 * Builds downward-hanging trees from a cave ceiling into each generated chunk. The plane is cut
 * into square cells, and each cell may hold one Sapin. The tree is rebuilt from a hash of
 * t.ile.graine and the cell index, so every chunk derives the same trees with no shared state.
 * dessiner collects the trees whose reach touches the chunk through autour. It classifies each
 * block of a column top-down with forme, turns the code into a block with etat and writes it where
 * remplacable allows. It then adds roots: racines walks random paths through branche into a point
 * list, and poserRacines stamps them as spheres.
 */
package com.fentetia.hole.strate1;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.MousseLuisante;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.jetbrains.annotations.Nullable;

public final class SapinsRenverses
{
    /**
     * Tree centres sit at the cell centre ± JITTER, so centres in neighbouring cells can be as
     * close as 52 - 36 = 16 blocks.
     */
    public static final int CELLULE = 52;
    public static final int JITTER = 18;

    /**
     * Margin for the cell search in autour. Any tree's portee stays below 2.5 + 27 * 1.12, times
     * 1.12, plus 7 + 1, about 44.7, and atteint adds 2, so 48 covers it.
     */
    static final int PORTEE = 48;
    /**
     * Blocks the trunk reaches above racine. The bend arrays are offset by this much so depth
     * -ANCRAGE maps to index 0.
     */
    static final int ANCRAGE = 6;
    public static final int LONGUEUR_MIN = 60;

    /**
     * Codes are ordered: forme keeps the largest code among overlapping tiers, so logs beat
     * needles and needles beat cones.
     */
    static final int RIEN = 0;
    static final int CONE = 1;
    static final int AIGUILLES = 2;
    static final int BRANCHE_X = 3;
    static final int BRANCHE_Z = 4;
    static final int TRONC = 5;

    // Root reach bound: start 0.6 * (4.5 + 0.75 + 5.9), plus 22 blocks of length, plus radius
    // 1.4, about 30.1 from the trunk centre.
    static final int PORTEE_RACINES = 31;

    private SapinsRenverses()
    {
    }

    /**
     * Fixed parameters of one tree. Every field comes from the Random passed in, so the order of
     * draws defines the tree.
     */
    public static final class Sapin
    {
        public final int x;
        public final int z;

        public final int racine;
        public final int longueur;

        final double r0;
        final double portee;
        final double contreforts;

        final double[] courbeX;
        final double[] courbeZ;

        final double[] etageD;
        final double[] etageR;
        final int[] etageY;
        final int[] etageBranches;
        final double[] etagePhase;
        final double[] etageLobes;

        final long graine;
        public final int brancheHaut;
        public final int brancheBas;

        /**
         * r has already been drawn from by sapin(). Adding, removing or reordering draws here
         * reshapes every tree in the world.
         */
        Sapin(TerrainStrate1 t, int x, int z, int racine, int longueur, Random r)
        {
            this.x = x;
            this.z = z;
            this.racine = racine;
            this.longueur = longueur;
            this.graine = r.nextLong();

            this.r0 = 2.6 + r.nextDouble() * 1.9;
            double rmax = 17 + r.nextDouble() * 10;
            this.contreforts = r.nextDouble() * (float) (Math.PI * 2);

            double courbe = 3 + r.nextDouble() * 4;
            double ox = r.nextDouble() * 500;
            double oz = r.nextDouble() * 500;
            // Length longueur + ANCRAGE + 4 covers depths -ANCRAGE to longueur + 3. Deeper or
            // higher lookups clamp to an end in bx and bz.
            this.courbeX = new double[longueur + ANCRAGE + 4];
            this.courbeZ = new double[longueur + ANCRAGE + 4];
            for (int i = 0; i < this.courbeX.length; i++)
            {
                // The offset is zero at and above the ceiling and grows as (d / longueur)^1.4. At
                // half length f is about 0.38 of the bend amplitude, so the tip swings most.
                double d = Math.max(0, i - ANCRAGE);
                double f = Math.pow(d / longueur, 1.4);
                // X and Z read the same field with swapped arguments, giving two unrelated curves.
                this.courbeX[i] = courbe * f * t.sapins.getValue(d / 55.0 + ox, oz);
                this.courbeZ[i] = courbe * f * t.sapins.getValue(oz, d / 55.0 + ox);
            }

            var etages = new java.util.ArrayList<double[]>();
            double u;
            // Tiers start 6 to 9 blocks down and step 7 to 9.5 blocks. Each step shrinks by up to
            // 25% as u, the depth fraction of the tier just added, nears 1, so tiers crowd toward
            // the tip.
            for (double d = 6 + r.nextDouble() * 3; d < longueur - 7; d += (7 + r.nextDouble() * 2.5) * (1 - 0.25 * u))
            {
                u = d / longueur;
                // Example: rmax 20, u 0.5 gives (0.5)^0.85 ≈ 0.555, so the radius is about 2.5 +
                // 11.1 times a factor in 0.88..1.12.
                double rayon = 2.5 + rmax * Math.pow(1 - u, 0.85) * (0.88 + 0.24 * r.nextDouble());
                // Layout: depth, radius, branch count 5..8, angle phase, lobe count 3..5.
                etages.add(new double[] {d, rayon,
                                         5 + r.nextInt(4),
                                         r.nextDouble() * (float) (Math.PI * 2),
                                         3 + r.nextInt(3)});
            }
            int n = etages.size();
            this.etageD = new double[n];
            this.etageR = new double[n];
            this.etageY = new int[n];
            this.etageBranches = new int[n];
            this.etagePhase = new double[n];
            this.etageLobes = new double[n];
            double p = 0;
            for (int i = 0; i < n; i++)
            {
                double[] e = etages.get(i);
                this.etageD[i] = e[0];
                this.etageR[i] = e[1];
                this.etageY[i] = racine - (int) Math.round(e[0]);
                this.etageBranches[i] = (int) e[2];
                this.etagePhase[i] = e[3];
                this.etageLobes[i] = e[4];
                // The 1.12 matches the slack forme gives tier outlines, so portee bounds the
                // widest tier.
                p = Math.max(p, e[1] * 1.12);
            }

            this.portee = p + courbe + 1.0;
            this.brancheHaut = racine - 9;
            this.brancheBas = racine - (int) (longueur * 0.7);
        }

        /**
         * The radius tapers from r0 + 0.75 at the ceiling to 0.75 at the tip, following (1 -
         * u)^0.75. Within 10 blocks of the ceiling a buttress term is added. Example: d 0 and phi
         * equal to contreforts give e ≈ 0.76 and c = 1, adding about 4.5 blocks.
         */
        public double rayonTronc(int d, double phi)
        {
            double u = Mth.clamp((double) d / longueur, 0, 1);
            double rt = r0 * Math.pow(1 - u, 0.75) + 0.75;
            if (d < 10)
            {
                // Buttresses widening the trunk near the ceiling
                double e = Math.pow((10 - Math.max(d, -2)) / 12.0, 1.5);
                // cos(4·…) clamped at zero and cubed gives four narrow ridges 90° apart.
                double c = Math.pow(Math.max(0, Math.cos(4 * (phi - contreforts))), 3);
                rt += e * (1.4 + 4.5 * c);
            }
            return rt;
        }

        public int pointe()
        {
            return this.racine - this.longueur;
        }

        public int etages()
        {
            return this.etageD.length;
        }

        double bx(int d)
        {
            // Depth is shifted by ANCRAGE so depths above the ceiling index from 0.
            return this.courbeX[Mth.clamp(d + ANCRAGE, 0, this.courbeX.length - 1)];
        }

        double bz(int d)
        {
            return this.courbeZ[Mth.clamp(d + ANCRAGE, 0, this.courbeZ.length - 1)];
        }

        /**
         * Horizontal circle test against the trunk base with a two-block margin. It uses the same
         * bound as the box filter in autour.
         */
        boolean atteint(int px, int pz)
        {
            double dx = px - this.x;
            double dz = pz - this.z;
            return dx * dx + dz * dz <= (this.portee + 2) * (this.portee + 2);
        }

        public double[] centre(int y)
        {
            int d = this.racine - y;
            return new double[] {this.x + 0.5 + this.bx(d), this.z + 0.5 + this.bz(d)};
        }
    }

    // Deterministic per-cell seed mixing
    static long hash(long graine, int i, int j)
    {
        // The same seed and cell always give the same value, so a cell's tree comes out identical
        // in every chunk that asks.
        long h = graine * 0x5851F42D4C957F2DL + i * 0x9E3779B97F4A7C15L + j * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        return h ^ (h >>> 29);
    }

    /**
     * Returns null about 15% of the time by chance, and also where the t.sapins value at cell
     * scale is under -0.6 or k.rn exceeds 0.86. It also returns null for puits columns with
     * tubeVide near the ceiling, and when the length falls under LONGUEUR_MIN. Example: free
     * height 100 caps the length at 82, which is kept; free height 77 gives 59, which is rejected.
     */
    @Nullable
    public static Sapin sapin(TerrainStrate1 t, int i, int j)
    {
        Random r = new Random(hash(t.ile.graine ^ 0x5A915L, i, j));
        if (r.nextDouble() > 0.85) return null;
        if (t.sapins.getValue(i * 0.23 + 100, j * 0.23) < -0.6) return null;

        // The centre lands within ±18 blocks of the cell centre, so between 8 and 44 blocks past
        // the cell start.
        int x = i * CELLULE + CELLULE / 2 + r.nextInt(JITTER * 2 + 1) - JITTER;
        int z = j * CELLULE + CELLULE / 2 + r.nextInt(JITTER * 2 + 1) - JITTER;

        TerrainStrate1.Colonne k = t.colonne(x, z);
        if (k.rn > 0.86) return null;
        if (k.puits != null && (k.tubeVide(k.plafond + 3) || k.tubeVide(k.plafond + 14)))
        {
            return null;
        }
        // In a fosse the floor is raised to whichever of sol and nuageFosse is higher.
        int fond = k.fosse ? Math.max(k.sol, k.nuageFosse) : k.sol;
        int libre = k.plafond - fond;
        int longueur = Math.min(85 + 20 + r.nextInt(66), libre - 18);
        if (longueur < LONGUEUR_MIN) return null;

        // The constructor continues the same Random sequence.
        return new Sapin(t, x, z, k.plafond, longueur, r);
    }

    public static List<Sapin> autour(TerrainStrate1 t, int x0, int z0, int x1, int z1)
    {
        List<Sapin> liste = new ArrayList<>();
        // The lowest cell whose centre, at most 44 blocks past its start, can still lie within
        // PORTEE of x0. That is 48 + 18 + 26 = 92 blocks back.
        int i0 = Math.floorDiv(x0 - PORTEE - JITTER - CELLULE / 2, CELLULE);
        int i1 = Math.floorDiv(x1 + PORTEE + JITTER, CELLULE);
        int j0 = Math.floorDiv(z0 - PORTEE - JITTER - CELLULE / 2, CELLULE);
        int j1 = Math.floorDiv(z1 + PORTEE + JITTER, CELLULE);

        for (int i = i0; i <= i1; i++)
        {
            for (int j = j0; j <= j1; j++)
            {
                Sapin s = sapin(t, i, j);
                // An exact box test with each tree's own reach drops cells whose tree cannot touch
                // the area.
                if (s != null && s.x + s.portee + 2 >= x0 && s.x - s.portee - 2 <= x1
                    && s.z + s.portee + 2 >= z0 && s.z - s.portee - 2 <= z1)
                {
                    liste.add(s);
                }
            }
        }
        return liste;
    }

    /**
     * Searches ±104 blocks (two cells) and compares squared horizontal centre distances. On a tie
     * the first tree found is kept; returns null when no tree exists nearby.
     */
    @Nullable
    public static Sapin plusProche(TerrainStrate1 t, int x, int z)
    {
        Sapin meilleur = null;
        double best = Double.MAX_VALUE;
        for (Sapin s : autour(t, x - 104, z - 104, x + 104, z + 104))
        {
            // Casting before multiplying keeps large coordinates from overflowing int.
            double d = (double) (s.x - x) * (s.x - x) + (double) (s.z - z) * (s.z - z);
            if (d < best)
            {
                best = d;
                meilleur = s;
            }
        }
        return meilleur;
    }

    // Shape code (RIEN..TRONC) of the tree at the given block
    static int forme(Sapin s, int x, int y, int z)
    {
        // d is the depth below racine and is negative above the ceiling. Nothing exists beyond
        // -ANCRAGE..longueur + 2.
        int d = s.racine - y;
        if (d < -ANCRAGE || d > s.longueur + 2) return RIEN;

        // Horizontal offset from the bent trunk axis at this depth.
        double dx = x + 0.5 - (s.x + 0.5 + s.bx(d));
        double dz = z + 0.5 - (s.z + 0.5 + s.bz(d));
        double rho2 = dx * dx + dz * dz;
        if (rho2 > s.portee * s.portee) return RIEN;
        double rho = Math.sqrt(rho2);
        double phi = Math.atan2(dz, dx);

        double rt = s.rayonTronc(d, phi);
        if (rho <= rt)
        {
            // The last four blocks of trunk read as needles, so the tip looks leafy.
            return d > s.longueur - 4 ? AIGUILLES : TRONC;
        }
        // One cone hangs just below the tip.
        if (d == s.longueur + 1 && rho < 1.3) return CONE;
        // Above the ceiling only the trunk (with buttresses) exists.
        if (d < 0) return RIEN;

        int meilleur = RIEN;
        // Stops once a branch log is found, because tiers yield nothing higher than BRANCHE_Z.
        for (int i = 0; i < s.etageD.length && meilleur < BRANCHE_X; i++)
        {
            int dy = y - s.etageY[i];
            // A tier affects only y from 3 below to 5 above its etageY.
            if (dy < -3 || dy > 5) continue;

            double rk = s.etageR[i];
            if (rho > rk * 1.12 + 0.5) continue;

            double q = rho / rk;
            // The outline wobbles between 0.68 and 1.08 of rk, with etageLobes lobes plus a second
            // ripple.
            double lobe = rk * (0.88 + 0.12 * Math.sin(s.etageLobes[i] * phi + s.etagePhase[i])
                                     + 0.08 * Math.sin(3.7 * phi + i * 1.9 + s.contreforts));
            if (rho > lobe) continue;

            int nb = s.etageBranches[i];
            // a counts branch spacings around the trunk. surBranche is 0 where a is whole and 1
            // midway between, so lateral below becomes the arc distance in blocks to the nearest
            // whole-a line.
            double a = (phi + s.etagePhase[i]) * nb / (float) (Math.PI * 2);
            double frac = a - Math.floor(a);
            double ecart = Math.abs(frac - 0.5) * 2;
            double surBranche = 1 - ecart;

            // Full coverage up to half radius, falling linearly to 0.38 at the rim. At q 0.75
            // couvre is 0.69, so gaps open between the lines toward the edge.
            double couvre = q < 0.5 ? 1.0 : Mth.lerp((q - 0.5) / 0.5, 1.0, 0.38);
            if (surBranche > couvre) continue;

            // The layer rises toward the rim. At q 1 with rk ≥ 12 it sits 3 blocks above etageY.
            double courbe = 3.2 * q * q * Math.min(1.0, rk / 12.0);
            int dessus = s.etageY[i] + (int) Math.floor(courbe);

            int epais = q < 0.45 ? 2 : 1;
            // Per-block hash mixed with the tree seed. Each test below reads a different bit
            // field.
            long h = Mth.getSeed(x, y, z) ^ s.graine;
            if (y <= dessus && y > dessus - epais)
            {
                // About 36/1024 holes in the needle layer beyond q 0.3.
                if (q > 0.3 && (h >>> 18 & 1023) < 36) continue;
                meilleur = Math.max(meilleur, AIGUILLES);
            }
            else
            {
                int sous = dessus - epais;
                double lateral = surBranche * Math.PI / nb * rho;
                // Example: nb 6, rho 10, surBranche 0.1 gives lateral ≈ 0.52, so a log forms. Its
                // axis follows whichever of cos and sin dominates.
                if (y == sous && lateral < 0.75 && q < 0.92 && q > 0.12)
                {
                    meilleur = Math.max(meilleur,
                        Math.abs(Math.cos(phi)) > Math.abs(Math.sin(phi))
                            ? BRANCHE_X : BRANCHE_Z);
                }
                else if (y == sous && q > 0.55)
                {
                    // Under the outer layer, 140/1024 blocks become needles and the next 12/1024
                    // become cones.
                    int v = (int) (h >>> 22 & 1023);
                    if (v < 140) meilleur = Math.max(meilleur, AIGUILLES);
                    else if (v < 152 && q < 0.9) meilleur = Math.max(meilleur, CONE);
                }
                else if (y == sous - 1 && q > 0.6 && (h >>> 22 & 1023) < 40)
                {
                    meilleur = Math.max(meilleur, AIGUILLES);
                }
                else if (y == sous && q > 0.25 && (h >>> 26 & 1023) < 9)
                {
                    meilleur = Math.max(meilleur, CONE);
                }
            }
        }
        return meilleur;
    }

    /**
     * RIEN falls to air, but dessiner skips RIEN, so it is never written from here.
     */
    static BlockState etat(int forme)
    {
        return switch (forme)
        {
            case AIGUILLES -> Strate1.AIGUILLES.get().defaultBlockState();
            case CONE -> Strate1.CONE.get().defaultBlockState();
            case BRANCHE_X -> Strate1.BUCHE.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X);
            case BRANCHE_Z -> Strate1.BUCHE.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
            case TRONC -> Strate1.BUCHE.get().defaultBlockState();
            default -> Blocks.AIR.defaultBlockState();
        };
    }

    // Whether a tree block of the given shape may overwrite the current state
    static boolean remplacable(BlockState actuel, int forme, int dist)
    {
        // Air, hanging roots, glow lichen and MOUSSE always give way. Cones replace nothing else,
        // and needles or cones yield only to branch or trunk logs. Other blocks give way only to
        // trunk where dist ≤ 2, which includes every negative depth above the ceiling; bedrock and
        // existing BUCHE never do.
        if (actuel.isAir()
            || actuel.is(Blocks.HANGING_ROOTS)
            || actuel.is(Blocks.GLOW_LICHEN)
            || actuel.is(MousseLuisante.MOUSSE.get()))
        {
            return true;
        }

        if (forme == CONE) return false;
        if (actuel.is(Strate1.AIGUILLES.get()) || actuel.is(Strate1.CONE.get())) return forme >= BRANCHE_X;
        return dist <= 2 && forme == TRONC
            && !actuel.is(Blocks.BEDROCK)
            && !actuel.is(Strate1.BUCHE.get());
    }

    public static void dessiner(TerrainStrate1 t, ChunkAccess chunk)
    {
        int x0 = chunk.getPos().getMinBlockX();
        int z0 = chunk.getPos().getMinBlockZ();
        // The chunk box is widened by PORTEE_RACINES so trees whose roots, not just crowns, reach
        // this chunk are found.
        List<Sapin> sapins = autour(t, x0 - PORTEE_RACINES, z0 - PORTEE_RACINES,
                                    x0 + 15 + PORTEE_RACINES, z0 + 15 + PORTEE_RACINES);
        if (sapins.isEmpty()) return;

        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (Sapin s : sapins)
        {
            for (int lx = 0; lx < 16; lx++)
            {
                for (int lz = 0; lz < 16; lz++)
                {
                    int x = x0 + lx;
                    int z = z0 + lz;
                    if (!s.atteint(x, z)) continue;

                    // Scans top-down over the full depth range forme can return, -ANCRAGE to
                    // longueur + 2.
                    for (int y = s.racine + ANCRAGE; y >= s.pointe() - 2; y--)
                    {
                        int f = forme(s, x, y, z);
                        if (f == RIEN) continue;

                        int index = chunk.getSectionIndex(y);
                        // Skips heights outside the chunk's sections.
                        if (index < 0 || index >= chunk.getSectionsCount()) continue;
                        LevelChunkSection section = chunk.getSection(index);
                        var actuel = section.getBlockState(lx, y & 15, lz);
                        // Trees are drawn in list order, so a later tree can overwrite an earlier
                        // one only where remplacable allows.
                        if (!remplacable(actuel, f, s.racine - y)) continue;

                        if (f == CONE)
                        {
                            // A cone is placed only under a non-air block. The block above was
                            // written earlier in this top-down pass.
                            if (chunk.getBlockState(m.set(x, y + 1, z)).isAir()) continue;
                        }

                        section.setBlockState(lx, y & 15, lz, etat(f), false);
                    }
                }
            }
        }
        // Roots come after every tree, and poserRacines skips BUCHE, so roots never cut through
        // trunk or branch logs.
        for (Sapin s : sapins) racines(t, s, chunk, x0, z0);
    }

    /**
     * All random draws happen before any chunk clipping, so each chunk rebuilds the same point
     * list and roots join across chunk edges.
     */
    private static void racines(TerrainStrate1 t, Sapin s, ChunkAccess chunk, int x0, int z0)
    {
        if (s.x + PORTEE_RACINES < x0 || s.x - PORTEE_RACINES > x0 + 15
            || s.z + PORTEE_RACINES < z0 || s.z - PORTEE_RACINES > z0 + 15) return;

        Random r = new Random(s.graine ^ 0x52AC1E5L);
        // 7 to 11 roots spread evenly around the trunk, plus 2 or 3 upward roots at random angles.
        int n = 7 + r.nextInt(5);
        int haut = 2 + r.nextInt(2);
        double ph = r.nextDouble() * (float) (Math.PI * 2);

        var pts = new java.util.ArrayList<double[]>();
        for (int i = 0; i < n + haut; i++)
        {
            boolean versHaut = i >= n;
            double phi = versHaut
                ? r.nextDouble() * (float) (Math.PI * 2)
                : ph + i * (float) (Math.PI * 2) / n + (r.nextDouble() - 0.5) * 0.5;
            // Upward roots start at the top of the anchor or one block lower. The others start 1
            // to 6 blocks above racine.
            int y0 = versHaut ? s.racine + ANCRAGE - r.nextInt(2) : s.racine + 1 + r.nextInt(6);

            double[] c = s.centre(y0);
            double r0 = s.rayonTronc(s.racine - y0, phi);
            // Starts inside the trunk surface so the root visibly leaves it.
            double start = versHaut ? r0 * 0.4 : r0 * 0.6;
            double l = versHaut ? 6 + r.nextInt(6) : 10 + r.nextInt(13);

            double vy = versHaut
                ? 0.55 + r.nextDouble() * 0.35
                : 0.05 + r.nextDouble() * 0.25;
            double r0b = versHaut ? 1.2 : 1.4;
            // yMin racine - 4 keeps every root no deeper than 4 blocks below the ceiling.
            branche(r, pts, c[0] + Math.cos(phi) * start, y0 + 0.5, c[1] + Math.sin(phi) * start,
                    phi, vy, l, r0b, s.racine - 4, true);
        }

        poserRacines(t, chunk, x0, z0, pts);
    }

    /**
     * Walks n = 2l steps of about half a block, each adding a point whose radius shrinks from r0
     * to 0.45. A root forks once at most, with 35% odds, because the child is given fourche false.
     */
    private static void branche(Random r, List<double[]> pts,
            double x, double y, double z, double phi, double vy, double l, double r0,
            int yMin, boolean fourche)
    {
        int n = (int) (l * 2.0);
        // The fork step falls in [n/3, 2n/3). max(1, …) keeps the nextInt bound positive.
        int fq = fourche && r.nextDouble() < 0.35 ? n / 3 + r.nextInt(Math.max(1, n / 3)) : -1;

        double dphi = 0;
        for (int i = 0; i <= n; i++)
        {
            double u = (double) i / n;
            double h = Math.sqrt(Math.max(0.05, 1 - vy * vy));
            double ox = x, oz = z, oy = y;
            x += Math.cos(phi) * h * 0.5;
            z += Math.sin(phi) * h * 0.5;

            y = Math.max(yMin + 0.5, y + vy * 0.5);
            // Turning drifts smoothly and is capped at ±0.12 rad per step.
            dphi = Mth.clamp(dphi + (r.nextDouble() - 0.5) * 0.12, -0.12, 0.12);
            phi += dphi;
            vy = Mth.clamp(vy + (r.nextDouble() - 0.5) * 0.18, -0.55, 0.9);

            double tx = Math.abs(x - ox), ty = Math.abs(y - oy), tz = Math.abs(z - oz);
            // Axis code for poserRacines: 2 is Y, 1 is X, 3 is Z, picked from the largest move of
            // this step.
            double axe = ty > Math.max(tx, tz) ? 2.0 : tx >= tz ? 1.0 : 3.0;

            // Point layout: x, y, z, radius, axis code.
            pts.add(new double[] {x, y, z, Mth.lerp(u, r0, 0.45), axe});

            if (i == fq)
            {
                double s = r.nextBoolean() ? 1.0 : -1.0;
                branche(r, pts, x, y, z, phi + s * (0.5 + r.nextDouble() * 0.5), vy - 0.1,
                        l * (1 - u) * 0.8, Mth.lerp(u, r0, 0.45) * 0.85, yMin, false);
            }
        }
    }

    private static void poserRacines(TerrainStrate1 t, ChunkAccess chunk, int x0, int z0,
                                     List<double[]> pts)
    {
        var terre = Blocks.ROOTED_DIRT.defaultBlockState();
        var pendantes = Blocks.HANGING_ROOTS.defaultBlockState();

        for (double[] p : pts)
        {
            double rr = p[3];
            // The sphere box is clipped to the chunk's columns; the next check skips points wholly
            // outside.
            int bx0 = Math.max(x0, Mth.floor(p[0] - rr));
            int bx1 = Math.min(x0 + 15, Mth.floor(p[0] + rr));
            int bz0 = Math.max(z0, Mth.floor(p[2] - rr));
            int bz1 = Math.min(z0 + 15, Mth.floor(p[2] + rr));
            if (bx0 > bx1 || bz0 > bz1) continue;

            var buche = Strate1.BUCHE.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS,
                    p[4] == 2 ? Direction.Axis.Y
                    : p[4] == 1 ? Direction.Axis.X
                    : Direction.Axis.Z);

            for (int x = bx0; x <= bx1; x++)
            {
                for (int z = bz0; z <= bz1; z++)
                {
                    if (t.colonne(x, z).puits != null) continue;

                    int by0 = Mth.floor(p[1] - rr);
                    int by1 = Mth.floor(p[1] + rr);
                    for (int y = by1; y >= by0; y--)
                    {
                        double dx = x + 0.5 - p[0], dy = y + 0.5 - p[1], dz = z + 0.5 - p[2];
                        double d2 = dx * dx + dy * dy + dz * dz;
                        // The 0.3 floor lets tiny radii still fill the block whose centre lies
                        // within about 0.55.
                        if (d2 > Math.max(rr * rr, 0.3)) continue;

                        int index = chunk.getSectionIndex(y);
                        if (index < 0 || index >= chunk.getSectionsCount()) continue;
                        LevelChunkSection sec = chunk.getSection(index);
                        var actuel = sec.getBlockState(x - x0, y & 15, z - z0);
                        // Bedrock, logs, any fluid and NUAGE are left alone. Any other block,
                        // stone included, is overwritten.
                        if (actuel.is(Blocks.BEDROCK)
                            || actuel.is(Strate1.BUCHE.get())
                            || !actuel.getFluidState().isEmpty() || actuel.is(FentetiaHole.NUAGE.get()))
                        {
                            continue;
                        }

                        // The inner √0.3 ≈ 55% of thick roots is log. Elsewhere 1 block in 8 is
                        // log by hash and the rest rooted dirt.
                        boolean coeur = rr >= 0.9 && d2 <= rr * rr * 0.3;
                        long h = Mth.getSeed(x, y, z);
                        sec.setBlockState(x - x0, y & 15, z - z0,
                            coeur || (h >>> 18 & 7) == 0 ? buche : terre, false);

                        // Below the lowest layer or the lower outer shell, 3 in 4 blocks drop a
                        // hanging root into air beneath.
                        if (y == by0 || (dy < 0 && d2 > rr * rr * 0.5))
                        {
                            int yb = y - 1;
                            int ib = chunk.getSectionIndex(yb);
                            if ((h >>> 24 & 3) != 0 && ib >= 0 && ib < chunk.getSectionsCount()
                                && chunk.getSection(ib).getBlockState(x - x0, yb & 15, z - z0).isAir())
                            {
                                chunk.getSection(ib).setBlockState(x - x0, yb & 15, z - z0, pendantes, false);
                            }
                        }
                    }
                }
            }
        }
    }
}
