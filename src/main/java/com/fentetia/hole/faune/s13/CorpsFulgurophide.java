package com.fentetia.hole.faune.s13;

import java.util.ArrayDeque;
import java.util.Iterator;

import net.minecraft.world.phys.Vec3;

/**
 * Géométrie du corps de fulgurophide. Aucune dépendance Minecraft hormis {@link Vec3}
 * (qui est juste un triplet de doubles) : on peut la tester en isolation.
 *
 * LA TRACE. On ne stocke pas où sont les segments. On stocke par où est passée
 * la tête, de la plus récente à la plus ancienne. Les segments sont des points posés
 * sur cette trace à {@link #ESPACE} l'un de l'autre, par étalonnage à la corde : on
 * marche le long de la trace, et dès qu'on a cumulé assez de longueur pour un segment
 * de plus, on en pose un.
 *
 * La trace est tenue à environ {@code LONGUEUR + 1} blocs : coupée au-delà, et si elle
 * est trop courte, prolongée dans la direction de son dernier segment.
 */
public final class CorpsFulgurophide {

    /** Nombre de segments, TÊTE COMPRISE. */
    public static final int N = 16;

    /** Longueur d'UN segment (entre deux points consécutifs). */
    public static final double ESPACE = 0.42;

    /** Longueur du corps : (N-1) × segment = 15 × 0,42. */
    public static final double LONGUEUR = (N - 1) * ESPACE;

    /** Pas d'échantillonnage de la trace, en blocs. */
    public static final double PAS_TRACE = 0.04;

    /**
     * Distance au-delà de laquelle on repart à neuf au lieu de tirer la trace. Un saut
     * au-delà de quelques blocs, c'est un TÉLÉPORTEMENT, pas un élan : on repose le corps.
     */
    public static final double SAUT = 4.0;

    /** Les centres des N segments, mis à jour après chaque {@link #maj}. */
    public final Vec3[] p = new Vec3[N];

    /** Les centres au tic précédent — pour interpoler le rendu entre deux tics. */
    public final Vec3[] pO = new Vec3[N];

    /** Nombre de fois où le corps a été reposé à neuf. */
    public int remises;

    /** La trace, de la plus récente (tête) à la plus ancienne. */
    final ArrayDeque<Vec3> trace = new ArrayDeque<>();

    /** (Re)pose le corps en ligne droite derrière une tête, dans une direction « de recul ». */
    public void remettre(Vec3 tete, Vec3 deRecul) {
        // A zero-length recoil direction falls back to -Z, so normalize never divides by zero.
        Vec3 recul = deRecul.lengthSqr() < 1.0E-8 ? new Vec3(0, 0, -1) : deRecul.normalize();
        trace.clear();
        trace.addLast(tete);
        // The far point sits LONGUEUR + 1 = 7.3 blocks behind, so placer always has enough length
        // for all 15 gaps of 0.42.
        trace.addLast(tete.add(recul.scale(LONGUEUR + 1.0)));
        remises++;
        placer();
        // Copying into pO makes the previous pose equal the new one, so the render does not
        // interpolate from the old body.
        System.arraycopy(p, 0, pO, 0, N);
    }

    /**
     * Avance la trace d'un cran avec la nouvelle position de la tête, puis repose les segments.
     *
     * @param tete position actuelle de la tête
     * @param arriere direction de repli (non unitaire accepté) pour prolonger une trace trop courte
     *     ou reposer le corps à neuf
     */
    public void maj(Vec3 tete, Vec3 arriere) {
        // Summing the coordinates is non-finite if any one is NaN or infinite. An invalid head
        // leaves the trace and the points untouched.
        if (trace.isEmpty() || !Double.isFinite(tete.x + tete.y + tete.z)) {
            // Première pose, ou tête invalide : on ne repose le corps que si la tête est finie.
            if (Double.isFinite(tete.x + tete.y + tete.z)) remettre(tete, arriere);
            return;
        }
        // The snapshot is taken before the trace moves, so pO always holds the last placed pose.
        System.arraycopy(p, 0, pO, 0, N);

        Vec3 precedente = trace.peekFirst();
        double saut = precedente.distanceTo(tete);
        if (saut > SAUT) {
            // Repositionnement brusque (TP, chargement) : on repart à neuf.
            remettre(tete, arriere);
            return;
        }
        // A point closer than 0.04 to the newest one replaces it, so a head standing still does
        // not pile up duplicate points.
        if (saut >= PAS_TRACE) {
            trace.addFirst(tete);
        } else {
            // Sous le pas d'échantillonnage : la tête remplace le point le plus récent.
            trace.pollFirst();
            trace.addFirst(tete);
        }

        // Couper la queue la plus ancienne au-delà de LONGUEUR + 1 bloc, en mesurant.
        double mesurees = 0;
        // The head is always kept. The loop keeps the first point that pushes the measured length
        // past 7.3 and drops everything older.
        int garder = 1;
        Iterator<Vec3> it = trace.iterator();
        Vec3 prochaine = it.next();
        while (it.hasNext()) {
            Vec3 q = it.next();
            mesurees += prochaine.distanceTo(q);
            garder++;
            prochaine = q;
            if (mesurees > LONGUEUR + 1.0) break;
        }
        while (trace.size() > garder) trace.pollLast();

        // Trace trop courte : prolonger le dernier segment dans sa propre direction.
        if (mesurees < 6.300001) {
            Vec3 bout = trace.peekLast();
            // With a single point there is no last segment, so the direction comes from arriere.
            Vec3 avant = trace.size() > 1 ? secondeDerniere() : null;
            Vec3 dir = avant != null && bout.distanceToSqr(avant) > 1.0E-10 ? bout.subtract(avant).normalize()
                : arriere.lengthSqr() < 1.0E-8 ? new Vec3(0, 0, -1) : arriere.normalize();
            trace.addLast(bout.add(dir.scale(LONGUEUR + 1.0 - mesurees)));
        }

        placer();
    }

