package com.fentetia.hole.faune.s13;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * Pattes du cerf : quatre pattes qui marchent par paires diagonales. Les
 * pieds posés règlent la hauteur et le tangage du corps ; en l'air, les
 * pattes s'étendent sous la bête.
 */
public final class PattesCerf {

    public static final int N = 4;

    /** Position des hanches sous la panse. */
    public static final double HANCHE_Y = 1.34;
    public static final double HANCHE_X = 0.20;
    /** Décalage avant/arrière des hanches, en blocs (SZ × ce champ). */
    public static final double HANCHE_Z = 0.52;

    /** Cuisse et patte. */
    public static final double L1 = 0.69;
    public static final double L2 = 0.745;
    public static final double PORTEE = 1.425;
    /** Le pied ne doit jamais rester plus haut que cette marge sous la hanche. */
    public static final double PLI_MIN = 0.42;
    /** Écart au point idéal qui justifie un pas. */
    public static final double PAS = 0.42;
    /** Part de la portée au-delà de laquelle la patte est trop tendue. */
    public static final double TENDU = 0.985;

    /** Hauteur minimale du pied levé. */
    public static final double LEVEE = 0.22;
    /** Durée d'un pas au pas, en ticks. */
    public static final int DUREE = 6;
    /** Durée d'un pas à la course, en ticks. */
    public static final int DUREE_COURSE = 3;
    public static final double AVANCE = 0.5;
    /** Plafond de l'avance ajoutée au point idéal. */
    public static final double AVANCE_MAX = 0.55;
    /** Tangage maximal du corps, en radians. */
    public static final double TANGAGE_MAX = 0.8;
    /** Ressort du corps vers sa cible. */
    public static final double SUIVI = 0.25;
    /** Côté, avant/arrière et groupe diagonal de chaque patte. */
    static final double[] SX = {1, -1, 1, -1};
    static final double[] SZ = {1, 1, -1, -1};
    /**
     * Diagonal pairs: group 0 is front-left (0) with rear-right (3), and group 1 is front-right
     * (1) with rear-left (2).
     */
    static final int[] GROUPE = {0, 1, 1, 0};

    public final Vec3[] pied = new Vec3[N];
    public final Vec3[] piedO = new Vec3[N];
    public final Direction[] face = new Direction[N];
    final Vec3[] depart = new Vec3[N];
    final PattesFaucheux.Appui[] cible = new PattesFaucheux.Appui[N];
    public final int[] phase = new int[N];
    int duree = DUREE;

    boolean pret;

    public double hauteur;
    public double hauteurO;
    public double tangage;
    public double tangageO;

    public int pas;
    public int urgences;
    public int sansAppui;
    public static final double PLIE = 0.97;
    float lacetCorps;
    /** Vitesse verticale au-delà de laquelle le cerf est tenu pour en l'air. */
    public static final double EN_AIR_VY = 0.12;

    static Vec3 avant(double lacetDeg) {
        double r = Math.toRadians(lacetDeg);
        return new Vec3(-Math.sin(r), 0, Math.cos(r));
    }

    static Vec3 gauche(double lacetDeg) {
        double r = Math.toRadians(lacetDeg);
        return new Vec3(Math.cos(r), 0, Math.sin(r));
    }

    public static Vec3 hanche(int i, Vec3 pos, float lacetCorps, double hauteur, double tangage) {
        Vec3 av = avant(lacetCorps);
        Vec3 ga = gauche(lacetCorps);
        double z = SZ[i] * HANCHE_Z;
        // Le tangage fait tourner la hanche autour du centre du corps.
        double dy = Math.sin(tangage) * z;
        double dz = Math.cos(tangage) * z;
        return pos.add(0, HANCHE_Y + hauteur + dy, 0)
                .add(av.scale(dz))
                .add(ga.scale(SX[i] * HANCHE_X));
    }

    public Vec3 hanche(int i, Vec3 pos, float lacetCorps) {
        return hanche(i, pos, lacetCorps, hauteur, tangage);
    }

    /**
     * Point où le pied devrait se poser : sous la hanche, décalé de
     * l'avance prévue pendant la durée d'un pas.
     */
    public static Vec3 ideal(int i, Vec3 pos, float lacetCorps, Vec3 vitesse, int duree) {
        Vec3 av = avant(lacetCorps);
        Vec3 ga = gauche(lacetCorps);
        Vec3 avance = new Vec3(vitesse.x, 0, vitesse.z).scale(duree);
        // The zero test avoids normalizing a zero vector. At 0.1 blocks per tick over 6 ticks the
        // advance is 0.6, plus min(0.3, 0.55), giving 0.9 ahead.
        if (avance.lengthSqr() > 1.0e-10) {
            // avance supplémentaire : la moitié du déplacement, bornée
            avance = avance.add(avance.normalize().scale(Math.min(avance.length() * 0.5, AVANCE_MAX)));
        }
        return pos.add(av.scale(SZ[i] * HANCHE_Z))
                .add(ga.scale(SX[i] * (HANCHE_X + 0.04)))
                .add(avance);
    }

