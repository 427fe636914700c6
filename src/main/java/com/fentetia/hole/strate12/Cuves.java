/*
 * Builds one layer's cave room: a noise-shaped circular hall centred on (ox, oz), and a funnel of
 * stepped half-basins that spirals down around (bx, bz) to a large arrival basin. Up to 480 giant
 * acid basins on pillars are chained so that most spouts pour into a lower basin, and the room
 * also gets stalks and pools with streams under the remaining spouts. The constructor places
 * everything once from the seed, in a fixed order, filling lists and 16-block bucket maps that the
 * column methods then only read. colonne and colonneBrute turn that layout into one block column
 * from MIN_Y to just under BANDE, writing room, funnel cone, basins, pillars, pool floors, acid
 * falls, stalks and plants in that order, with the Faille13 fault added near it. demiHaute
 * supplies the upper funnel basins, whose tops rise past BANDE, and becsDans lists the spouts in a
 * chunk.
 */
package com.fentetia.hole.strate12;

import com.fentetia.hole.strate10.Ossuaire;
import com.fentetia.hole.strate13.Faille13;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;
import net.neoforged.neoforge.registries.DeferredBlock;

public final class Cuves {

    /**
     * Columns run from MIN_Y up to BANDE - 1; room air at or below ACIDE becomes acid, PALIER is
     * the rim height of the arrival basin, and VOUTE is the mean ceiling height before noise.
     */
    public static final int MIN_Y = -64;
    public static final int BANDE = 292, ACIDE = 4, PALIER = 232, VOUTE = 245;

    /**
     * These match what rayonCone returns at the top of the funnel and at PALIER: 10 and 50.
     */
    public static final double RAYON_PUITS = 10, RAYON_CONE = 50;

    /**
     * Side of the square buckets used to find basins, stalks and pools near a column without
     * scanning every list.
     */
    static final int SEAU = 16;

    /**
     * A basin with centre (x, z), rim height y, outer radius r, wall thickness w, depth prof,
     * pillar radius pr (0 means no pillar) and spout angles becs; the placement code sets genre to
     * 0 for giants, 1 for funnel half-basins, 2 for spiral steps and 3 for the arrival.
     */
    public record Cuve(double x, double z, int y, double r, double w, int prof, double pr, double[] becs,
                        int genre) {
        /**
         * Top of the pillar, three blocks below the deepest basin floor: rim 150 and depth 10 give
         * 137.
         */
        public int fond() { return y - prof - 3; }
        /**
         * Spouts sit 1.5 blocks outside the rim along their angle, so the acid falls clear of the
         * wall.
         */
        public double bx(int i) { return x + Math.cos(becs[i]) * (r + 1.5); }
        public double bz(int i) { return z + Math.sin(becs[i]) * (r + 1.5); }
        /**
         * Height of the flared capital at the top of the pillar: r = 20 gives 16, while r = 34
         * would give 27 and is capped at 26.
         */
        public int chapiteau() { return pr <= 0 ? 0 : (int) Math.round(Math.min(26, r * 0.8)); }
    }

    /**
     * A stalk on floor height sol, with h stalk blocks and then bulbs above.
     */
    public record Tige(int x, int z, int sol, int h) {}

    public final long graine;
    /**
     * Funnel axis; the cone and its basins are measured from here.
     */
    public final double bx, bz;

    /**
     * Independent noises: wall shape and cone-rim bumps, two floor octaves (sol2 also roughens
     * pool edges), ceiling, and moss on rock surfaces.
     */
    private final SimplexNoise mur, sol1, sol2, voute, mousse;
    public final List<Cuve> cuves = new ArrayList<>();

    /** Les demi-spheres de l'entonnoir. */
    public final List<Cuve> demies = new ArrayList<>();
    public final List<Cuve> spirale = new ArrayList<>();
    public final List<Tige> tiges = new ArrayList<>();
    /**
     * Centre of the room; the radius and angle in col are measured from here, not from the funnel
     * axis.
     */
    public final double ox, oz;
    public Cuve arrivee;
    public double hx, hz;
    public static final double RAYON_SPINE = 3.5;
    private int spineBas, spineHaut;
    /**
     * Bucket index keyed by cle: each basin is listed in every bucket touched by its square
     * footprint plus a margin.
     */
    private final Map<Long, List<Cuve>> seaux = new HashMap<>();
    private final Map<Long, List<Tige>> seauxTiges = new HashMap<>();
    /**
     * Starting height of the funnel, never below VOUTE + 44 = 289.
     */
    public final int haut;

    public final Faille13 faille;

    /**
     * Placement order matters: col and tient need ox and oz, the giants hang below the arrival,
     * stalks avoid every placed basin, and pools find basins through the bucket index, which is
     * filled just before them. A single Random drives all of it, so adding or reordering a draw
     * changes the whole layout for a given seed.
     */
    public Cuves(long graine, double bx, double bz, int haut) {
        this.haut = Math.max(haut, VOUTE + 44);
        // The seed is mixed with a fixed constant, and each noise below takes that value plus a
        // different offset.
        this.graine = graine ^ 0x43555645L;
        this.bx = bx;
        this.bz = bz;
        mur = new SimplexNoise(new LegacyRandomSource(this.graine + 1));
        sol1 = new SimplexNoise(new LegacyRandomSource(this.graine + 2));
        sol2 = new SimplexNoise(new LegacyRandomSource(this.graine + 3));
        voute = new SimplexNoise(new LegacyRandomSource(this.graine + 4));
        mousse = new SimplexNoise(new LegacyRandomSource(this.graine + 5));

        Random r = new Random(this.graine);
        /* Le centre de la salle est decale de l'entonnoir, 120 blocs en retrait du mur. */
        double phi = r.nextDouble() * Math.PI * 2;
        // rayonBase is measured from the room centre, so stepping back from (bx, bz) by the wall
        // radius at phi minus 120 puts the funnel 120 blocks inside the wall along phi.
        double rb = rayonBase(phi) - 120;
        ox = bx - Math.cos(phi) * rb;
        oz = bz - Math.sin(phi) * rb;
        placerEntonnoir(r);
        placerGeantes(r);
        placerTiges(r);
        // Indexing waits until every basin exists; placerFlaques is the first step here that reads
        // the buckets.
        for (Cuve q : cuves) {
            indexer(q);
        }
        placerFlaques(r);
        // The fault receives the unmixed seed and this object, once the rest of the layout is in
        // place.
        this.faille = Faille13.placer(graine, this);
    }

    /** Le rayon du mur de la salle dans une direction, adouci par un bruit. */
    public double rayonBase(double a) {
        // Sampling the noise at (cos a, sin a) makes the radius continuous and periodic in the
        // angle, so the wall closes on itself; the result is 320 plus 34 and 12 times the two
        // noise values.
        double c = Math.cos(a), s = Math.sin(a);
        return 320 + 34 * mur.getValue(c * 1.3, s * 1.3) + 12 * mur.getValue(c * 4 + 9, s * 4);
    }

    public double rayon(double a, double rb, int y) {
        // Adds up to 5 times a noise that changes with angle and, through y / 40, slowly with
        // height, so the wall is not vertical.
        return rb + 5 * mur.getValue(a * 3 + 40, y / 40.0);
    }

    /**
     * One column's geometry: distance r and angle a from the room centre, the base wall radius rb
     * at that angle, and the floor and ceiling heights.
     */
    public static final class Col {
        public final double r, a, rb;
        public final int sol, voute;