    /** L'avant-dernier point de la trace (la trace doit en compter au moins deux). */
    private Vec3 secondeDerniere() {
        // With fewer than two points, the second next() throws.
        Iterator<Vec3> it = trace.descendingIterator();
        it.next();
        return it.next();
    }

    /**
     * Pose le corps sur une trace ondulée derrière la tête : oscillation latérale d'amplitude
     * {@code amplitude}, plus une composante verticale plus faible, atténuée près de la tête.
     */
    public void onduler(Vec3 tete, Vec3 deRecul, double amplitude, double phase) {
        Vec3 recul = deRecul.lengthSqr() < 1.0E-8 ? new Vec3(0, 0, -1) : deRecul.normalize();
        Vec3 cote = new Vec3(-recul.z, 0, recul.x);
        cote = cote.lengthSqr() < 1.0E-8 ? new Vec3(1, 0, 0) : cote.normalize();
        Vec3 haut = recul.cross(cote).normalize();

        System.arraycopy(p, 0, pO, 0, N);
        trace.clear();
        double venu = 0;
        Vec3 prec = tete;
        trace.addLast(tete);
        // The trace is sampled every 0.05 along the recoil direction, for at most 200 steps (10
        // blocks), until its path reaches 7.3.
        for (int i = 1; i <= 200 && venu < LONGUEUR + 1.0; i++) {
            double u = i * 0.05;
            // The envelope rises from 0 at the head to 1 at u = 1.2.
            double enveloppe = Math.min(1.0, u / 1.2); // la tête part droite, s'anime plus loin
            // Inside the loop, p is the sample point and shadows the field.
            Vec3 p = tete
                .add(recul.scale(u))
                .add(cote.scale(amplitude * enveloppe * Math.sin(u * 2.0 + phase)))
                .add(haut.scale(0.3 * amplitude * enveloppe * Math.sin(u * 1.3 + phase)));
            venu += p.distanceTo(prec);
            trace.addLast(p);
            prec = p;
        }
        placer();
        // pO is null only on the very first pose. Otherwise it keeps the previous pose copied
        // above.
        if (pO[0] == null) System.arraycopy(p, 0, pO, 0, N);
    }

    /** Longueur de la trace. Pour les mesures. */
    public double longueurTrace() {
        double l = 0;
        Vec3 prec = null;
        for (Vec3 p : trace) {
            if (prec != null) l += prec.distanceTo(p);
            prec = p;
        }
        return l;
    }

    /** Distance minimale entre un point et la trace (segment par segment). */
    public double surTrace(Vec3 point) {
        // An empty or single-point trace returns Double.MAX_VALUE.
        double best = Double.MAX_VALUE;
        Vec3 prec = null;
        for (Vec3 p : trace) {
            if (prec != null) {
                Vec3 seg = p.subtract(prec);
                double len2 = seg.lengthSqr();
                // t clamps the projection onto the segment. A zero-length segment uses its start
                // point.
                double t = len2 < 1.0E-12 ? 0 : Math.max(0, Math.min(1, point.subtract(prec).dot(seg) / len2));
                best = Math.min(best, prec.add(seg.scale(t)).distanceTo(point));
            }
            prec = p;
        }
        return best;
    }

    /** Le plus grand angle entre deux segments consécutifs du corps, en radians. */
    public double pliMax() {
        double max = 0;
        // Each angle needs three points, hence the start at 2. Stacked points are skipped, so a
        // fully stacked body gives 0.
        for (int i = 2; i < N; i++) {
            Vec3 a = p[i - 2].subtract(p[i - 1]);
            Vec3 b = p[i - 1].subtract(p[i]);
            if (a.lengthSqr() > 1.0E-12 && b.lengthSqr() > 1.0E-12) {
                // Rounding can push the dot product just past ±1, and acos would then return NaN.
                max = Math.max(max, Math.acos(Math.max(-1, Math.min(1, a.normalize().dot(b.normalize())))));
            }
        }
        return max;
    }

    /**
     * Pose les N points sur la trace, {@link #ESPACE} l'un de l'autre, par étalonnage à la corde.
     * Précondition : la trace n'est pas vide et part de la TÊTE.
     */
    void placer() {
        Iterator<Vec3> it = trace.iterator();
        Vec3 prec = it.next();
        p[0] = prec;
        int i = 1;
        // reste is the length still to walk before the next point.
        double reste = ESPACE;
        while (i < N && it.hasNext()) {
            Vec3 q = it.next();
            double seg = prec.distanceTo(q);
            while (i < N && seg >= reste) {
                // A point is placed reste along the current piece. With a piece of 1.0 and reste
                // 0.42, it lands at 42%, and the other 0.58 is used for the next points.
                prec = prec.add(q.subtract(prec).scale(reste / seg));
                p[i++] = prec;
                seg -= reste;
                reste = ESPACE;
            }
            // The unused part of reste carries over to the next piece of the trace.
            reste -= seg;
            prec = q;
        }
        // Trace trop courte : les segments restants s'empilent sur le dernier posé.
        for (; i < N; i++) p[i] = p[i - 1];
    }
}
