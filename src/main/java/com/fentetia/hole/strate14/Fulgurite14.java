/*
 * Chooses where a lightning-glazed shaft starts near the storm, shapes it from noise, and plans a
 * climbing route of holds up its wall. The constructor searches for the foot in up to five passes
 * that loosen their thresholds each time. It then draws the shaft's direction, trails and ribs
 * from its own random stream and finally calls planifier, which fills the hold map and route
 * lists. Terrain generation then queries the object column by column: creuser carves the shaft and
 * trails and writes holds into the column array, sousBande extends the shaft below BAS_S13, and
 * prise decodes single holds. Every query reads state fixed by the constructor, so nothing is
 * valid before it returns.
 */
package com.fentetia.hole.strate14;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate10.Ossuaire;
import com.fentetia.hole.strate13.Faille13;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.Strate13;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * La fulgurite : puits vitrifié creusé par la foudre depuis le sol de l'orage
 * jusque sous la bande, avec le parcours de prises qui permet d'y remonter.
 */
public final class Fulgurite14 {
    /**
     * Base radius only: rayon adds up to 0.7 of noise, widens the mouth, and clamps the result to
     * 3.1–6.4.
     */
    public static final double RAYON = 4.0;

    public static final int NUAGE_HAUT = -40;
    public static final int SOL_S14 = 280;
    public static final int SOL_U = -76;
    public static final int NUAGE_BAS_S14 = SOL_S14 + 10;
    public static final int NUAGE_BAS = -66;

    /**
     * Largest fall distance that amortie still absorbs when landing on the shelf above the shaft.
     */
    public static final double CHUTE_AMORTIE = 10.5;
    /**
     * Height stored at index 0 of the column arrays handled by creuser. The geometry methods also
     * clamp heights to it, so the shaft below keeps the outline it has at -64.
     */
    public static final int BAS_S13 = -64;

    /**
     * Ground-height window that passes 1 and 2 require at the foot; later passes widen it through
     * solMin and solMax.
     */
    public static final int SOL_MIN = -36;
    public static final int SOL_MAX = -14;

    public final long graine;
    public final double fx, fz;       // pied du puits
    public final int fsol;            // hauteur du sol au pied
    /**
     * False when no pass found a foot. Most geometry tests then answer false and planifier does
     * nothing, while fx, fz fall back to the storm centre and fsol to -26.
     */
    public final boolean ok;
    public final int essais;
    public final int passe;           // passe de recherche qui a trouvé le pied
    /**
     * Stays -1 when no foot was found.
     */
    public final int ecart;   // pire écart au plancher dans le voisinage du pied
    public final int notes;   // terrains évalués
    public final double ms;

    /**
     * Unit vector from a random angle; gx and gz step 13 blocks along it from the axis just above
     * SOL_U.
     */
    public final double ax, az;    // direction du tunnel
    /**
     * Rib heights in strictly decreasing order, so at most one rib matches any height; coteA holds
     * the matching angle in radians.
     */
    public final int[] coteY;
    public final double[] coteA;
    private final double angleTrainees;
    /**
     * Five trail lengths, each between 9 and 17 blocks beyond the lip.
     */
    private final double[] longueurs = new double[5];
    private final SimplexNoise bruit1;
    private final SimplexNoise bruit2;
    private final SimplexNoise bruit3;

    /**
     * Hold kinds; each fits in the two low bits of a packed prise value.
     */
    public static final int RACINE = 0, PENDANTE = 1, NOEUD = 2;
    public static final int P_RACINE = 0, P_NOEUD = 1, P_SOL = 2;
    // genre | mur << 2 | forme << 4
    private final Map<Long, Integer> prises = new HashMap<>();
    /**
     * Keys use y = 0, so there is one entry per column, and poserPrises can skip columns without
     * holds before scanning heights.
     */
    private final Set<Long> colonnesPrises = new HashSet<>();
    // positions déjà empruntées par le parcours
    private final Set<Long> surParcours = new HashSet<>();
    // le parcours : chaque étape est (x, y, z, genre)
    public final List<int[]> parcours = new ArrayList<>();
    /**
     * Reset on every planning attempt. nRacines counts every non-knot hold, so hanging holds are
     * counted both here and in nPendantes.
     */
    public int nRacines, nPendantes, nNoeuds, nRelais, nDecor;
    // étendue verticale des prises
    public int uMinPrise = Integer.MAX_VALUE, uMaxPrise = Integer.MIN_VALUE;
    /**
     * Set only when the route reaches a surface exit; it ends the retry loop in planifier.
     */
    public boolean parcoursComplet;
    public double msPrises; // temps du placement des prises
    public int essaisPrises; // 1..10
    // coins contournés par le parcours : {x, y, z}
    public final List<int[]> coins = new ArrayList<>();
    public int[] sortie; // {x, z, sol, dir} de la case de sortie en surface

    /**
     * With NUAGE_HAUT at -40 the entrance is -44, NOEUD_HAUT is -46 and NOEUD_BAS is -65; knots
     * are only placed between those two heights.
     */
    static final int ENTREE_NUAGE = NUAGE_HAUT - 4;
    public static final int NOEUD_HAUT = ENTREE_NUAGE - 2;
    public static final int NOEUD_BAS = NUAGE_BAS + 1;