        Col(double r, double a, double rb, int sol, int voute) {
            this.r = r;
            this.a = a;
            this.rb = rb;
            this.sol = sol;
            this.voute = voute;
        }
    }

    /**
     * The floor is 10 plus two noise octaves and the ceiling is VOUTE plus two; k = r / rb
     * measures how close the column is to the wall.
     */
    public Col col(int x, int z) {
        double dx = x + 0.5 - ox, dz = z + 0.5 - oz;
        double r = Math.hypot(dx, dz);
        double a = Math.atan2(dz, dx);
        double rb = rayonBase(a);
        double k = r / rb;

        double s = 10 + 12 * sol1.getValue(x / 90.0, z / 90.0) + 5 * sol2.getValue(x / 23.0, z / 23.0);
        if (k > 0.9) {
            // Near the wall the floor curves up: k = 0.95 gives t = 0.5 and a 5.5-block rise, and
            // t stops at 1.5, so the rise is at most 49.5.
            double t = Math.min(1.5, (k - 0.9) / 0.1);
            s += 22 * t * t;
        }

        double v = VOUTE + 9 * voute.getValue(x / 70.0, z / 70.0) + 3 * voute.getValue(x / 17.0, z / 17.0);
        if (k > 0.97) {
            // The ceiling curves down: k = 0.985 gives t = 0.5 and a 3-block drop, and t stops at
            // 2, so the drop is at most 48.
            double t = Math.min(2.0, (k - 0.97) / 0.03);
            v -= 12 * t * t;
        }
        return new Col(r, a, rb, Mth.floor(s), Mth.floor(v));
    }

    /**
     * Room air lies strictly between floor and ceiling and inside the height-dependent wall
     * radius; colonneBrute applies the same test before its funnel cap.
     */
    public boolean vide(Col c, int y) {
        return y > c.sol && y < c.voute && c.r < rayon(c.a, c.rb, y);
    }

    /** Le rayon de l'entonnoir a une altitude : 10 au sommet, 50 au palier. */
    public static double rayonCone(int y) {
        // s runs from 0 at y = 291 to 1 at PALIER = 232, so the radius goes from 10 to 50. For
        // example, y = 262 gives s = 0.49, s^1.5 = 0.34 and a radius of about 23.8. Above 291 the
        // radius stays 10.
        double s = Mth.clamp((BANDE - 1 - y) / 59.0, 0, 1);
        return 10 + 40 * Math.pow(s, 1.5);
    }

    /**
     * Tells whether a point at distance dp and angle ap from the funnel axis is in the cone's air,
     * with the same bumps that colonneBrute uses to carve the cone.
     */
    public boolean ouvert(double dp, double ap, int y) {
        if (y <= PALIER) {
            return false;
        }
        /* Bord bossele, sauf sur les six derniers blocs sous la bande. */
        double bos = BANDE - y < 6 ? 0 : 1.6 * mur.getValue(ap * 4 + 7, y / 9.0);
        return dp < rayonCone(y) + bos;
    }

    private static double[] becs(double... a) {
        return a;
    }

    /**
     * Packs the bucket x into the high 32 bits and z into the low 32; masking z stops a negative z
     * from spilling into the high half, so each pair gets its own key.
     */
    private static long cle(int sx, int sz) {
        return ((long) sx << 32) ^ (sz & 0xFFFFFFFFL);
    }

    /**
     * The margin r + 3 exceeds the spout offset r + 1.5, so the bucket of a spout's column always
     * lists its basin; the falls in colonneBrute and the search in becsDans rely on this.
     */
    private void indexer(Cuve q) {
        double e = q.r + 3;
        for (int sx = Mth.floor((q.x - e) / SEAU); sx <= Mth.floor((q.x + e) / SEAU); sx++) {
            for (int sz = Mth.floor((q.z - e) / SEAU); sz <= Mth.floor((q.z + e) / SEAU); sz++) {
                seaux.computeIfAbsent(cle(sx, sz), k -> new ArrayList<>()).add(q);
            }
        }
    }

    public List<Cuve> cuvesPres(int x, int z) {
        // Returns the bucket's own list, which other callers share, or an immutable empty list;
        // callers must not modify it.
        List<Cuve> l = seaux.get(cle(Math.floorDiv(x, SEAU), Math.floorDiv(z, SEAU)));
        return l == null ? List.of() : l;
    }

    /**
     * Deux cuves peuvent-elles coexister : eloignees, ou la plus basse sous le fond de la plus
     * haute sans toucher son pilier ni son chapiteau.
     */
    static boolean compatibles(Cuve a, Cuve b) {
        // Swaps so that a is the higher basin; on equal heights the order is kept.
        if (a.y < b.y) {
            Cuve t = a;
            a = b;
            b = t;
        }
        double d = Math.hypot(a.x - b.x, a.z - b.z);
        // Basins whose rims are at least 4 blocks apart horizontally never interact.
        if (d >= a.r + b.r + 4) {
            return true;
        }
        // Otherwise the lower basin's top (rim + 5) must stay below the higher basin's pillar top:
        // a.fond() = 137 allows b.y up to 131.
        if (b.y + 5 > a.fond() - 1)
            return false;
        // With a pillar, the lower basin must also keep b.r + 2 clear of the flared pillar base
        // (pr + 2.5). Inside the capital's top radius, it must stay below the point where the
        // capital starts.
        if (a.pr > 0) {
            double cap = a.r * 0.6 + 1.5;
            if (d < b.r + 2 + a.pr + 2.5)
                return false;
            if (d < b.r + 2 + cap && b.y + 5 > a.fond() - a.chapiteau())
                return false;
        }
        return true;
    }

    private boolean libre(Cuve n) {
        // Scans every placed basin in turn; one conflict is enough to refuse the new basin.
        for (Cuve q : cuves) {
            if (!compatibles(q, n))
                return false;
        }
        if (spineHaut > spineBas && Math.hypot(n.x - hx, n.z - hz) < n.r + 8 + 6 + 3
                && n.fond() < spineHaut + 4)
            return false;
        return true;
    }

    /**
     * La cuve tient-elle dans la salle : huit points du bord et le centre, loin du mur, sous la
     * voute et au-dessus du sol.
     */
    private boolean tient(Cuve n) {
        // Tests eight points 1 block outside the rim at 45-degree steps, plus the centre (k = 8).
        // Each point must be 8 blocks inside the wall at rim height and at least 6 below the
        // ceiling. Its floor must be no higher than the pillar top minus 3, or minus capital + 6
        // at the centre.
        for (int k = 0; k <= 8; k++) {
            double a = k * Math.PI / 4;
            double rr = k == 8 ? 0 : n.r + 1;
            int x = Mth.floor(n.x + Math.cos(a) * rr);
            int z = Mth.floor(n.z + Math.sin(a) * rr);
            Col c = col(x, z);
            if (c.r > rayon(c.a, c.rb, n.y) - 8)
                return false;
            if (n.y + 6 > c.voute)
                return false;
            /* Au centre, le chapiteau du pilier doit aussi tenir au-dessus du sol. */
            int bord = k == 8 ? n.chapiteau() + 6 : 3;
            if (n.fond() - bord < c.sol)
                return false;
        }
        return true;
    }

