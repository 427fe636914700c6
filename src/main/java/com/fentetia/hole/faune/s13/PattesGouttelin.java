package com.fentetia.hole.faune.s13;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * Pattes d'un gouttelin.
 *
 * <p>Quatre pattes articulées à deux os, posées sur la géométrie sous la bête
 * et levées par paires diagonales alternées (trot). Le corps suit la hauteur
 * moyenne des appuis avant et arrière, d'où naît le tangage.</p>
 *
 * <p>Un pied ne bouge que s'il en a besoin (écart à son idéal, tension, prise
 * perdue) ; une paire ne se lève que si aucune patte n'est déjà en l'air, sauf
 * urgence (jambe trop tendue ou écrasée sous la hanche).</p>
 */
public final class PattesGouttelin {

    // ─── Géométrie (blocs) ───────────────────────────────────────────────────────────
    /** Hanches : 4 quadrants, devant-gauche, devant-droite, arrière-gauche, arrière-droite. */
    public static final int N = 4;
    public static final double HANCHE_Y = 0.30;
    public static final double HANCHE_X = 0.19;
    public static final double HANCHE_Z = 0.22;
    public static final double ETALE = 0.17;
    /** Os proximal/distal par jambe — les arrière sont les « longs ». */
    public static final double[] L1 = { 0.22, 0.22, 0.28, 0.28 };
    public static final double[] L2 = { 0.24, 0.24, 0.31, 0.31 };
    /** Portée max de la hanche au pied. */
    public static final double[] PORTEE = { 0.44, 0.44, 0.57, 0.57 };
    /** Écart vertical minimal entre la hanche et un appui visé. */
    public static final double PLI_MIN = 0.12;
    /** Écart horizontal à l'idéal au-delà duquel le pied demande à être levé. */
    public static final double PAS = 0.20;
    /** Allongement relatif à la portée au-delà duquel le pied demande à être levé. */
    public static final double TENDU = 0.95;
    /** Hauteur minimale de l'arc d'un pas. */
    public static final double LEVEE = 0.12;
    /** Ticks entre décollage et atterrissage. 5 quand on marche, 3 quand on court. */
    public static final int DUREE = 5;
    public static final int DUREE_COURSE = 3;
    public static final double AVANCE = 0.50;
    public static final double AVANCE_MAX = 0.20;
    /** Bascule maximale avant/arrière du corps (radians). */
    public static final double TANGAGE_MAX = 0.75;
    /** Lissage du corps vers sa hauteur et son tangage cibles. */
    public static final double SUIVI = 0.30;
    public static final double BAS = -0.30;
    public static final double HAUT = 0.45;

    /** Signes des quadrants ; indices 1 et 2 = l'une des deux paires diagonales du trot. */
    static final double[] SX = { 1, -1, 1, -1 };
    static final double[] SZ = { 1, 1, -1, -1 };
    /**
     * Pairs 0 and 3 form one diagonal, 1 and 2 the other.
     */
    static final int[] GROUPE = { 0, 1, 1, 0 };

    // ─── État ────────────────────────────────────────────────────────────────────────
    public final Vec3[] pied = new Vec3[N];
    public final Vec3[] piedO = new Vec3[N];
    public final Direction[] face = new Direction[N];
    final Vec3[] depart = new Vec3[N];
    final PattesFaucheux.Appui[] cible = new PattesFaucheux.Appui[N];
    public final int[] phase = new int[N];
    int duree = DUREE;

    boolean pret;
    /** Vrai tant que la bête ne touche pas le sol. */
    public boolean envol;
    public double hauteur, hauteurO, tangage, tangageO;
    /** Nombre de pas levés. */
    public int pas;
    /** Compteurs : levers d'urgence, levers sans appui trouvé, sauts. */
    public int urgences, sansAppui, sauts;

    /** Avant de la bête = +Z. */
    static Vec3 avant(double yawDeg) {
        double r = Math.toRadians(yawDeg);
        return new Vec3(-Math.sin(r), 0, Math.cos(r));
    }

    /**
     * Perpendicular to avant, on the side where SX = +1.
     */
    static Vec3 gauche(double yawDeg) {
        double r = Math.toRadians(yawDeg);
        return new Vec3(Math.cos(r), 0, Math.sin(r));
    }

