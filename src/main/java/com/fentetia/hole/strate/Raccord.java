/*
 * Describes the fourteen links between vertically adjacent dimensions, from the Overworld down to
 * strate 14, and converts positions, vectors and chunk columns across a link. Each link has a high
 * face and a low face; the low face sits DECALAGE_Y blocks higher in Y, and only R01 also shifts X
 * and Z by the island-dependent offset from Strates.dx/dz. Lookups work two ways: de finds the
 * link whose mirror band contains a given Y, and proche picks the nearer link for a dimension
 * using a Y threshold of 100. Every link reuses the S0/S1 band limits from Strates.
 */
package com.fentetia.hole.strate;

import com.fentetia.hole.ile.IleAbysse;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Un raccord entre deux strates voisines : son indice, la dimension haute, la
 * dimension basse, le décalage horizontal éventuel et le nom des données de sa
 * bande miroir.
 */
public final class Raccord {

    /**
     * Only R01 is built with decale true, so every other link translates in Y only.
     */
    public static final Raccord R01 = new Raccord(0, Level.OVERWORLD, Strates.STRATE_1, true, "fentetia_hole_bande_miroir");
    public static final Raccord R12 = new Raccord(1, Strates.STRATE_1, Strates.STRATE_2, false, "fentetia_hole_bande_miroir_12");
    public static final Raccord R23 = new Raccord(2, Strates.STRATE_2, Strates.STRATE_3, false, "fentetia_hole_bande_miroir_23");
    public static final Raccord R34 = new Raccord(3, Strates.STRATE_3, Strates.STRATE_4, false, "fentetia_hole_bande_miroir_34");
    public static final Raccord R45 = new Raccord(4, Strates.STRATE_4, Strates.STRATE_5, false, "fentetia_hole_bande_miroir_45");
    public static final Raccord R56 = new Raccord(5, Strates.STRATE_5, Strates.STRATE_6, false, "fentetia_hole_bande_miroir_56");
    public static final Raccord R67 = new Raccord(6, Strates.STRATE_6, Strates.STRATE_7, false, "fentetia_hole_bande_miroir_67");
    public static final Raccord R78 = new Raccord(7, Strates.STRATE_7, Strates.STRATE_8, false, "fentetia_hole_bande_miroir_78");
    public static final Raccord R89 = new Raccord(8, Strates.STRATE_8, Strates.STRATE_9, false, "fentetia_hole_bande_miroir_89");
    public static final Raccord R910 = new Raccord(9, Strates.STRATE_9, Strates.STRATE_10, false, "fentetia_hole_bande_miroir_910");
    public static final Raccord R1011 = new Raccord(10, Strates.STRATE_10, Strates.STRATE_11, false, "fentetia_hole_bande_miroir_1011");
    public static final Raccord R1112 = new Raccord(11, Strates.STRATE_11, Strates.STRATE_12, false, "fentetia_hole_bande_miroir_1112");
    public static final Raccord R1213 = new Raccord(12, Strates.STRATE_12, Strates.STRATE_13, false, "fentetia_hole_bande_miroir_1213");
    public static final Raccord R1314 = new Raccord(13, Strates.STRATE_13, Strates.STRATE_14, false, "fentetia_hole_bande_miroir_1314");

    /** Profondeur (indice de raccord) : 0 = S0/S1 (Overworld). */
    public final int indice;
    public final ResourceKey<Level> haut;
    public final ResourceKey<Level> bas;
    /** true si la face basse est décalée horizontalement (raccord 0 seulement). */
    private final boolean decale;
    /**
     * Package-private name of the band data; each link has its own distinct value.
     */
    final String nomDonnees;

    private Raccord(int indice, ResourceKey<Level> haut, ResourceKey<Level> bas, boolean decale, String nomDonnees) {
        this.indice = indice;
        this.haut = haut;
        this.bas = bas;
        this.decale = decale;
        this.nomDonnees = nomDonnees;
    }