    /** L'entonnoir : des demi-spheres en spirale le long du cone, jusqu'a l'arrivee au palier. */
    private void placerEntonnoir(Random r) {
        // Walks down from haut in steps of 2 or 3, placing one small basin per step just outside
        // the cone radius for that height. The angle always advances in the same direction, so
        // consecutive basins just clear each other.
        double a = r.nextDouble() * Math.PI * 2;
        double sens = r.nextBoolean() ? 1 : -1;
        int y = haut;
        double rl = 34, wl = 6;
        Cuve prec = null;
        while (true) {
            double rc = rayonCone(y);
            // The basin radius grows with the cone: 3.5 at the top, where rc is 10, and 6.3 at the
            // bottom, clamped to 6.
            double rh = Mth.clamp(3.5 + (rc - 10) * 0.07, RAYON_SPINE, 6);
            double ux = Math.cos(a), uz = Math.sin(a);
            // The centre sits 0.4 past the cone wall; cuve later keeps only the part inside the
            // cone, which leaves a half-basin.
            double cx = bx + ux * (rc + 0.4), cz = bz + uz * (rc + 0.4);
            Cuve q = new Cuve(cx, cz, y, rh, 1.5, 2, 0, becs(), 1);
            demies.add(q);
            cuves.add(q);
            prec = q;
            // The loop ends at 234 or 235, because the step rules never land on 236.
            if (y <= PALIER + 3) {
                break;
            }
            /* Marches de 2 ou 3, en evitant de finir a 4 au-dessus du palier. */
            int ny = y - (r.nextInt(10) < 7 ? 2 : 3);
            // From 236 or 237 the next step jumps to 234, and from 238 to 235. A step that would
            // land on 236 is changed to reach 235 or 237 instead: from 239, a step of 3 would hit
            // 236, so a step of 2 gives 237.
            if (y - PALIER == 4 || y - PALIER == 5) {
                ny = 234;
            } else if (y - PALIER == 6) {
                ny = 235;
            } else if (ny - PALIER == 4) {
                ny = y - 2 - PALIER == 4 ? y - 3 : y - 2;
            }
            double nrc = rayonCone(ny);
            double nrh = Mth.clamp(3.5 + (nrc - 10) * 0.07, RAYON_SPINE, 6);
            // The chord between centres is both radii plus 1.6 to 2.4 blocks. Turning by
            // 2·asin(chord / 2rm) on a circle of mean radius rm spaces the centres by that chord.
            // Near the top, radii of 3.5 and an rm of about 10.6 give a chord near 9 and a turn
            // near 0.88 rad. The 0.95 cap keeps asin defined.
            double corde = rh + nrh + 1.6 + r.nextDouble() * 0.8;
            double rm = (rc + nrc) * 0.5 + 0.4;
            a += sens * 2 * Math.asin(Math.min(0.95, corde / (2 * rm)));
            y = ny;
        }
        /* L'arrivee : placee au contact de la derniere demi-sphere. */
        Cuve l = prec;
        // Places the arrival centre d1 = 31 from the axis, at distance d2 = rl + 1.8 + radius from
        // the last half-basin, using the law of cosines for the angle at the axis. With the last
        // basin at 234 (about 48.4 from the axis, radius 6), d2 = 41.8 and cos = 0.52. The arrival
        // therefore turns about 1.03 rad back against the spiral's direction.
        double px = l.x - bx, pz = l.z - bz;
        double dpa = Math.hypot(px, pz);
        double d1 = rl - 3;
        double d2 = rl + 1.8 + l.r;
        double ca = Mth.clamp((d1 * d1 + dpa * dpa - d2 * d2) / (2 * d1 * dpa), -1, 1);
        double base = Math.atan2(pz, px);
        double ang = base - sens * Math.acos(ca);
        double lx = bx + Math.cos(ang) * d1;
        double lz = bz + Math.sin(ang) * d1;
        // The arrival has its rim at PALIER, radius 34, wall 6, depth 7 and pillar 9. Its two
        // spouts point either side of ang + π, back toward the axis; placerGeantes starts its
        // chains from the first of them.
        arrivee = new Cuve(lx, lz, PALIER, rl, wl, 7, 9, becs(ang + Math.PI + 0.5,
                ang + Math.PI - 0.7), 3);
        cuves.add(arrivee);
    }

    private void placerSpirale(Random r) {
        Cuve l = arrivee;
        double a = Math.atan2(oz - l.z, ox - l.x) + (r.nextDouble() - 0.5) * 0.8;
        double rho = 8, r1 = 5;
        hx = l.x + Math.cos(a) * (l.r + 2 + r1 + rho);
        hz = l.z + Math.sin(a) * (l.r + 2 + r1 + rho);
        Col c = col(Mth.floor(hx), Mth.floor(hz));
        spineBas = c.sol - 1;
        spineHaut = PALIER + 2;

        double t = a + Math.PI;
        double sens = r.nextBoolean() ? 1 : -1;
        for (int y = PALIER - 2; y - 5 > c.sol + 2; y -= 3) {
            double rr = 4.5 + r.nextDouble();
            Cuve q = new Cuve(hx + Math.cos(t) * rho, hz + Math.sin(t) * rho, y, rr, 1.5, 2, 0,
                    becs(), 2);
            spirale.add(q);
            cuves.add(q);
            double corde = rr + r1 + 1.5 + r.nextDouble() * 0.6;
            t += sens * 2 * Math.asin(Math.min(0.95, corde / (2 * rho)));
        }
    }

    /** Une grande cuve de rayon donne, avec un ou deux becs. */
    private Cuve geante(Random r, double x, double z, int y, double rr) {
        // The size follows from the radius: rr = 20 gives depth 11, wall 3 and pillar 5.9, and rr
        // = 30 gives depth 14 and pillar 7.5 (both capped) and wall 5. There is one spout with
        // chance 2/3 and two with chance 1/3, each at a random angle.
        int prof = (int) Mth.clamp(4 + rr * 0.35, 5, 14);
        double w = 3 + (rr > 20 ? 1 : 0) + (rr > 26 ? 1 : 0);
        double pr = Mth.clamp(2.5 + rr * 0.17, 3.5, 7.5);
        int nb = r.nextInt(3) == 0 ? 2 : 1;
        double[] bc = new double[nb];
        for (int i = 0; i < nb; i++) {
            bc[i] = r.nextDouble() * Math.PI * 2;
        }
        return new Cuve(x, z, y, rr, w, prof, pr, bc, 0);
    }

