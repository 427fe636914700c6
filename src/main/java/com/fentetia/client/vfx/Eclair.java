package com.fentetia.client.vfx;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * Éclairs VFX — géométrie pure.
 *
 *  - Le trajet est obtenu par subdivision de milieux : chaque milieu est déplacé au hasard
 *    PERPENDICULAIREMENT au segment, avec une amplitude qui décroît à chaque niveau.
 *  - Le rendu superpose trois rubans : un halo large, une aure, puis une âme fine.
 *  - Des branches secondaires partent de points pris au hasard sur le tronc.
 */
public final class Eclair {

    /** Teinte orage : halo bleu, aure bleu clair, âme blanche. */
    public static final float[] ORAGE = {0.28f, 0.42f, 1.0f, 0.62f, 0.78f, 1.0f, 1.0f, 1.0f, 1.0f};
    /** Teinte braise : halo orange, aure orange clair, âme blanc-chaud. */
    public static final float[] BRAISE = {1.0f, 0.32f, 0.05f, 1.0f, 0.62f, 0.2f, 1.0f, 0.95f, 0.8f};

    private Eclair() {}

    /**
     * Graine d'arc stable par éclair et par période : la géométrie ne change pas à chaque image.
     * {@code age} est en tics (tics + partial) ; la graine ne change que tous les {@code cadence} tics.
     */
    public static RandomSource graine(int id, float age, int cadence) {
        // Floor keeps negative ages on the right step. Math.max(1, cadence) rules out division by
        // zero when cadence is 0 or less. With cadence 3, every age from 6.0 to just under 9.0
        // gives tic 2 and so the same seed.
        long tic = (long) Math.floor(age / Math.max(1, cadence));
        return RandomSource.create(id * 341873128712L + tic * 132897987541L);
    }

    // ── Trajet (géométrie pure) ──────────────────────────────────────────────

    /**
     * Trajet d'éclair de A vers B : {@code 2^niveaux + 1} points (x,y,z à plat). Les extrémités
     * sont fixes ; {@code ecart} est l'amplitude du premier déplacement, relative à la longueur.
     */
    public static float[] chemin(
        RandomSource alea,
        float ax,
        float ay,
        float az,
        float bx,
        float by,
        float bz,
        int niveaux,
        float ecart
    ) {
        int n = (1 << niveaux) + 1;
        float[] p = new float[n * 3];
        p[0] = ax;
        p[1] = ay;
        p[2] = az;
        int fin = (n - 1) * 3;
        p[fin] = bx;
        p[fin + 1] = by;
        p[fin + 2] = bz;

        float dx = bx - ax;
        float dy = by - ay;
        float dz = bz - az;
        float longueur = Mth.sqrt(dx * dx + dy * dy + dz * dz);
        // A segment this short has no direction to normalise, so every point collapses onto A and
        // the division is skipped. No random values are drawn in this case.
        if (longueur < 1e-4f) {
            for (int i = 1; i < n - 1; i++) {
                p[i * 3] = ax;
                p[i * 3 + 1] = ay;
                p[i * 3 + 2] = az;
            }
            return p;
        }
        dx /= longueur;
        dy /= longueur;
        dz /= longueur;
        // Repère perpendiculaire au segment : u et w.
        float rx = Math.abs(dy) < 0.9f ? 0.0f : 1.0f;
        float ry = Math.abs(dy) < 0.9f ? 1.0f : 0.0f;
        float ux = dy * 0.0f - dz * ry;
        float uy = dz * rx - dx * 0.0f;
        float uz = dx * ry - dy * rx;
        float lu = Mth.sqrt(ux * ux + uy * uy + uz * uz);
        ux /= lu;
        uy /= lu;
        uz /= lu;
        float wx = dy * uz - dz * uy;
        float wy = dz * ux - dx * uz;
        float wz = dx * uy - dy * ux;

        float amplitude = ecart * longueur;
        // Each pass halves the step. With niveaux 3, n is 9, and the steps 8, 4 and 2 fill point
        // 4, then points 2 and 6, then points 1, 3, 5 and 7. Each midpoint needs both of its
        // endpoints already placed, so this coarse-to-fine order is required. Every offset uses
        // the u, w frame of the whole segment.
        for (int pas = n - 1; pas > 1; pas /= 2) {
            int demi = pas / 2;
            for (int i = 0; i + pas < n; i += pas) {
                int a = i * 3;
                int b = (i + pas) * 3;
                int m = (i + demi) * 3;
                // nextFloat is in [0, 1), so each offset lies in [-amplitude, amplitude).
                float o1 = (alea.nextFloat() * 2.0f - 1.0f) * amplitude;
                float o2 = (alea.nextFloat() * 2.0f - 1.0f) * amplitude;
                p[m] = (p[a] + p[b]) * 0.5f + ux * o1 + wx * o2;
                p[m + 1] = (p[a + 1] + p[b + 1]) * 0.5f + uy * o1 + wy * o2;
                p[m + 2] = (p[a + 2] + p[b + 2]) * 0.5f + uz * o1 + wz * o2;
            }
            // Les échelons fins restent frémissants, le tronc principal reste lisible.
            amplitude *= 0.52f;
        }
        return p;
    }