    /** Hanche d'un quadrant — le tangage lève l'avant et baisse l'arrière. */
    public static Vec3 hanche(int i, Vec3 pieds, float yaw, double hauteur, double tangage) {
        Vec3 av = avant(yaw);
        Vec3 gv = gauche(yaw);
        double e = SZ[i] * HANCHE_Z;
        // Positive pitch raises the front hips and lowers the rear ones by sin·0.22. The
        // horizontal offset shrinks by cos.
        double dy = Math.sin(tangage) * e;
        double dz = Math.cos(tangage) * e;
        return pieds.add(0, HANCHE_Y + hauteur + dy, 0)
                .add(av.scale(dz))
                .add(gv.scale(SX[i] * HANCHE_X));
    }

    public Vec3 hanche(int i, Vec3 pieds, float yaw) {
        return hanche(i, pieds, yaw, hauteur, tangage);
    }

    /** Appui idéal : la place au repos du pied, décalée du déplacement prévu pendant un pas. */
    public static Vec3 ideal(int i, Vec3 pieds, float yaw, Vec3 vitesse, int duree) {
        Vec3 av = avant(yaw);
        Vec3 gv = gauche(yaw);
        Vec3 planch = new Vec3(vitesse.x, 0, vitesse.z).scale(duree);
        if (planch.lengthSqr() > 1.0e-10) {
            // Lead beyond the planned displacement is half its length, capped at AVANCE_MAX. At
            // 0.1 per tick over 5 ticks: 0.5 + min(0.25, 0.20) = 0.70.
            planch = planch.add(planch.normalize().scale(Math.min(planch.length() * 0.5, AVANCE_MAX)));
        }
        // Rest offset along the body: front 0.22 + 0.05 = 0.27, rear −0.22 − 0.04 = −0.26.
        double base = SZ[i] * HANCHE_Z + (SZ[i] > 0 ? 0.05 : -0.04);
        return pieds.add(av.scale(base)).add(gv.scale(SX[i] * 0.36)).add(planch);
    }

    /**
     * Premier appui trouvé en balayant quelques points entre le centre et
     * l'idéal : à portée de la hanche et au moins {@link #PLI_MIN} sous elle.
     * {@code null} = rien sous la patte : elle pend.
     */
    @Nullable
    public static PattesFaucheux.Appui viser(BlockGetter monde, int i, Vec3 hanche, Vec3 ideal, Vec3 centre) {
        // Scales closest to the ideal are tried first. d shifts world x by d and world z by d/2,
        // not the body axes.
        for (double s : new double[] { 1, 0.8, 1.2, 0.6, 1.4 }) {
            for (double d : new double[] { 0, 0.1, -0.1 }) {
                double tx = centre.x + (ideal.x - centre.x) * s + d;
                double tz = centre.z + (ideal.z - centre.z) * s + d * 0.5;
                PattesFaucheux.Appui a = PattesFaucheux.dessus(monde, tx, tz, hanche.y - 0.10, hanche.y - PORTEE[i] - 0.01);
                if (a != null && a.point().y <= hanche.y - PLI_MIN && a.point().distanceTo(hanche) <= PORTEE[i]) {
                    return a;
                }
            }
        }
        return null;
    }

    /** Pose sans transition — premier tick, atterrissage, et recalage après un grand déplacement. */
    public void poser(BlockGetter monde, Vec3 pieds, float yaw) {
        // One NaN or infinite component makes the sum non-finite.
        if (!Double.isFinite(pieds.x + pieds.y + pieds.z) || !Float.isFinite(yaw)) {
            return; // mouvement corrompu : on ne pose rien, on garde le dernier état
        }
        // Starts from a neutral body so the first pass places hips without leftover pitch.
        hauteur = 0;
        tangage = 0;
        // Les appuis et le corps dépendent les uns de l'autre : quelques passes.
        for (int passe = 0; passe < 3; passe++) {
            for (int i = 0; i < N; i++) {
                Vec3 h = hanche(i, pieds, yaw);
                // L'idéal au repos, sans vitesse.
                Vec3 id = ideal(i, pieds, yaw, Vec3.ZERO, DUREE);
                PattesFaucheux.Appui a = viser(monde, i, h, id, pieds);
                pied[i] = a != null ? a.point() : pend(i, h);
                face[i] = a != null ? a.face() : null;
                // Previous equals current, so rendering does not interpolate from the old pose.
                piedO[i] = pied[i];
                phase[i] = 0;
                cible[i] = null;
            }
            corps(monde, pieds, yaw, 1.0);
        }
        hauteurO = hauteur;
        tangageO = tangage;
        envol = false;
        pret = true;
    }