    /**
     * Les grandes cuves : soit sous le bec d'une cuve deja placee (pour recevoir sa chute),
     * soit tirees au hasard dans la salle.
     */
    private void placerGeantes(Random r) {
        // A stack of basins whose first spout may feed a new basin. It starts with the arrival and
        // is popped from the end, so chains grow depth first.
        List<Cuve> sources = new ArrayList<>();
        sources.add(arrivee);
        int geantes = 0;
        for (int essai = 0; essai < 80000 && geantes < 480; essai++) {
            Cuve q;
            // While sources remain, two tries in three pop one; the popped source is dropped
            // whether or not a basin fits under it.
            if (!sources.isEmpty() && r.nextInt(3) != 0) {
                Cuve h = sources.remove(sources.size() - 1);
                q = null;
                // Makes up to 14 tries under the first spout only, so a source with no spouts
                // yields nothing. After 200 giants, chained radii shrink to 6 to 18.
                for (int i = 0; i < 14 && q == null && h.becs.length > 0; i++) {
                    double rn = geantes > 200 ? 6 + 12 * r.nextDouble()
                            : 14 + 22 * Math.pow(r.nextDouble(), 1.1);
                    // A throwaway giant at the origin, used only for its wall, depth, pillar and
                    // spouts at radius rn; it still consumes random draws.
                    Cuve n0 = geante(r, 0, 0, 0, rn);
                    // The spout must land inside the new basin, at least 1.5 short of its inner
                    // wall. rn = 20 and w = 3 give a kmax of 0.775, so the spout ends 7 to 15.5
                    // blocks from the new centre, inside the inner radius of 17.
                    double kmax = (rn - n0.w - 1.5) / rn;
                    double k = 0.35 + r.nextDouble() * Math.max(0, kmax - 0.35);
                    double sx = h.bx(0), sz = h.bz(0);
                    // The new centre lies beyond the spout, roughly along the spout's own
                    // direction, within ±0.6 rad.
                    double ar = h.becs[0] + (r.nextDouble() - 0.5) * 1.2;
                    // The new rim sits 6 to 27 blocks below the bottom of the source's capital.
                    int ny = h.fond() - h.chapiteau() - 6 - r.nextInt(22);
                    Cuve n = new Cuve(sx + Math.cos(ar) * k * rn, sz + Math.sin(ar) * k * rn,
                            ny, rn, n0.w, n0.prof, n0.pr, n0.becs, 0);
                    // A chained basin must keep its rim above 30, fit in the room and clear every
                    // placed basin.
                    if (ny > 30 && tient(n) && libre(n)) {
                        q = n;
                    }
                }
                if (q == null)
                    continue;
            } else {
                // Draws a random point; the square root makes it uniform over the disc, out to 82%
                // of the wall radius, or 88% after 300 giants.
                double ra = r.nextDouble() * Math.PI * 2;
                double rd = Math.sqrt(r.nextDouble()) * (geantes > 300 ? 0.88 : 0.82)
                        * rayonBase(ra);
                double rn = 14 + 22 * Math.pow(r.nextDouble(), 1.1);
                if (r.nextInt(5) == 0) {
                    rn = 6 + r.nextDouble() * 6;
                }
                /* En fin de placement, surtout des petites. */
                if (geantes > 200 && (geantes > 300 || r.nextInt(3) != 0)) {
                    // After 200 giants, two tries in three take a radius of 5 to 16; after 300,
                    // every try takes 4 to 9.
                    rn = geantes > 300 ? 4 + r.nextDouble() * 5 : 5 + r.nextDouble() * 11;
                }
                int ny;
                // Rim heights are 30 to 211 late on, 30 to 89 for small early basins and 90 to 206
                // for large ones.
                if (geantes > 200) {
                    ny = 30 + r.nextInt(182);
                } else if (rn < 12) {
                    ny = 30 + r.nextInt(60);
                } else {
                    ny = 90 + r.nextInt(117);
                }
                q = geante(r, ox + Math.cos(ra) * rd, oz + Math.sin(ra) * rd, ny, rn);
                if (!tient(q) || !libre(q))
                    continue;
            }
            cuves.add(q);
            geantes++;
            // Only basins whose rim is above 50 can feed another.
            if (q.y > 50) {
                sources.add(q);
            }
        }
    }

    /** Les tiges : plantees au sol, loin du pilier et hors de l'emprise des cuves. */
    private void placerTiges(Random r) {
        // Makes 420 tries at uniform points within 90% of the wall radius; failed tries are simply
        // skipped.
        for (int i = 0; i < 420; i++) {
            double ra = r.nextDouble() * Math.PI * 2;
            double rd = Math.sqrt(r.nextDouble()) * 0.9 * rayonBase(ra);
            int x = Mth.floor(ox + Math.cos(ra) * rd);
            int z = Mth.floor(oz + Math.sin(ra) * rd);
            Col c = col(x, z);
            // Skips floors at 5 or below and columns within 6 of the wall, measured 10 above the
            // floor.
            if (c.sol <= 5 || c.r > rayon(c.a, c.rb, c.sol + 10) - 6) {
                continue;
            }
            int h = 10 + r.nextInt(16), y = c.sol;
            boolean ok = Math.hypot(x - hx, z - hz) > 16;
            for (Cuve q : cuves) {
                // Rejects a stalk within r + 3 of a basin whose capital bottom is lower than the
                // stalk top plus 6.
                if (Math.hypot(x + 0.5 - q.x, z + 0.5 - q.z) < q.r + 3
                        && q.fond() - q.chapiteau() < y + h + 6) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                Tige g = new Tige(x, z, y, h);
                tiges.add(g);
                // A stalk occupies a single column, so only that column's bucket lists it.
                seauxTiges.computeIfAbsent(cle(Math.floorDiv(x, SEAU), Math.floorDiv(z, SEAU)),
                        k -> new ArrayList<>()).add(g);
            }
        }
    }

    private static BlockState b(DeferredBlock<?> d) {
        return d.get().defaultBlockState();
    }

    /**
     * Ore appears where virescite holds. On surfaces, moss grows where the moss noise is above
     * -0.35, plus on hash values that are multiples of 4. Inside the rock, moss appears on hash
     * values that are multiples of 23.
     */
    BlockState roche(int x, int y, int z, boolean surface) {
        if (virescite(x, y, z)) {
            return b(EquipementS12.MINERAI);
        }
        int h = Ossuaire.hache(x, y, z);
        if (surface) {
            return mousse.getValue(x / 11.0, y / 11.0, z / 11.0) > -0.35 || (h & 3) == 0
                    ? b(Strate12.MOUSSUE) : b(Strate12.ROCHE);
        }
        return h % 23 == 0 ? b(Strate12.MOUSSUE) : b(Strate12.ROCHE);
    }

    /**
     * Needs EquipementS12.minerai and, in addition, an even hash for the enclosing 12-block cell,
     * so ore comes in cell-sized patches.
     */
    public static boolean virescite(int x, int y, int z) {
        int n = 12;
        return EquipementS12.minerai(x, y, z) && (EquipementS12
                .hache(Math.floorDiv(x, n) + 92, Math.floorDiv(y, n), Math.floorDiv(z, n) - 31) & 1) == 0;
    }

    /**
     * Adds the fault on top of the raw column when the fault is near this column.
     */
    public BlockState[] colonne(int x, int z) {
        BlockState[] t = colonneBrute(x, z);
        if (faille != null && faille.pres(x, z)) {
            Col c = col(x, z);
            faille.creuser(t, MIN_Y, x, z, 0, MIN_Y, c.sol);
            /* La margelle : des briques posees sur le sol, au bord de la faille. */
            int i = c.sol + 1 - MIN_Y;
            // The curb goes on the block just above the floor, and only where that block is air
            // over a solid, non-fluid block; the test i > 0 keeps t[i - 1] in range.
            if (i > 0 && i < t.length
                    && faille.margelle(this, x, z, c.sol)
                    && t[i].isAir() && !t[i - 1].isAir() && t[i - 1].getFluidState().isEmpty()) {
                t[i] = Faille13.briques();
            }
        }
        return t;
    }

