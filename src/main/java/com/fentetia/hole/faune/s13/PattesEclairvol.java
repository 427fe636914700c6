/*
 * Animates four two-segment legs for a walking creature, keeping each leg's foot, support face and
 * swing phase in parallel arrays indexed 0 to 3. The first maj call, or a foot drifting too far
 * from its hip, runs poser, which finds ground supports through viser and places all feet at once.
 * Later maj calls advance swinging feet, let body height and pitch follow the supports, and lift
 * legs in diagonal pairs when walking or front/rear pairs when running. Two airborne calls in a
 * row fold the legs, and the next grounded call re-poses them; genou gives each knee.
 */
package com.fentetia.hole.faune.s13;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * Quatre pattes à deux segments, posées sur le sol par groupes de deux.
 */
public final class PattesEclairvol {

    /**
     * Every per-leg array here, including SX, SZ, GROUPE and GALOP, holds one entry for each of
     * these legs.
     */
    public static final int N = 4;
    public static final double HANCHE_Y = 0.82;
    public static final double HANCHE_X = 0.17;
    /** Devant-derrière. */
    public static final double HANCHE_Z = 0.55;

    /**
     * Segment lengths used by genou; they sum to 0.95, so PORTEE stops a reached foot slightly
     * short of full extension.
     */
    public static final double L1 = 0.465;
    public static final double L2 = 0.485;
    public static final double PORTEE = 0.9199999999999999;
    /** Hauteur minimale de l'appui sous la hanche. */
    public static final double PLI_MIN = 0.28;

    /**
     * A planted foot 0.30 from its ideal point, or stretched to 0.97 of PORTEE, scores a need of
     * 1, which is enough for its group to step.
     */
    public static final double PAS = 0.30;
    public static final double TENDU = 0.97;
    public static final double LEVEE = 0.16;
    /**
     * Swing length in ticks; running uses 3, or 2 once horizontal speed exceeds V_SPRINT.
     */
    public static final int DUREE = 5;
    public static final int DUREE_COURSE = 3;
    public static final int DUREE_SPRINT = 2;
    public static final double V_SPRINT = 0.33;
    /**
     * The ideal foothold leads by the travel over one swing plus half of it, capped at 0.4: speed
     * 0.2 over 5 ticks gives 1.0 + 0.4.
     */
    public static final double AVANCE = 0.5;
    public static final double AVANCE_MAX = 0.4;
    public static final double TANGAGE_MAX = 0.5;
    public static final double SUIVI = 0.30;

    /** Côté et avant-arrière de chaque hanche. */
    static final double[] SX = {1, -1, 1, -1};
    /**
     * Index 0 and 1 are front legs (SZ > 0), 2 and 3 rear; GROUPE pairs 0 with 3 and 1 with 2,
     * GALOP pairs the fronts against the rears.
     */
    static final double[] SZ = {1, 1, -1, -1};
    /** Oscillation de base : trot en diagonales. */
    static final int[] GROUPE = {0, 1, 1, 0};
    /** Galop : l'avant contre l'arrière. */
    static final int[] GALOP = {0, 0, 1, 1};

    /**
     * phase is 0 for a planted foot and 1 to duree while swinging; face stays null unless the foot
     * rests on a support, and piedO keeps last tick's feet.
     */
    public final Vec3[] pied = new Vec3[N];
    public final Vec3[] piedO = new Vec3[N];
    public final Direction[] face = new Direction[N];
    /**
     * cible is the support a swing ends on, or null when the foot will just hang under its hip.
     */
    final Vec3[] depart = new Vec3[N];
    final PattesFaucheux.Appui[] cible = new PattesFaucheux.Appui[N];
    public final int[] phase = new int[N];
    int duree = DUREE;
    boolean pret;

    /**
     * Body offsets from pos, with the previous tick's values; pas, urgences and sansAppui count
     * lifts, forced lifts and lifts that found no support.
     */
    public double hauteur, hauteurO, tangage, tangageO;
    public int pas, urgences, sansAppui;

    /** En l'air, toutes. */
    public boolean envol;
    public int enVol, atterrissages;
    boolean galop;