    /**
     * Searches for the foot, then draws the shape from r, then plans the holds. r is never used
     * during the search, so the shaft's shape does not depend on how many samples the search drew.
     */
    public Fulgurite14(long graine, Orage orage) {
        this.graine = graine;
        // g seeds the three noise fields (g+1 to g+3), r, each pass's stream and the planning
        // stream, so one world seed always gives the same shaft.
        long g = graine ^ 0x46554C47L;
        bruit1 = new SimplexNoise(new LegacyRandomSource(g + 1));
        bruit2 = new SimplexNoise(new LegacyRandomSource(g + 2));
        bruit3 = new SimplexNoise(new LegacyRandomSource(g + 3));
        Random r = new Random(g);
        long t0 = System.nanoTime();
        // Best candidate so far; a lower score (index 3) is better.
        double[] meilleur = null; // {x, z, sol, note, écart}
        int n = 0;
        int pa = 0;
        int notes = 0;

        // seuils par passe, du plus exigeant au plus relâché
        double[] ravMin = {0.9, 0.7, 0.5, 0.3, 0.05};
        // Every threshold array is indexed by passe - 1 and loosens from left to right.
        int[] solMin = {SOL_MIN, SOL_MIN, SOL_MIN - 4, SOL_MIN - 8, -60};
        int[] solMax = {SOL_MAX, SOL_MAX, SOL_MAX + 6, SOL_MAX + 10, 20};
        int[] ecMax = {2, 4, 5, 7, 10};
        double[] loin = {110.0, 110.0, 110.0, 90.0, 70.0};
        // Passes run only while nothing has been found, so the first pass with any acceptable
        // sample decides the foot.
        for (int passe = 1; passe <= 5 && meilleur == null; passe++) {
            Random rp = new Random(g ^ (passe * 0x9E3779B9L));
            int notesPasse = 0;          // échantillons retenus sur cette passe
            int q0 = passe - 1;
            // Sample distance from the storm centre is 80 plus up to rMax, so 80–320 blocks for
            // passes 1–3 and 80–360 after that.
            double rMax = (passe <= 3 ? 240 : 280);
            // Each pass draws at most 9000 samples and stops after 80 of them have passed every
            // filter.
            for (int i = 0; i < 9000 && notesPasse < 80; i++) {
                n++;
                double a = rp.nextDouble() * Math.PI * 2;
                double d = 80 + rp.nextDouble() * rMax;
                int x = Mth.floor(orage.cx + Math.cos(a) * d);
                int z = Mth.floor(orage.cz + Math.sin(a) * d);
                Orage.Col c = orage.col(x, z);
                // Rejects the arrival column and samples within 50 of the column's rb bound.
                if (c.arrivee || c.r > c.rb - 50) continue;
                if (c.ravine < ravMin[q0]) continue;
                if (c.sol < solMin[q0] || c.sol > solMax[q0]) continue;
                // ni trop près du point d'arrivée, ni trop près de la faille
                if (Math.hypot(x + 0.5 - orage.px, z + 0.5 - orage.pz) < loin[q0]) continue;
                if (Math.hypot(x + 0.5 - orage.faille.ex, z + 0.5 - orage.faille.ez) < loin[q0]) continue;
                notesPasse++;
                notes++;
                // e : pire écart de sol proche ; murs : ressauts plus loin
                int e = 0, murs = 0;
                // Probes 16 directions at three radii, 48 samples in all. Radii 1.5 and 3 give e,
                // the worst height gap near the foot; radius 4.5 counts the probes that differ by
                // more than 3 as walls.
                for (int k = 0; k < 16; k++) {
                    double b = k * Math.PI / 8;
                    for (double rr: new double[] {1.5, 3, 4.5}) {
                        Orage.Col q = orage.col(Mth.floor(x + 0.5 + Math.cos(b) * rr), Mth.floor(z + 0.5 + Math.sin(b) * rr));
                        int ds = Math.abs(q.sol - c.sol);
                        if (rr <= 3) e = Math.max(e, ds);
                        else if (ds > 3) murs++;
                    }
                }
                if (e <= ecMax[q0]) {
                    // Height gaps weigh ten times as much as walls; for example e = 2 and murs = 5
                    // score 25. The early break accepts any score of 12 or less with e ≤ 1 and
                    // ends the search, because meilleur is then set and the pass loop stops.
                    double score = e * 10.0 + murs;
                    if (meilleur == null || score < meilleur[3]) {
                        meilleur = new double[] {x + 0.5, z + 0.5, c.sol, score, e};
                        pa = passe;
                        if (e <= 1 && murs <= 2) break;
                    }
                }
            }
        }
        this.essais = n;
        this.notes = notes;
        // Wall time of the foot search in milliseconds.
        this.ms = (System.nanoTime() - t0) / 1e6;
        ok = meilleur != null;
        this.passe = pa;
        fx = ok ? meilleur[0] : orage.cx;
        fz = ok ? meilleur[1] : orage.cz;
        fsol = ok ? (int) meilleur[2] : -26;
        this.ecart = ok ? (int) meilleur[4] : -1;

        // From here r fixes, in this order, the tunnel direction, the trail angle, the five trail
        // lengths and the ribs; changing the order would reshape existing worlds.
        double aa = r.nextDouble() * Math.PI * 2;
        ax = Math.cos(aa);
        az = Math.sin(aa);
        angleTrainees = r.nextDouble() * Math.PI * 2;
        for (int b = 0; b < longueurs.length; b++) longueurs[b] = 9 + r.nextDouble() * 8;

        // côtes vitrifiées : une par palier, en spirale autour du puits
        List<int[]> ys = new ArrayList<>();
        List<Double> as = new ArrayList<>();
        double ang = r.nextDouble() * Math.PI * 2;
        // Rib heights start at -43 and drop by 2 or 3 each time while they stay at or above -65,
        // for example -43, -45, -48. Each rib turns 0.95–1.55 rad further round, which winds them
        // into a spiral.
        for (int y = -43; y >= -65; y -= 2 + r.nextInt(2)) {
            ys.add(new int[] {y});
            as.add(ang);
            ang += 0.95 + r.nextDouble() * 0.6;
        }
        coteY = new int[ys.size()];
        coteA = new double[coteY.length];
        for (int i = 0; i < coteY.length; i++) {
            coteY[i] = ys.get(i)[0];
            coteA[i] = as.get(i);
        }
        long t1 = System.nanoTime();
        // Runs last because the route tests read the geometry, the ribs and the foot set above.
        planifier(orage, new Random(g ^ 0x52414349L));
        msPrises = (System.nanoTime() - t1) / 1e6;
    }