    /**
     * Builds a new fourteen-element array on each call, ordered from the shallowest link to the
     * deepest, so a caller may reorder or overwrite it without affecting other callers.
     */
    public static Raccord[] tous() {
        return new Raccord[]{R01, R12, R23, R34, R45, R56, R67, R78, R89, R910,
                R1011, R1112, R1213, R1314};
    }

    /**
     * Zero for every link but R01. For R01 the offset is the island centre rounded down to a
     * multiple of 16.
     */
    public int dx(IleAbysse ile) { return decale ? Strates.dx(ile) : 0; }
    public int dz(IleAbysse ile) { return decale ? Strates.dz(ile) : 0; }

    public boolean estHaut(Level n) { return n.dimension() == haut; }
    public boolean estBas(Level n) { return n.dimension() == bas; }

    /** Bande miroir de ce raccord pour le niveau donné (face haute = bande basse). */
    public boolean dansBande(Level n, int y) {
        // Every link uses the same limits: the high face's band is y -64..-21 and the low face's
        // band is 292..335, both inclusive and 44 blocks tall. Adding DECALAGE_Y (356) to -64 and
        // -21 gives 292 and 335, so the two bands map exactly onto each other. A level that is
        // neither face gives false.
        if (n.dimension() == haut) return y >= Strates.BANDE_BAS_S0 && y <= Strates.BANDE_HAUT_S0;
        if (n.dimension() == bas) return y >= Strates.BANDE_BAS_S1 && y <= Strates.BANDE_HAUT_S1;
        return false;
    }

    /** Raccord dont la bande miroir contient cette position, ou null. */
    @Nullable
    public static Raccord de(Level n, int y) {
        // A middle strate such as S1 is the low face of R01 and the high face of R12, so y
        // 292..335 there matches R01 and y -64..-21 matches R12. The two ranges are disjoint, so
        // at most one link matches per level and the order of the checks does not change the
        // result.
        if (R01.dansBande(n, y)) return R01;
        if (R12.dansBande(n, y)) return R12;
        if (R23.dansBande(n, y)) return R23;
        if (R34.dansBande(n, y)) return R34;
        if (R45.dansBande(n, y)) return R45;
        if (R56.dansBande(n, y)) return R56;
        if (R67.dansBande(n, y)) return R67;
        if (R78.dansBande(n, y)) return R78;
        if (R89.dansBande(n, y)) return R89;
        if (R910.dansBande(n, y)) return R910;
        if (R1011.dansBande(n, y)) return R1011;
        if (R1112.dansBande(n, y)) return R1112;
        if (R1213.dansBande(n, y)) return R1213;
        if (R1314.dansBande(n, y)) return R1314;
        return null;
    }

    /**
     * Raccord le plus proche pour cette dimension : dans une strate, le raccord
     * supérieur à partir de y = 100, sinon le raccord inférieur. Overworld → R01,
     * S14 → R1314, autre dimension → null.
     */
    @Nullable
    public static Raccord proche(Level n, double y) {
        // Worked case: S5 at y = 100 returns R45, and at y = 99.9 returns R56. The Overworld has
        // only R01 and S14 only R1314, whatever the Y.
        ResourceKey<Level> d = n.dimension();
        if (d == Level.OVERWORLD) return R01;
        if (d == Strates.STRATE_1) return y >= 100 ? R01 : R12;
        if (d == Strates.STRATE_2) return y >= 100 ? R12 : R23;
        if (d == Strates.STRATE_3) return y >= 100 ? R23 : R34;
        if (d == Strates.STRATE_4) return y >= 100 ? R34 : R45;
        if (d == Strates.STRATE_5) return y >= 100 ? R45 : R56;
        if (d == Strates.STRATE_6) return y >= 100 ? R56 : R67;
        if (d == Strates.STRATE_7) return y >= 100 ? R67 : R78;
        if (d == Strates.STRATE_8) return y >= 100 ? R78 : R89;
        if (d == Strates.STRATE_9) return y >= 100 ? R89 : R910;
        if (d == Strates.STRATE_10) return y >= 100 ? R910 : R1011;
        if (d == Strates.STRATE_11) return y >= 100 ? R1011 : R1112;
        if (d == Strates.STRATE_12) return y >= 100 ? R1112 : R1213;
        if (d == Strates.STRATE_13) return y >= 100 ? R1213 : R1314;
        if (d == Strates.STRATE_14) return R1314;
        return null;
    }