    /**
     * Horizontal unit forward for a yaw in degrees: yaw 0 gives (0, 0, 1), yaw 90 gives (-1, 0,
     * 0).
     */
    static Vec3 avant(double lacetDeg) {
        double a = Math.toRadians(lacetDeg);
        return new Vec3(-Math.sin(a), 0, Math.cos(a));
    }

    static Vec3 gauche(double lacetDeg) {
        double a = Math.toRadians(lacetDeg);
        return new Vec3(Math.cos(a), 0, Math.sin(a));
    }

    /**
     * Positive pitch raises front hips and lowers rear ones: at 0.5 a front hip sits 0.55·sin 0.5
     * ≈ 0.26 higher and only 0.48 forward.
     */
    public static Vec3 hanche(int i, Vec3 pos, float lacet, double hauteur, double tangage) {
        Vec3 f = avant(lacet), g = gauche(lacet);
        double dz = SZ[i] * HANCHE_Z;
        double dy = Math.sin(tangage) * dz;
        dz *= Math.cos(tangage);
        return pos.add(0, HANCHE_Y + hauteur + dy, 0)
                .add(f.scale(dz))
                .add(g.scale(SX[i] * HANCHE_X));
    }

    public Vec3 hanche(int i, Vec3 pos, float lacet) {
        return hanche(i, pos, lacet, hauteur, tangage);
    }

    /**
     * Only x and z matter to callers; the lateral offset 0.21 places feet a little wider than the
     * 0.17 hips.
     */
    public static Vec3 ideal(int i, Vec3 pos, float lacet, Vec3 vitesse, int duree) {
        Vec3 f = avant(lacet), g = gauche(lacet);
        Vec3 horiz = new Vec3(vitesse.x, 0, vitesse.z).scale(duree);
        // Skips the lead when nearly stopped, so a zero vector is never normalized.
        if (horiz.lengthSqr() > 1e-10) {
            horiz = horiz.add(horiz.normalize().scale(Math.min(horiz.length() * AVANCE, AVANCE_MAX)));
        }
        return pos.add(f.scale(SZ[i] * HANCHE_Z))
                .add(g.scale(SX[i] * 0.21000000000000002))
                .add(horiz);
    }

    @Nullable
    public static PattesFaucheux.Appui viser(BlockGetter monde, Vec3 hanche, Vec3 ideal, Vec3 pos) {
        return viser(monde, hanche, ideal, pos, 0);
    }

    /** Cherche un appui autour du point visé, à portée de la hanche. */
    static PattesFaucheux.Appui viser(BlockGetter monde, Vec3 hanche, Vec3 ideal, Vec3 pos, double marge) {
        // Candidates are tried nearest-first along the pos-to-ideal line, then 0.18 to either side
        // in world x (half that in z); the first acceptable one wins.
        double[] fr = {1.0, 0.75, 1.25, 0.5, 1.5};
        double[] cote = {0, 0.18, -0.18};
        for (double k : fr) {
            for (double c : cote) {
                double x = pos.x + (ideal.x - pos.x) * k + c;
                double z = pos.z + (ideal.z - pos.z) * k + c * 0.5;
                PattesFaucheux.Appui a = PattesFaucheux.dessus(monde, x, z,
                        hanche.y - 0.20, hanche.y - PORTEE - marge - 0.01);
                // A support must lie at least PLI_MIN below the hip and within reach plus the
                // margin.
                if (a != null && a.point().y <= hanche.y - PLI_MIN
                        && a.point().distanceTo(hanche) <= PORTEE + marge) {
                    return a;
                }
            }
        }
        return null;
    }

