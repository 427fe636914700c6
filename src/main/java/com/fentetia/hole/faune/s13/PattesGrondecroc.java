package com.fentetia.hole.faune.s13;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * Les pattes du grondecroc : quatre pattes, deux de chaque côté, qui se lèvent
 * par diagonales et visent chacune un appui là où le corps sera quand elles se poseront.
 */
public final class PattesGrondecroc {
    /**
     * Every per-leg table (L1, L2, PORTEE, SX, SZ, GROUPE) has exactly N entries, indexed by the
     * same leg number.
     */
    public static final int N = 4;            // nombre de pattes

    /** Hauteur des hanches au-dessus de la position. */
    public static final double HANCHE_Y = 1.05;
    /** Demi-entraxe droite-gauche. */
    public static final double HANCHE_X = 0.48;
    /** Décalage avant-arrière des hanches. */
    public static final double HANCHE_Z = 0.62;
    public static final double ETALE = 0.10;
    /** Longueurs des deux segments de chaque patte (voir {@link #genou}). */
    public static final double[] L1 = {0.66, 0.66, 0.68, 0.68};
    /**
     * Leg 0 can reach 0.66 + 0.68 = 1.34, which is longer than its PORTEE of 1.30, so a reachable
     * foot never hits the clamp in genou.
     */
    public static final double[] L2 = {0.68, 0.68, 0.70, 0.70};
    /** Portée maximale hanche-pied de chaque patte. */
    public static final double[] PORTEE = {1.30, 1.30, 1.34, 1.34};
    /**
     * A foothold must sit at least this far below the hip. Below 0.9 of it (0.36) the leg counts
     * as crushed and must step urgently.
     */
    public static final double PLI_MIN = 0.40;
    /**
     * besoin = max(ecart / PAS, tension / TENDU). It reaches 1 when the foot is 0.45 from its
     * ideal point or at 96% of its reach.
     */
    public static final double PAS = 0.45;         // écart au point idéal qui déclenche un pas
    public static final double TENDU = 0.96;       // tension hanche-pied qui déclenche un pas
    /**
     * Minimum arc height. The real lift is max(LEVEE, height gap + 0.18).
     */
    public static final double LEVEE = 0.22;
    /** Durée d'un pas au pas, en tics. */
    public static final int DUREE = 7;
    /** Durée d'un pas en course. */
    public static final int DUREE_COURSE = 4;
    /** Durée d'un pas au galop (vitesse horizontale > 0,4). */
    public static final int DUREE_GALOP = 2;

    /**
     * At 0.1 per tick over 7 ticks the body travels 0.7, so the foot aims min(0.35, 0.65) = 0.35
     * further, 1.05 ahead in all.
     */
    public static final double AVANCE = 0.5;       // devance le pied d'une part du trajet
    public static final double AVANCE_MAX = 0.65;  // plafond de cette avance
    /**
     * Radians, because the pitch comes from atan2.
     */
    public static final double TANGAGE_MAX = 0.50;

    /**
     * Fraction of the remaining gap closed each tick. poser passes 1.0 to snap at once.
     */
    public static final double SUIVI = 0.30; // raideur du suivi du corps

    /**
     * Height offset relative to pos.y, clamped to [BAS, HAUT].
     */
    public static final double BAS = -0.55;        // le ventre ne s'enfonce que jusque-là
    public static final double HAUT = 0.60;

    /**
     * SX +1 puts the leg on the gauche side, SZ +1 at the front. So 0 is front-left, 1
     * front-right, 2 rear-left and 3 rear-right.
     */
    static final double[] SX = {1, -1, 1, -1}, SZ = {1, 1, -1, -1};
    /** Diagonales : les pattes 0 et 3, puis 1 et 2, se lèvent ensemble. */
    static final int[] GROUPE = {0, 1, 1, 0};

    // ---- État ----
    public final Vec3[] pied = new Vec3[N];
    /**
     * Feet from the previous tick, copied at the start of each maj, for interpolation.
     */
    public final Vec3[] piedO = new Vec3[N];
    /**
     * null means the foot rests on no known face. A grounded leg with null face is treated as
     * loose.
     */
    public final Direction[] face = new Direction[N];

