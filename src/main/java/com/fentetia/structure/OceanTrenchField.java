package com.fentetia.structure;

/**
 * Les fosses océaniques : de longues entailles du fond du large, suivant la ligne où un bruit en
 * crêtes culmine, dans les régions qu'un bruit très lent ouvre.
 */
public final class OceanTrenchField {

    private static final double REGION = 0.30D;
    private static final double FLOOR = 0.84D;
    private static final double WALL = 0.78D;

    private OceanTrenchField() {
    }

    /** Place d'une colonne par rapport à la fosse. */
    public enum Zone {
        NONE,
        WALL,
        FLOOR
    }

    /** Lecture de la fosse dans une colonne : sa zone et sa force (0 au bord, 1 à l'axe). */
    public record Trace(Zone zone, double strength) {
    }

    /** La fosse dans cette colonne, ou {@code null} hors des régions de fosses. */
    public static Trace traceAt(long seed, int x, int z) {
        double region = OceanRockNoise.fbm2(seed ^ 0x7E1C4L, x / 2400.0D, z / 2400.0D);
        if (region < REGION) {
            return null;
        }
        double line = OceanRockNoise.ridged2(seed ^ 0x7E1C5L, x / 700.0D, z / 700.0D);
        if (line >= FLOOR) {
            return new Trace(Zone.FLOOR, (line - WALL) / (1.0D - WALL));
        }
        if (line >= WALL) {
            return new Trace(Zone.WALL, (line - WALL) / (1.0D - WALL));
        }
        return new Trace(Zone.NONE, 0.0D);
    }
}