    // --- géométrie ---
    // l'axe ondule sous l'entrée du nuage
    public double cx(int u) {
        // Heights below BAS_S13 reuse the axis at BAS_S13.
        u = Math.max(u, BAS_S13);
        // The wobble weight is 0 at or above the cloud entrance and reaches full strength 10
        // blocks lower; at u = -49 it is 0.5, giving at most 0.6 block of drift.
        return fx + Mth.clamp((ENTREE_NUAGE - u) / 10.0, 0.0, 1.0) * 1.2 * bruit1.getValue(u / 23.0, 0);
    }

    public double cz(int u) {
        u = Math.max(u, BAS_S13);
        return fz + Mth.clamp((ENTREE_NUAGE - u) / 10.0, 0.0, 1.0) * 1.2 * bruit1.getValue(u / 23.0, 50);
    }

    public double rayon(double a, int u) {
        u = Math.max(u, BAS_S13);
        // au-dessus de l'entrée, la phase du bruit est figée
        double uBruit = u >= ENTREE_NUAGE ? fsol - 3 : u + (fsol - 3 - u) * Mth.clamp(1.0 - (ENTREE_NUAGE - u) / 10.0, 0.0, 1.0);
        // The noise is sampled on a circle of radius 1.5 in angle, so the outline joins up where
        // the angle wraps.
        double r = RAYON + 0.7 * bruit2.getValue(Math.cos(a) * 1.5 + uBruit / 17.0, Math.sin(a) * 1.5);
        // Above fsol - 3 the radius grows 0.6 per block, so at fsol it is 1.8 wider before
        // clamping.
        if (u > fsol - 3) r += (u - (fsol - 3)) * 0.6; // la bouche s'évase
        return Mth.clamp(r, 3.1, 6.4);
    }

    private double dist(int x, int z, int u) { return Math.hypot(x + 0.5 - cx(u), z + 0.5 - cz(u)); }
    private double angle(int x, int z, int u) { return Math.atan2(z + 0.5 - cz(u), x + 0.5 - cx(u)); }

    /**
     * The interior spans the heights above SOL_U up to fsol.
     */
    public boolean dansPuits(int x, int u, int z) {
        if (!ok || u > fsol || u <= SOL_U) return false;
        return dist(x, z, u) < rayon(angle(x, z, u), u);
    }

    /**
     * Uses the outline at height -60 with 0.5 block of margin, so the answer is the same at every
     * height.
     */
    public boolean dansDescente(int x, int z) {
        return ok && dist(x, z, -60) < rayon(angle(x, z, -60), -60) + 0.5;
    }

    /**
     * Fixed 26-block square around the foot, a cheap filter before the noise work in creuser and
     * sousBande.
     */
    public boolean pres(int x, int z) {
        return ok && Math.abs(x + 0.5 - fx) < 26 && Math.abs(z + 0.5 - fz) < 26;
    }

    public int nuageHaut(int x, int z) {
        // Cloud top varies by a couple of blocks around NUAGE_HAUT with a six-block noise scale.
        return NUAGE_HAUT + Mth.floor(2 * bruit3.getValue(x / 6.0, z / 6.0));
    }

    // index de la côte, ou -1. Couronne entre r-1.7 et r+0.6, contre la paroi.
    public int cote(int x, int u, int z) {
        for (int i = 0; i < coteY.length; i++) {
            if (coteY[i] != u) continue;
            double d = dist(x, z, u), a = angle(x, z, u), rm = rayon(coteA[i], u);
            // Wrapping the angle gap keeps it small across the point where atan2 jumps;
            // multiplying by the radius turns it into arc length along the wall, so each rib
            // covers about 1.15 blocks on either side of its angle.
            double da = Math.abs(Mth.wrapDegrees((a - coteA[i]) * 57.2957763671875)) * 0.01745329238474369;
            if (d > rm - 1.7 && d < rm + 0.6 && da * rm < 1.15) return i;
        }
        return -1;
    }

    public boolean paroi(int x, int u, int z) {
        // A 1.3-block shell just outside the radius; unlike dansPuits it also includes SOL_U
        // itself.
        if (!ok || u > fsol || u < SOL_U) return false;
        double d = dist(x, z, u), r = rayon(angle(x, z, u), u);
        return d >= r && d < r + 1.3;
    }