    /** Niveau local de la face haute/basse du raccord (null si absent). */
    @Nullable
    public ServerLevel niveauHaut(MinecraftServer s) { return s.getLevel(haut); }
    @Nullable
    public ServerLevel niveauBas(MinecraftServer s) { return s.getLevel(bas); }

    @Nullable
    public ServerLevel autre(ServerLevel n) {
        // Returns null when n is neither face, or when the server has no level for the other face.
        if (n.dimension() == haut) return niveauBas(n.getServer());
        if (n.dimension() == bas) return niveauHaut(n.getServer());
        return null;
    }

    /** Position dans haut → position correspondante dans bas. */
    public BlockPos versBas(IleAbysse ile, BlockPos p) {
        // Worked case on R01 with island offset dx = 32, dz = 0: Overworld (10, -60, 5) maps to
        // (-22, 296, 5). versHaut undoes this exactly, so a round trip returns the starting
        // position.
        return new BlockPos(p.getX() - dx(ile), p.getY() + Strates.DECALAGE_Y, p.getZ() - dz(ile));
    }

    public BlockPos versHaut(IleAbysse ile, BlockPos p) {
        return new BlockPos(p.getX() + dx(ile), p.getY() - Strates.DECALAGE_Y, p.getZ() + dz(ile));
    }

    public BlockPos versAutre(IleAbysse ile, Level source, BlockPos p) {
        // Any level that is not the high face, including one unrelated to this link, takes the
        // low-to-high branch.
        return estHaut(source) ? versBas(ile, p) : versHaut(ile, p);
    }

    /**
     * Uses the same arithmetic as the BlockPos versions but on doubles, so the fractional part of
     * an entity position is kept.
     */
    public Vec3 versAutre(IleAbysse ile, Level source, Vec3 p) {
        return estHaut(source)
                ? new Vec3(p.x - dx(ile), p.y + Strates.DECALAGE_Y, p.z - dz(ile))
                : new Vec3(p.x + dx(ile), p.y - Strates.DECALAGE_Y, p.z + dz(ile));
    }

    /** Colonne de chunks correspondante dans l'autre level (sans chargement). */
    public ChunkPos chunkAutre(IleAbysse ile, Level source, ChunkPos c) {
        // dx and dz are multiples of 16, so the shift is exact: an offset of 32 moves two chunks,
        // -32 moves minus two, and positions inside the chunk are unchanged. On every link except
        // R01 the result equals c.
        int sx = dx(ile) >> 4;
        int sz = dz(ile) >> 4;
        return estHaut(source) ? new ChunkPos(c.x - sx, c.z - sz) : new ChunkPos(c.x + sx, c.z + sz);
    }

    /** Chunk du côté BAS correspondant à c (qu'on parte du haut ou du bas). */
    public ChunkPos chunkBas(IleAbysse ile, Level source, ChunkPos c) {
        // Gives the low-face chunk whichever side the caller starts from. A level matching neither
        // face goes through chunkAutre's low-to-high branch.
        return estBas(source) ? c : chunkAutre(ile, source, c);
    }

    @Override
    public String toString() {
        // Any indice outside 0..12 falls through to S13/S14; among the constants here, only R1314
        // has such a value.
        return indice == 0 ? "S0/S1" : indice == 1 ? "S1/S2" : indice == 2 ? "S2/S3"
                : indice == 3 ? "S3/S4" : indice == 4 ? "S4/S5" : indice == 5 ? "S5/S6"
                : indice == 6 ? "S6/S7" : indice == 7 ? "S7/S8" : indice == 8 ? "S8/S9"
                : indice == 9 ? "S9/S10" : indice == 10 ? "S10/S11"
                : indice == 11 ? "S11/S12" : indice == 12 ? "S12/S13" : "S13/S14";
    }
}