    /**
     * Where the current lift started; the arc runs from here.
     */
    final Vec3[] depart = new Vec3[N];
    final PattesFaucheux.Appui[] cible = new PattesFaucheux.Appui[N];   // appui visé pendant la levée
    /**
     * Rises by 1 each tick from lever's 1. The foot lands once it exceeds duree.
     */
    public final int[] phase = new int[N];          // 0 posé, > 0 en l'air
    /**
     * Read anew each tick, so a lift already in progress speeds up or slows down with the gait.
     */
    int duree = DUREE;                              // allure courante (DUREE/COURSE/GALOP)
    /**
     * false until the first poser; maj does nothing else until then.
     */
    boolean pret;
    public boolean envol;                           // en l'air
    public double hauteur, hauteurO;                // décalage vertical du corps
    public double tangage, tangageO;                // inclinaison avant-arrière

    public int pas, urgences, sansAppui, sauts; // compteurs

    /**
     * Yaw 0 gives (0,0,1) and yaw 90 gives (-1,0,0).
     */
    static Vec3 avant(double lacetDeg) {
        double rad = Math.toRadians(lacetDeg);
        return new Vec3(-Math.sin(rad), 0, Math.cos(rad));
    }

    /**
     * Yaw 0 gives (1,0,0), which is perpendicular to avant.
     */
    static Vec3 gauche(double lacetDeg) {
        double rad = Math.toRadians(lacetDeg);
        return new Vec3(Math.cos(rad), 0, Math.sin(rad));
    }

    /** Point d'attache de la patte i, hauteur et tangage du corps compris. */
    public static Vec3 hanche(int i, Vec3 pos, float lacet, double hauteur, double tangage) {
        Vec3 fwd = avant(lacet), side = gauche(lacet);
        double decale_z = SZ[i] * HANCHE_Z;
        // A pitch of 0.5 raises the front hips by sin(0.5)·0.62 ≈ 0.30 and lowers the rear ones by
        // the same amount.
        double montee = Math.sin(tangage) * decale_z;
        double recul = Math.cos(tangage) * decale_z;
        return pos.add(0, HANCHE_Y + hauteur + montee, 0)
                .add(fwd.scale(recul))
                .add(side.scale(SX[i] * HANCHE_X));
    }

    public Vec3 hanche(int i, Vec3 pos, float lacet) {
        return hanche(i, pos, lacet, hauteur, tangage);
    }

    /** Où poser la patte i : sous la hanche, décalée du trajet du corps pendant le pas,
     *  plus une avance plafonnée. */
    public static Vec3 ideal(int i, Vec3 pos, float lacet, Vec3 vit, int duree) {
        // vh is the horizontal distance travelled over one step: velocity × duree.
        Vec3 fwd = avant(lacet), side = gauche(lacet);
        Vec3 vh = new Vec3(vit.x, 0, vit.z).scale(duree);
        // Skips normalising a zero vector when standing still.
        if (vh.lengthSqr() > 1e-10) {
            Vec3 dir = vh.normalize();
            // The front feet land 0.68 ahead of centre and the rear ones 0.64 behind.
            vh = vh.add(dir.scale(Math.min(vh.length() * AVANCE, AVANCE_MAX)));
        }
        // pattes avant un peu plus en avant, pattes arrière un peu plus en arrière
        double yAttache = SZ[i] * HANCHE_Z + (SZ[i] > 0 ? 0.06 : -0.02);
        // Lateral 0.58, wider than the 0.48 hip spacing, so the legs splay outward.
        return pos.add(fwd.scale(yAttache))
                .add(side.scale(SX[i] * 0.58))
                .add(vh);
    }

    /** Cherche un appui près du point idéal, en élargissant autour ; null si aucun
     *  n'est à portée de la hanche. */
    @Nullable
    public static PattesFaucheux.Appui viser(BlockGetter level, int i, Vec3 hanche, Vec3 ideal, Vec3 pos) {
        // Tried in order, the full step first, then alternately shorter and longer. The first
        // valid hit wins.
        double fractions[] = {1.0, 0.8, 1.2, 0.6, 1.4, 0.4};
        // The lateral shift goes along world X, with half of it on Z, whatever the yaw.
        double decalages[] = {0.0, 0.18, -0.18, 0.36, -0.36};
        for (double pourcent_du_pas : fractions) {
            for (double decale_lateral : decalages) {
                double x = pos.x + (ideal.x - pos.x) * pourcent_du_pas + decale_lateral;
                double z = pos.z + (ideal.z - pos.z) * pourcent_du_pas + decale_lateral * 0.5;
                // Probes from 0.2 below the hip down to 0.01 past the leg's reach.
                PattesFaucheux.Appui s = PattesFaucheux.dessus(level, x, z, hanche.y - 0.2, hanche.y - PORTEE[i] - 0.01);
                if (s != null && s.point().y <= hanche.y - PLI_MIN
                        && s.point().distanceTo(hanche) <= PORTEE[i])
                    return s;
            }
        }
        // null makes lever fold the leg under the hip.
        return null;
    }