    /**
     * Cherche autour du point idéal le dessus d'un bloc qui reste sous la
     * hanche et à portée de la patte.
     */
    @Nullable
    public static PattesFaucheux.Appui viser(BlockGetter monde, Vec3 hanche, Vec3 ideal, Vec3 du) {
        // Tried in order, nearest the ideal first, for 15 probes at most. The first accepted top
        // is returned.
        double[] echelles = {1.0, 0.75, 1.25, 0.50, 1.50};
        double[] decalages = {0.0, 0.18, -0.18};
        for (double e : echelles) {
            for (double d : decalages) {
                double x = du.x + (ideal.x - du.x) * e + d;
                double z = du.z + (ideal.z - du.z) * e + d * 0.5;
                PattesFaucheux.Appui a = PattesFaucheux.dessus(monde, x, z,
                        hanche.y - 0.2, hanche.y - PORTEE - 0.01);
                if (a == null) continue;
                if (a.point().y > hanche.y - PLI_MIN) continue;
                if (a.point().distanceTo(hanche) > PORTEE) continue;
                return a;
            }
        }
        return null;
    }

    public void poser(BlockGetter monde, Vec3 pos, float lacetCorps) {
        if (!Double.isFinite(pos.x + pos.y + pos.z) || !Float.isFinite(lacetCorps)) return;
        hauteur = 0;
        tangage = 0;
        this.lacetCorps = lacetCorps;
        for (int e = 0; e < 3; e++) {
            for (int i = 0; i < N; i++) {
                Vec3 h = hanche(i, pos, lacetCorps);
                PattesFaucheux.Appui a = viser(monde, h,
                        ideal(i, pos, lacetCorps, Vec3.ZERO, DUREE), pos);
                pied[i] = a != null ? a.point() : pend(h);
                face[i] = a != null ? a.face() : null;
                piedO[i] = pied[i];
                // Cancels any step in progress.
                phase[i] = 0;
                cible[i] = null;
            }
            corps(pos, 1);
        }
        hauteurO = hauteur;
        tangageO = tangage;
        pret = true;
    }

    static Vec3 pend(Vec3 hanche) {
        return hanche.add(0, -1.32525, 0);
    }

    /** Ramène le pied à la longueur maximale de la patte. */
    public static Vec3 atteindre(Vec3 hanche, Vec3 pied) {
        Vec3 axe = pied.subtract(hanche);
        double part = 1.4063;
        return axe.lengthSqr() > part * part ? hanche.add(axe.normalize().scale(part)) : pied;
    }

    /**
     * Règle hauteur et tangage sur les pieds posés ou visés, puis abaisse le
     * corps si une patte posée ne l'atteint plus.
     */
    void corps(Vec3 pos, double suivi) {
        double fSum = 0, rSum = 0;
        int f = 0, r = 0;
        for (int i = 0; i < N; i++) {
            // A stepping leg counts by its target and a planted one by its foot. A leg with
            // neither is left out.
            if (phase[i] == 0 ? face[i] == null : cible[i] == null) continue;
            Vec3 p = phase[i] == 0 ? pied[i] : cible[i].point();
            if (SZ[i] > 0) { fSum += p.y; f++; } else { rSum += p.y; r++; }
        }
        double fy = f > 0 ? fSum / f : pos.y;
        double ry = r > 0 ? rSum / r : pos.y;
        double cibleY = Mth.clamp((fy + ry) * 0.5 - pos.y, -1.0, 0.6);
        // The run is the hip spacing 2 × 0.52 = 1.04. Front feet 0.3 higher give about 0.28 rad.
        double cibleT = Mth.clamp(Math.atan2(fy - ry, 2 * HANCHE_Z), -TANGAGE_MAX, TANGAGE_MAX);
        hauteur += (cibleY - hauteur) * suivi;
        tangage += (cibleT - tangage) * suivi;

        // Chaque pied posé doit rester à portée de sa hanche : sinon le
        // corps descend.
        double baisse = 0;
        for (int i = 0; i < N; i++) {
            if (phase[i] != 0 || face[i] == null) continue;
            Vec3 h = hanche(i, pos, lacetCorps, hauteur, tangage);
            // For each planted foot, this finds the vertical drop allowed at its horizontal
            // distance within radius 1.38225. The worst excess lowers the body. At or past that
            // radius, the whole vertical gap counts.
            double dxz = Math.hypot(h.x - pied[i].x, h.z - pied[i].z);
            double max = 1.38225;
            double dyMax = dxz < max ? Math.sqrt(max * max - dxz * dxz) : 0;
            baisse = Math.max(baisse, h.y - pied[i].y - dyMax);
        }
        // Uses the same −1.0 floor as the height clamp.
        if (baisse > 0) hauteur = Math.max(-1.0, hauteur - baisse);
    }

