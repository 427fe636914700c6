/*
 * Places six feet on the block tops around a creature each tick and derives a body height offset
 * and pitch from where they stand. maj is the per-tick entry, and its first call runs poser. In
 * the air it tucks the feet toward replie. On the tick after landing it calls poser again. On the
 * ground it re-aims only the feet that stop holding, then eases the body with corps. The arrays
 * pied, piedO and face, together with hauteur and tangage and their previous-tick copies, are the
 * state read between calls, and genou turns a hip and foot into a knee point.
 */
package com.fentetia.hole.faune.s13;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * Pattes de la brumivore : six appuis qui se posent sur les reliefs et
 * règlent la hauteur et le tangage du corps selon les pieds tenus. En l'air,
 * elles se replient sous la bête ; sans appui, elles pendent.
 */
public final class PattesBrumivore {

    public static final int N = 6;

    /** Position des hanches sous la panse. */
    public static final double HANCHE_Y = 0.18;
    public static final double HANCHE_X = 0.07;
    public static final double ETALE = 0.13;

    /**
     * Per-leg tables indexed 0..N-1. SX gives the side sign, HZ the hip offset along avant (front,
     * middle and rear pairs), and PZ the extra forward shift of the ideal foot point. Legs with HZ
     * equal to zero carry no pitch and are skipped by corps.
     */
    static final double[] SX = {1, -1, 1, -1, 1, -1};
    static final double[] HZ = {0.10, 0.10, 0.00, 0.00, -0.10, -0.10};
    static final double[] PZ = {0.08, 0.08, 0.00, 0.00, -0.09, -0.09};

    /** Cuisse et patte. */
    public static final double L1 = 0.14;
    public static final double L2 = 0.16;
    public static final double PORTEE = 0.29000000000000004;
    /** Le pied ne doit jamais rester plus haut que cette marge sous la hanche. */
    public static final double PLI_MIN = 0.07;

    /** Tangage maximal du corps, en radians. */
    public static final double TANGAGE_MAX = 0.6;
    /**
     * SUIVI is the share of the gap to target that corps closes per ground tick. BAS and HAUT
     * bound the height offset target.
     */
    public static final double SUIVI = 0.35;
    public static final double BAS = -0.15;
    public static final double HAUT = 0.2;

    /**
     * face is null whenever a foot has no support: hanging, tucked, or before poser has run.
     */
    public final Vec3[] pied = new Vec3[N];
    public final Vec3[] piedO = new Vec3[N];
    public final Direction[] face = new Direction[N];

    /**
     * Stays false until the first poser call that has finite inputs, so maj keeps retrying poser
     * until then.
     */
    boolean pret;
    /** Vrai tant que la bête est en l'air : l'appui n'y est plus cherché. */
    public boolean envol;

    public double hauteur;
    public double hauteurO;
    public double tangage;
    public double tangageO;

    public int reposes;
    public int atterrissages;
    public int sansAppui;

    /**
     * With yaw 0, avant is (0,0,1) and gauche is (1,0,0). At any yaw both are horizontal and
     * perpendicular.
     */
    static Vec3 avant(double lacetDeg) {
        double r = Math.toRadians(lacetDeg);
        return new Vec3(-Math.sin(r), 0, Math.cos(r));
    }

    static Vec3 gauche(double lacetDeg) {
        double r = Math.toRadians(lacetDeg);
        return new Vec3(Math.cos(r), 0, Math.sin(r));
    }

    /**
     * Pitch rotates the fore/aft offset z. For a front hip (z 0.10) at tangage 0.6, the hip rises
     * by about 0.056 and moves forward by about 0.083. Middle hips are unaffected.
     */
    public static Vec3 hanche(int i, Vec3 pos, float lacetCorps, double hauteur, double tangage) {
        Vec3 av = avant(lacetCorps);
        Vec3 ga = gauche(lacetCorps);
        double z = HZ[i];
        return pos.add(0, HANCHE_Y + hauteur + Math.sin(tangage) * z, 0)
                .add(av.scale(Math.cos(tangage) * z))
                .add(ga.scale(SX[i] * HANCHE_X));
    }

    public Vec3 hanche(int i, Vec3 pos, float lacetCorps) {
        return hanche(i, pos, lacetCorps, hauteur, tangage);
    }