    public boolean trainee(int x, int z) {
        if (!ok) return false;
        // Polar coordinates around the foot itself, ignoring the axis wobble.
        double rho = Math.hypot(x + 0.5 - fx, z + 0.5 - fz), a = Math.atan2(z + 0.5 - fz, x + 0.5 - fx);
        double levre = rayon(a, fsol);
        // Cells in the ring from 0.2 inside the lip to 2.2 outside it are trail; cells further
        // inside are not, so the mouth is left open.
        if (rho < levre + 2.2) return rho >= levre - 0.2; // anneau autour de la bouche
        // Five trails, spaced evenly from angleTrainees and nudged by noise; each reaches its
        // length l beyond the lip.
        for (int b = 0; b < longueurs.length; b++) {
            double l = longueurs[b];
            if (rho > l + levre) continue;
            double base = angleTrainees + b * Math.PI * 2 / longueurs.length + 0.3 * bruit2.getValue(b * 7.0, 3);
            double phi = base + 0.32 * bruit3.getValue(rho / 5.0, b * 11.0);
            double t = (rho - levre) / l;
            // t runs from 0 at the lip to 1 at the tip, so the half-width goes from 1.35 to 0.35;
            // at t = 0.5 it is 0.85 block of arc.
            double w = 0.35 + 1.0 * (1 - t); // la traînée s'amincit en s'éloignant
            if (Math.abs(Mth.wrapDegrees((a - phi) * 57.2957763671875)) * 0.01745329238474369 * rho < w) return true;
            // Between 42% and 85% of the length a 0.45-wide branch leaves at an angle rising from
            // 0.08 to about 0.29 rad; even trails branch one way and odd ones the other.
            if (t > 0.42 && t < 0.85) {
                // ramification latérale, alternée d'une traînée à l'autre
                double s = (b & 1) == 0 ? 1 : -1;
                double f = phi + s * (0.08 + 0.55 * (t - 0.42));
                if (Math.abs(Mth.wrapDegrees((a - f) * 57.2957763671875)) * 0.01745329238474369 * rho < 0.45) return true;
            }
        }
        return false;
    }

    /**
     * A point 13 blocks from the axis along (ax, az), at the height just above SOL_U.
     */
    public double gx() { return cx(SOL_U + 1) + ax * 13; }
    public double gz() { return cz(SOL_U + 1) + az * 13; }

    // --- construction ---
    static BlockState etatDe(DeferredBlock<?> d) { return d.get().defaultBlockState(); }

    // ouvre le puits dans la colonne, vitrifie sa paroi et les traînées du sol,
    // puis pose les prises
    public void creuser(BlockState[] t, int x, int z, Orage.Col c) {
        // t holds the column from BAS_S13 upward, so height u lives at index u - BAS_S13.
        if (!pres(x, z)) return;
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState nuage = FentetiaHole.NUAGE.get().defaultBlockState();
        BlockState vit = etatDe(Strate13.VITRIFIEE), roche = etatDe(Strate13.ROCHE);
        int nh = nuageHaut(x, z);

        // traînées vitrifiées sur le sol autour de la bouche
        if (Math.abs(c.sol - fsol) <= 3 && c.sol < c.voute && trainee(x, z)) {
            // Trails only mark ground within 3 blocks of fsol and below the vault. Cells whose
            // hash is a multiple of 9 keep their block, which breaks up the trail.
            int i = c.sol - BAS_S13;
            if (i >= 0 && i < t.length && !t[i].isAir() && Ossuaire.hache(x, 1401, z) % 9 != 0) t[i] = vit;
        }
        // Trails reach up to 26 blocks from the foot; the shaft and its wall need no more than 14.
        if (Math.hypot(x + 0.5 - fx, z + 0.5 - fz) > 14) return;

        boolean bouche = dist(x, z, fsol) < rayon(angle(x, z, fsol), fsol);
        // When the mouth's ground stands up to 3 blocks above fsol, carving starts at that ground
        // so no ledge is left over the opening.
        int haut = bouche && c.sol > fsol && c.sol <= fsol + 3 ? c.sol : fsol;
        // Works downward from one above the top, never above SOL_S14 + 11, to BAS_S13.
        for (int u = Math.min(haut + 1, SOL_S14 + 11); u >= BAS_S13; u--) {
            int i = u - BAS_S13;
            // Above the foot nothing is glazed: the mouth only clears blocks up to haut and the
            // three plants of flore.
            if (u > fsol) {
                // au-dessus du pied, la bouche ne dégage que le relief et la flore
                if (bouche && (u <= haut || flore(t[i]))) t[i] = air;
            } else {
                double d = dist(x, z, u), r = rayon(angle(x, z, u), u);
                // Tests run in order. A rib cell up to 0.6 outside the radius is glazed, but only
                // up to the cloud top. Inside the radius cells turn to cloud up to nh and to air
                // above it. Solid cells in the 1.3 shell become glass or rock by hash (six hash
                // values in ten give glass). Bedrock in the two lowest cells becomes rock. Cells
                // more than 4.2 outside stay untouched.
                if (d > r + 4.2) continue;
                if (d < r + 0.6 && u <= nh && cote(x, u, z) >= 0) t[i] = vit;
                else if (d < r) t[i] = u <= nh ? nuage : air;
                else if (d < r + 1.3 && !t[i].isAir()) t[i] = Ossuaire.hache(x, u, z) % 10 < 6 ? vit : roche;
                else if (u <= BAS_S13 + 1 && t[i].is(Blocks.BEDROCK)) t[i] = roche;
            }
        }
        // les prises après la paroi, pour qu'elle ne les recouvre pas
        poserPrises(t, x, z, BAS_S13, BAS_S13, Math.min(fsol + 3, SOL_S14 + 11));
    }

    /**
     * Plants cleared from the mouth above fsol.
     */
    private static boolean flore(BlockState s) {
        return s.is(Strate13.FERRUGINE.get()) || s.is(Strate13.FULGURINE.get())
                || s.is(Strate13.CHARDON.get());
    }

