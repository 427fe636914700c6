package com.fentetia.hole.strate14;

import java.util.List;

import net.minecraft.util.Mth;

/**
 * Pilotage automatique le long d'une route de points : cap, tangage et touches.
 * Fonctions pures, testables sans monde.
 */
public final class PilotageMaree14 {

    private PilotageMaree14() {}

    /** Commande à un instant donné : orientation et touches. */
    public static final class Commande {
        public float lacet;
        public float tangage;
        public boolean avant;
        public boolean arriere;
        public boolean gauche;
        public boolean droite;
        public boolean saut;
        public boolean plonge;
    }

    /** Rayon au carré de capture d'un point de route. */
    public static double rayon2(boolean libre) {
        // Squared radii: 0.55 is about 0.74 blocks, and 0.09 is 0.3 blocks.
        return libre ? 0.55 : 0.09;
    }

    /** Point atteint : horizontalement à portée, verticalement dans la foulée. */
    public static boolean atteint(double px, double py, double pz, int[] point, boolean libre) {
        double dx = px - (point[0] + 0.5);
        double dz = pz - (point[2] + 0.5);
        // The vertical tolerance is 1.25 blocks, measured from the feet to the point's y.
        return dx * dx + dz * dz < rayon2(libre) && Math.abs(py - point[1]) < 1.25;
    }

    /**
     * Avancement du point de visée : le plus lointain point atteint dans l'horizon
     * (6 points en mode libre, 2 sinon) est consommé avec tous ceux d'avant ; sinon
     * l'index reste inchangé.
     */
    public static int avancer(double px, double py, double pz, List<int[]> route, int index, boolean libre) {
        // Scans from farthest to nearest, so the first hit skips the most points. The result can
        // equal route.size(), so check it before calling commande.
        for (int k = Math.min(route.size() - 1, index + (libre ? 6 : 2)); k >= index; k--) {
            if (atteint(px, py, pz, route.get(k), libre)) {
                return k + 1;
            }
        }
        return index;
    }

    /**
     * Le pilotage vers le point courant. En mode libre le cap vise le point +2, sinon
     * le point courant ; le tangage vise toujours le point +2.
     */
    public static Commande commande(
            double px,
            double py,
            double pz,
            float lacet,
            boolean sur,
            boolean dansEau,
            List<int[]> route,
            int index,
            boolean libre) {
        Commande commande = new Commande();
        // Requires index < route.size().
        int[] point = route.get(index);
        int[] visee = route.get(Math.min(route.size() - 1, index + 2));
        double tx = point[0] + 0.5;
        double tz = point[2] + 0.5;
        double dx = tx - px;
        double dz = tz - pz;
        double vx = visee[0] + 0.5 - px;
        double vz = visee[2] + 0.5 - pz;
        // Cap instantané, sans lissage.
        float lacetCible = lacet;
        if (libre) {
            // Below 0.2 blocks in libre mode (0.02 blocks otherwise), the current yaw is kept,
            // because atan2 swings wildly near zero.
            if (vx * vx + vz * vz > 0.04) {
                // Converts radians to degrees. The −90 turns an angle from +X into a yaw from +Z:
                // a target straight along +Z gives atan2 = 90°, so yaw 0.
                lacetCible = (float) (Mth.atan2(vz, vx) * 57.2957763671875) - 90.0f;
            }
        } else if (dx * dx + dz * dz > 0.0004) {
            lacetCible = (float) (Mth.atan2(dz, dx) * 57.2957763671875) - 90.0f;
        }
        // Tangage vers le point de visée, borné à 45°.
        double dyv = visee[1] + 1.0 - (py + 1.62);
        commande.tangage = (float) Mth.clamp(
                -Mth.atan2(dyv, Math.max(1.0, Math.sqrt(vx * vx + vz * vz))) * 57.2957763671875,
                -45,
                45);
        commande.lacet = lacetCible; // Minecraft : yaw 0 = vers +Z.
        // Projections exactes de l'écart au point sur l'avant et la gauche du lacet commandé.
        double radiansLacet = Math.toRadians(lacetCible);
        // At yaw 0, forward is (0, 1), i.e. +Z, and left is (1, 0), i.e. +X.
        double fx = -Math.sin(radiansLacet);
        double fz = Math.cos(radiansLacet);
        double lx = Math.cos(radiansLacet);
        double lz = Math.sin(radiansLacet);
        double av = dx * fx + dz * fz;
        double ga = dx * lx + dz * lz;
        double zm = libre ? 0.12 : 0.04; // zone morte
        commande.avant = av > zm;
        commande.arriere = av < -zm;
        commande.gauche = ga > zm;
        commande.droite = ga < -zm;
        // En eau : monter ou plonger selon le point ; hors de l'eau : sauter au sol
        // vers un point plus haut et proche.
        double dy = point[1] - py;
        if (dansEau) {
            // Between dy −0.45 and 0.15, with the aim point not 0.4 higher, neither rise nor dive
            // is pressed.
            boolean monter = dy > 0.15 || visee[1] > py + 0.4;
            commande.saut = monter;
            commande.plonge = !monter && dy < -0.45;
        } else {
            // Jumps only on the ground, toward a point more than 0.55 higher and within √2.6 ≈
            // 1.61 blocks horizontally.
            commande.saut = sur && dy > 0.55 && dx * dx + dz * dz < 2.6;
        }
        return commande;
    }
}
