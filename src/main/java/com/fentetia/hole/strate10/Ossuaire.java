package com.fentetia.hole.strate10;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate9.Strate9;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * L'ossuaire : un puits d'os sous la Strate 9, avec ses corniches en spirale,
 * ses os et crânes géants accrochés à la paroi, le rachis qui s'enroule autour
 * de la fosse du fond, et le nuage qui remplit le haut de la gorge.
 *
 * @see Strate10
 */
public final class Ossuaire {

    // ─── Ancrage & géométrie de la gorge ──────────────────────────

    /** Hauteur de la gorge au-dessus du sol de la Strate 9. */
    public static final int DECALAGE = 356;
    /** Altitude du fond. */
    public static final int FOND = -30;
    /** Rayon au-delà duquel l'ossuaire ne décide rien. */
    public static final double RMAX = 125.0;
    /** Distance maximale d'une colonne S9 prise en compte ({@link #zoneS9}). */
    public static final double RAYON_S9 = 60.0;
    public static final double RAYON_BANDE = 40.0;
    /** Rayon du goulot. */
    public static final double GOULOT = 14.0;
    /** Rayon de la fosse centrale du fond. */
    public static final double RAYON_FOSSE = 6.5;
    /** Pas vertical des corniches (un tour complet). */
    public static final double PAS = 48.0;
    /** 2π. */
    static final double TOUR = 2 * Math.PI;

    // ─── Axe, rachis ──────────────────────────────────────────────

    /** Nombre de tours du rachis autour de la fosse. */
    public static final double TOURS = 1.3;
    /** Rayon du rachis à sa base et à sa tête. */
    public static final double R0 = 23.0, R1 = 16.5;
    /** Hauteurs (au-dessus du fond) des deux bouts du rachis. */
    public static final double H0 = 3.0, H1 = 13.0;

    /** Longueur d'une vertèbre le long du rachis. */
    public static final double VERTEBRE = 3.6,
        /** Rayon du corps vertébral. */
        CORPS = 3.1,
        /** Rayon du disque de cartilage. */
        DISQUE = 2.6,
        /** Rayon du canal médullaire. */
        CANAL = 1.15;

    // ─── État ─────────────────────────────────────────────────────

    /** Graine de l'ossuaire. */
    public final long graine;
    /** Centre (x, z) et altitude de la gorge. */
    public final int ox, oz, gorge;
    final double angle0;
    private final SimplexNoise axe, forme, rebord, matiere, accent, tas, fondN;
    final List<Os> os = new ArrayList<>();
    final List<Crane> cranes = new ArrayList<>();

    /**
     * The centre lies 420 blocks from (qx, qz) in a random direction, and the throat sits 356
     * above the S9 floor there. The draw order of r, the noise seeds graine + 1 to + 7, and
     * calling construire last all fix the layout for a given seed. construire reads axeX and
     * rayonBase, which need the noise fields and gorge already set.
     */
    public Ossuaire(long g, int qx, int qz, IntBinaryOperator solS9) {
        this.graine = g ^ 0x551A_1BE5L;
        Random r = new Random(graine);
        double a = r.nextDouble() * TOUR;
        this.ox = qx + (int) Math.round(420 * Math.cos(a));
        this.oz = qz + (int) Math.round(420 * Math.sin(a));
        this.gorge = solS9.applyAsInt(ox, oz) + DECALAGE;
        this.angle0 = r.nextDouble() * TOUR;
        this.axe = new SimplexNoise(new LegacyRandomSource(graine + 1));
        this.forme = new SimplexNoise(new LegacyRandomSource(graine + 2));
        this.rebord = new SimplexNoise(new LegacyRandomSource(graine + 3));
        this.matiere = new SimplexNoise(new LegacyRandomSource(graine + 4));
        this.accent = new SimplexNoise(new LegacyRandomSource(graine + 5));
        this.tas = new SimplexNoise(new LegacyRandomSource(graine + 6));
        this.fondN = new SimplexNoise(new LegacyRandomSource(graine + 7));
        construire();
    }

    /**
     * Smoothstep 3t² − 2t³ after clamping to [0, 1]. lisse(0.25) = 0.15625 and lisse(0.5) = 0.5.
     */
    private static double lisse(double t) {
        t = Mth.clamp(t, 0, 1);
        return t * t * (3 - 2 * t);
    }

    // ─── Géométrie ────────────────────────────────────────────────

    /** Ampleur de l'ondulation de l'axe : nulle en haut, pleine sous y = 260. */
    private double ampleur(double y) {
        // 0 at y ≥ 330 and 22 at y ≤ 260. At y = 295 it is 11.
        return 22.0 * lisse((330 - y) / 70.0);
    }

    public double axeX(double y) {
        // The x and z offsets use the same noise at different second coordinates (0 and 50), so
        // they vary independently. The axis depends only on y.
        return ox + 0.5 + ampleur(y) * axe.getValue(y / 120.0, 0);
    }

    public double axeZ(double y) {
        return oz + 0.5 + ampleur(y) * axe.getValue(y / 120.0, 50);
    }