    /**
     * Sits at pos height and spreads wider than the hips (0.20 sideways against 0.07). It lies
     * 0.18 ahead for front legs and 0.19 behind for rear legs.
     */
    public static Vec3 ideal(int i, Vec3 pos, float lacetCorps) {
        return pos.add(avant(lacetCorps).scale(HZ[i] + PZ[i]))
                .add(gauche(lacetCorps).scale(SX[i] * 0.20));
    }

    /**
     * Cherche autour du point idéal le dessus d'un bloc qui reste sous la
     * hanche et à portée de la patte.
     */
    @Nullable
    public static PattesFaucheux.Appui viser(BlockGetter monde, Vec3 hanche, Vec3 ideal, Vec3 du) {
        // Up to 40 probes are tried in order. The first scales the du-to-ideal offset by 1.0 with
        // no lateral shift. Later probes alternate shorter and longer reaches. A probe is rejected
        // if its top is less than PLI_MIN below the hip or farther than PORTEE from it, and the
        // first survivor wins.
        double[] echelles = {1.0, 0.8, 1.2, 0.6, 1.4, 0.4, 0.25, 0.10};
        double[] decalages = {0.0, 0.06, -0.06, 0.12, -0.12};
        for (double e : echelles) {
            for (double d : decalages) {
                double x = du.x + (ideal.x - du.x) * e + d;
                double z = du.z + (ideal.z - du.z) * e - d * 0.5;
                PattesFaucheux.Appui a = PattesFaucheux.dessus(monde, x, z,
                        hanche.y - 0.03, hanche.y - PORTEE - 0.01);
                if (a == null) continue;
                if (a.point().y > hanche.y - PLI_MIN) continue;
                if (a.point().distanceTo(hanche) > PORTEE) continue;
                return a;
            }
        }
        return null;
    }

    static Vec3 pend(Vec3 hanche) {
        // A foot without support hangs straight below its hip.
        return hanche.add(0, -0.24650000000000002, 0);
    }

    /** Position repliée du pied sous la hanche, en vol. */
    public static Vec3 replie(int i, Vec3 hanche, float lacetCorps) {
        Vec3 av = avant(lacetCorps);
        Vec3 ga = gauche(lacetCorps);
        return hanche.add(av.scale(HZ[i] * 0.6))
                .add(ga.scale(SX[i] * 0.035))
                .add(0, -0.075, 0);
    }

    public void poser(BlockGetter monde, Vec3 pos, float lacetCorps) {
        // The sum is non-finite whenever any component is NaN or infinite, so such input leaves
        // all state untouched.
        if (!Double.isFinite(pos.x + pos.y + pos.z) || !Float.isFinite(lacetCorps)) return;
        hauteur = 0;
        tangage = 0;
        // Hips depend on hauteur and tangage, and corps with suivi 1 jumps straight to its target.
        // Three passes let the feet be re-aimed from the settled body. Setting piedO equal to pied
        // avoids an interpolation jump.
        for (int e = 0; e < 3; e++) {
            for (int i = 0; i < N; i++) {
                Vec3 h = hanche(i, pos, lacetCorps);
                PattesFaucheux.Appui a = viser(monde, h, ideal(i, pos, lacetCorps), pos);
                pied[i] = a != null ? a.point() : pend(h);
                face[i] = a != null ? a.face() : null;
                piedO[i] = pied[i];
            }
            corps(monde, pos, lacetCorps, 1);
        }
        hauteurO = hauteur;
        tangageO = tangage;
        envol = false;
        pret = true;
    }

    /**
     * A front or rear foot without a face is replaced by the ground under its ideal point, or
     * skipped if none is found. A group with no feet falls back to pos.y. For front feet 0.1 above
     * rear feet, the pitch target is atan2(0.1, 0.37), about 0.26 rad.
     */
    void corps(BlockGetter monde, Vec3 pos, float lacetCorps, double suivi) {
        double fSum = 0, rSum = 0;
        int f = 0, r = 0;
        for (int i = 0; i < N; i++) {
            if (HZ[i] == 0) continue;
            Vec3 p = pied[i];
            if (face[i] == null) {
                Vec3 ideal = ideal(i, pos, lacetCorps);
                PattesFaucheux.Appui sol = PattesFaucheux.dessus(monde, ideal.x, ideal.z, pos.y + 0.25, pos.y - 0.5);
                if (sol == null) continue;
                p = sol.point();
            }
            if (HZ[i] > 0) { fSum += p.y; f++; } else { rSum += p.y; r++; }
        }
        double fy = f > 0 ? fSum / f : pos.y;
        double ry = r > 0 ? rSum / r : pos.y;
        double cibleY = Mth.clamp((fy + ry) * 0.5 - pos.y, BAS, HAUT);
        double cibleT = Mth.clamp(Math.atan2(fy - ry, 0.2 + PZ[0] - PZ[4]), -TANGAGE_MAX, TANGAGE_MAX);
        hauteur += (cibleY - hauteur) * suivi;
        tangage += (cibleT - tangage) * suivi;
    }