    public void poser(BlockGetter monde, Vec3 pos, float lacet) {
        if (!Double.isFinite(pos.x + pos.y + pos.z) || !Float.isFinite(lacet)) return;
        hauteur = tangage = 0;
        // Six passes let hips and body height settle together; the first four add 0.6 of reach so
        // feet find ground before the body has moved, the last two are strict.
        for (int passe = 0; passe < 6; passe++) {
            for (int i = 0; i < N; i++) {
                Vec3 h = hanche(i, pos, lacet);
                PattesFaucheux.Appui a = viser(monde, h,
                        ideal(i, pos, lacet, Vec3.ZERO, DUREE), pos, passe < 4 ? 0.6 : 0);
                pied[i] = a != null ? a.point()
                        : degager(monde, pend(h), h, pos.add(0, 0.5, 0));
                face[i] = a != null ? a.face() : null;
                piedO[i] = pied[i];
                phase[i] = 0;
                cible[i] = null;
            }
            // Full follow here, so each pass sets height and pitch straight from the feet just
            // placed.
            corps(pos, 1.0);
        }
        // Equal previous values avoid an interpolation jump after placement.
        hauteurO = hauteur;
        tangageO = tangage;
        pret = true;
    }

    static Vec3 pend(Vec3 hanche) {
        return hanche.add(0, -0.6808, 0);
    }

    /** Ramène le point à portée de la hanche. */
    public static Vec3 atteindre(Vec3 hanche, Vec3 objet) {
        Vec3 d = objet.subtract(hanche);
        // Slightly longer than PORTEE: a target 1.2 straight below the hip comes back 0.931 below
        // it.
        double max = 0.9309999999999999;
        return d.lengthSqr() > max * max ? hanche.add(d.normalize().scale(max)) : objet;
    }

    /**
     * Planted feet with a face, and swinging feet with a target, feed the front and rear averages;
     * a side with none falls back to pos.y.
     */
    void corps(Vec3 pos, double suivi) {
        double av = 0, ar = 0;
        int na = 0, nr = 0;
        for (int i = 0; i < N; i++) {
            boolean sol = phase[i] == 0 ? face[i] != null : cible[i] != null;
            if (!sol) continue;
            Vec3 p = phase[i] == 0 ? pied[i] : cible[i].point();
            if (SZ[i] > 0) {
                av += p.y;
                na++;
            } else {
                ar += p.y;
                nr++;
            }
        }
        // La hauteur et le tangage suivent la moyenne des appuis avant et arrière.
        double yAv = na > 0 ? av / na : pos.y;
        double yAr = nr > 0 ? ar / nr : pos.y;
        double h = Mth.clamp((yAv + yAr) * 0.5 - pos.y, -0.6, 0.6);
        // Front supports 0.3 above rear ones give a pitch of atan2(0.3, 1.1) ≈ 0.27, below the 0.5
        // cap.
        double t = Mth.clamp(Math.atan2(yAv - yAr, HANCHE_Z * 2), -TANGAGE_MAX, TANGAGE_MAX);
        hauteur += (h - hauteur) * suivi;
        tangage += (t - tangage) * suivi;
    }

    public void maj(BlockGetter monde, Vec3 pos, float lacet, Vec3 vitesse, boolean course) {
        maj(monde, pos, lacet, vitesse, course, true);
    }

    /**
     * Position repliée d'une patte en vol, selon la vitesse verticale.
     */
    public static Vec3 envolee(int i, Vec3 hanche, float lacet, double vy) {
        Vec3 f = avant(lacet);
        double l = Mth.clamp(-vy * 1.5, -0.3, 0.6);
        return hanche.add(f.scale(SZ[i] * PORTEE * (0.30 - l * 0.10)))
                .add(0, -PORTEE * (0.55 + l * 0.10), 0);
    }