    /** Repose toutes les pattes d'un coup ; trois passes pour que le corps et les
     *  appuis s'accordent. */
    public void poser(BlockGetter level, Vec3 pos, float lacet) {
        // Any NaN or infinite component makes the sum non-finite, and the state is left untouched.
        if (!Double.isFinite(pos.x + pos.y + pos.z) || !Float.isFinite(lacet)) return;
        // Neutral body, so the first pass places the hips without an old offset.
        hauteur = 0;
        tangage = 0;
        // Each pass recomputes the hips from the height and pitch the previous corps produced, so
        // feet and body converge.
        for (int p = 0; p < 3; p++) {
            for (int i = 0; i < N; i++) {
                Vec3 h = hanche(i, pos, lacet);
                PattesFaucheux.Appui s = viser(level, i, h, ideal(i, pos, lacet, Vec3.ZERO, DUREE), pos);
                pied[i] = s != null ? s.point() : pend(i, h);
                face[i] = s != null ? s.face() : null;
                // piedO equals pied, so no interpolation from stale feet.
                piedO[i] = pied[i];
                phase[i] = 0;
                cible[i] = null;
            }
            corps(level, pos, lacet, 1.0);
        }
        // The old values match the new ones, so nothing interpolates across the reset.
        hauteurO = hauteur;
        tangageO = tangage;
        envol = false;
        pret = true;
    }

    /** Pied pendant sous la hanche. */
    static Vec3 pend(int i, Vec3 h) {
        // The foot hangs at 90% of reach, for example 1.17 below the hip for PORTEE 1.30.
        return h.add(0, -PORTEE[i] * 0.9, 0);
    }

    /** Pied en l'air : les pattes avant (SZ>0) vers l'avant, les arrière vers l'arrière. */
    public static Vec3 envolee(int i, Vec3 h, float lacet) {
        Vec3 fwd = avant(lacet), side = gauche(lacet);
        return SZ[i] > 0
                ? h.add(fwd.scale(0.4 + SX[i] * 0.0)).add(side.scale(SX[i] * 0.06)).add(0, -0.90, 0)
                : h.add(fwd.scale(-0.5)).add(side.scale(SX[i] * 0.06)).add(0, -0.85, 0);
    }

    /** Hauteur et tangage du corps d'après la hauteur moyenne des appuis avant et arrière. */
    void corps(BlockGetter level, Vec3 pos, float lacet, double suivi) {
        double sommeAvant = 0, sommeArr = 0;
        int nA = 0, nR = 0;
        for (int i = 0; i < N; i++) {
            Vec3 p;
            // A grounded leg needs a face and a lifting leg needs a target. Without one, the
            // ground is probed instead.
            if (phase[i] == 0 ? face[i] == null : cible[i] == null) {
                // pas d'appui connu : on sonde le sol sous le point idéal
                Vec3 id = ideal(i, pos, lacet, Vec3.ZERO, DUREE);
                // Probes 0.8 above to 1.4 below the body. Legs with no hit are left out of the
                // average.
                PattesFaucheux.Appui s = PattesFaucheux.dessus(level, id.x, id.z, pos.y + 0.8, pos.y - 1.4);
                if (s == null) continue;
                p = s.point();
            } else {
                p = phase[i] == 0 ? pied[i] : cible[i].point();
            }
            if (SZ[i] > 0) {
                sommeAvant += p.y;
                nA++;
            } else {
                sommeArr += p.y;
                nR++;
            }
        }
        // A side with no sample counts as pos.y.
        double yAv = nA > 0 ? sommeAvant / nA : pos.y;
        double yAr = nR > 0 ? sommeArr / nR : pos.y;
        // With the front at 64.3, the rear at 63.9 and pos.y at 64.0, h = 0.1 and t = atan2(0.4,
        // 1.24) ≈ 0.31.
        double h = Mth.clamp((yAv + yAr) * 0.5 - pos.y, BAS, HAUT);
        // 1.24 is the front-to-rear hip spacing.
        double t = Mth.clamp(Math.atan2(yAv - yAr, HANCHE_Z - (-HANCHE_Z)), -TANGAGE_MAX, TANGAGE_MAX);
        hauteur += (h - hauteur) * suivi;
        tangage += (t - tangage) * suivi;
    }

    /** Un tic, au sol. */
    public void maj(BlockGetter level, Vec3 pos, float lacet, Vec3 vit, boolean chasse) {
        maj(level, pos, lacet, vit, chasse, true);
    }