    /**
     * The foot must lie at least 0.04 below the hip, looser than the 0.07 viser demands, so a
     * freshly chosen foot is not dropped by a small body shift.
     */
    public boolean tient(BlockGetter monde, int i, Vec3 hanche) {
        return face[i] != null && PattesFaucheux.tient(monde, pied[i], face[i])
                && pied[i].distanceTo(hanche) <= 0.290001
                && hanche.y - pied[i].y >= PLI_MIN - 0.03;
    }

    public void maj(BlockGetter monde, Vec3 pos, float lacetCorps, boolean auSol) {
        if (!Double.isFinite(pos.x + pos.y + pos.z) || !Float.isFinite(lacetCorps)) return;
        if (!pret) {
            poser(monde, pos, lacetCorps);
            // When the creature is airborne on this first call, control continues into the
            // airborne branch below.
            if (auSol) return;
        }

        System.arraycopy(pied, 0, piedO, 0, N);
        hauteurO = hauteur;
        tangageO = tangage;

        // Height and pitch decay 40% toward zero each tick. Feet slide 60% of the way to their
        // tucked pose and lose their faces.
        if (!auSol) {
            envol = true;
            hauteur += (0 - hauteur) * 0.4;
            tangage += (0 - tangage) * 0.4;
            for (int i = 0; i < N; i++) {
                Vec3 rep = replie(i, hanche(i, pos, lacetCorps), lacetCorps);
                pied[i] = pied[i].add(rep.subtract(pied[i]).scale(0.6));
                face[i] = null;
            }
            return;
        }

        // poser clears envol. piedO is then overwritten with the tucked feet, so interpolation
        // runs from tucked to placed.
        if (envol) {
            Vec3[] tendu = pied.clone();
            poser(monde, pos, lacetCorps);
            System.arraycopy(tendu, 0, piedO, 0, N);
            atterrissages++;
            return;
        }

        // Feet that still hold never move, and a foot that stops holding jumps straight to its new
        // point.
        for (int i = 0; i < N; i++) {
            Vec3 h = hanche(i, pos, lacetCorps);
            if (tient(monde, i, h)) continue;
            PattesFaucheux.Appui a = viser(monde, h, ideal(i, pos, lacetCorps), pos);
            if (a != null) {
                pied[i] = a.point();
                face[i] = a.face();
                reposes++;
            } else {
                pied[i] = pend(h);
                face[i] = null;
                sansAppui++;
            }
        }
        corps(monde, pos, lacetCorps, SUIVI);
    }

    public static Vec3 genou(int i, Vec3 hanche, Vec3 pied, float lacetCorps) {
        Vec3 ga = gauche(lacetCorps);
        Vec3 av = avant(lacetCorps);
        Vec3 courbe = ga.scale(SX[i] * 0.8).add(0, 0.9, 0).add(av.scale(Math.signum(HZ[i]) * 0.25));
        Vec3 axe = pied.subtract(hanche);
        // Circle intersection of thigh L1 and shin L2: a is the distance along the hip-foot axis,
        // b the offset toward pli. At the clamp of 0.299, a is about 0.139 and b about 0.012, a
        // slight bend. The bend leans outward, upward and fore/aft by the sign of HZ.
        double dist = Mth.clamp(axe.length(), 0.02, 0.29900000000000004);
        Vec3 via = axe.lengthSqr() < 1e-8 ? new Vec3(0, -1, 0) : axe.normalize();
        double a = (L1 * L1 - L2 * L2 + dist * dist) / (2 * dist);
        double b = Math.sqrt(Math.max(0, L1 * L1 - a * a));
        Vec3 pli = courbe.subtract(via.scale(courbe.dot(via)));
        if (pli.lengthSqr() < 1e-8) pli = new Vec3(0, 1, 0).subtract(via.scale(via.y));
        pli = pli.normalize();
        return hanche.add(via.scale(a)).add(pli.scale(b));
    }
}