    // prolongement du puits sous BAS_S13 ; null = laisser tel quel
    public BlockState sousBande(int x, int u, int z) {
        // Covers heights SOL_U to BAS_S13 - 1; SOL_U itself is left alone.
        if (!pres(x, z) || u < SOL_U || u >= BAS_S13) return null;
        if (u == SOL_U) return null;
        if (cote(x, u, z) >= 0) return etatDe(Strate13.VITRIFIEE);
        // Below the band the interior is cloud from NUAGE_BAS up and air beneath.
        if (dansPuits(x, u, z)) {
            return u >= NUAGE_BAS ? FentetiaHole.NUAGE.get().defaultBlockState() : Blocks.AIR.defaultBlockState();
        }
        if (paroi(x, u, z)) {
            // la paroi se fait plus lacunaire en descendant
            int seuil = Mth.clamp(6 - (BAS_S13 - u) / 3, 2, 6);
            return Ossuaire.hache(x, u, z) % 10 < seuil ? etatDe(Strate13.VITRIFIEE) : null;
        }
        return null;
    }

    /**
     * Outline test with no height limits, used to find wall directions and exit cells.
     */
    private boolean interieur(int x, int u, int z) {
        return dist(x, z, u) < rayon(angle(x, z, u), u);
    }

    // case occupée par une côte ou par un nœud
    private boolean dur(int x, int u, int z) {
        // Ribs only block at or below fsol; knots are read from the two low bits.
        if (u <= fsol && cote(x, u, z) >= 0) return true;
        Integer v = prises.get(BlockPos.asLong(x, u, z));
        return v != null && (v & 3) == NOEUD;
    }