    // Un tic : allure, vol, atterrissage, levées en cours, puis nouveaux pas.
    public void maj(BlockGetter level, Vec3 pos, float lacet, Vec3 vit, boolean chasse, boolean auSol) {
        // Bad input leaves every field as it was, including piedO.
        if (!Double.isFinite(pos.x + pos.y + pos.z) || !Double.isFinite(vit.x + vit.y + vit.z)
                || !Float.isFinite(lacet)) return;
        if (!pret) {
            poser(level, pos, lacet);
            return;
        }
        double nv = Math.sqrt(vit.x * vit.x + vit.z * vit.z);
        // galop au-delà de 0,4 par tic ; sinon la durée du pas suit la vitesse
        duree = nv > 0.40 ? DUREE_GALOP : chasse ? DUREE_COURSE : (int) Mth.clamp(Math.round(0.75 / Math.max(nv, 0.001)), DUREE_COURSE, DUREE);
        // Snapshot before anything moves, so the O fields always hold last tick's pose.
        hauteurO = hauteur;
        tangageO = tangage;
        for (int i = 0; i < N; i++) piedO[i] = pied[i];

        if (!auSol) {
            // en l'air : corps ramené au neutre, pattes rentrées
            if (!envol) sauts++;
            envol = true;
            hauteur += (0.0 - hauteur) * 0.4;
            // Pitch follows vertical speed: vy 0.1 gives 0.2, capped at ±0.4.
            tangage += (Mth.clamp(vit.y * 2.0, -0.4, 0.4) - tangage) * 0.4;
            for (int i = 0; i < N; i++) {
                Vec3 c = envolee(i, hanche(i, pos, lacet), lacet);
                // Each tick the feet close 75% of the gap to the tucked pose.
                pied[i] = pied[i].add(c.subtract(pied[i]).scale(0.75));
                face[i] = null;
                phase[i] = 0;
                cible[i] = null;
            }
            return;
        }
        if (envol) {
            // atterrissage : nouvelle pose, en gardant les anciens pieds pour l'interpolation
            Vec3[] avant = piedO.clone();
            poser(level, pos, lacet);
            System.arraycopy(avant, 0, piedO, 0, N);
            return;
        }
        // Only leg 0 is checked. Beyond 3.30 from its hip, all legs are reset.
        if (pied[0].distanceTo(hanche(0, pos, lacet)) > PORTEE[0] + 2) {
            // pieds bien trop loin du corps : tout reposer
            poser(level, pos, lacet);
            return;
        }
        // Body first, so the hips below use this tick's height and pitch.
        corps(level, pos, lacet, SUIVI);

        for (int i = 0; i < N; i++) {                // les levées en cours avancent
            if (phase[i] <= 0) continue;
            phase[i]++;
            Vec3 h = hanche(i, pos, lacet);
            PattesFaucheux.Appui cib = cible[i];
            Vec3 fin = cib != null ? cib.point() : pend(i, h);
            if (phase[i] > duree) {                  // pas terminé : le pied se pose
                // With no target the end point goes through sortir; a target point is used as it
                // is.
                pied[i] = cib != null ? fin : PattesFaucheux.sortir(level, fin);
                face[i] = cib != null ? cib.face() : null;
                phase[i] = 0;
                cible[i] = null;
            } else {                                 // arc entre départ et cible, levé d'au moins LEVEE
                double t = (double) phase[i] / duree;
                // Smoothstep: t = 0.25 gives 0.156 and t = 0.5 gives 0.5. The foot starts and ends
                // slowly.
                double s = t * t * (3 - 2 * t);
                Vec3 p = depart[i].add(fin.subtract(depart[i]).scale(s));
                // A step up of 0.3 lifts the foot to 0.48. The peak is at t = 0.5.
                double lev = Math.max(LEVEE, Math.abs(fin.y - depart[i].y) + 0.18);
                pied[i] = PattesFaucheux.sortir(level, p.add(0, lev * Math.sin(Math.PI * t), 0));
                face[i] = null;
            }
        }

        double[] besoin = new double[N]; // urgence de lever chaque patte posée
        for (int i = 0; i < N; i++) {
            if (phase[i] > 0) continue;
            Vec3 h = hanche(i, pos, lacet);
            Vec3 id = ideal(i, pos, lacet, vit, duree);
            double ecart = Math.hypot(pied[i].x - id.x, pied[i].z - id.z);
            double tension = pied[i].distanceTo(h) / PORTEE[i];
            boolean lache = face[i] == null || !PattesFaucheux.tient(level, pied[i], face[i]);
            boolean ecrase = h.y - pied[i].y < PLI_MIN * 0.9;
            // A loose foot scores 10: above the group threshold of 1, below the urgent level of
            // 20.
            besoin[i] = lache ? 10 : Math.max(ecart / PAS, tension / TENDU);
            // trop tendue ou écrasée : urgence
            if (tension > 1 || ecrase) besoin[i] = Math.max(besoin[i], 20);
        }
        // ---- un groupe diagonal à la fois, le plus pressé d'abord, si aucun n'est en l'air
        boolean[] enAir = {false, false};
        for (int i = 0; i < N; i++) if (phase[i] > 0) enAir[GROUPE[i]] = true;
        double[] g = new double[2];
        for (int i = 0; i < N; i++) g[GROUPE[i]] = Math.max(g[GROUPE[i]], besoin[i]);
        // The more pressed group is tried first. At most one group lifts per tick, and only when
        // no leg of either group is airborne.
        for (int k : g[0] >= g[1] ? new int[]{0, 1} : new int[]{1, 0}) {
            if (g[k] < 1 || enAir[k] || enAir[1 - k]) continue;
            // Within the chosen group, only legs scoring at least 0.5 lift; the rest stay down.
            for (int i = 0; i < N; i++)
                if (GROUPE[i] == k && phase[i] == 0 && besoin[i] >= 0.5)
                    lever(level, i, pos, lacet, vit);
            break;
        }
        // urgences, indépendamment des groupes
        for (int i = 0; i < N; i++)
            if (phase[i] == 0 && besoin[i] >= 20) {
                // Urgent legs lift even while other legs are airborne. urgences counts each call,
                // whether or not lever starts a step.
                lever(level, i, pos, lacet, vit);
                urgences++;
            }
    }