    /** Profil du puits : entonnoir au-dessus du goulot, goulot de 14, panse de 58, pied resserré à 48. */
    public double rayonBase(double y) {
        // The funnel widens 1.3 blocks per block of height above gorge − 14 and joins the neck
        // radius 14 exactly there.
        double haut = gorge - GOULOT;
        if (y >= haut) return GOULOT + (y - haut) * 1.3;
        if (y >= 300) return GOULOT;
        // Goes from 14 at y = 300 to 58 at y = 230.
        if (y >= 230) return Mth.lerp(lisse((300 - y) / 70.0), GOULOT, 58);
        double ond = 13 * axe.getValue(y / 90.0, 100);
        double m = Mth.lerp(lisse((230 - y) / 20.0), 58, 58 + ond);
        // Rétrécissement doux vers le fond.
        return Mth.lerp(lisse((40 - y) / 70.0), m, 48);
    }

    /** Rayon de la paroi à l'altitude et l'angle donnés (profil de base déformé par le bruit). */
    public double rayon(double y, double ang) {
        double c = Math.cos(ang), s = Math.sin(ang);
        // Déformation plus faible dans le goulot.
        double k = (y > 292) ? 0.10 : 0.24;
        // Sampling the noise at (cos, sin) instead of the raw angle keeps the wall continuous
        // across the ±π seam of atan2.
        double e = k * forme.getValue(c * 1.4, s * 1.4, y / 30.0)
            + 0.09 * forme.getValue(c * 5 + 40, s * 5, y / 9.0);
        return rayonBase(y) * (1 + e);
    }

    /** Vrai si la colonne est dans l'ouverture du goulot. */
    public boolean dansPuits(int x, int z) {
        // The test is made at y = 300, inside the neck. The 0.5 margin keeps the whole column
        // inside the opening.
        double dx = x + 0.5 - axeX(300), dz = z + 0.5 - axeZ(300);
        return Math.sqrt(dx * dx + dz * dz) < rayon(300, Math.atan2(dz, dx)) - 0.5;
    }

    /** Distance à l'axe de la fosse. */
    public double distFosse(int x, int z) {
        return Math.hypot(x + 0.5 - axeX(FOND), z + 0.5 - axeZ(FOND));
    }

    public boolean dansFosse(int x, int z) {
        double dx = x + 0.5 - axeX(FOND), dz = z + 0.5 - axeZ(FOND);
        return dx * dx + dz * dz < RAYON_FOSSE * RAYON_FOSSE;
    }

    /** Hachage déterministe d'une position. */
    public static int hache(int x, int y, int z) {
        // The shift and mask make the hash non-negative, so every `h % n` taken from it lies in
        // [0, n).
        return (int) (Mth.getSeed(x, y, z) >>> 16 & 0x7fffffff);
    }

    // ─── Zones ────────────────────────────────────────────────────

    /** Les os et crânes touchant un rectangle, et la distance du rectangle au centre. */
    public static final class Zone {
        public final double dist;
        final Os[] os;
        final Crane[] cranes;

        Zone(double d, Os[] o, Crane[] c) {
            dist = d;
            os = o;
            cranes = c;
        }
    }