    // direction du mur le plus extérieur contre lequel s'appuyer, ou -1
    private int mur(int x, int u, int z) {
        // Among the four sides whose neighbour lies outside the outline, picks the one pointing
        // most outward from the axis. Its 2D value (0–3) fits the two mur bits; -1 means every
        // neighbour is inside.
        double ox = x + 0.5 - cx(u);
        double oz = z + 0.5 - cz(u);
        int best = -1;
        double bs = -1e9;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (interieur(x + d.getStepX(), u, z + d.getStepZ())) continue;
            double sc = d.getStepX() * ox + d.getStepZ() * oz;
            if (sc > bs) {
                bs = sc;
                best = d.get2DDataValue();
            }
        }
        return best;
    }

    private boolean prenable(int x, int u, int z) {
        // A hold needs an interior cell with two free cells above it for headroom, a wall to lean
        // on, and, below the foot, an interior cell directly above.
        return dansPuits(x, u, z) && !dur(x, u, z) && !dur(x, u + 1, z) && !dur(x, u + 2, z) && mur(x, u, z) >= 0
                && (u >= fsol || dansPuits(x, u + 1, z));
    }

    // case prenable contre la paroi au palier u, la plus proche de l'angle a : {x, z, mur}
    private int[] bord(int u, double a) {
        // Scans 17×17 cells around the local axis and keeps those from 1.6 to 7 blocks out and
        // within 2 blocks inside the local radius. It returns the one at the smallest angle from
        // a; on equal angles the first found, lowest x then lowest z, wins. Returns null if none
        // qualifies.
        double cx = cx(u);
        double cz = cz(u);
        int[] best = null;
        double bd = 1e9;
        for (int x = Mth.floor(cx) - 8; x <= Mth.floor(cx) + 8; x++) {
            for (int z = Mth.floor(cz) - 8; z <= Mth.floor(cz) + 8; z++) {
                double d = Math.hypot(x + 0.5 - cx, z + 0.5 - cz);
                if (d < 1.6 || d > 7) continue;
                double rr = rayon(Math.atan2(z + 0.5 - cz, x + 0.5 - cx), u);
                if (d >= rr || d < rr - 2 || !prenable(x, u, z)) continue;
                double da = Math.abs(Mth.wrapDegrees((Math.atan2(z + 0.5 - cz, x + 0.5 - cx) - a) * 57.2957763671875));
                if (da < bd) {
                    bd = da;
                    best = new int[] {x, z, mur(x, u, z)};
                }
            }
        }
        return best;
    }

    // 0 : même case, 1 : côte à côte, 2 : en diagonale, 3 : plus loin
    private static int voisin(int[] a, int[] b) {
        // For example {3, 4} and {4, 5} give 2, while {3, 4} and {5, 4} give 3.
        int dx = Math.abs(a[0] - b[0]);
        int dz = Math.abs(a[1] - b[1]);
        return dx == 0 && dz == 0 ? 0 : dx + dz == 1 ? 1 : dx == 1 && dz == 1 ? 2 : 3;
    }

    private static int forme(int x, int u, int z, int n) {
        // Shape variant from the cell hash; floorMod keeps it in 0..n-1 even for negative hashes.
        return Math.floorMod(Ossuaire.hache(x, u + 2970, z), n);
    }

    /**
     * The first hold at a cell wins: a duplicate returns false and leaves the counters alone. A
     * missing wall (-1) is stored as 0.
     */
    private boolean poser(int x, int u, int z, int genre, int mur, int forme) {
        long k = BlockPos.asLong(x, u, z);
        if (prises.containsKey(k)) return false;
        prises.put(k, genre | Math.max(mur, 0) << 2 | forme << 4);
        colonnesPrises.add(BlockPos.asLong(x, 0, z));
        uMinPrise = Math.min(uMinPrise, u);
        uMaxPrise = Math.max(uMaxPrise, u);
        if (genre == NOEUD) {
            nNoeuds++;
        } else {
            nRacines++;
            nPendantes += genre == PENDANTE ? 1 : 0;
        }
        return true;
    }

    /**
     * Same test as prenable but without needing a wall.
     */
    private boolean caseCoin(int x, int u, int z) {
        return dansPuits(x, u, z) && !dur(x, u, z) && !dur(x, u + 1, z) && !dur(x, u + 2, z)
                && (u >= fsol || dansPuits(x, u + 1, z));
    }

    // case de coin entre deux colonnes diagonales ; de préférence adossée à un mur
    private int[] coin(int[] c, int[] prec, int u) {
        // Tries the two cells that join a diagonal step. It prefers one with a wall at both
        // heights, falls back to the first free one, and returns null if neither is free at u - 1
        // and u.
        int[][] cs = {{c[0], prec[1]}, {prec[0], c[1]}};
        int[] libre = null;
        for (int[] k : cs) {
            if (caseCoin(k[0], u - 1, k[1]) && caseCoin(k[0], u, k[1])) {
                if (mur(k[0], u - 1, k[1]) >= 0 && mur(k[0], u, k[1]) >= 0) return k;
                if (libre == null) libre = k;
            }
        }
        return libre;
    }

    private void priseCoin(int x, int u, int z, int[] c) {
        // Leaves an existing hold in place.
        if (prises.containsKey(BlockPos.asLong(x, u, z))) return;
        int m = mur(x, u, z);
        if (m >= 0) {
            poser(x, u, z, RACINE, m, forme(x, u, z, 2));
        } else {
            // sans mur, une pendante tournée vers la colonne suivante
            int dx = c[0] - x;
            int dz = c[1] - z;
            // Without a wall the hanging hold faces the next column; when |dx| equals |dz| east or
            // west is chosen.
            Direction d = Math.abs(dx) >= Math.abs(dz) ? dx >= 0 ? Direction.EAST : Direction.WEST
                    : dz >= 0 ? Direction.SOUTH : Direction.NORTH;
            poser(x, u, z, PENDANTE, d.get2DDataValue(), forme(x, u, z, 2));
        }
    }

    /**
     * Adds a support hold only where a wall exists and the cell is climbable.
     */
    private void racine(int x, int u, int z) {
        int m = mur(x, u, z);
        if (m >= 0 && prenable(x, u, z)) poser(x, u, z, RACINE, m, forme(x, u, z, 2));
    }

    /**
     * Step kinds used below: 0 for an ordinary hold, 1 for a knot, 2 for the start and end points.
     */
    private void etape(int x, int u, int z, int genre) {
        parcours.add(new int[] {x, u, z, genre});
        surParcours.add(BlockPos.asLong(x, u, z));
    }

    /**
     * Up to ten attempts share r, so each retry draws a different route; all route state is
     * cleared first so a failed attempt leaves nothing behind.
     */
    private void planifier(Orage o, Random r) {
        if (!ok) return;
        for (int essai = 0; essai < 10 && !parcoursComplet; essai++) {
            prises.clear();
            colonnesPrises.clear();
            surParcours.clear();
            parcours.clear();
            nDecor = 0;
            nRelais = 0;
            nNoeuds = 0;
            nPendantes = 0;
            nRacines = 0;
            coins.clear();
            uMinPrise = Integer.MAX_VALUE;
            uMaxPrise = Integer.MIN_VALUE;
            sortie = null;
            essaisPrises = essai + 1;
            planifierUne(o, r, essai);
        }
    }

    // case voisine la plus basse par laquelle sortir du puits : {x, z, sol, dir}
    private int[] sortie(Orage o, int[] q) {
        // No exit when the hold's own column has ground more than 3 above fsol. Otherwise it picks
        // the outside neighbour with the lowest ground not below fsol - 1; on equal ground the
        // first direction checked wins.
        if (o.col(q[0], q[1]).sol > fsol + 3) return null;
        int[] best = null;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            int ex = q[0] + d.getStepX();
            int ez = q[1] + d.getStepZ();
            if (interieur(ex, fsol, ez)) continue;
            int se = o.col(ex, ez).sol;
            if (se < fsol - 1 || best != null && se >= best[2]) continue;
            best = new int[] {ex, ez, se, d.get2DDataValue()};
        }
        return best;
    }

    // angle de la bouche où la sortie est la plus facile
    private double angleSortie(Orage o, Random r) {
        // Scores 48 angles, each probed at ±0.16 rad. A probe with no edge cell or no exit costs
        // 100; otherwise it costs 4 per block the exit rises above fsol. Exits at fsol, fsol + 1
        // and none score 104. Up to 3 of random jitter breaks ties.
        double meilleur = Double.MAX_VALUE;
        double res = r.nextDouble() * Math.PI * 2;
        for (int i = 0; i < 48; i++) {
            double aa = i * Math.PI * 2 / 48;
            double sc = 0;
            for (double da : new double[] {-0.16, 0, 0.16}) {
                int[] q = bord(fsol, aa + da);
                int[] e = q == null ? null : sortie(o, q);
                sc += e == null ? 100 : Math.max(0, e[2] - fsol) * 4.0;
            }
            sc += r.nextDouble() * 3;
            if (sc < meilleur) {
                meilleur = sc;
                res = aa;
            }
        }
        return res;
    }

    private void planifierUne(Orage o, Random r, int tentative) {
        double aSortie = angleSortie(o, r);
        // The climb starts within ±0.3 rad of the best exit angle.
        double a = aSortie + (r.nextDouble() - 0.5) * 0.6;
        int[] c0 = bord(NUAGE_BAS, a);
        if (c0 == null) return;
        // From here a is the angle of the cell actually found, not the jittered one.
        a = Math.atan2(c0[1] + 0.5 - cz(NUAGE_BAS), c0[0] + 0.5 - cx(NUAGE_BAS));
        // départ : colonne de pendantes sous la bande
        etape(c0[0], -75, c0[1], 2);
        for (int u = -74; u < NUAGE_BAS; u++) {
            poser(c0[0], u, c0[1], PENDANTE, c0[2], u == -74 ? 2 : forme(c0[0], u, c0[1], 2));
            etape(c0[0], u, c0[1], 0);
        }
        int[] prec = c0;
        int u = NUAGE_BAS;
        int n = 0;
        // Straight run of 3–7 holds before a relay is forced.
        int longueur = 3 + r.nextInt(5);
        int sens = r.nextBoolean() ? 1 : -1;
        int garde = 0;
        // Relays and run extensions loop without raising u, so garde caps the loop at 600 turns.
        while (u <= fsol && garde++ < 600) {
            int[] c = bord(u, a);
            // In the last six levels below and at fsol straight steps stay allowed past the run
            // length.
            boolean fin = u > fsol - 6;
            int[] coin = c != null && voisin(c, prec) == 2 ? coin(c, prec, u) : null;
            // A straight step is possible onto the same cell or a side cell, or onto a diagonal
            // cell when a corner cell exists.
            boolean bon = c != null && voisin(c, prec) <= 2 && (voisin(c, prec) < 2 || coin != null);
            if (bon && (n < longueur || fin)) {
                // montée droite, palier par palier
                if (coin != null) {
                    // A diagonal step gets corner holds at u - 1 and u so the climber can pass
                    // round the edge.
                    priseCoin(coin[0], u - 1, coin[1], c);
                    priseCoin(coin[0], u, coin[1], c);
                    etape(coin[0], u - 1, coin[1], 0);
                    etape(coin[0], u, coin[1], 0);
                    coins.add(new int[] {coin[0], u - 1, coin[1]});
                }
                // When the column moves, roots are added on both columns at the levels next to the
                // step, and on both corner cells for a diagonal.
                if (voisin(c, prec) > 0) {
                    racine(c[0], u - 1, c[1]);
                    racine(prec[0], u, prec[1]);
                    if (voisin(c, prec) == 2) {
                        racine(c[0], u - 1, prec[1]);
                        racine(prec[0], u - 1, c[1]);
                        racine(c[0], u, prec[1]);
                        racine(prec[0], u, c[1]);
                    }
                }
                // The climb goes on if a new root was placed or if the cell is not blocked by a
                // rib or knot, so an existing hold can be reused.
                if (poser(c[0], u, c[1], RACINE, c[2], forme(c[0], u, c[1], 2)) || !dur(c[0], u, c[1])) {
                    etape(c[0], u, c[1], 0);
                    prec = c;
                    n++;
                    u++;
                    continue;
                }
            } else {
                // relais : décalage latéral sur le palier précédent, éventuellement par un nœud
                int t = u - 1;
                boolean noeud = t <= NOEUD_HAUT && t >= NOEUD_BAS && r.nextFloat() < 0.6F;
                double ecart = Mth.wrapDegrees((aSortie - a) * 57.2957763671875);
                // When the climb has drifted more than 20° from the exit angle, the sweep turns
                // toward the exit.
                if (Math.abs(ecart) > 20) sens = ecart > 0 ? 1 : -1;
                int[] k = null;
                double ak = a;
                // Four sweeps, alternating sides; only the first two may use a knot. Each moves up
                // to 30 steps of 0.08 rad, 2.4 rad in all.
                for (int essai = 0; essai < 4 && k == null; essai++) {
                    int s = (essai & 1) == 0 ? sens : -sens;
                    boolean avecNoeud = noeud && essai < 2;
                    for (int i = 1; i <= 30 && k == null; i++) {
                        double aa = a + s * i * 0.08;
                        int[] q = bord(t, aa);
                        // The relay cell must be a side neighbour of the previous column. For a
                        // knot the cell at t + 1 must be the same one, with the two cells below
                        // off the route; otherwise it may be that cell or a side neighbour.
                        if (q != null && voisin(q, prec) == 1) {
                            int[] q2 = bord(t + 1, aa);
                            if (q2 != null && voisin(q2, q) <= (avecNoeud ? 0 : 1) && (!avecNoeud
                                    || !surParcours.contains(BlockPos.asLong(q[0], t - 1, q[1]))
                                    && !surParcours.contains(BlockPos.asLong(q[0], t - 2, q[1])))) {
                                k = q;
                                ak = aa;
                                noeud = avecNoeud;
                            }
                        }
                    }
                }
                if (k != null) {
                    if (noeud) {
                        poser(k[0], t, k[1], NOEUD, k[2], 0);
                        etape(k[0], t, k[1], 1);
                    } else {
                        poser(k[0], t, k[1], RACINE, k[2], forme(k[0], t, k[1], 2));
                        etape(k[0], t, k[1], 0);
                        // The previous column also gets a root at u when the edge cell at u still
                        // falls on it.
                        if (prenable(prec[0], u, prec[1]) && voisin(bord(u, a) == null ? prec : bord(u, a), prec) == 0) {
                            poser(prec[0], u, prec[1], RACINE, mur(prec[0], u, prec[1]), forme(prec[0], u, prec[1], 2));
                        }
                        nRelais++;
                    }
                    prec = k;
                    a = ak;
                    n = 0;
                    // New run of 2–8 holds, and the next relay sweeps the other way, so the route
                    // zigzags.
                    longueur = 2 + r.nextInt(7);
                    sens = -sens;
                    continue;
                }
                // With no relay available but a valid straight step, the run is lengthened by 2–4
                // beyond n so the next turn climbs straight.
                if (bon) {
                    longueur = n + 2 + r.nextInt(3);
                    continue;
                }
            }
            break;
        }
        // An exit is only sought once the climb has passed fsol.
        int[] e = u > fsol ? sortie(o, prec) : null;
        if (e != null && e[2] <= fsol + 3) {
            // Holds climb from fsol + 1 to the exit's ground height; the last step stands on top
            // of the exit cell.
            for (int v = fsol + 1; v <= e[2]; v++) {
                poser(prec[0], v, prec[1], RACINE, e[3], forme(prec[0], v, prec[1], 2));
                etape(prec[0], v, prec[1], 0);
            }
            etape(e[0], e[2] + 1, e[1], 2);
            sortie = e;
            parcoursComplet = true;
        } else if (tentative < 9) {
            return;
        }
        // prises de décor hors du parcours
        for (int i = 0; i < 10; i++) {
            double aa = r.nextDouble() * Math.PI * 2;
            int l = 2 + r.nextInt(8);
            int u0 = i < 5 ? -39 + r.nextInt(Math.max(1, fsol - 4 - NUAGE_HAUT - l)) : -65 + r.nextInt(18);
            boolean pose = false;
            for (int v = u0; v < u0 + l && v < fsol - 1; v++) {
                int[] q = bord(v, aa);
                if (q == null || surParcours.contains(BlockPos.asLong(q[0], v, q[1]))) break;
                pose |= poser(q[0], v, q[1], RACINE, q[2], forme(q[0], v, q[1], 3));
            }
            nDecor += pose ? 1 : 0;
        }
        // colonnes de pendantes de décor sous la bande
        for (int i = 0; i < 4; i++) {
            int[] q = bord(NUAGE_BAS, r.nextDouble() * Math.PI * 2);
            if (q != null && voisin(q, c0) > 1) {
                poser(q[0], NUAGE_BAS, q[1], RACINE, q[2], forme(q[0], NUAGE_BAS, q[1], 2));
                int l = 2 + r.nextInt(4);
                for (int v = NUAGE_BAS - 1; v >= NUAGE_BAS - l; v--) {
                    poser(q[0], v, q[1], PENDANTE, q[2], v == NUAGE_BAS - l ? 2 : forme(q[0], v, q[1], 2));
                }
                nDecor++;
            }
        }
    }

    public BlockState prise(int x, int u, int z) {
        // The height range rejects most calls before the map lookup.
        if (prises.isEmpty() || u < uMinPrise || u > uMaxPrise) return null;
        Integer v = prises.get(BlockPos.asLong(x, u, z));
        if (v == null) return null;
        // Unpacks the wall direction from bits 2–3, the kind from bits 0–1 and the shape from bits
        // 4–5.
        Direction m = Direction.from2DDataValue(v >> 2 & 3);
        int genre = v & 3;
        if (genre == NOEUD) {
            return Strate14.NOEUD_FOUDROYE.get().defaultBlockState().setValue(NoeudFoudroye.MUR, m);
        }
        return Strate14.RACINE_FOUDROYEE.get().etat(m, genre == PENDANTE, v >> 4 & 3);
    }

    public boolean colonnePrises(int x, int z) {
        return colonnesPrises.contains(BlockPos.asLong(x, 0, z));
    }

    // pose les prises de la colonne dans l'air ou le nuage ; renvoie leur nombre
    public int poserPrises(BlockState[] t, int x, int z, int u0, int uMin, int uMax) {
        // u0 is the height stored at t[0]. Holds only replace air or cloud, and Ennuagee.dans is
        // told which of the two it replaced.
        if (!colonnePrises(x, z)) return 0;
        int k = 0;
        for (int u = Math.max(uMin, uMinPrise); u <= Math.min(uMax, uMaxPrise); u++) {
            int i = u - u0;
            if (i < 0 || i >= t.length) continue;
            BlockState p = prise(x, u, z);
            if (p != null && (t[i].isAir() || t[i].is(FentetiaHole.NUAGE.get()))) {
                t[i] = Ennuagee.dans(p, t[i].is(FentetiaHole.NUAGE.get()));
                k++;
            }
        }
        return k;
    }

    // chute amortie à l'arrivée sur le palier de la S14, au-dessus du puits
    public boolean amortie(double x, double y, double z, double chute) {
        // Only landings standing on the shelf at 281 count. A landing is softened when any of the
        // 3×3 columns around it lies inside the shaft outline at NUAGE_BAS.
        if (!ok || chute > CHUTE_AMORTIE || y < 280.5 || y > 281.6) return false;
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        for (int i = -1; i <= 1; i++)
            for (int k = -1; k <= 1; k++)
                if (dansPuits(bx + i, NUAGE_BAS, bz + k)) return true;
        return false;
    }

    /**
     * Shelf height, one above SOL_S14.
     */
    public static int palierS14() { return SOL_S14 + 1; }

    /**
     * Horizontal distance from the foot to the fault's point.
     */
    public double distanceFaille(Faille13 f) { return Math.hypot(fx - f.ex, fz - f.ez); }
}