    /** Patte sans appui : elle pend sous la hanche. */
    static Vec3 pend(int i, Vec3 h) {
        // Hangs at 90 % of reach, 0.396 for a front leg.
        return h.add(0, -PORTEE[i] * 0.90, 0);
    }

    /**
     * Pied pendant l'envol : pattes avant ramenées sous le ventre, pattes
     * arrière tendues derrière. La vitesse n'entre pas dedans.
     */
    public static Vec3 envolee(int i, Vec3 h, float yaw) {
        Vec3 av = avant(yaw);
        Vec3 gv = gauche(yaw);
        return SZ[i] > 0
                ? h.add(av.scale(0.16)).add(gv.scale(SX[i] * 0.08)).add(0, -0.30, 0)
                : h.add(av.scale(-0.42)).add(gv.scale(SX[i] * 0.10)).add(0, -0.20, 0);
    }

    /** Hauteur et tangage du corps d'après les appuis avant et arrière, lissés par {@code suivi}. */
    void corps(BlockGetter monde, Vec3 pieds, float yaw, double suivi) {
        double sAv = 0;
        double sAr = 0;
        int nAv = 0;
        int nAr = 0;
        for (int i = 0; i < N; i++) {
            // Pied levé = appui d'arrivée ; au sol = là où il est.
            // Sans appui connu, on prend le sol le plus haut sous son idéal.
            Vec3 p;
            // A planted foot with no face, or a lifted foot with no target, has no known support,
            // so the ground under its rest ideal stands in.
            if (phase[i] == 0 ? face[i] == null : cible[i] == null) {
                Vec3 id = ideal(i, pieds, yaw, Vec3.ZERO, DUREE);
                PattesFaucheux.Appui a = PattesFaucheux.dessus(monde, id.x, id.z, pieds.y + 0.6, pieds.y - 1.1);
                if (a == null) continue;
                p = a.point();
            } else {
                p = phase[i] == 0 ? pied[i] : cible[i].point();
            }
            if (SZ[i] > 0) { sAv += p.y; nAv++; } else { sAr += p.y; nAr++; }
        }
        // A side with no support counts at pieds.y, so it adds nothing to height or pitch.
        double yAv = nAv > 0 ? sAv / nAv : pieds.y;
        double yAr = nAr > 0 ? sAr / nAr : pieds.y;
        double hCible = Mth.clamp(0.5 * (yAv + yAr) - pieds.y, BAS, HAUT);
        // Pitch comes from the front–rear height gap over the hip span of 0.44. A front pair 0.20
        // higher gives atan2(0.20, 0.44) ≈ 0.43 rad.
        double tCible = Mth.clamp(Math.atan2(yAv - yAr, HANCHE_Z * 2), -TANGAGE_MAX, TANGAGE_MAX);
        hauteur += (hCible - hauteur) * suivi;
        tangage += (tCible - tangage) * suivi;
    }

    /**
     * Une tranche de mouvement : corps, pieds en l'air, puis lever de la paire
     * diagonale la plus pressée et des pieds en urgence.
     */
    public void maj(BlockGetter monde, Vec3 pieds, float yaw, Vec3 vitesse, boolean course) {
        maj(monde, pieds, yaw, vitesse, course, true);
    }