    /** Position des pieds en l'air : sous la hanche, ramenés vers le centre. */
    public static Vec3 envolee(int i, Vec3 hanche, float lacetCorps) {
        Vec3 av = avant(lacetCorps);
        // Front feet are drawn back and rear feet forward, toward the centre.
        return hanche.add(av.scale(SZ[i] > 0 ? -0.15 : 0.15)).add(0, -1.2825, 0);
    }

    public void maj(BlockGetter monde, Vec3 pos, float lacetCorps, Vec3 vitesse, boolean course) {
        // Without auSol, the deer is taken as grounded.
        maj(monde, pos, lacetCorps, vitesse, course, true);
    }

    public void maj(BlockGetter monde, Vec3 pos, float lacetCorps, Vec3 vitesse, boolean course, boolean auSol) {
        if (!Double.isFinite(pos.x + pos.y + pos.z) || !Double.isFinite(vitesse.x + vitesse.y + vitesse.z)
                || !Float.isFinite(lacetCorps)) return;
        if (!pret) {
            poser(monde, pos, lacetCorps);
            // The first call only places the feet, whatever auSol is.
            return;
        }
        duree = course ? DUREE_COURSE : DUREE;
        hauteurO = hauteur;
        tangageO = tangage;
        for (int i = 0; i < N; i++) piedO[i] = pied[i];

        // Pieds restés trop loin du corps : on repose tout.
        if (pied[0].distanceTo(hanche(0, pos, lacetCorps)) > 4.425) {
            poser(monde, pos, lacetCorps);
            return;
        }

        this.lacetCorps = lacetCorps;
        // En l'air avec une vitesse verticale marquée : corps incliné selon
        // la vitesse, pattes étendues sans appui.
        if (!auSol && Math.abs(vitesse.y) > EN_AIR_VY) {
            // Pitch eases 30% per tick toward 1.2 × vy, within ±TANGAGE_MAX.
            tangage += (Mth.clamp(vitesse.y * 1.2, -TANGAGE_MAX, TANGAGE_MAX) - tangage) * 0.3;
            hauteur += (0 - hauteur) * 0.3;
            for (int i = 0; i < N; i++) {
                Vec3 h = hanche(i, pos, lacetCorps);
                Vec3 cibleEnvol = envolee(i, h, lacetCorps);
                pied[i] = pied[i].lerp(cibleEnvol, 0.5);
                face[i] = null;
                phase[i] = 0;
                cible[i] = null;
            }
            return;
        }

        // The body follows the feet before steps advance, so it uses this tick's phases and
        // targets.
        corps(pos, SUIVI);

        for (int i = 0; i < N; i++) {
            if (phase[i] <= 0) continue;
            phase[i]++;
            Vec3 h = hanche(i, pos, lacetCorps);
            PattesFaucheux.Appui c = cible[i];
            Vec3 fin = c != null ? c.point() : pend(h);
            // phase runs from 1 to duree. Past duree, the foot lands on its target with that face.
            // With no target, it lands at the hanging point pushed out of blocks, with no face.
            if (phase[i] > duree) {
                pied[i] = c != null ? fin
                        : PattesFaucheux.sortir(monde, fin);
                face[i] = c != null ? c.face() : null;
                phase[i] = 0;
                cible[i] = null;
                continue;
            }
            double t = (double) phase[i] / duree;
            // Smoothstep gives a slow start and a slow finish.
            double s = t * t * (3 - 2 * t);
            Vec3 p = depart[i].add(fin.subtract(depart[i]).scale(s));
            // The arc height is at least LEVEE and clears the height change by 0.2. Stepping up
            // 0.5 lifts the foot 0.7 at mid-step.
            double levee = Math.max(LEVEE, Math.abs(fin.y - depart[i].y) + 0.2);
            pied[i] = PattesFaucheux.sortir(monde, p.add(0, levee * Math.sin(Math.PI * t), 0));
            face[i] = null;
        }

        double[] besoin = new double[N];
        for (int i = 0; i < N; i++) {
            if (phase[i] > 0) continue;
            Vec3 h = hanche(i, pos, lacetCorps);
            Vec3 ideal = ideal(i, pos, lacetCorps, vitesse, duree);
            double ecart = Math.hypot(pied[i].x - ideal.x, pied[i].z - ideal.z);
            double tension = pied[i].distanceTo(h) / PORTEE;
            boolean lache = face[i] == null
                    || !PattesFaucheux.tient(monde, pied[i], face[i]);
            boolean ecrase = h.y - pied[i].y < 0.37;
            // A value of 1 or more means the foot strayed past PAS or is stretched past TENDU. A
            // lost hold scores 10. Overstretch, or a hip within 0.37 of its foot, scores 20
            // (urgent).
            besoin[i] = lache ? 10 : Math.max(ecart / PAS, tension / TENDU);
            if (tension > 1.0 || ecrase) besoin[i] = Math.max(besoin[i], 20);
        }

        // Le groupe diagonal au plus grand besoin lève ses pattes, si aucun
        // groupe n'est déjà en l'air ; les urgences lèvent ensuite seules.
        boolean[] enAir = new boolean[2];
        for (int i = 0; i < N; i++) if (phase[i] > 0) enAir[GROUPE[i]] = true;
        double[] groupeBesoin = new double[2];
        for (int i = 0; i < N; i++) groupeBesoin[GROUPE[i]] = Math.max(groupeBesoin[GROUPE[i]], besoin[i]);
        int[] ordre = groupeBesoin[0] >= groupeBesoin[1] ? new int[]{0, 1} : new int[]{1, 0};
        double besoinLit = 1.0;
        for (int g : ordre) {
            // Only the neediest eligible group lifts, only if its need reaches 1.0 and no leg is
            // mid-step. Its legs with need of at least 0.5 lift with it.
            if (groupeBesoin[g] < besoinLit || enAir[g] || enAir[1 - g]) continue;
            for (int i = 0; i < N; i++) {
                if (GROUPE[i] != g || phase[i] != 0 || besoin[i] < 0.5) continue;
                lever(monde, i, pos, lacetCorps, vitesse);
            }
            // At most one group starts per tick.
            break;
        }
        // Urgent legs lift on their own, even against the diagonal rule. Legs just lifted have
        // phase 1 and are skipped.
        for (int i = 0; i < N; i++) if (phase[i] == 0 && besoin[i] >= 20) { lever(monde, i, pos, lacetCorps, vitesse); urgences++; }
    }