    public BlockState[] colonneBrute(int x, int z) {
        // Index i holds height MIN_Y + i; later steps overwrite earlier ones, and the falls must
        // come after the basins and pool floors so they stop on them.
        int n = BANDE - MIN_Y;
        BlockState[] t = new BlockState[n];
        Col c = col(x, z);
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState acide = Acide.BLOC.get().defaultBlockState();
        double dx = x + 0.5 - bx, dz = z + 0.5 - bz;
        double dp = Math.hypot(dx, dz);
        double ap = Math.atan2(dz, dx);

        for (int y = MIN_Y; y < BANDE; y++) {
            int i = y - MIN_Y;
            // Bedrock fills the bottom layer and the layer above it where the hash is even.
            if (y == MIN_Y || (y == MIN_Y + 1 && (Ossuaire.hache(x, y, z) & 1) == 0)) {
                t[i] = Blocks.BEDROCK.defaultBlockState();
                continue;
            }
            double rm = rayon(c.a, c.rb, y);
            boolean dedans = c.r < rm && y > c.sol && y < c.voute;
            /* Autour de l'entonnoir, la salle ne monte pas au-dessus du palier. */
            if (dedans && dp < 140 && y > PALIER + 2 + Math.max(0, dp - 50) * 0.6) {
                // Within 140 of the funnel axis, the room is capped at PALIER + 2 plus 0.6 per
                // block beyond 50: at dp = 100 the cap is 264, and at 140 it is 288.
                dedans = false;
            }
            if (dedans) {
                t[i] = y <= ACIDE ? acide : air;
            } else {
                // Surface blocks get mossy rock: the floor, the ceiling and a 1.5-block skin of
                // the wall.
                boolean surface = (y == c.sol && c.r < rm) || (y == c.voute && c.r < rm)
                        || (c.r >= rm && c.r < rm + 1.5);
                t[i] = roche(x, y, z, surface);
            }

            if (y > PALIER && !dedans) {
                double rc = rayonCone(y);
                // Above PALIER, the cone becomes air inside its bumpy radius. It is wrapped in a
                // 1.5-block shell that is brick where the hash is a multiple of 5 and surface rock
                // elsewhere.
                double bos = BANDE - y < 6 ? 0 : 1.6 * mur.getValue(ap * 4 + 7, y / 9.0);
                if (dp < rc + bos) {
                    t[i] = air;
                } else if (dp < rc + bos + 1.5) {
                    /* La paroi de l'entonnoir. */
                    t[i] = Ossuaire.hache(x, y, z) % 5 == 0 ? b(Strate12.BRIQUES)
                            : roche(x, y, z, true);
                }
            }
        }

        List<Cuve> pres = cuvesPres(x, z);

        /* Au-dessus des demi-spheres de l'entonnoir, l'air la ou le cone est ouvert. */
        for (Cuve q : pres) {
            // Clears the three blocks over each half-basin covering this column, but only where
            // the cone is open at that height.
            if (q.genre == 1 && Math.hypot(x + 0.5 - q.x, z + 0.5 - q.z) < q.r + 0.5) {
                for (int y = q.y + 1; y <= q.y + 3 && y < BANDE; y++) {
                    if (ouvert(dp, ap, y))
                        poser(t, y, air, true);
                }
            }
        }

        /* Le pilier central de la spirale, evase a la base. */
        double dh = Math.hypot(x + 0.5 - hx, z + 0.5 - hz);
        if (spineHaut > spineBas && dh < RAYON_SPINE + 2.5) {
            for (int y = spineBas; y <= spineHaut; y++) {
                double rs = RAYON_SPINE + 2.5 * Math.exp(-(y - spineBas) / 3.0)
                        + (y > spineHaut - 4 ? 1.0 : 0);
                if (dh < rs)
                    poser(t, y, pierrePilier(x, y, z, hx, hz, rs - dh, y - spineBas, spineHaut - y), true);
            }
        }

        // Basins are drawn in bucket order; where two overlap in this column, the later one wins
        // block by block.
        for (Cuve q : pres) {
            cuve(t, x, z, q, c, dp);
        }

        sol(t, x, z, c);

        /* Les chutes : sous chaque bec, l'acide tombe jusqu'au premier bloc plein. */
        for (Cuve q : pres) {
            // Each fall starts at the spout's acid level (rim - 1) and runs down through air only,
            // stopping above MIN_Y + 1; lire reads out-of-range heights as air.
            for (int k = 0; k < q.becs.length; k++) {
                if (Mth.floor(q.bx(k)) != x || Mth.floor(q.bz(k)) != z)
                    continue;
                poser(t, q.y - 1, Acide.chute(), true);
                for (int y = q.y - 2; y > MIN_Y + 1; y--) {
                    BlockState s = lire(t, y);
                    if (!s.isAir())
                        break;
                    poser(t, y, Acide.chute(), true);
                }
            }
        }

        // Stalks are found through this column's bucket and drawn only in their own column.
        List<Tige> lt = seauxTiges.get(cle(Math.floorDiv(x, SEAU), Math.floorDiv(z, SEAU)));
        if (lt != null) {
            for (Tige g : lt) {
                if (g.x != x || g.z != z) {
                    continue;
                }
                for (int k = 1; k <= g.h; k++) {
                    poser(t, g.sol + k, b(Strate12.TIGE).setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y), true);
                }
                poser(t, g.sol + g.h + 1, b(Strate12.BULBE), true);
                // A second bulb goes on stalks whose hash of (x, h, z) is even.
                poser(t, g.sol + g.h + 2, b(Strate12.BULBE), (Ossuaire.hache(x, g.h, z) & 1) == 0);
            }
        }
        flore(t, x, z, c);
        return t;
    }

    /**
     * Writes height y only when ok is set and the index is in range; writes outside the column are
     * dropped.
     */
    private static void poser(BlockState[] t, int y, BlockState b, boolean ok) {
        int i = y - MIN_Y;
        if (ok && i >= 0 && i < t.length) {
            t[i] = b;
        }
    }

    /**
     * Heights outside the column read as air.
     */
    private static BlockState lire(BlockState[] t, int y) {
        int i = y - MIN_Y;
        return i >= 0 && i < t.length ? t[i] : Blocks.AIR.defaultBlockState();
    }

    /**
     * La pierre d'un pilier : moussue au pied, polie au sommet, pleine au coeur, ciselee tous
     * les dix blocs, et des bandes de briques sur la peau.
     */
    private BlockState pierrePilier(int x, int y, int z, double cx, double cz, double peau, int depuisBas, int sousHaut) {
        // depuisBas counts from the pillar base and sousHaut down from its top; peau is how far
        // the block lies inside the pillar surface. The chiselled bands are two layers thick,
        // every 10 layers.
        if (depuisBas <= 1) {
            return b(Strate12.MOUSSUE);
        }
        if (sousHaut <= 1) {
            return b(Strate12.POLIE);
        }
        if (peau > 1.2) {
            return b(Strate12.CUVE);
        }
        if (depuisBas % 10 == 0 || depuisBas % 10 == 1) {
            return b(Strate12.CISELEE);
        }
        double a = Math.atan2(z + 0.5 - cz, x + 0.5 - cx);
        // f is the position within one of 10 sectors around the axis; Java's % keeps the sign, so
        // negative angles are shifted into 0..1 first. The first 28% of each sector is brick,
        // which gives vertical stripes.
        double f = (a / (Math.PI * 2) * 10) % 1.0;
        if (f < 0) {
            f += 1;
        }
        if (f < 0.28) {
            return b(Strate12.BRIQUES);
        }
        return Ossuaire.hache(x, y, z) % 17 == 0 ? b(Strate12.MOUSSUE) : b(Strate12.CUVE);
    }

    /**
     * The angle to each spout is wrapped to ±180° and converted back to radians; times r, it
     * becomes the arc length at the rim. Under 1.3 blocks counts as the spout notch, which for r =
     * 20 is about 0.065 rad either side.
     */
    private static boolean dansBec(Cuve q, double ang) {
        for (double bec : q.becs) {
            double ad = Math.abs(Mth.wrapDegrees((ang - bec) * (180f / (float) Math.PI)))
                    * Mth.DEG_TO_RAD;
            if (ad * q.r < 1.3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws one basin's share of this column: the pillar and capital, the fill under the floor,
     * then the bowl, wall or lip, depending on the distance d from the centre.
     */
    private void cuve(BlockState[] t, int x, int z, Cuve q, Col c, double dp) {
        double dx = x + 0.5 - q.x, dz = z + 0.5 - q.z;
        double d = Math.hypot(dx, dz);
        double ang = Math.atan2(dz, dx);
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState acide = Acide.BLOC.get().defaultBlockState();

        /* Une demi-sphere de l'entonnoir n'existe que contre la paroi du cone. */
        if (q.genre == 1 && dp > rayonCone(q.y) + 1.6 && d < q.r + 1.0) {
            // A funnel basin's centre lies 0.4 outside the cone wall, so dropping columns beyond
            // rc + 1.6 cuts it in half.
            return;
        }

        boolean grande = q.genre == 0 || q.genre == 3;

        /* Le pilier sous la cuve, du sol jusqu'au fond, evase en chapiteau sous la cuve. */
        if (q.pr > 0 && d < Math.max(q.r * 0.6 + 1.5, q.pr + 2.5)) {
            // The pillar runs from one block below the floor to the pillar top. Its radius flares
            // at the base by 2.5·e^(-h/3): pr + 2.5 at the floor and about pr + 0.9 three blocks
            // up. Over the top cap blocks it widens quadratically to the capital radius r·0.6 +
            // 1.5. For r = 20, pr = 5.9 and cap = 16, halfway up the capital the radius is 5.9 +
            // 7.6·0.25 = 7.8.
            int fond = q.fond();
            int cap = q.chapiteau();
            for (int y = c.sol - 1; y < fond; y++) {
                double rs = q.pr + 2.5 * Math.exp(-(y - c.sol) / 3.0);
                if (y > fond - cap) {
                    double s = (double) (y - (fond - cap)) / cap;
                    rs = q.pr + (q.r * 0.6 + 1.5 - q.pr) * s * s;
                }
                if (d < rs)
                    poser(t, y, pierrePilier(x, y, z, q.x, q.z, rs - d, y - c.sol, fond - y), true);
            }
            // Below the bowl and within the capital's top radius, fills from the pillar top up to
            // three below the bowl floor, ending in polished stone. At the centre fi - 3 equals
            // fond, so the fill is a single block.
            double ri0 = q.r - q.w, rc0 = q.r * 0.6 + 1.5;
            if (d < rc0 && d < ri0) {
                double k = d / ri0;
                int fi = q.y - 1 - (int) Math.round((q.prof - 1) * Math.sqrt(Math.max(0, 1 - k * k)));
                for (int y = fond; y < fi - 2; y++)
                    poser(t, y, y == fi - 3 ? b(Strate12.POLIE) : b(Strate12.CUVE), true);
            }
        }

        // Giants and the arrival get a 1-block lip outside r; other basins end at r.
        double lev = grande ? 1.0 : 0.0;
        if (d >= q.r + lev)
            return;
        double ri = q.r - q.w;
        boolean bec = dansBec(q, ang);

        if (d < ri) {
            /* Le bassin : coque, acide, et l'air au-dessus. */
            double k = d / ri;
            // The bowl floor follows an ellipse: fi is at rim - prof at the centre and rises to
            // rim - 1 at the inner wall. For prof 11, the centre holds 10 blocks of acid, and at k
            // = 0.8 the floor is at rim - 7.
            int fi = q.y - 1 - (int) Math.round((q.prof - 1) * Math.sqrt(Math.max(0, 1 - k * k)));
            // The shell is three blocks thick for giants and the arrival, two for the others.
            poser(t, fi - 2, b(Strate12.CUVE), grande);
            poser(t, fi - 1, b(Strate12.CUVE), true);
            poser(t, fi, b(Strate12.CUVE), true);
            for (int y = fi + 1; y < q.y; y++)
                poser(t, y, acide, true);
            // In funnel basins, the rim-level block stays polished where the cone is closed, and
            // the block above it is cleared only where the cone is open.
            boolean murQ = q.genre == 1 && !ouvert(dp, Math.atan2(z + 0.5 - bz, x + 0.5 - bx), q.y);
            poser(t, q.y, murQ ? b(Strate12.POLIE) : air, true);
            if (q.genre != 1
                    || ouvert(dp, Math.atan2(z + 0.5 - bz, x + 0.5 - bx), q.y + 1))
                poser(t, q.y + 1, air, true);
        } else if (d < q.r) {
            /* La paroi. */
            double k = d / q.r;
            // The wall's bottom follows a similar ellipse over the full radius, so it comes up to
            // rim - 2 at the outer edge.
            int bas = q.y - 2 - (int) Math.round(q.prof * Math.sqrt(Math.max(0, 1 - k * k)));
            // face is the outermost one-block ring, which carries the decorative courses.
            boolean face = d >= q.r - 1;
            for (int y = bas; y <= q.y; y++) {
                BlockState p;
                if (y == q.y) {
                    p = b(Strate12.POLIE);
                } else if (face && y == q.y - 1) {
                    p = b(Strate12.BRIQUES);
                } else if (face && y == q.y - 2 && grande) {
                    p = b(Strate12.CISELEE);
                } else if (y == bas) {
                    p = b(Strate12.MOUSSUE);
                } else {
                    p = face && Ossuaire.hache(x, y, z) % 9 == 0 ? b(Strate12.MOUSSUE) : b(Strate12.CUVE);
                }
                poser(t, y, p, true);
            }
            /* Des creneaux sur le rebord des grandes cuves, hors des becs. */
            if (q.genre == 0 && face && !bec) {
                // Alternate 2.5-block arcs around the rim get a crenel on top.
                double seg = ang * q.r / 2.5;
                if ((Mth.floor(seg) & 1) == 0)
                    poser(t, q.y + 1, b(Strate12.CISELEE), true);
            }
            if (q.genre == 3) {}
            // A spout cuts a notch: acid one block below the rim, with two air blocks above it.
            if (bec) {
                poser(t, q.y - 1, acide, true);
                poser(t, q.y, air, true);
                poser(t, q.y + 1, air, true);
            }
            if (!grande) {
                // Small basins clear two blocks above their wall; funnel basins do so only where
                // the cone is open.
                double apc = Math.atan2(z + 0.5 - bz, x + 0.5 - bx);
                for (int hk = q.y + 1; hk <= q.y + 2; hk++)
                    if (q.genre != 1 || ouvert(dp, apc, hk))
                        poser(t, hk, air, true);
            }
        } else {
            /* La levre autour des grandes cuves, avec des contreforts. */
            if (bec) {
                // At a spout, the lip becomes a channel: a chiselled floor, acid, and air above.
                poser(t, q.y - 2, b(Strate12.CISELEE), true);
                poser(t, q.y - 1, acide, true);
                poser(t, q.y, air, true);
                return;
            }
            poser(t, q.y, b(Strate12.BRIQUES), true);
            poser(t, q.y - 1, b(Strate12.CISELEE), true);
            // Buttresses stand where the arc position, in units of 6 blocks, is within 0.2 of a
            // whole number. That gives a rib about 2.4 blocks wide every 6 blocks, reaching min(6,
            // prof) + 1 blocks down.
            double seg = ang * q.r / 6.0;
            if (Math.abs(seg - Math.round(seg)) < 0.2) {
                for (int y = q.y - 2; y >= q.y - 2 - Math.min(6, q.prof); y--)
                    poser(t, y, b(Strate12.CISELEE), true);
            }
        }
    }

    /** Derniere colonne calculee par demiHaute, par fil : {x, z, blocs}. */
    private static final ThreadLocal<Object[]> HAUTE = new ThreadLocal<>();

    /** Les blocs des demi-spheres hautes de l'entonnoir, ou null hors de leur portee. */
    public BlockState demiHaute(int x, int y, int z) {
        // Funnel basins with rims from BANDE - 6 up can reach past BANDE, where colonneBrute
        // stops, so this builds a separate array up to haut + 5 for them. It returns null outside
        // BANDE - 8..haut + 4 or where nothing was set. The array is rebuilt only when the column
        // changes for this thread, and a column with no such basin is cached as null as well.
        if (y < BANDE - 8 || y > haut + 4)
            return null;
        Object[] h = HAUTE.get();
        if (h == null || (int) h[0] != x || (int) h[1] != z) {
            BlockState[] t = null;
            for (Cuve q : cuvesPres(x, z)) {
                if (q.genre != 1 || q.y < BANDE - 6)
                    continue;
                if (Math.hypot(x + 0.5 - q.x, z + 0.5 - q.z) >= q.r + 0.5)
                    continue;
                if (t == null) {
                    // The array is created only once a qualifying basin covers the column.
                    t = new BlockState[(haut + 6) - MIN_Y];
                }
                BlockState air = Blocks.AIR.defaultBlockState();
                double dpa = Math.hypot(x + 0.5 - bx, z + 0.5 - bz);
                // Clears three blocks above the rim, but only within RAYON_PUITS of the funnel
                // axis.
                for (int k = q.y + 1; k <= q.y + 3; k++)
                    if (dpa < RAYON_PUITS)
                        poser(t, k, air, true);
            }
            if (t != null) {
                Col c = col(x, z);
                double dp = Math.hypot(x + 0.5 - bx, z + 0.5 - bz);
                // A second pass draws the basins over the cleared air; they have no pillar, so
                // cuve writes only near their rims.
                for (Cuve q : cuvesPres(x, z)) {
                    if (q.genre == 1 && q.y >= BANDE - 6)
                        cuve(t, x, z, q, c, dp);
                }
            }
            h = new Object[]{x, z, t};
            HAUTE.set(h);
        }
        BlockState[] t = (BlockState[]) h[2];
        return t == null ? null : lireOuNull(t, y);
    }

    /**
     * Unlike lire, returns null out of range, and unset entries are null too.
     */
    private static BlockState lireOuNull(BlockState[] t, int y) {
        int i = y - MIN_Y;
        return i >= 0 && i < t.length ? t[i] : null;
    }

    /** Les becs visibles dans un chunk : (x, z, y de l'eau). */
    public List<int[]> becsDans(int x0, int z0) {
        // Each entry is {x, z, y - 1}, where y - 1 is the acid level in the notch; only spouts
        // whose column lies in the 16 × 16 area from (x0, z0) are listed.
        List<int[]> l = new ArrayList<>();
        Set<Cuve> vu = new HashSet<>();
        for (int sx = Math.floorDiv(x0, SEAU); sx <= Math.floorDiv(x0 + 15, SEAU); sx++) {
            for (int sz = Math.floorDiv(z0, SEAU); sz <= Math.floorDiv(z0 + 15, SEAU); sz++) {
                List<Cuve> s = seaux.get(cle(sx, sz));
                if (s == null)
                    continue;
                for (Cuve q : s) {
                    // A basin appears in several buckets, and the set reports it once.
                    if (!vu.add(q))
                        continue;
                    for (int k = 0; k < q.becs.length; k++) {
                        int x = Mth.floor(q.bx(k)), z = Mth.floor(q.bz(k));
                        if (x >= x0 && x < x0 + 16 && z >= z0 && z < z0 + 16) {
                            l.add(new int[]{x, z, q.y - 1});
                        }
                    }
                }
            }
        }
        return l;
    }

    /** La flore : roseaux dans l'acide peu profond et sur la mousse, bulles et lianes. */
    private void flore(BlockState[] t, int x, int z, Col c) {
        // h is a non-negative column hash that decides which columns get reeds.
        int h = Ossuaire.hache(x, 7, z) & 0x7FFFFFFF;
        BlockState air = Blocks.AIR.defaultBlockState();
        // prof is the acid depth over the floor. A reed needs 1 to 3 blocks of it, a solid
        // non-fluid floor, acid just above the floor, and two air blocks above the surface.
        int prof = ACIDE - c.sol;
        if (prof >= 1 && prof <= 3 && h % 7 == 0
                && !lire(t, c.sol).isAir() && lire(t, c.sol).getFluidState().isEmpty()
                && lire(t, c.sol + 1).is(Acide.BLOC.get())
                && lire(t, ACIDE + 1).isAir() && lire(t, ACIDE + 2).isAir()) {
            /* Le roseau traverse l'acide puis sort de la surface. */
            for (int y = c.sol + 1; y <= ACIDE; y++) {
                poser(t, y, b(Strate12.ROSEAU).setValue(RoseauVerre.ACIDE, true).setValue(RoseauVerre.POINTE, false), true);
            }
            // (h >> 5) % 2 adds 0 or 1; the last block placed is marked as the tip.
            int haut = 1 + ((h >> 5) % 2); /* 1 à 2 blocs hors de l'acide */
            for (int k = 1; k <= haut; k++) {
                poser(t, ACIDE + k, b(Strate12.ROSEAU).setValue(RoseauVerre.POINTE, k == haut), true);
            }
        }
        // Dry reeds, two blocks tall, grow on moss floors 1 to 3 above the acid level, where the
        // hash is a multiple of 11 and two air blocks lie above.
        if (c.sol > ACIDE && c.sol <= ACIDE + 3 && h % 11 == 0 && lire(t, c.sol + 1).isAir()
                && lire(t, c.sol + 2).isAir() && lire(t, c.sol).is(Strate12.MOUSSUE.get())) {
            poser(t, c.sol + 1, b(Strate12.ROSEAU).setValue(RoseauVerre.POINTE, false), true);
            poser(t, c.sol + 2, b(Strate12.ROSEAU), true);
        }
        // Scans down from BANDE - 2 to two blocks above the floor; after a vine, y jumps past it
        // so it is not scanned again.
        for (int y = BANDE - 2; y > c.sol + 1; y--) {
            BlockState s = lire(t, y);
            BlockState dessous = lire(t, y - 1);
            int hy = Ossuaire.hache(x, y, z) & 0x7FFFFFFF;
            // A bubble goes on top of a polished or shell block that rests on a solid, non-fluid
            // block, with air above. It needs a hash that is a multiple of 13 and a height below
            // PALIER - 2.
            if ((s.is(Strate12.POLIE.get()) || s.is(Strate12.CUVE.get())) && !dessous.isAir()
                    && dessous.getFluidState().isEmpty() && lire(t, y + 1).isAir() && hy % 13 == 0 && y < PALIER - 2)
                poser(t, y + 1, b(Strate12.BULLE), true);
            /* Les lianes pendent sous un bloc plein. */
            if (s.isAir() || !s.getFluidState().isEmpty() || !dessous.isAir() || s.getBlock() instanceof LianeGouttes
                    || s.getBlock() instanceof RoseauVerre || s.is(Strate12.BULLE.get()) || s.is(Strate12.BULBE.get())) {
                continue;
            }
            // Near the ceiling, vines need a hash that is a multiple of 37 and are 3 to 11 long;
            // elsewhere a multiple of 9, and 2 to 6 long.
            boolean sousVoute = y >= c.voute - 1;
            int p = sousVoute ? 37 : 9;
            if (hy % p != 0)
                continue;
            int l = (sousVoute ? 3 : 2) + ((hy >> 7) % (sousVoute ? 9 : 5));
            int k = 1;
            // Each vine block needs air both where it goes and below, so a vine stops one block
            // short of what lies under it. Every block but the last gets POINTE false, and the
            // last keeps the default state.
            while (k <= l && lire(t, y - k).isAir() && lire(t, y - k - 1).isAir()) {
                poser(t, y - k, b(Strate12.LIANE).setValue(LianeGouttes.POINTE, false), true);
                k++;
            }
            if (k > 1)
                poser(t, y - k + 1, b(Strate12.LIANE), true);
            // Together with the loop's y--, moves past the vine and the air block under it.
            y -= k;
        }
    }

    /* Les flaques au sol sous les becs, et les ruisseaux qui en descendent. */
    public record Flaque(double x, double z, double r, boolean ruisseau) {}
    /**
     * Pools and stream segments in placement order; bordFlaque adds no noise to a stream segment's
     * edge.
     */
    public final List<Flaque> flaques = new ArrayList<>();
    private final Map<Long, List<Flaque>> seauxFlaques = new HashMap<>();
    /**
     * Landing columns as {x, z, floor height}, one for each spout that falls on dry room floor.
     */
    public final List<int[]> impacts = new ArrayList<>();
    /* Comptes des becs : total, tombant dans une cuve, sur l'acide, sur un sol sans vide au-dessus. */
    public final int[] diag = new int[4];

    /**
     * Indexes the pool in every bucket touched by its square of half-side r + 3.
     */
    private void ajouterFlaque(Flaque f) {
        flaques.add(f);
        double m = f.r + 3;
        for (int sx = Math.floorDiv(Mth.floor(f.x - m), SEAU); sx <= Math.floorDiv(Mth.floor(f.x + m), SEAU);
             sx++)
            for (int sz = Math.floorDiv(Mth.floor(f.z - m), SEAU);
                 sz <= Math.floorDiv(Mth.floor(f.z + m), SEAU); sz++)
                seauxFlaques.computeIfAbsent(cle(sx, sz), k -> new ArrayList<>()).add(f);
    }

    /**
     * For every spout, checks where its fall lands; if it lands on dry room floor, puts a pool
     * there and traces a stream downhill.
     */
    private void placerFlaques(Random r) {
        for (Cuve q : cuves) {
            for (int k = 0; k < q.becs.length; k++) {
                double fx = q.bx(k), fz = q.bz(k);
                int x = Mth.floor(fx), z = Mth.floor(fz);
                boolean dansCuve = false;
                for (Cuve o : cuvesPres(x, z)) {
                    // A lower basin within its radius + 1.5 of the landing column catches the
                    // fall.
                    if (o != q && o.y < q.y && Math.hypot(x + 0.5 - o.x, z + 0.5 - o.z) < o.r + 1.5) {
                        dansCuve = true;
                        break;
                    }
                }
                Col c = col(x, z);
                diag[0]++;
                diag[1] += dansCuve ? 1 : 0;
                diag[2] += !dansCuve && c.sol <= ACIDE ? 1 : 0;
                diag[3] += !dansCuve && c.sol > ACIDE && !vide(c, c.sol + 1) ? 1 : 0;
                // Falls caught by a basin, landing in the acid, or landing on a floor with no room
                // air above make no pool.
                if (dansCuve || c.sol <= ACIDE || !vide(c, c.sol + 1))
                    continue;
                impacts.add(new int[]{x, z, c.sol});
                // The landing pool has a radius of 2.5 to 4.5.
                ajouterFlaque(new Flaque(x + 0.5, z + 0.5, 2.5 + r.nextDouble() * 2, false));
                double px = x + 0.5, pz = z + 0.5;
                int h = c.sol;
                /* Le ruisseau suit la pente vers le voisin le plus bas, jusqu'a l'acide. */
                for (int pas = 0; pas < 50; pas++) {
                    // Each step looks 2 blocks away in 8 directions and keeps the first lowest
                    // floor that has room air above. If every floor is higher than the current
                    // one, or none qualifies (bh stays MAX_VALUE), the stream ends in a pool of
                    // 1.8 to 2.8. Otherwise it moves 1.5 blocks that way; level ground is allowed,
                    // and there are at most 50 steps.
                    double ba = 0;
                    int bh = Integer.MAX_VALUE;
                    for (int i = 0; i < 8; i++) {
                        double a = i * Math.PI / 4;
                        Col v = col(Mth.floor(px + Math.cos(a) * 2), Mth.floor(pz + Math.sin(a) * 2));
                        if (v.sol < bh && vide(v, v.sol + 1)) {
                            bh = v.sol;
                            ba = a;
                        }
                    }
                    if (bh > h) {
                        ajouterFlaque(new Flaque(px, pz, 1.8 + r.nextDouble(), false));
                        break;
                    }
                    px += Math.cos(ba) * 1.5;
                    pz += Math.sin(ba) * 1.5;
                    h = bh;
                    // Reaching the acid level ends the stream without a final pool.
                    if (h <= ACIDE)
                        break;
                    // Stream segments have a radius of 0.8, forming a thin chain of small pools.
                    ajouterFlaque(new Flaque(px, pz, 0.8, true));
                }
            }
        }
    }

    /**
     * Le sol des flaques : acide au coeur, gravier friable au bord, avec par endroits de l'acide
     * sous le gravier.
     */
    private void sol(BlockState[] t, int x, int z, Col c) {
        double d = bordFlaque(x, z);
        // Acts only within 2.5 of a pool edge and on floors above 5.
        if (d > 2.5 || c.sol <= 5)
            return;
        BlockState s = lire(t, c.sol);
        // The floor must be solid and non-fluid with air on top, so covered or already flooded
        // floors are left alone.
        if (s.isAir() || !s.getFluidState().isEmpty() || !lire(t, c.sol + 1).isAir()) {
            return;
        }
        BlockState acide = Acide.BLOC.get().defaultBlockState();
        // Inside a pool the floor is acid, and the block under it is acid too when more than 1.5
        // inside the edge. In the 2.5-block ring the floor is gravel, with a buried acid pocket
        // where the hash is a multiple of 3.
        if (d < 0) {
            poser(t, c.sol, acide, true);
            poser(t, c.sol - 1, d < -1.5 ? acide : b(Strate12.FRIABLE), true);
        } else {
            poser(t, c.sol, b(Strate12.FRIABLE), true);
            if ((Ossuaire.hache(x, c.sol, z) & 0x7FFFFFFF) % 3 == 0) {
                poser(t, c.sol - 1, acide, true);
                poser(t, c.sol - 2, b(Strate12.FRIABLE), true);
            }
        }
    }

    /** Distance au bord de la flaque la plus proche, negative dedans. */
    public double bordFlaque(int x, int z) {
        // Only pools indexed in this column's bucket count, and MAX_VALUE means there are none.
        // Pool edges get up to 0.6 of noise, but stream edges get none. For example, a pool of
        // radius 3 whose centre is 5 away, with noise 0.3, gives 1.7, which falls in the gravel
        // ring.
        var l = seauxFlaques.get(cle(Math.floorDiv(x, SEAU), Math.floorDiv(z, SEAU)));
        double d = Double.MAX_VALUE;
        if (l != null) {
            double bruit = 0.6 * sol2.getValue(x / 4.0, z / 4.0);
            for (Flaque f : l) {
                d = Math.min(d, Math.hypot(x + 0.5 - f.x, z + 0.5 - f.z) - f.r
                        - (f.ruisseau ? 0 : bruit));
            }
        }
        return d;
    }

}