    // ── Rendu (géométrie pure) ─────────────────────────────────────────────────

    /** Trace un trajet en trois couches : halo large, aure, âme fine. */
    public static void tracer(
        Cadre cadre,
        VertexConsumer vc,
        float[] p,
        float largeur,
        float intensite,
        float[] teinte
    ) {
        // p holds flat x, y, z triples. teinte must hold three RGB triples: halo, aure, core.
        int n = p.length / 3;
        // Halo : large et peu opaque.
        cadre.ruban(
            vc,
            p,
            n,
            largeur * 3.4f,
            largeur * 2.6f,
            teinte[0],
            teinte[1],
            teinte[2],
            0.42f * intensite,
            0.30f * intensite
        );
        // Aure : largeur moyenne.
        cadre.ruban(
            vc,
            p,
            n,
            largeur * 1.35f,
            largeur * 1.10f,
            teinte[3],
            teinte[4],
            teinte[5],
            0.80f * intensite,
            0.65f * intensite
        );
        // Âme : fine et la plus opaque.
        cadre.ruban(
            vc,
            p,
            n,
            largeur * 0.45f,
            largeur * 0.35f,
            teinte[6],
            teinte[7],
            teinte[8],
            1.00f * intensite,
            0.85f * intensite
        );
    }

    /**
     * Frappe un arc complet de A vers B sur le cadre (espace-monde) : tronc + {@code branches}
     * filets ramifiés.
     */
    public static void frapper(
        Cadre cadre,
        VertexConsumer vc,
        RandomSource alea,
        float ax,
        float ay,
        float az,
        float bx,
        float by,
        float bz,
        int niveaux,
        float ecart,
        float largeur,
        float intensite,
        int branches,
        float[] teinte
    ) {
        float[] tronc = chemin(alea, ax, ay, az, bx, by, bz, niveaux, ecart);
        // The trunk and every branch draw from the same alea. Changing the number or order of
        // draws changes every later shape for the same seed.
        tracer(cadre, vc, tronc, largeur, intensite, teinte);

        int n = tronc.length / 3;
        float dx = bx - ax;
        float dy = by - ay;
        float dz = bz - az;
        float longueur = Mth.sqrt(dx * dx + dy * dy + dz * dz);
        // Arcs shorter than 0.2 get no branches, but the trunk is already drawn.
        if (longueur < 0.2f) return;
        // Chaque filet part d'un point du tronc.
        for (int k = 0; k < branches; k++) {
            // The start index lies between 20% and 80% of the trunk and is clamped away from both
            // endpoints. With n = 17 it ranges from 3 to 13.
            int i = Mth.clamp((int) (n * (0.20f + alea.nextFloat() * 0.60f)), 1, n - 2);
            float sx = tronc[i * 3];
            float sy = tronc[i * 3 + 1];
            float sz = tronc[i * 3 + 2];
            // A branch is 18% to 40% as long as the trunk.
            float reste = longueur * (0.18f + alea.nextFloat() * 0.22f);
            // Direction : celle du tronc, plus un écart au hasard.
            float ex = sx + ((dx / longueur) + (alea.nextFloat() - 0.5f) * 1.4f) * reste;
            float ey = sy + ((dy / longueur) + (alea.nextFloat() - 0.5f) * 1.4f) * reste;
            float ez = sz + ((dz / longueur) + (alea.nextFloat() - 0.5f) * 1.4f) * reste;
            // Branches use at least 2 levels (5 points) and a deviation 1.2 times larger than the
            // trunk's.
            float[] branche = chemin(alea, sx, sy, sz, ex, ey, ez, Math.max(2, niveaux - 2), ecart * 1.2f);
            tracer(cadre, vc, branche, largeur * 0.55f, intensite * 0.7f, teinte);
        }
    }

    // ── Scintillement ──────────────────────────────────────────────────────────

    /**
     * Scintillement d'éclair : saute entre deux niveaux discrets (0.65 ou 1.0), sans décroissance
     * continue. Déterministe par (entité, tic).
     */
    public static float crepite(int id, float age) {
        // The cast truncates, so the value changes only once per whole tic. Bit 3 of the hash
        // chooses between 0.65 and 1.0.
        int tic = (int) age;
        int h = tic * 73856093 ^ id * 19349663;
        return 0.65f + 0.35f * ((h >>> 3) & 1);
    }
}