    public void maj(BlockGetter monde, Vec3 pos, float lacet,
            Vec3 vitesse, boolean course, boolean auSol) {
        if (!Double.isFinite(pos.x + pos.y + pos.z)
                || !Double.isFinite(vitesse.x + vitesse.y + vitesse.z)
                || !Float.isFinite(lacet)) return;
        if (!pret) {
            poser(monde, pos, lacet);
            return;
        }
        duree = course
                ? (vitesse.horizontalDistance() > V_SPRINT ? DUREE_SPRINT : DUREE_COURSE)
                : DUREE;
        galop = course;
        // Snapshots are taken before any early return, so every path leaves the previous-tick
        // values filled.
        hauteurO = hauteur;
        tangageO = tangage;
        for (int i = 0; i < N; i++) piedO[i] = pied[i];

        // A front-left foot more than 3.92 from its hip means the body jumped, so the legs are
        // placed afresh.
        if (pied[0].distanceTo(hanche(0, pos, lacet)) > 3.92) {
            poser(monde, pos, lacet);
            return;
        }

        if (!auSol) {
            // Une seule frame hors du sol ne compte pas encore comme un vol.
            if (++enVol >= 2) {
                envol = true;
                hauteur += (0 - hauteur) * SUIVI;
                // In flight the body levels its height and pitches with vertical speed: vy 0.3
                // aims at 0.36.
                tangage += (Mth.clamp(vitesse.y * 1.2, -TANGAGE_MAX, TANGAGE_MAX) - tangage) * SUIVI;
                for (int i = 0; i < N; i++) {
                    Vec3 h = hanche(i, pos, lacet);
                    Vec3 arrivee = envolee(i, h, lacet, vitesse.y);
                    // Le pied glisse à mi-chemin vers sa position de vol.
                    pied[i] = degager(monde, pied[i].add(arrivee.subtract(pied[i]).scale(0.5)),
                            h, pos.add(0, 0.5, 0));
                    face[i] = null;
                    phase[i] = 0;
                    cible[i] = null;
                }
                return;
            }
        } else {
            enVol = 0;
        }
        if (envol) {
            envol = false;
            atterrissages++;
            // On repose les pattes en gardant leurs positions précédentes
            // pour l'interpolation.
            Vec3[] o = piedO.clone();
            poser(monde, pos, lacet);
            System.arraycopy(o, 0, piedO, 0, N);
            return;
        }

        // Runs before swings finish, so swinging legs count through their targets.
        corps(pos, SUIVI);

        for (int i = 0; i < N; i++) {
            if (phase[i] <= 0) continue;
            phase[i]++;
            Vec3 h = hanche(i, pos, lacet);
            PattesFaucheux.Appui c = cible[i];
            Vec3 fin = c != null ? c.point() : pend(h);
            if (phase[i] > duree) {
                pied[i] = c != null ? fin : degager(monde, fin, h, pos.add(0, 0.5, 0));
                face[i] = c != null ? c.face() : null;
                phase[i] = 0;
                cible[i] = null;
            } else {
                // Smoothstep eases the swing (t 0.2 gives s 0.104), while the sine arc peaks
                // mid-swing at LEVEE or the climb plus 0.20: a 0.5 step lifts 0.7.
                double t = (double) phase[i] / duree;
                double s = t * t * (3 - 2 * t);
                Vec3 p = depart[i].add(fin.subtract(depart[i]).scale(s));
                double lev = Math.max(LEVEE, Math.abs(fin.y - depart[i].y) + 0.20);
                pied[i] = degager(monde, p.add(0, lev * Math.sin(Math.PI * t), 0), h,
                        pos.add(0, 0.5, 0));
                face[i] = null;
            }
        }

        // A loose foot needs 10; a foot beyond reach or with its hip under 0.23 above it needs 20,
        // which forces a lift below.
        double[] besoin = new double[N];
        for (int i = 0; i < N; i++) {
            if (phase[i] > 0) continue;
            Vec3 h = hanche(i, pos, lacet);
            Vec3 id = ideal(i, pos, lacet, vitesse, duree);
            double ecart = Math.hypot(pied[i].x - id.x, pied[i].z - id.z);
            double tension = pied[i].distanceTo(h) / PORTEE;
            boolean lache = face[i] == null || !PattesFaucheux.tient(monde, pied[i], face[i]);
            boolean ecrase = h.y - pied[i].y < 0.23000000000000004;
            besoin[i] = lache ? 10 : Math.max(ecart / PAS, tension / TENDU);
            if (tension > 1 || ecrase) besoin[i] = Math.max(besoin[i], 20);
        }

        // Un groupe ne se lève que si aucun des deux groupes n'est en l'air.
        boolean[] enAir = {false, false};
        for (int i = 0; i < N; i++) if (phase[i] > 0) enAir[groupe(i)] = true;
        double[] g = new double[2];
        for (int i = 0; i < N; i++) g[groupe(i)] = Math.max(g[groupe(i)], besoin[i]);
        // The needier group is tried first, and the break lets at most one group step per tick;
        // inside it only legs needing 0.5 or more lift.
        int[] ordre = g[0] >= g[1] ? new int[]{0, 1} : new int[]{1, 0};
        for (int k : ordre) {
            if (g[k] < 1 || enAir[k] || enAir[1 - k]) continue;
            for (int i = 0; i < N; i++) {
                if (groupe(i) == k && phase[i] == 0 && besoin[i] >= 0.5) {
                    lever(monde, i, pos, lacet, vitesse);
                }
            }
            break;
        }
        // Une patte trop tendue ou écrasée se lève de force.
        for (int i = 0; i < N; i++) {
            // Forced lifts ignore the group rule, so they may start while the other group is
            // swinging.
            if (phase[i] == 0 && besoin[i] >= 20) {
                lever(monde, i, pos, lacet, vitesse);
                urgences++;
            }
        }
    }

