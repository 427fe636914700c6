package com.fentetia.hole.faune.s13;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public final class PattesBourrasquin {

    public static final int     N       = 4;

    public static final double  HANCHE_Y  = 0.6;
    public static final double  HANCHE_X  = 0.18;
    /** Décalage avant/arrière des hanches. */
    public static final double  HANCHE_Z  = 0.36;

    /** Longueurs des os du haut et du bas. */
    public static final double  L1 = 0.33;
    public static final double  L2 = 0.34;

    /**
     * Reach is just under L1 + L2 = 0.67.
     */
    public static final double PORTEE = 0.66;

    /** Écart vertical minimal entre la hanche et un appui. */
    public static final double  PLI_MIN = 0.22;

    /** Écart au pied idéal qui appelle un pas. */
    public static final double  PAS    = 0.25;
    /** Au-delà de ce ratio de portée, on lève même appuyé. */
    public static final double  TENDU  = 0.985;
    /** Hauteur minimale de levée du pied. */
    public static final double  LEVEE = 0.14;
    public static final int     DUREE   = 5;
    public static final int DUREE_COURSE = 3;
    public static final int DUREE_SPRINT = 2;
    public static final double V_SPRINT   = 0.3;
    public static final double  AVANCE        = 0.5;
    public static final double  AVANCE_MAX    = 0.32;
    public static final double  TANGAGE_MAX   = 0.5;
    public static final double  SUIVI         = 0.3;
    /** Tangage du corps en paroi. */
    public static final double  TANGAGE_PAROI = 1.2;
    /** Ticks par demi-cycle de grimpe. */
    public static final int     CYCLE_PAROI   = 4;

    /**
     * SX +1 is the gauche side and SZ +1 the front, so legs 0 and 1 are front and 2 and 3 rear.
     * The trot pairs legs 0 with 3 and 1 with 2.
     */
    static final double[] SX = {+1, -1, +1, -1};
    static final double[] SZ = {+1, +1, -1, -1};
    /** Trot : les diagonales ensemble. */
    static final int[] GROUPE = {0, 1, 1, 0};
    /** Galop : les deux pattes avant ensemble, puis les deux arrière. */
    static final int[] GALOP = {0, 0, 1, 1};

    //  état
    public final Vec3[]      pied  = new Vec3[N];
    public final Vec3[]      piedO = new Vec3[N];
    public final Direction[] face  = new Direction[N];
    final Vec3[]      depart = new Vec3[N];
    final PattesFaucheux.Appui[] cible = new PattesFaucheux.Appui[N];
    public final int[]       phase = new int[N];
    int     duree = DUREE;
    boolean pret;

    public double hauteur, hauteurO, tangage, tangageO;

    public int pas, urgences, sansAppui;
    public boolean paroi;             // accroché à un mur
    public int      aParoi;             // ticks en paroi
    public boolean envol;             // en vol
    public int      enVol;              // ticks hors appui
    public int      atterrissages;      // appuis retrouvés après un vol
    boolean galop;

    public static final double PLIE = 0.97;
    public static final double BAISSE_PLAT = 0.15;

    float lacetCorps;

    /**
     * At yaw 0 this points along +Z. gauche is perpendicular to it and points along +X at yaw 0.
     */
    static Vec3 avant(double deg) {
        double r = Math.toRadians(deg);
        return new Vec3(-Math.sin(r), 0, Math.cos(r));
    }

    static Vec3 gauche(double deg) {
        double r = Math.toRadians(deg);
        return new Vec3(Math.cos(r), 0, Math.sin(r));
    }

    public static Vec3 hanche(int i, Vec3 c, float lacetCorps, double ham, double hamT) {
        Vec3 av = avant(lacetCorps), g = gauche(lacetCorps);
        double dz = SZ[i] * HANCHE_Z;
        // En tangage le corps pivote autour de son centre : la déviation
        // verticale de chaque hanche suit le décalage avant/arrière.
        double lift = Math.sin(hamT) * dz;
        // Example: a pitch of 0.5 rad lifts a front hip by sin(0.5) × 0.36 ≈ 0.17 and pulls it in
        // to 0.36 × cos(0.5) ≈ 0.32. A rear hip drops by the same amount.
        dz *= Math.cos(hamT);
        return c.add(0, HANCHE_Y + ham + lift, 0)
                .add(av.scale(dz))
                .add(g.scale(SX[i] * HANCHE_X));
    }

    public Vec3 hanche(int i, Vec3 c, float lacetCorps) {
        return hanche(i, c, lacetCorps, hauteur, tangage);
    }

    /** Place idéale d'un pied : sous la hanche, avancée de la vitesse sur
     *  `ticks` ticks, plus une anticipation bornée. */
    public static Vec3 ideal(int i, Vec3 corps, float lacetCorps, Vec3 vit, int ticks) {
        Vec3 av = avant(lacetCorps), g = gauche(lacetCorps);
        Vec3 h = new Vec3(vit.x, 0, vit.z);
        Vec3 avance = h.scale(ticks);
        // The guard skips normalize on a near-zero advance. Example at 0.1 blocks per tick over 5
        // ticks: 0.5 ahead plus min(0.25, 0.32) gives 0.75.
        if (avance.lengthSqr() > 1.0e-10) {
            // Anticipation : la moitié de l'avance, au plus AVANCE_MAX.
            avance = avance.add(avance.normalize()
                    .scale(Math.min(avance.length() * AVANCE, AVANCE_MAX)));
        }
        // Feet aim 0.22 to the side, a little wider than the hips at 0.18.
        return corps.add(av.scale(SZ[i] * HANCHE_Z))
                .add(g.scale(SX[i] * 0.22))
                .add(avance);
    }

    /** Premier appui trouvé autour de l'idéal, à portée de la hanche. */
    @Nullable
    public static PattesFaucheux.Appui viser(BlockGetter level, Vec3 hanche, Vec3 ideal, Vec3 corps) {
        return viser(level, hanche, ideal, corps, 0);
    }

    /** `baisse` : marge ajoutée à la portée vers le bas. */
    static PattesFaucheux.Appui viser(BlockGetter level, Vec3 hanche, Vec3 ideal, Vec3 corps, double baisse) {
        // Scales of the ideal offset from the body are tried nearest to 1 first. Each is tried
        // with no side bias, then ±0.18 (half that along z). The first accepted support wins.
        for (double k : new double[]{1.0, 0.75, 1.25, 0.5, 1.5})
            for (double bias : new double[]{0, 0.18, -0.18}) {
                double tx = corps.x + (ideal.x - corps.x) * k + bias;
                double tz = corps.z + (ideal.z - corps.z) * k + bias * 0.5;
                // The vertical search runs from 0.2 below the hip to just past reach plus baisse.
                PattesFaucheux.Appui a = PattesFaucheux.dessus(level, tx, tz,
                        hanche.y - 0.2, hanche.y - PORTEE - baisse - 0.01);
                // Trop près de la hauteur de la hanche, ce n'est pas un appui.
                if (a != null && a.point().y <= hanche.y - PLI_MIN
                        && a.point().distanceTo(hanche) <= PORTEE + baisse) return a;
            }
        return null;
    }

    public void poser(BlockGetter level, Vec3 corps, float lacetCorps) {
        // A NaN or infinite coordinate or yaw leaves the state untouched.
        if (!Double.isFinite(corps.x + corps.y + corps.z) || !Float.isFinite(lacetCorps)) return;
        hauteur = tangage = 0;
        this.lacetCorps = lacetCorps;
        paroi = false;
        aParoi = 0;
        // The first four passes allow 0.6 extra reach downward, so feet find ground under a body
        // that starts high. The last two passes use the strict reach.
        for (int solve = 0; solve < 6; solve++) { // le corps se règle sur les pieds à chaque passe
            for (int i = 0; i < N; i++) {
                Vec3 h = hanche(i, corps, lacetCorps);
                PattesFaucheux.Appui A = viser(level, h, ideal(i, corps, lacetCorps, Vec3.ZERO, DUREE), corps,
                        solve < 4 ? 0.6 : 0);
                // A foot with no support hangs below the hip and is pushed out of blocks; a null
                // face marks it unsupported.
                pied[i] = A != null ? A.point() : degager(level, pend(h), h, corps.add(0, 0.5, 0));
                face[i] = A != null ? A.face() : null;
                piedO[i] = pied[i];
                phase[i] = 0;
                cible[i] = null;
            }
            corps(corps, 1);
        }
        hauteurO = hauteur;
        tangageO = tangage;
        pret = true;
    }

    static Vec3 pend(Vec3 h) {
        // 0.6138 is 0.93 × PORTEE.
        return h.add(0, -0.6138, 0);
    }

    public static Vec3 atteindre(Vec3 h, Vec3 p) {
        Vec3 d = p.subtract(h);
        double max = 0.6566000000000001;
        // p is clamped to just under PORTEE from the hip.
        return d.lengthSqr() > max * max ? h.add(d.normalize().scale(max)) : p;
    }

    /** Hauteur et tangage du corps suivent la moyenne des appuis avant et
     *  arrière ; puis le corps baisse si un pied posé est hors de portée. */
    void corps(Vec3 corps, double suivi) {
        double fr = 0, rr = 0;
        int nf = 0, nr = 0;
        for (int i = 0; i < N; i++) {
            // A planted foot counts only if supported. A swinging foot counts through its target,
            // and not at all without one.
            if (phase[i] == 0 ? face[i] == null : cible[i] == null) continue;
            Vec3 p = phase[i] == 0 ? pied[i] : cible[i].point();
            if (SZ[i] > 0) { fr += p.y; nf++; }
            else { rr += p.y; nr++; }
        }
        // With no front or no rear support, that side takes the body's own height and adds no
        // offset.
        double h = nf > 0 ? fr / nf : corps.y;
        double r = nr > 0 ? rr / nr : corps.y;
        double hCible = Mth.clamp((h + r) * 0.5 - corps.y, -HANCHE_Y, HANCHE_Y);
        // Example: front supports 0.36 above rear give atan2(0.36, 0.72) ≈ 0.46 rad, inside
        // TANGAGE_MAX.
        double tCible = Mth.clamp(Math.atan2(h - r, HANCHE_Z * 2), -TANGAGE_MAX, TANGAGE_MAX);
        hauteur += (hCible - hauteur) * suivi;
        tangage += (tCible - tangage) * suivi;
        // Un pied posé hors de portée ne bouge pas : c'est le corps qui descend.
        double baisse = 0;
        for (int i = 0; i < N; i++) {
            if (phase[i] != 0 || face[i] == null) continue;
            Vec3 hi = hanche(i, corps, lacetCorps, hauteur, tangage);
            double d = Math.hypot(hi.x - pied[i].x, hi.z - pied[i].z);
            // 0.6402 is PLIE × PORTEE. dy is how far below the hip a foot at horizontal distance d
            // can be at that reach.
            double max = 0.6402;
            double dy = d < max ? Math.sqrt(max * max - d * d) : 0;
            // Pied plus bas que le corps : baisse entière ; sinon bornée.
            double mag = pied[i].y < corps.y - 0.05 ? hi.y - pied[i].y - dy
                    : Math.min(hi.y - pied[i].y - dy, Math.max(0, BAISSE_PLAT + hauteur));
            // For a foot not clearly below the body, the drop is capped at BAISSE_PLAT + hauteur,
            // so that foot alone never takes hauteur below -0.15.
            baisse = Math.max(baisse, mag);
        }
        if (baisse > 0) hauteur = Math.max(-HANCHE_Y, hauteur - baisse);
    }

    public void maj(BlockGetter level, Vec3 corps, float lacetCorps, Vec3 vit, boolean course) {
        maj(level, corps, lacetCorps, vit, course, true);
    }

    /** Cible en l'air : patte rentrée sous la hanche, un peu plus allongée
     *  en chute. */
    public static Vec3 envolee(int i, Vec3 h, float lacetCorps, double vy) {
        Vec3 av = avant(lacetCorps);
        // Example: falling at vy = -0.4 gives f = 0.6 and a foot about 0.60 below the hip. Rising
        // gives f = -0.3 and about 0.57.
        double f = Mth.clamp(-vy * 1.5, -0.3, 0.6);
        return h.add(av.scale(-SZ[i] * PORTEE * 0.12))
                .add(0, -PORTEE * (0.88 + 0.05 * f), 0);
    }

    public void maj(BlockGetter level, Vec3 corps, float lacetCorps, Vec3 vit, boolean course, boolean appui) {
        maj(level, corps, lacetCorps, vit, course, appui, null);
    }

    /** Appui contre le mur `face`, à la hauteur `y`, droit devant la
     *  hanche ; null si rien n'est à portée ou ne tient. */
    @Nullable
    public static PattesFaucheux.Appui contre(BlockGetter level, Vec3 h, Direction face, double y) {
        Vec3 dir = new Vec3(face.getStepX(), 0, face.getStepZ());
        Vec3 base = new Vec3(h.x, y, h.z);
        double above = y - h.y;
        // Steps of 0.02 go outward from the hip toward the wall while the point stays within
        // PORTEE. Only the first solid point is tried, and the result is null if it does not hold.
        for (double s = 0; s * s + above * above <= PORTEE * PORTEE; s += 0.02) {
            Vec3 c = base.add(dir.scale(s + 0.02));
            if (!PattesFaucheux.dedans(level, c)) {
                if (s > PORTEE) break;
                continue;
            }
            BlockPos b = BlockPos.containing(c);
            // The contact is the face of the hit block turned toward the hip. On an axis the wall
            // direction lacks, the sampled coordinate is kept.
            double fx = face.getStepX() > 0 ? b.getX() : face.getStepX() < 0 ? b.getX() + 1 : c.x;
            double fz = face.getStepZ() > 0 ? b.getZ() : face.getStepZ() < 0 ? b.getZ() + 1 : c.z;
            Vec3 p = new Vec3(fx, y, fz);
            Direction normal = face.getOpposite();
            return p.distanceTo(h) <= PORTEE && PattesFaucheux.tient(level, p, normal)
                    ? new PattesFaucheux.Appui(p, normal) : null;
        }
        return null;
    }

    /** Un tick des pattes : en paroi si `grimpe` est donné hors appui, en
     *  vol après 2 ticks sans appui, sinon au pas. */
    public void maj(BlockGetter level, Vec3 corps, float lacetCorps, Vec3 vit, boolean course,
                    boolean appui, @Nullable Direction grimpe) {
        // A non-finite position, velocity or yaw skips the tick with no state change.
        if (!Double.isFinite(corps.x + corps.y + corps.z) || !Double.isFinite(vit.x + vit.y + vit.z)
                || !Float.isFinite(lacetCorps)) return;
        if (!pret) { poser(level, corps, lacetCorps); return; }
        // Durée d'un pas : plus courte en course, plus encore au sprint.
        duree = course ? (vit.horizontalDistance() > V_SPRINT ? DUREE_SPRINT : DUREE_COURSE) : DUREE;
        galop = course;
        hauteurO = hauteur;
        tangageO = tangage;
        for (int i = 0; i < N; i++) piedO[i] = pied[i];
        // Only leg 0 is measured. More than 3.66 blocks from its hip resets every foot.
        if (pied[0].distanceTo(hanche(0, corps, lacetCorps)) > 3.66) {
            poser(level, corps, lacetCorps); // pied resté trop loin : on repose tout
            return;
        }
        if (grimpe != null && !appui) { grimper(level, corps, lacetCorps, grimpe); return; }
        // Leaving a wall sets envol, so the next supported tick reposes every foot.
        if (paroi) {
            // Sortie de paroi : on repart comme d'un vol.
            paroi = false;
            aParoi = 0;
            envol = true;
        }
        if (!appui) {
            // A single unsupported tick keeps walking; flight starts on the second.
            enVol++;
            // En vol seulement après 2 ticks hors appui.
            if (enVol >= 2) {
                envol = true;
                hauteur += (0 - hauteur) * SUIVI;
                tangage += (Mth.clamp(vit.y * 1.2, -TANGAGE_MAX, TANGAGE_MAX) - tangage) * SUIVI;
                for (int i = 0; i < N; i++) {
                    Vec3 versCible = envolee(i, hanche(i, corps, lacetCorps), lacetCorps, vit.y);
                    // Each flight tick moves a foot halfway to its tucked target.
                    pied[i] = degager(level, pied[i].add(versCible.subtract(pied[i]).scale(0.5)),
                            hanche(i, corps, lacetCorps), corps.add(0, 0.5, 0));
                    face[i] = null;
                    phase[i] = 0;
                    cible[i] = null;
                }
                return; // les relevés n'ont plus de sens : les pieds ne portent rien
            }
        } else {
            enVol = 0;
        }
        if (envol) { // premier appui après un vol : on repose tout
            envol = false;
            atterrissages++;
            // poser overwrites piedO. Restoring it keeps last tick's feet as the previous
            // positions.
            Vec3[] avant = piedO.clone();
            poser(level, corps, lacetCorps);
            System.arraycopy(avant, 0, piedO, 0, N);
            return;
        }
        this.lacetCorps = lacetCorps;
        // suivi 0.3 moves height and pitch 30% of the way to their targets per tick.
        corps(corps, 0.3); // lent

        for (int i = 0; i < N; i++) {
            if (phase[i] <= 0) continue;
            // phase starts at 1 from lever and is incremented before use. With duree 5 the swing
            // shows t = 0.4 to 1.0 and lands when phase reaches 6.
            phase[i]++;
            Vec3 h = hanche(i, corps, lacetCorps);
            PattesFaucheux.Appui A = cible[i];
            Vec3 fin = A != null ? A.point() : pend(h);
            // Landing snaps onto the target and its face. Without a target the foot hangs below
            // the hip, unsupported.
            if (phase[i] > duree) {
                pied[i] = A != null ? fin : degager(level, fin, h, corps.add(0, 0.5, 0));
                face[i] = A != null ? A.face() : null;
                phase[i] = 0;
                cible[i] = null;
                continue;
            }
            // Example: t = 0.4 gives e = 0.352.
            double t = (double) phase[i] / duree;
            double e = t * t * (3 - 2 * t); // ease-in-out : départ et pose SANS à-coup
            Vec3 m = depart[i].add(fin.subtract(depart[i]).scale(e));
            // Levée : au moins LEVEE, plus le dénivelé à franchir.
            double lev = Math.max(LEVEE, Math.abs(fin.y - depart[i].y) + 0.2);
            // Example: a step 0.5 up arcs 0.7 above the straight path at mid-swing, and a flat
            // step arcs 0.2.
            pied[i] = degager(level, m.add(0, lev * Math.sin(Math.PI * t), 0), h, corps.add(0, 0.5, 0));
            face[i] = null;
        }

        double[] besoin = new double[N];
        for (int i = 0; i < N; i++) {
            if (phase[i] > 0) continue;
            Vec3 h = hanche(i, corps, lacetCorps);
            Vec3 ideal = ideal(i, corps, lacetCorps, vit, duree);
            double ecart = Math.hypot(pied[i].x - ideal.x, pied[i].z - ideal.z);
            double tension = pied[i].distanceTo(h) / PORTEE;
            boolean lache = face[i] == null || !PattesFaucheux.tient(level, pied[i], face[i]);
            // Pied trop près sous la hanche : la patte doit se relever.
            boolean ecrase = h.y - pied[i].y < 0.16999999999999998;
            // A need of 1 or more makes a step due. Example: a supported foot 0.3 from its ideal
            // gives 0.3 / 0.25 = 1.2. An unsupported foot scores 10. Crushed means less than about
            // 0.17 below the hip.
            besoin[i] = lache ? 10 : Math.max(ecart / PAS, tension / TENDU);
            // Hors de portée ou écrasé : urgence, la patte part sans attendre son groupe.
            if (tension > 1.0 || ecrase) besoin[i] = Math.max(besoin[i], 20);
        }

        // Un seul groupe levé à la fois, le plus pressé d'abord.
        boolean[] aLair = new boolean[2];
        for (int i = 0; i < N; i++)
            if (phase[i] > 0) aLair[groupe(i)] = true;
        double[] besoinGroupe = new double[2];
        for (int i = 0; i < N; i++) besoinGroupe[groupe(i)] =
                Math.max(besoinGroupe[groupe(i)], besoin[i]);
        // Only the group with the larger need is considered, with ties going to group 0. The final
        // break means the other group never lifts on the same tick, and nothing lifts while any
        // leg of either group is still swinging.
        int g0 = besoinGroupe[0] >= besoinGroupe[1] ? 0 : 1;
        for (int g : new int[]{g0, 1 - g0}) {
            if (besoinGroupe[g] < 1.0) break;
            if (aLair[g] || aLair[1 - g]) break;
            for (int i = 0; i < N; i++) {
                // Once the group qualifies, its legs with a need of at least 0.5 lift together.
                if (groupe(i) != g || phase[i] != 0 || besoin[i] < 0.5) continue;
                lever(level, i, corps, lacetCorps, vit);
            }
            break;
        }

        for (int i = 0; i < N; i++) {
            // Urgent legs, with a need of 20 or more, lift whatever the groups are doing, and each
            // is counted in urgences.
            if (phase[i] != 0 || besoin[i] < 20) continue;
            lever(level, i, corps, lacetCorps, vit);
            urgences++;
        }
    }

    static Vec3 degager(BlockGetter level, Vec3 pied, Vec3 h, Vec3 corps) {
        Vec3 p = PattesFaucheux.sortir(level, pied);
        // The foot is first pushed out by sortir. If it is still inside, it slides toward the hip
        // in 20 steps, then from the hip toward the body centre. The result may still be inside.
        for (int k = 1; k <= 20 && PattesFaucheux.dedans(level, p); k++)
            p = pied.add(h.subtract(pied).scale(k / 20.0));
        for (int k = 1; k <= 20 && PattesFaucheux.dedans(level, p); k++)
            p = h.add(corps.subtract(h).scale(k / 20.0));
        return p;
    }

    /** En paroi : les pattes se plaquent au mur, un groupe diagonal se lève
     *  à la fois, au rythme de CYCLE_PAROI ticks. */
    void grimper(BlockGetter level, Vec3 corps, float lacetCorps, Direction mur) {
        paroi = true;
        envol = false;
        enVol = 0;
        aParoi++;
        hauteur += (0.05 - hauteur) * SUIVI;
        tangage += (TANGAGE_PAROI - tangage) * SUIVI;
        // aParoi is incremented first, so ticks 1 to 3 lift group 0 and ticks 4 to 7 lift group 1,
        // alternating. cycle takes 0, 0.25, 0.5, 0.75. The trot pairs are used whether or not
        // galop is set.
        int montant = (aParoi / CYCLE_PAROI) % 2;
        double cycle = (aParoi % CYCLE_PAROI) / (double) CYCLE_PAROI;
        Vec3 centre = corps.add(0, 0.5, 0);
        for (int i = 0; i < N; i++) {
            Vec3 h = hanche(i, corps, lacetCorps);
            boolean leve = GROUPE[i] == montant;
            // Plaquée et à portée : un pied qui tient reste où il est.
            if (!leve && face[i] != null && face[i].getAxis().isHorizontal()
                    && PattesFaucheux.tient(level, pied[i], face[i]) && pied[i].distanceTo(h) <= PORTEE) continue;
            // Levé : le pied monte au fil du cycle ; plaqué : un peu sous la hanche.
            double ydeb = h.y + (leve ? -0.12 + 0.3 * cycle : -0.18);
            PattesFaucheux.Appui A = contre(level, h, mur, ydeb);
            if (A == null) A = contre(level, h, mur, h.y - 0.1); // sinon, près de la hauteur de la hanche
            if (A == null) {
                pied[i] = degager(level, pied[i].add(
                        envolee(i, h, lacetCorps, 0).subtract(pied[i]).scale(0.5)), h, centre);
                this.face[i] = null;
            } else if (leve && cycle < 0.75) { // levé : écarté du mur ; dernier quart du cycle = prise
                // The lifted foot is held 0.08 off the wall along its normal until the last
                // quarter.
                pied[i] = degager(level, A.point().add(A.face().getStepX() * 0.08, 0,
                        A.face().getStepZ() * 0.08), h, centre);
                this.face[i] = null;
            } else {
                pied[i] = A.point();
                this.face[i] = A.face();
            }
            phase[i] = 0;
            cible[i] = null;
        }
    }

    int groupe(int i) { return galop ? GALOP[i] : GROUPE[i]; }

    void lever(BlockGetter level, int i, Vec3 corps, float lacetCorps, Vec3 vit) {
        Vec3 h = hanche(i, corps, lacetCorps);
        // La cible se prend depuis là où sera le corps à la fin du pas.
        Vec3 futur = corps.add(vit.x * duree, 0, vit.z * duree);
        PattesFaucheux.Appui A = viser(level, hanche(i, futur, lacetCorps), ideal(i, corps, lacetCorps, vit, duree), futur);
        if (A == null) {
            // sansAppui is counted even when the foot stays. Otherwise the leg swings with no
            // target and lands hanging.
            sansAppui++;
            // Pas d'appui trouvé : un pied qui tient encore reste posé.
            if (face[i] != null && PattesFaucheux.tient(level, pied[i], face[i])
                    && pied[i].distanceTo(h) <= PORTEE && h.y - pied[i].y >= 0.16999999999999998) return;
        }
        depart[i] = pied[i];
        cible[i] = A;
        phase[i] = 1;
        pas++;
    }

    /** Genou : deux os L1 et L2 entre la hanche et le pied, le pli tourné
     *  vers l'arrière du corps. */
    public static Vec3 genou(int i, Vec3 h, Vec3 pied, float lacetCorps) {
        Vec3 av = avant(lacetCorps), parAr = av.reverse();
        Vec3 d = pied.subtract(h);
        // L stays within 0.05 to 0.669, under L1 + L2 = 0.67, so the knee triangle always has a
        // solution and a is never divided by zero.
        double L = Mth.clamp(d.length(), 0.05, 0.669);
        Vec3 n = d.lengthSqr() < 1.0e-8 ? new Vec3(0, -1, 0) : d.normalize();
        // Law of cosines: a is the distance along hip to foot to the point under the knee, and l2
        // is the knee's offset from that line. Example: L = 0.5 gives a ≈ 0.243 and l2 ≈ 0.223.
        double a = (L1 * L1 - L2 * L2 + L * L) / (2 * L);
        double l2 = Math.sqrt(Math.max(0, L1 * L1 - a * a));
        // Axe du pli : l'arrière du corps, rendu perpendiculaire à hanche-pied.
        Vec3 l = parAr.subtract(n.scale(parAr.dot(n)));
        // The back axis is parallel to a horizontal leg here, so straight up, made perpendicular,
        // is used instead.
        if (l.lengthSqr() < 1.0e-8) l = new Vec3(0, 1, 0).subtract(n.scale(n.y));
        return h.add(n.scale(a)).add(l.normalize().scale(l2));
    }
}