    void lever(BlockGetter level, int i, Vec3 pos, float lacet, Vec3 vit) {
        // The hip and search start are placed where the body will be after duree ticks.
        Vec3 h = hanche(i, pos, lacet);
        Vec3 fut = pos.add(vit.x * duree, 0, vit.z * duree);
        PattesFaucheux.Appui app = viser(level, i, hanche(i, fut, lacet),
                ideal(i, pos, lacet, vit, duree), fut);
        // With no foothold, a foot that still holds, is in reach and is not crushed stays put. No
        // step starts, but sansAppui still counts.
        if (app == null) {                           // rien de tenable
            sansAppui++;
            if (face[i] != null && PattesFaucheux.tient(level, pied[i], face[i])
                    && pied[i].distanceTo(h) <= PORTEE[i] && h.y - pied[i].y >= PLI_MIN * 0.9)
                return;                              // laisser tenir
        }
        depart[i] = pied[i];
        cible[i] = app;                              // null = replier sous la hanche
        phase[i] = 1;
        pas++;
    }

    /** Genou par cinématique inverse à deux segments, plié vers l'arrière pour les
     *  pattes avant et vers l'avant pour les pattes arrière. */
    public static Vec3 genou(int i, Vec3 h, Vec3 p, float lacet) {
        // Two-segment inverse kinematics. Front knees bend backward and rear knees forward,
        // slightly outward and upward.
        Vec3 fwd = avant(lacet), side = gauche(lacet);
        Vec3 pli = SZ[i] > 0
                ? fwd.scale(-0.90).add(side.scale(SX[i] * 0.25)).add(0, 0.20, 0)
                : fwd.scale(0.90).add(side.scale(SX[i] * 0.25)).add(0, 0.20, 0);
        Vec3 d = p.subtract(h);
        double l1 = L1[i], l2 = L2[i];
        // Keeps the triangle valid and avoids dividing by zero in a.
        double l = Mth.clamp(d.length(), 0.02, l1 + l2 - 0.001);
        Vec3 u = d.lengthSqr() < 1e-8 ? new Vec3(0, -1, 0) : d.normalize();
        // For l1 = 0.66, l2 = 0.68 and l = 1.0: a ≈ 0.487 along the axis and hh ≈ 0.446 out from
        // it.
        double a = (l1 * l1 - l2 * l2 + l * l) / (2 * l);
        double hh = Math.sqrt(Math.max(0, l1 * l1 - a * a));
        Vec3 w = pli.subtract(u.scale(pli.dot(u)));   // direction de pli, perpendiculaire à l'axe hanche-pied
        // Fallback when the bend direction lies along the leg axis.
        if (w.lengthSqr() < 1e-8) w = new Vec3(0, 1, 0).subtract(u.scale(u.y));
        return h.add(u.scale(a)).add(w.normalize().scale(hh));
    }
}