    /**
     * @param auSol faux quand la bête ne touche plus terre : les pieds prennent
     *              la pose d'envol et le corps revient à plat.
     */
    public void maj(BlockGetter monde, Vec3 pieds, float yaw, Vec3 vitesse, boolean course, boolean auSol) {
        if (!Double.isFinite(pieds.x + pieds.y + pieds.z)
                || !Double.isFinite(vitesse.x + vitesse.y + vitesse.z)
                || !Float.isFinite(yaw)) {
            return; // valeurs non finies : rien à faire
        }
        if (!pret) {
            poser(monde, pieds, yaw);
            return;
        }
        // Changing cadence affects feet already in the air. A foot at phase 4 when running starts
        // lands on the next tick, because phase exceeds 3.
        duree = course ? DUREE_COURSE : DUREE; // la course presse la cadence
        hauteurO = hauteur;
        tangageO = tangage;
        for (int i = 0; i < N; i++) {
            piedO[i] = pied[i];
        }

        if (!auSol) {
            if (!envol) {
                // Counts only the tick the flight begins.
                sauts++;
            }
            // Corps ramené à plat, tangage suivant l'élan vertical, et tous les
            // pieds qui glissent vers leur pose d'envol.
            envol = true;
            hauteur += (0 - hauteur) * 0.4;
            // Pitch follows the vertical speed, twice the speed clamped to ±0.4 rad.
            tangage += (Mth.clamp(vitesse.y * 2, -0.4, 0.4) - tangage) * 0.4;
            for (int i = 0; i < N; i++) {
                Vec3 tv = envolee(i, hanche(i, pieds, yaw), yaw);
                // Each tick closes three quarters of the remaining gap to the flight pose.
                pied[i] = pied[i].add(tv.subtract(pied[i]).scale(0.75));
                face[i] = null;
                phase[i] = 0;
                cible[i] = null;
            }
            return;
        }
        if (envol) {
            // Atterrissage : on repose tout, en gardant les pieds d'avant comme
            // position précédente pour l'interpolation du rendu.
            Vec3[] avant = pied.clone();
            poser(monde, pieds, yaw);
            System.arraycopy(avant, 0, piedO, 0, N);
            return;
        }

        // Dernier filet : la bête a été déplacée bien au-delà de ses pattes.
        if (pied[0].distanceTo(hanche(0, pieds, yaw)) > PORTEE[0] + 2.0) {
            poser(monde, pieds, yaw);
            return;
        }

        // Runs before the airborne feet move, using their target support rather than their current
        // arc point.
        corps(monde, pieds, yaw, SUIVI);

        // Pieds en l'air : suivent leur arc vers la prise.
        for (int i = 0; i < N; i++) {
            if (phase[i] <= 0) {
                continue;
            }
            phase[i]++;
            Vec3 h = hanche(i, pieds, yaw);
            PattesFaucheux.Appui c = cible[i];
            Vec3 fin = c != null ? c.point() : pend(i, h);
            if (phase[i] > duree) {
                // Without a target, the hang point goes through sortir. A target point is used as
                // is.
                pied[i] = c != null ? fin : PattesFaucheux.sortir(monde, fin);
                face[i] = c != null ? c.face() : null;
                phase[i] = 0;
                cible[i] = null;
                continue;
            }
            // phase is already 2 on the first drawn tick, so t runs 0.4 … 1.0 at DUREE 5. At t = 1
            // the foot sits on fin, and it lands on the next tick.
            double t = (double) phase[i] / duree;
            // Smoothstep, 3t² − 2t³: zero speed at both ends and s = 0.5 at t = 0.5.
            double s = t * t * (3 - 2 * t);
            Vec3 al = depart[i].add(fin.subtract(depart[i]).scale(s));
            // The arc clears the height difference plus LEVEE. Climbing 0.30 gives a peak of 0.42
            // at t = 0.5, where sin(πt) = 1.
            double extra = Math.max(LEVEE, Math.abs(fin.y - depart[i].y) + LEVEE);
            pied[i] = PattesFaucheux.sortir(monde, al.add(0, extra * Math.sin(Math.PI * t), 0));
            face[i] = null;
        }

        // Besoin de lever de chaque pied au sol : 10 sans prise, 20 en urgence.
        double[] besoin = new double[N];
        for (int i = 0; i < N; i++) {
            if (phase[i] > 0) {
                continue;
            }
            Vec3 h = hanche(i, pieds, yaw);
            Vec3 id = ideal(i, pieds, yaw, vitesse, duree);
            // Horizontal distance only. The stretch below is measured in 3D.
            double drift = Math.hypot(pied[i].x - id.x, pied[i].z - id.z);
            double etire = pied[i].distanceTo(h) / PORTEE[i];
            // Prise réelle requise, pas la face mémorisée seule.
            boolean decroche = face[i] == null || !PattesFaucheux.tient(monde, pied[i], face[i]);
            // Pied écrasé presque à hauteur de hanche.
            boolean pousse = h.y - pied[i].y < 0.07999999999999999;
            // 1.0 means the drift reached PAS or the stretch reached TENDU. A lost grip gives 10,
            // above any ordinary need up to the urgency floor.
            besoin[i] = decroche ? 10.0 : Math.max(drift / PAS, etire / TENDU);
            if (etire > 1.0 || pousse) {
                besoin[i] = Math.max(besoin[i], 20.0);
            }
        }

        boolean[] enAir = { false, false };
        for (int i = 0; i < N; i++) {
            if (phase[i] > 0) {
                enAir[GROUPE[i]] = true;
            }
        }
        double[] groupe = new double[2];
        for (int i = 0; i < N; i++) {
            groupe[GROUPE[i]] = Math.max(groupe[GROUPE[i]], besoin[i]);
        }
        // La paire la plus pressée d'abord ; aucune ne part tant qu'un pied est en l'air.
        int[] ordre = groupe[0] >= groupe[1] ? new int[] { 0, 1 } : new int[] { 1, 0 };
        for (int k : ordre) {
            // Both pairs are held while any foot is in the air. A pair under 1.0 is skipped, so
            // the other may go.
            if (groupe[k] < 1.0 || enAir[k] || enAir[1 - k]) {
                continue;
            }
            for (int i = 0; i < N; i++) {
                // A partner at half the threshold steps along with its pair instead of lagging
                // behind.
                if (GROUPE[i] == k && phase[i] == 0 && besoin[i] >= 0.5) {
                    lever(monde, i, pieds, yaw, vitesse);
                }
            }
            // At most one pair is lifted per tick.
            break;
        }

        // Urgences : levées quoi qu'il arrive.
        for (int i = 0; i < N; i++) {
            // Feet just lifted by the pair are at phase 1 and are not counted twice. Urgent feet
            // ignore the airborne rule.
            if (phase[i] == 0 && besoin[i] >= 20.0) {
                lever(monde, i, pieds, yaw, vitesse);
                urgences++;
            }
        }
    }