    /**
     * Les géométries qui touchent le rectangle donné, ou {@code null} si le
     * rectangle est à plus de {@link #RMAX} du centre.
     */
    public Zone zone(int x0, int z0, int x1, int z1) {
        // Distance from the centre column to the nearest point of the rectangle, 0 when the centre
        // lies inside. For x0 = 100, x1 = 110 and ox = 90, dx is 10.
        double dx = Math.max(0, Math.max(x0 - ox, ox - x1)), dz = Math.max(0, Math.max(z0 - oz, oz - z1));
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d > RMAX) return null;
        List<Os> lo = new ArrayList<>();
        for (Os o : os)
            if (o.x1 >= x0 && o.x0 <= x1 + 1 && o.z1 >= z0 && o.z0 <= z1 + 1) lo.add(o);
        List<Crane> lc = new ArrayList<>();
        for (Crane c : cranes)
            if (c.cx + c.b >= x0 && c.cx - c.b <= x1 + 1 && c.cz + c.b >= z0 && c.cz - c.b <= z1 + 1) lc.add(c);
        return new Zone(d, lo.toArray(new Os[0]), lc.toArray(new Crane[0]));
    }

    /** Zone d'une seule colonne S9, ou {@code null} si elle est à plus de {@link #RAYON_S9} du centre. */
    public Zone zoneS9(int x, int z) {
        Zone r = zone(x, z, x, z);
        return (r == null || r.dist > RAYON_S9) ? null : r;
    }

    // ─── Le bloc ──────────────────────────────────────────────────

    /**
     * Le bloc de l'ossuaire, ou {@code null} s'il ne décide pas.
     *
     * <p>Ordre : crânes, os, fond, paroi, corniches, puis nuage ou air.
     */
    public BlockState bloc(Zone zn, int x, int y, int z, boolean s9) {
        // A null result leaves the block to the other generators. Skulls are tested before bones,
        // and both before the floor and walls, so they cut into them.
        if (zn == null) return null;
        // Dans l'arène du fond, ni crânes ni os.
        boolean arene = y <= -4 && dansArene(x, z);
        for (Crane c : arene ? new Crane[0] : zn.cranes) {
            BlockState b = c.bloc(x, y, z);
            if (b != null) return b;
        }
        for (Os o : arene ? new Os[0] : zn.os) {
            BlockState b = o.bloc(x, y, z);
            if (b != null) return b;
        }
        double dx = x + 0.5 - axeX(y), dz = z + 0.5 - axeZ(y);
        double r = Math.sqrt(dx * dx + dz * dz);
        // The axis drifts up to 22 blocks from (ox, oz), so this check is made again here even
        // though the zone passed RMAX.
        if (r > RMAX) return null;
        double ang = Math.atan2(dz, dx);
        double big = rayon(y, ang);

        if (y <= -4) {
            BlockState f = fond(x, y, z, r, big);
            if (f != null) return f;
        }

        if (r >= big) {
            // Côté S9, la paroi ne s'étend que sur 3,5 blocs d'épaisseur.
            if (s9 && r - big > 3.5) return null;
            return paroi(x, y, z, r - big);
        }

        BlockState b = corniche(x, y, z, ang, r, big);
        if (b != null) return b;
        if (nuage(x, y, z, r, big)) return FentetiaHole.NUAGE.get().defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    // ─── Nuage intérieur ──────────────────────────────────────────

    /** Centres des nappes de nuage intérieures. */
    static final int[] NAPPES = {};

    /** Plafond et plancher de la nappe de nuage de la gorge. */
    public static final int NUAGE_HAUT = 320, NUAGE_BAS = 298;

    /** Sommet du nuage dans la fosse. */
    public static final int NUAGE_FOSSE_HAUT = -36;

    boolean nuage(int x, int y, int z, double r, double big) {
        double n = accent.getValue(x / 11.0 + 300, z / 11.0);
        // Nappe de la gorge, aux bords irréguliers.
        if (y >= NUAGE_BAS - 3 && y <= NUAGE_HAUT + 3) {
            double haut = NUAGE_HAUT + 2.5 * n;
            double bas = NUAGE_BAS - 2.5 * accent.getValue(x / 9.0, z / 9.0 + 300);
            return y <= haut && y >= bas;
        }
        for (int h : NAPPES) {
            if (y < h - 3 || y > h + 3) continue;
            double bord = Mth.clamp(1.0 - (big - r) / (big * 0.75), 0, 1);
            double ep = 3.2 * (bord + 0.55 * n + 0.15 * forme.getValue(x / 5.0, h, z / 5.0)) - 0.6;
            double m = h + 0.8 * accent.getValue(x / 17.0, h * 0.1, z / 17.0);
            return ep > 0 && Math.abs(y + 0.5 - m) < ep;
        }
        return false;
    }

    /**
     * Paroi du puits : marbre et veine de la Strate 9 vers le haut, puis
     * cartilage et moelle en surface, poches de moelle sèche et d'osselets,
     * os géants, minerai, et ivoire par défaut.
     */
    public BlockState paroi(int x, int y, int z, double prof) {
        int h = hache(x, y, z);
        // Passage progressif à la roche de la Strate 9 au-dessus de y = 286.
        if (y >= 286) {
            double p = Mth.clamp((y - 286) / 46.0, 0, 1);
            // The low 10 bits give a chance of p. At y = 309, p = 0.5; from y = 332 the rock is
            // always S9. Within that rock, one block in eight is vein.
            if ((h & 0x3FF) < p * 1024) return (h & 0x70000) == 0
                ? Strate9.VEINE.get().defaultBlockState() : Strate9.MARBRE.get().defaultBlockState();
        }
        if (prof < 1.3) {
            // Taches de surface.
            double a = accent.getValue(x / 9.0, y / 9.0, z / 9.0);
            if (a > 0.64) return Strate10.CARTILAGE.get().defaultBlockState();
            if (a < -0.68) return Strate10.MOELLE_VIVE.get().defaultBlockState();
        }
        double m = matiere.getValue(x / 16.0, y / 12.0, z / 16.0);
        if (m > 0.52) return Strate10.MOELLE_SECHEE.get().defaultBlockState();
        if (m < -0.6) return Strate10.OSSELETS.get().defaultBlockState();
        // Os géant isolé, orienté selon le hachage.
        int k = (h >>> 4) % 61;
        if (k < 3) return Strate10.OS_GEANT.get().defaultBlockState()
            .setValue(RotatedPillarBlock.AXIS, Direction.Axis.values()[k]);
        if (EquipementS10.minerai(x, y, z)) return EquipementS10.MINERAI.get().defaultBlockState();
        return Strate10.IVOIRE.get().defaultBlockState();
    }

    // ─── Le fond ──────────────────────────────────────────────────

    /** Rayon de l'arène plate du fond. */
    public static final double ARENE = 32.0;

    private BlockState fond(int x, int y, int z, double r, double big) {
        double fx = x + 0.5 - axeX(FOND), fz = z + 0.5 - axeZ(FOND);
        double rf = Math.sqrt(fx * fx + fz * fz);
        int fy = Mth.floor(FOND + 5.0 * fondN.getValue(x / 40.0, z / 40.0));
        if (rf < ARENE + 6) {
            // Le sol s'aplatit vers l'arène.
            fy = Mth.floor(Mth.lerp(lisse(Mth.clamp((rf - ARENE) / 6.0, 0, 1)), FOND, fy));
            BlockState rb = rachis(x, y, z, fx, fz, rf);
            if (rb != null) return rb;
        }
        // La fosse : ouverte, avec du nuage au fond.
        if (rf < RAYON_FOSSE) {
            if (y > fy) return null;
            double n = accent.getValue(x / 7.0, z / 7.0 + 900);
            return y <= NUAGE_FOSSE_HAUT + 2.5 * n
                ? FentetiaHole.NUAGE.get().defaultBlockState() : Blocks.AIR.defaultBlockState();
        }
        // Margelle d'ambre autour de la fosse.
        if (rf < RAYON_FOSSE + 1.6 && y <= fy + 1) return Strate9.AMBRE.get().defaultBlockState();
        // Outside the wall this returns null, so bloc falls through to the wall.
        if (r >= big) return null;

        // Lacs de moelle sur le pourtour.
        boolean lac = rf > 36.0 && accent.getValue(x / 30.0, z / 30.0) > 0.38;
        if (y <= fy) {
            if (lac && y == fy) return Strate10.FLAQUE.get().defaultBlockState();
            if (lac && y == fy - 1) return Strate10.MOELLE_SECHEE.get().defaultBlockState();
            return paroi(x, y, z, fy - y);
        }
        if (lac) return null;

        // Tas d'osselets hors de l'arène.
        double p = Math.max(0, fondN.getValue(x / 34.0 + 30, z / 34.0));
        // No piles within 35 of the pit. Elsewhere a pile is up to 17 + 2.5 high.
        int pile = rf < ARENE + 3 ? 0
            : (int) (17 * Math.pow(p, 1.4)
            + 2.5 * (0.5 + 0.5 * tas.getValue(x / 7.0, z / 7.0, 9)));
        if (y <= fy + pile) return Strate10.OSSELETS.get().defaultBlockState();
        if (y == fy + pile + 1 && rf >= 12.0) {
            int h = hache(x, y, z);
            // Un crâne posé sur le tas.
            if (h % 41 == 0) return Strate10.crane(h >>> 8);
        }
        return null;
    }

    // ─── Le rachis ────────────────────────────────────────────────

    /** Vrai si la colonne est dans l'arène du fond (rayon 38 autour de la fosse). */
    public boolean dansArene(int x, int z) {
        double fx = x + 0.5 - axeX(FOND), fz = z + 0.5 - axeZ(FOND);
        // Same radius 38 as the flattening in fond. The squared distances avoid a square root.
        return fx * fx + fz * fz < (ARENE + 6) * (ARENE + 6);
    }

    /** Angle de départ du rachis. */
    double angleRachis() {
        return angle0 + Math.PI * 0.75;
    }

    /** Point de l'axe du rachis à t ∈ [0, 1]. */
    public double[] rachisPoint(double t) {
        double a = angleRachis() + t * TOURS * TOUR;
        double rc = Mth.lerp(t, R0, R1);
        return new double[]{axeX(FOND) + rc * Math.cos(a), FOND + Mth.lerp(t, H0, H1),
            axeZ(FOND) + rc * Math.sin(a)};
    }

    /** Position du nid du gardien, au sol de l'arène. */
    public BlockPos nidGardien() {
        // Radius 11 from the pit axis, one block above FOND.
        double a = angleRachis() + 8.168140899333462, rc = 11.0;
        return BlockPos.containing(axeX(FOND) + rc * Math.cos(a), FOND + 1, axeZ(FOND) + rc * Math.sin(a));
    }

    /** Position juste au-dessus de la tête du rachis. */
    public BlockPos teteRachis() {
        double[] p = rachisPoint(1);
        // Lifted by the body radius plus one, so the position lies clear of the last vertebra.
        return BlockPos.containing(p[0], p[1] + CORPS + 1, p[2]);
    }

    /**
     * Colonne vertébrale en hélice autour de la fosse : vertèbres, disques de
     * cartilage, canal de moelle, apophyses et côtes.
     */
    BlockState rachis(int x, int y, int z, double fx, double fz, double rf) {
        // Cheap reject before the helix search. The radial window covers the spine plus ribs: 23 +
        // 3.1 + 2.6 = 28.7 ≤ 29 and 16.5 − 3.1 − 2.6 = 10.8 ≥ 10.5. The top covers the head (FOND
        // + 13) plus body radius and the tallest spine, 3.1 + 7, which is about FOND + 23.
        if (y < FOND - 1 || y > FOND + 22.5 || rf < 10.5 || rf > 29.0) return null;
        double ang = Math.atan2(fz, fx) - angleRachis();
        // Wraps the angle into [0, 2π).
        ang -= TOUR * Math.floor(ang / TOUR);
        // L'hélice fait plus d'un tour : deux candidats par angle.
        for (int k = 0; k < 2; k++) {
            // With 1.3 turns, k = 0 yields t up to 1/1.3 ≈ 0.77 and k = 1 yields t from 0.77. Only
            // the first 0.3 turn of angle keeps both. The loop returns on the first hit, so where
            // the two coils overlap, the lower coil (k = 0) wins.
            double t = (ang / TOUR + k) / TOURS;
            if (t < 0 || t > 1) continue;
            double rc = Mth.lerp(t, R0, R1), yc = FOND + Mth.lerp(t, H0, H1);
            double dr = rf - rc, dy = y + 0.5 - yc;
            double d = Math.sqrt(dr * dr + dy * dy);
            // Position le long du rachis, en vertèbres.
            double s = t * TOURS * TOUR * (R0 + R1) * 0.5 / VERTEBRE;
            double u = s - Math.floor(s);
            // Le rachis s'amincit à sa base.
            double k0 = t < 0.15 ? 0.45 + 0.55 * t / 0.15 : 1;
            boolean disque = u < 0.20;
            double rayonV = (disque ? DISQUE : CORPS) * k0;
            if (d < rayonV) {
                // Le canal médullaire.
                if (d < CANAL * k0 && t > 0.06) {
                    // Le canal débouche à la tête.
                    if (t > 0.985) return Blocks.AIR.defaultBlockState();
                    return t > 0.35
                        ? Strate10.MOELLE_VIVE.get().defaultBlockState()
                        : Strate10.MOELLE_SECHEE.get().defaultBlockState();
                }
                if (disque) return Strate10.CARTILAGE.get().defaultBlockState();
                return d > rayonV - 0.9 ? Strate10.POLI.get().defaultBlockState()
                    : Strate10.IVOIRE.get().defaultBlockState();
            }
            // Au milieu de chaque vertèbre : apophyse épineuse et côtes.
            if (u > 0.42 && u < 0.78) {
                double flex = 1.5 * Math.sin(s * 1.7);
                double haut = (5.5 + flex) * k0;
                if (Math.abs(dr) < 0.75 && dy > 0 && dy < rayonV + haut)
                    return Strate10.OS_GEANT.get().defaultBlockState();
                if (Math.abs(dy) < 0.75 && Math.abs(dr) > rayonV - 0.5 && Math.abs(dr) < rayonV + 2.6 * k0)
                    return Strate10.BRIQUES.get().defaultBlockState();
            }
        }
        return null;
    }

    // ─── Les corniches ────────────────────────────────────────────

    /**
     * Deux corniches en spirale le long de la paroi, décalées d'un demi-tour,
     * avec osselets, flaques de moelle et parfois un crâne.
     */
    private BlockState corniche(int x, int y, int z, double ang, double r, double big) {
        double dedans = big - r;
        for (int h = 0; h < 2; h++) {
            double f = (ang - angle0) / TOUR + h * 0.5;
            f -= Math.floor(f);
            // u counts turns of this ledge below gorge − 4 at this angle. Ledges of adjacent turns
            // are 48 blocks apart, and one ledge reaches at most about 12 blocks around its base.
            // Testing turns k0 − 1 to k0 + 1 is therefore enough.
            double u = (gorge - 4 - y) / PAS - f;
            int k0 = Mth.floor(u);
            for (int k = k0 - 1; k <= k0 + 1; k++) {
                if (k < 0) continue; // pas de corniche au-dessus de la gorge
                double t = k + f;
                // Base height of turn t. For example, t = 0 gives gorge − 4, and t = 1.5 gives
                // gorge − 76.
                double yb = (gorge - 4) - t * PAS;
                if (yb < -22.0) continue;
                // Approximate distance along the ledge, so the noise scales below are in blocks
                // rather than in turns.
                double arc = t * TOUR * rayonBase(yb);
                double s = h * 13.0;
                // Width is 3 in the neck above 292 and 3 to 8.5 below. The second ledge gets 0.7
                // of that, and 0.5 is always added. With noise 0 the first ledge is 3 + 2.75 + 0.5
                // = 6.25 wide.
                double lar = (yb > 292 ? 3.0 : 3.0 + 5.5 * (0.5 + 0.5 * rebord.getValue(arc / 40, s)))
                    * (h == 1 ? 0.7 : 1.0) + 0.5;
                if (dedans > lar) continue;
                // The second ledge has the higher threshold, so it breaks more often than the
                // first.
                if (rebord.getValue(arc / 5, s + 7) < (h == 0 ? -0.62 : -0.25)) continue; // brèches
                int haut = Mth.floor(yb + 2.2 * rebord.getValue(arc / 14, s + 3));
                double ep = (2.0 + 2.5 * (0.5 + 0.5 * rebord.getValue(arc / 9, s + 5)))
                    * (1 - 0.55 * dedans / lar) + 0.6;
                if (y > haut + 12 || y <= haut - ep) continue;

                // Flaques de moelle sur les corniches larges.
                boolean planche = lar > 5.5 && dedans > 1.5 && dedans < lar - 1.5
                    && accent.getValue(x / 7.0, z / 7.0, t * 2) > 0.45;
                // Petit tas d'osselets, ni au bord ni contre la paroi.
                int pile = planche || dedans < 0.8 || dedans > lar - 0.6 ? 0
                    : Math.max(0, (int) Math.round(
                    2.6 * tas.getValue(x / 6.0, z / 6.0, t * 3) - 0.3));
                if (y > haut + pile + 1) continue;
                int hh = hache(x, y, z);
                if (y == haut + pile + 1) {
                    // Returning here ends the search for this block, so no other ledge or turn is
                    // tested for it.
                    if (planche || dedans > lar - 0.6) return null;
                    // Parfois un crâne ou du cartilage posé dessus.
                    int q = hh % 53;
                    return q == 0 ? Strate10.crane(hh >>> 8)
                        : q == 1 ? Strate10.CARTILAGE.get().defaultBlockState() : null;
                }
                if (y > haut) return Strate10.OSSELETS.get().defaultBlockState();
                if (y == haut) return planche ? Strate10.FLAQUE.get().defaultBlockState()
                    : hh % 7 < 2 ? Strate10.OSSELETS.get().defaultBlockState()
                    : hh % 7 == 2 ? Strate10.MOELLE_SECHEE.get().defaultBlockState()
                    : Strate10.IVOIRE.get().defaultBlockState();
                if (y == haut - 1 && planche) return Strate10.MOELLE_SECHEE.get().defaultBlockState();
                // Depth 9 keeps the wall's surface patches (prof < 1.3) off the ledge body.
                return paroi(x, y, z, 9.0);
            }
        }
        return null;
    }

    // ─── Construction (déterministe) ──────────────────────────────

    private void construire() {
        // Les os : jusqu'à 3 par tranche de 20 blocs.
        for (int c = Math.floorDiv(-20, 20); c * 20 <= 280; c++)
            for (int i = 0; i < 3; i++) {
                // Each slice and try gets its own generator mixed from c and i. A bone therefore
                // does not depend on the order of construction or on the other slices.
                Random q = new Random(graine ^ (c * -7046029254386353131L)
                    ^ ((i + 1) * 7146057691288625177L));
                if (q.nextDouble() > 0.80) continue;
                double y0 = c * 20 + q.nextDouble() * 20;
                // The last slice reaches y = 300; starts above 285 are dropped.
                if (y0 > 285) continue;
                os.add(new Os(this, q, y0));
            }
        // Les crânes : au plus un par tranche de 45 blocs.
        for (int c = Math.floorDiv(-10, 45); c * 45 <= 245; c++) {
            Random q = new Random(graine ^ (c * -4417276706812531889L) ^ 0x5A5A5AL);
            if (q.nextDouble() > 0.72) continue;
            cranes.add(new Crane(this, q, c * 45 + 10 + q.nextDouble() * 25));
        }
    }

    /** Un os géant (fémur droit à épiphyses, ou côte courbe), en saillie ou en pont d'une paroi à l'autre. */
    static final class Os {
        final double[] px, py, pz;
        final int n;
        final boolean femur, pont, casse;
        final double tCasse;
        final double ray;
        final double[] noeud0, noeud1;
        // Direction perpendiculaire à l'os (courbure et épiphyses).
        final double[] cote;
        final Direction.Axis sens;
        final double x0, x1, y0, y1, z0, z1;

        Os(Ossuaire o, Random q, double ya) {
            femur = q.nextDouble() < 0.5;
            pont = q.nextDouble() < 0.5;
            double a1 = q.nextDouble() * TOUR;
            double rb = o.rayonBase(ya);
            // Both ends sit 3 blocks behind the base radius, buried in the wall.
            double ax = o.axeX(ya) + (rb + 3) * Math.cos(a1), az = o.axeZ(ya) + (rb + 3) * Math.sin(a1);
            double bx, by, bz;
            if (pont) {
                // Pont : l'autre bout est planté plus bas dans la paroi.
                double a2 = a1 + Math.PI * (0.35 + 0.6 * q.nextDouble()) * (q.nextBoolean() ? 1 : -1);
                by = ya - 3 - q.nextDouble() * 18;
                double rb2 = o.rayonBase(by);
                bx = o.axeX(by) + (rb2 + 3) * Math.cos(a2);
                bz = o.axeZ(by) + (rb2 + 3) * Math.sin(a2);
            } else {
                // Saillie vers l'intérieur du puits.
                double dir = a1 + Math.PI + (q.nextDouble() - 0.5) * 1.2, len = 14 + q.nextDouble() * 26;
                double pente = (q.nextDouble() - 0.6) * 0.9;
                // Chosen so the full 3D length is len: hor·√(1 + pente²) = len. pente lies in
                // [−0.54, 0.36), so most spurs slope downward.
                double hor = len / Math.sqrt(1 + pente * pente);
                bx = ax + hor * Math.cos(dir);
                bz = az + hor * Math.sin(dir);
                by = ya + hor * pente;
            }
            double lx = bx - ax, ly = by - ya, lz = bz - az;
            double len = Math.sqrt(lx * lx + ly * ly + lz * lz);
            double r0 = femur ? 1.5 + 1.1 * q.nextDouble() : 0.9 + 0.6 * q.nextDouble();
            // The radius is at least len/40 for a femur or len/60 for a rib, and never more than
            // 4.
            ray = Math.min(4, Math.max(r0, len / (femur ? 40 : 60)));

            // Vecteur perpendiculaire à l'os, tiré au hasard.
            double vx = q.nextDouble() - 0.5, vy = q.nextDouble() - 0.5, vz = q.nextDouble() - 0.5;
            // Removes the component along the bone (Gram–Schmidt), leaving a vector perpendicular
            // to it. The 1e-6 floor avoids a division by zero when the random vector was nearly
            // parallel.
            double dot = (vx * lx + vy * ly + vz * lz) / (len * len);
            vx -= dot * lx;
            vy -= dot * ly;
            vz -= dot * lz;
            double vn = Math.max(1e-6, Math.sqrt(vx * vx + vy * vy + vz * vz));
            cote = new double[]{vx / vn, vy / vn, vz / vn};
            double courbe = femur ? 0 : 0.22 * len;
            double cx = (ax + bx) / 2 + cote[0] * courbe, cy = (ya + by) / 2 + cote[1] * courbe, cz = (az + bz) / 2 + cote[2] * courbe;

            // Courbe de Bézier quadratique échantillonnée.
            n = Math.max(4, (int) (len / 3));
            px = new double[n];
            py = new double[n];
            pz = new double[n];
            for (int i = 0; i < n; i++) {
                double t = (double) i / (n - 1), a = (1 - t) * (1 - t), b = 2 * (1 - t) * t, c = t * t;
                px[i] = a * ax + b * cx + c * bx;
                py[i] = a * ya + b * cy + c * by;
                pz[i] = a * az + b * cz + c * bz;
            }
            casse = q.nextDouble() < 0.45;
            // On a bridge the break is near the middle; on a spur it is at 0.72 to 0.92 of the
            // length, and everything beyond it is lost.
            tCasse = pont ? 0.4 + 0.2 * q.nextDouble() : 0.72 + 0.2 * q.nextDouble();
            // Épiphyses des fémurs, aux deux bouts.
            double ux = lx / len, uy = ly / len, uz = lz / len;
            noeud0 = femur ? new double[]{ax - ux * ray * 0.3, ya - uy * ray * 0.3, az - uz * ray * 0.3} : null;
            // Pas d'épiphyse au bout cassé d'une saillie.
            noeud1 = femur && (!casse || pont)
                ? new double[]{bx + ux * ray * 0.3, by + uy * ray * 0.3, bz + uz * ray * 0.3} : null;
            // Axe dominant de l'os, pour orienter les blocs.
            double alx = Math.abs(lx), aly = Math.abs(ly), alz = Math.abs(lz);
            // Ties go to Y, then X.
            sens = aly >= alx && aly >= alz ? Direction.Axis.Y : alx >= alz ? Direction.Axis.X : Direction.Axis.Z;

            // The margin covers the epiphysis balls, whose centres lie about 0.95·ray from a bone
            // end and whose radius is 1.55·ray. That gives 2.5·ray, which stays under 2.8·ray + 1.
            // The zone filter relies on these bounds.
            double m = ray * 2.8 + 1.0;
            double mx0 = Double.MAX_VALUE, mx1 = -Double.MAX_VALUE, my0 = Double.MAX_VALUE, my1 = -Double.MAX_VALUE, mz0 = Double.MAX_VALUE, mz1 = -Double.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                mx0 = Math.min(mx0, px[i]);
                mx1 = Math.max(mx1, px[i]);
                my0 = Math.min(my0, py[i]);
                my1 = Math.max(my1, py[i]);
                mz0 = Math.min(mz0, pz[i]);
                mz1 = Math.max(mz1, pz[i]);
            }
            x0 = mx0 - m;
            x1 = mx1 + m;
            y0 = my0 - m;
            y1 = my1 + m;
            z0 = mz0 - m;
            z1 = mz1 + m;
        }

        /** Le bloc de l'os à cette position, ou {@code null} hors de l'os. */
        BlockState bloc(int x, int y, int z) {
            double X = x + 0.5, Y = y + 0.5, Z = z + 0.5;
            if (X < x0 || X > x1 || Y < y0 || Y > y1 || Z < z0 || Z > z1) return null;
            int h = hache(x, y, z);
            // Légère irrégularité de la cassure.
            double jit = ((h & 0xFF) / 255.0 - 0.5) * 0.06;
            // Épiphyses : deux boules de part et d'autre de chaque bout.
            for (int e = 0; e < 2; e++) {
                double[] k = e == 0 ? noeud0 : noeud1;
                if (k == null) continue;
                for (int s = -1; s <= 1; s += 2) {
                    double cx = k[0] + cote[0] * ray * 0.9 * s - X, cy = k[1] + cote[1] * ray * 0.9 * s - Y, cz = k[2] + cote[2] * ray * 0.9 * s - Z;
                    double rk = ray * 1.55, d = Math.sqrt(cx * cx + cy * cy + cz * cz);
                    if (d < rk) return d > rk - 1.2
                        ? (h % 3 != 0 ? Strate10.CARTILAGE.get().defaultBlockState() : Strate10.POLI.get().defaultBlockState())
                        : Strate10.IVOIRE.get().defaultBlockState();
                }
            }
            // Segment le plus proche, et sa position le long de l'os.
            double best = Double.MAX_VALUE;
            double bt = 0;
            for (int i = 0; i < n - 1; i++) {
                double sx = px[i + 1] - px[i], sy = py[i + 1] - py[i], sz = pz[i + 1] - pz[i];
                double l2 = sx * sx + sy * sy + sz * sz;
                // Projection onto the segment, clamped to its ends. A zero-length segment uses its
                // start point.
                double tt = l2 <= 0 ? 0 : Mth.clamp(((X - px[i]) * sx + (Y - py[i]) * sy + (Z - pz[i]) * sz) / l2, 0, 1);
                double dx = px[i] + sx * tt - X, dy = py[i] + sy * tt - Y, dz = pz[i] + sz * tt - Z;
                double d2 = dx * dx + dy * dy + dz * dz;
                if (d2 < best) {
                    best = d2;
                    // Position along the whole bone, from 0 at the first end to 1 at the last.
                    bt = (i + tt) / (n - 1);
                }
            }
            // Ribs taper to 65 % of their radius at the far end.
            double rr = ray * (femur ? 1.0 : 1.0 - 0.35 * bt);
            double d = Math.sqrt(best);
            if (d >= rr) return null;
            // Os cassé : brèche au milieu d'un pont, bout manquant d'une saillie, moelle à vif autour.
            if (casse) {
                if (pont ? Math.abs(bt - tCasse) < 0.05 + jit : bt > tCasse + jit) return Blocks.AIR.defaultBlockState();
                if (pont ? Math.abs(bt - tCasse) < 0.09 : bt > tCasse - 0.04) {
                    if (d < rr * 0.6) return Strate10.MOELLE_VIVE.get().defaultBlockState();
                }
            }
            if (d < rr * 0.45) return Strate10.MOELLE_SECHEE.get().defaultBlockState();
            return Strate10.OS_GEANT.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, sens);
        }
    }


    /** Un crâne géant encastré dans la paroi : boîte crânienne, orbites, narine et mâchoire dentée. */
    static final class Crane {
        final double cx, cy, cz, s, b;
        final double[] f, u, w;

        Crane(Ossuaire o, Random q, double y0) {
            s = 8.0 + q.nextDouble() * 6;
            b = s * 1.35;
            double a = q.nextDouble() * TOUR;
            double rb = o.rayonBase(y0);
            // The centre lies 0.1·s beyond the base radius, so most of the skull is in the rock.
            cx = o.axeX(y0) + (rb + s * 0.10) * Math.cos(a);
            cz = o.axeZ(y0) + (rb + s * 0.10) * Math.sin(a);
            cy = y0;
            // Face tournée vers l'axe du puits, avec un peu de jeu.
            double lacet = a + Math.PI + (q.nextDouble() - 0.5) * 1.0;
            double tang = (q.nextDouble() - 0.5) * 0.7;
            // f is the face direction, with yaw lacet and pitch tang. h is the matching unit up
            // vector, perpendicular to f.
            f = new double[]{Math.cos(tang) * Math.cos(lacet), Math.sin(tang), Math.cos(tang) * Math.sin(lacet)};
            double[] h = {-Math.sin(tang) * Math.cos(lacet), Math.cos(tang), -Math.sin(tang) * Math.sin(lacet)};
            double[] g = croix(f, h);
            // Roulis marqué autour de l'axe de la face.
            double roule = (0.9 + 0.9 * q.nextDouble()) * (q.nextBoolean() ? 1 : -1);
            u = new double[3];
            // Rotates h about f by 0.9 to 1.8 rad. u and w stay an orthonormal frame with f.
            for (int i = 0; i < 3; i++) u[i] = h[i] * Math.cos(roule) + g[i] * Math.sin(roule);
            w = croix(f, u);
        }

        static double[] croix(double[] a, double[] c) {
            return new double[]{a[1] * c[2] - a[2] * c[1], a[2] * c[0] - a[0] * c[2], a[0] * c[1] - a[1] * c[0]};
        }

        private static double sq(double v) {
            return v * v;
        }

        BlockState bloc(int x, int y, int z) {
            double X = x + 0.5 - cx, Y = y + 0.5 - cy, Z = z + 0.5 - cz;
            // The bounding sphere of radius 1.35·s encloses the cranium and jaw ellipsoids.
            if (X * X + Y * Y + Z * Z > b * b) return null;
            // Coordonnées dans le repère du crâne (face, haut, côté).
            double pu = X * f[0] + Y * f[1] + Z * f[2], pv = X * u[0] + Y * u[1] + Z * u[2], pw = X * w[0] + Y * w[1] + Z * w[2];
            double ec = sq(pu / s) + sq(pv / (s * 0.82)) + sq(pw / (s * 0.78));
            double em = sq((pu - s * 0.50) / (s * 0.55)) + sq((pv + s * 0.38) / (s * 0.42)) + sq(pw / (s * 0.5));
            if (ec > 1 && em > 1) return null;
            BlockState air = Blocks.AIR.defaultBlockState();
            // Orbites, bordées de cartilage.
            for (int c = -1; c <= 1; c += 2) {
                double d = Math.sqrt(sq(pu - s * 0.62) + sq(pv - s * 0.08) + sq(pw - s * 0.34 * c));
                // Each orbit is a sphere of radius 0.25·s. Only its rear half-shell (0.19·s to
                // 0.25·s) is cartilage, so it stays open toward the face.
                if (d < s * 0.25) return d > s * 0.19 && pu < s * 0.62 ? Strate10.CARTILAGE.get().defaultBlockState() : air;
            }
            // Cavité nasale.
            if (Math.sqrt(sq(pu - s * 0.98) + sq(pv + s * 0.18) + sq(pw)) < s * 0.14) return air;
            // La bouche, avec ses dents d'os poli.
            if (pu > s * 0.55 && pv < -s * 0.50 && pv > -s * 0.80 && em <= 1) {
                // Teeth are an upper and a lower band with a gap between −0.6·s and −0.7·s.
                // floorMod keeps the alternation regular for negative pw.
                boolean dents = pv > -s * 0.60 || pv < -s * 0.70;
                return dents && Math.floorMod(Mth.floor(pw), 2) == 0 ? Strate10.POLI.get().defaultBlockState() : air;
            }
            // Coque du crâne.
            if (!(ec < 0.70) && !(em < 0.45)) {
                int h = hache(x, y, z);
                return h % 19 == 0 ? Strate10.MOELLE_SECHEE.get().defaultBlockState()
                    : (h % 5 == 0 ? Strate10.IVOIRE.get().defaultBlockState() : Strate10.POLI.get().defaultBlockState());
            }
            // Intérieur : creux, avec des osselets au fond.
            return Y < -s * 0.35 && ec < 0.70 ? Strate10.OSSELETS.get().defaultBlockState() : air;
        }
    }
}