    /** Sort le point des blocs, d'abord vers la hanche puis vers le centre. */
    static Vec3 degager(BlockGetter monde, Vec3 p, Vec3 h, Vec3 centre) {
        // Still-blocked points are walked in 20 steps toward the hip, then from the hip toward the
        // centre.
        Vec3 q = PattesFaucheux.sortir(monde, p);
        for (int k = 1; k <= 20 && PattesFaucheux.dedans(monde, q); k++) {
            q = p.add(h.subtract(p).scale(k / 20.0));
        }
        for (int k = 1; k <= 20 && PattesFaucheux.dedans(monde, q); k++) {
            q = h.add(centre.subtract(h).scale(k / 20.0));
        }
        return q;
    }

    int groupe(int i) {
        return galop ? GALOP[i] : GROUPE[i];
    }

    void lever(BlockGetter monde, int i, Vec3 pos, float lacet, Vec3 vitesse) {
        Vec3 h = hanche(i, pos, lacet);
        // The foothold is searched from where the body will be after one swing.
        Vec3 fut = pos.add(vitesse.x * duree, 0, vitesse.z * duree);
        PattesFaucheux.Appui a = viser(monde, hanche(i, fut, lacet),
                ideal(i, pos, lacet, vitesse, duree), fut);
        if (a == null) {
            sansAppui++;
            // With no support found, a foot that still holds, stays in reach and is not crushed
            // keeps standing; forced lifts never meet this, so they always swing.
            if (face[i] != null && PattesFaucheux.tient(monde, pied[i], face[i])
                    && pied[i].distanceTo(h) <= PORTEE
                    && h.y - pied[i].y >= 0.23000000000000004) return;
        }
        depart[i] = pied[i];
        cible[i] = a;
        phase[i] = 1;
        pas++;
    }

    /** Genou : plié vers le centre du corps. */
    public static Vec3 genou(int i, Vec3 hanche, Vec3 pied_, float lacet) {
        Vec3 f = avant(lacet);
        Vec3 pli = SZ[i] > 0 ? f.reverse() : f;
        Vec3 d = pied_.subtract(hanche);
        // The clamp avoids dividing by zero and keeps the reach under 0.95 so the root stays real;
        // at l = 0.9, a ≈ 0.44 and h ≈ 0.15.
        double l = Mth.clamp(d.length(), 0.05, 0.949);
        Vec3 u = d.lengthSqr() < 1e-8 ? new Vec3(0, -1, 0) : d.normalize();
        double a = (L1 * L1 - L2 * L2 + l * l) / (2 * l);
        double h = Math.sqrt(Math.max(0, L1 * L1 - a * a));
        Vec3 w = pli.subtract(u.scale(pli.dot(u)));
        // When the bend direction lies along the leg, the knee bends upward instead.
        if (w.lengthSqr() < 1e-8) w = new Vec3(0, 1, 0).subtract(u.scale(u.y));
        return hanche.add(u.scale(a)).add(w.normalize().scale(h));
    }
}