    /**
     * Lève la patte i vers un appui visé depuis la position prévue en fin de
     * pas ; sans appui trouvé, la patte reste si sa prise actuelle tient encore.
     */
    void lever(BlockGetter monde, int i, Vec3 pieds, float yaw, Vec3 vitesse) {
        Vec3 h = hanche(i, pieds, yaw);
        // L'appui se choisit depuis la hanche projetée en fin de pas.
        Vec3 h2 = pieds.add(vitesse.x * duree, 0, vitesse.z * duree);
        Vec3 id = ideal(i, pieds, yaw, vitesse, duree);
        PattesFaucheux.Appui a = viser(monde, i, hanche(i, h2, yaw), id, h2);
        // Counted even when the foot then stays. Otherwise the foot swings with no target and ends
        // hanging under the hip.
        if (a == null) {
            sansAppui++;
            if (face[i] != null && PattesFaucheux.tient(monde, pied[i], face[i])
                    && pied[i].distanceTo(h) <= PORTEE[i]
                    && h.y - pied[i].y >= 0.07999999999999999) {
                return;
            }
        }
        depart[i] = pied[i];
        cible[i] = a;
        phase[i] = 1;
        pas++;
    }

    /**
     * Genou d'une jambe à deux os ({@link #L1}, {@link #L2}) entre la hanche
     * {@code h} et le pied {@code p}, plié du côté préféré du quadrant : vers
     * l'extérieur et le haut, les avant vers l'arrière, les arrière vers l'avant.
     */
    public static Vec3 genou(int i, Vec3 h, Vec3 p, float yaw) {
        Vec3 av = avant(yaw);
        Vec3 gv = gauche(yaw);
        Vec3 pli = SZ[i] > 0
                ? gv.scale(SX[i] * 0.9).add(0, 0.45, 0).subtract(av.scale(0.3))
                : gv.scale(SX[i] * 0.75).add(0, 0.65, 0).add(av.scale(0.4));
        Vec3 dep = p.subtract(h);
        double l1 = L1[i];
        double l2 = L2[i];
        // Keeps the triangle solvable and the division above zero. PORTEE (0.44, 0.57) stays under
        // L1 + L2 (0.46, 0.59), so a reachable foot is never clamped.
        double d = Mth.clamp(dep.length(), 0.02, l1 + l2 - 0.001);
        Vec3 u = dep.lengthSqr() < 1.0e-8 ? new Vec3(0, -1, 0) : dep.normalize();
        // Law of cosines: a is the distance from the hip along u to the point under the knee.
        // Example, front leg at d = 0.40: a = (0.0484 − 0.0576 + 0.16) / 0.8 ≈ 0.189, and hh =
        // √(0.0484 − 0.0355) ≈ 0.113.
        double a = (l1 * l1 - l2 * l2 + d * d) / (2 * d);
        double hh = Math.sqrt(Math.max(0, l1 * l1 - a * a));
        Vec3 perp = pli.subtract(u.scale(pli.dot(u)));
        if (perp.lengthSqr() < 1.0e-8) {
            perp = new Vec3(0, 1, 0).subtract(u.scale(u.y));
        }
        return h.add(u.scale(a)).add(perp.normalize().scale(hh));
    }
}