    void lever(BlockGetter monde, int i, Vec3 pos, float lacetCorps, Vec3 vitesse) {
        Vec3 h = hanche(i, pos, lacetCorps);
        // Aims from where the body will be after duree ticks at the current speed.
        Vec3 fut = pos.add(vitesse.x * duree, 0, vitesse.z * duree);
        Vec3 hanche = hanche(i, fut, lacetCorps);
        PattesFaucheux.Appui a = viser(monde, hanche,
                ideal(i, pos, lacetCorps, vitesse, duree), fut);
        if (a == null) {
            // With no target, a foot that still holds (same reach and 0.37 clearance tests) stays,
            // and no step is counted.
            sansAppui++;
            // pas d'appui trouvé : le pied reste s'il tient encore
            if (face[i] != null && PattesFaucheux.tient(monde, pied[i], face[i])
                    && pied[i].distanceTo(h) <= PORTEE
                    && h.y - pied[i].y >= 0.37) return; // gardé
        }
        // Otherwise a step starts even with a null target and ends hanging below the hip.
        depart[i] = pied[i];
        cible[i] = a;
        phase[i] = 1;
        pas++;
    }

    /** Le genou regarde l'arrière. */
    public static Vec3 genou(int i, Vec3 hanche, Vec3 pied, float lacetCorps) {
        Vec3 av = avant(lacetCorps);
        Vec3 courbe = av.reverse();
        Vec3 axe = pied.subtract(hanche);
        // The upper clamp sits just below L1 + L2 = 1.435, which keeps the triangle solvable.
        double dist = Mth.clamp(axe.length(), 0.05, 1.4340000000000002);
        Vec3 via = axe.lengthSqr() < 1.0e-8 ? new Vec3(0, -1, 0) : axe.normalize();
        double a = (L1 * L1 - L2 * L2 + dist * dist) / (2 * dist);
        double b = Math.sqrt(Math.max(0, L1 * L1 - a * a));
        Vec3 pli = courbe.subtract(via.scale(courbe.dot(via)));
        if (pli.lengthSqr() < 1.0e-8) pli = new Vec3(0, 1, 0).subtract(via.scale(via.y));
        pli = pli.normalize();
        return hanche.add(via.scale(a)).add(pli.scale(b));
    }
}
