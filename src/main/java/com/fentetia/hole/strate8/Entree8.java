package com.fentetia.hole.strate8;

import com.fentetia.hole.strate7.TerrainStrate7;

import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Entrée de la Strate 8 : le fond de la descente de la Strate 7 débouche sur un
 * puits creusé autour d'un pic de glace, qu'une rampe hélicoïdale descend
 * jusqu'au sol de la salle.
 */
public final class Entree8 {
    private Entree8() {
    }

    /** Sommet du pic de glace (y de la Strate 8). */
    public static final int APEX = 436;

    /** Rayon de la zone d'entrée. */
    public static final double RAYON_ZONE = 52.0;

    /** Sol de la salle au pied du pic : la rampe s'y arrête. */
    public static final int SOL_SALLE = 174;

    /** Voûte de la salle. */
    public static final int VOUTE_SALLE = 267;

    /** Écart entre le pic et la paroi du puits. */
    public static final double ECART = 8.0;

    /** Largeur de la rampe autour du pic. */
    public static final double RAMPE = 4.5;

    /** Pas vertical de la rampe hélicoïdale (blocs par tour). */
    public static final double PAS = 22.0;

    /** Épaisseur de la rampe. */
    public static final double EPAIS = 3.0;

    /** Décalage vertical entre les y de la Strate 7 et ceux de la Strate 8. */
    private static final int DECALAGE = 356;

    /** Les coussins de nuage sont retirés : voir coussin(). */
    static final boolean COUSSIN_RETIRE = true;

    /** À ce y de Strate 7 et en dessous, le fond du puits se remplit de nuage. */
    public static final int NUAGE_FOND7 = -36;

    /** Rayon du pic de glace à la hauteur y (nul au-dessus de l'apex). */
    public static double pic(double y) {
        double d = APEX - y;
        // The radius grows as depth to the power 0.67. At 100 below the apex it is about 12.0; at
        // SOL_SALLE, 262 below, about 22.9.
        return d <= 0.0 ? 0.0 : 0.55 * Math.pow(d, 0.67);
    }

    /** Rayon du pic, cannelé selon l'angle a autour de l'axe. */
    public static double picCannele(double y, double a) {
        // Flutes change the radius by at most 13%, with 5 and 3 ridges that twist with height.
        return pic(y) * (1.0 + 0.08 * Math.sin(5.0 * a + y * 0.21) + 0.05 * Math.sin(3.0 * a - y * 0.09));
    }

    /** Rayon du puits à la hauteur y. */
    public static double puits(double y) {
        return pic(y) + ECART;
    }

    public static double puitsSol(int sol7) {
        // sol7 is a Strate 7 height, shifted by DECALAGE into Strate 8.
        return puits(sol7 + DECALAGE);
    }

    public static boolean dansPuits(int dx, int dz) {
        // This is a fixed cylinder using the shaft radius at y 300: about 14.8 + 8 + 1 = 23.8.
        // Squares are compared in double so large offsets cannot overflow int.
        double r = puits(300.0) + 1.0;
        return (double) dx * dx + (double) dz * dz < r * r;
    }

    /** Valeur pseudo-aléatoire dans [0, 1) tirée des coordonnées. */
    static double u(int x, int y, int z) {
        // 16 bits of the hash are divided by 65536.
        return ((Mth.getSeed(x, y, z) >>> 16) & 0xffffL) / 65536.0;
    }

    /**
     * Rampe hélicoïdale autour du pic : 2 pour sa couche de surface, 1 pour
     * son corps, 0 hors rampe.
     */
    static int rampe(int y, double rho, double a, double sol8) {
        double pb = pic(y);
        // Java's % keeps the sign, and atan2 runs from -π to π, so negative turns are moved into
        // [0, 1).
        double tour = a / (2.0 * Math.PI) % 1.0;
        if (tour < 0.0) {
            tour += 1.0;
        }
        // Each full turn drops PAS, 22 blocks, and the angle shifts the start so the ramp spirals.
        // A negative f lies above the ramp's start.
        double f = (sol8 - y) / PAS - tour;
        if (f < 0.0) {
            return 0;
        }
        double frac = f - Math.floor(f);
        // Only the top EPAIS, 3 blocks, of each 22-block turn is ramp.
        if (frac * PAS >= EPAIS) {
            return 0;
        }
        double surface = y + frac * PAS;
        if (surface < SOL_SALLE || y < SOL_SALLE) {
            return 0;
        }
        // Le premier tour sous le sol s'élargit jusqu'à la paroi du puits.
        double ext = sol8 - surface < 13.2 ? pb + ECART + 1.5 : pb + RAMPE;
        // The inner edge sits at 80% of the plain pic radius. Within 13.2 blocks below sol8, 0.6
        // of a turn, the ramp widens.
        if (rho < pb * 0.8 || rho >= ext) {
            return 0;
        }
        // The top block of the slab is surface (2); the rest is body (1).
        return frac * PAS < 1.0 ? 2 : 1;
    }

    /** Coussins retirés (COUSSIN_RETIRE). */
    public static boolean coussin(int y, double rho) {
        return false;
    }

    static BlockState glacePic(int x, int y, int z, double rho, double rp) {
        // The tip, y 433 to 436, is always glowing ice.
        if (APEX - y < 4) {
            return Strate8.GLACE_LUISANTE.get().defaultBlockState();
        }
        // In the outer 1.3 blocks, 5 hash bits equal to zero make 1 block in 32 glow.
        if (rho > rp - 1.3 && ((Mth.getSeed(x, y, z) >>> 20) & 0x1fL) == 0L) {
            return Strate8.GLACE_LUISANTE.get().defaultBlockState();
        }
        // The core, inside 45% of the local radius, is blue ice.
        return rho < rp * 0.45 ? Blocks.BLUE_ICE.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState();
    }

    static BlockState blocRampe(int x, int y, int z, int r, double rho) {
        if (r == 2) {
            // On the outer 1.2 blocks of the ramp surface, 1 block in 8 glows.
            if (rho > pic(y) + RAMPE - 1.2 && ((Mth.getSeed(x, y, z) >>> 18) & 7L) == 0L) {
                return Strate8.GLACE_LUISANTE.get().defaultBlockState();
            }
            return Blocks.SNOW_BLOCK.defaultBlockState();
        }
        return Strate8.GIVREE.get().defaultBlockState();
    }

    /** Doublure de la paroi du puits, plus dense en profondeur ; null si rien. */
    static BlockState doublure(int x, int y, int z, double sol8) {
        // The chance grows from 0.4 at sol8 to 1.0 at 50 blocks below; 25 below gives 0.7.
        double p = 0.4 + 0.6 * Mth.clamp((sol8 - y) / 50.0, 0.0, 1.0);
        double v = u(x, y, z);
        if (v >= p) {
            return null;
        }
        // A second hash at shifted coordinates picks the material independently: PACKED_ICE 35%,
        // GIVREE 50%, snow 12.5%, glowing ice 2.5%.
        double w = u(x + 7, y - 3, z + 11);
        if (w > 0.975) {
            return Strate8.GLACE_LUISANTE.get().defaultBlockState();
        }
        return w < 0.35 ? Blocks.PACKED_ICE.defaultBlockState()
                : w < 0.85 ? Strate8.GIVREE.get().defaultBlockState() : Blocks.SNOW_BLOCK.defaultBlockState();
    }

    public static boolean paroiPuits(int y, double rho) {
        double p = pic(y) + ECART;
        // The wall shell is 2.5 blocks thick, just outside the shaft.
        return rho >= p && rho < p + 2.5;
    }

    /** Pic, rampe et vide du puits, communs aux deux strates ; null hors de l'entrée. */
    public static BlockState commun(int x, int y, int z, double dx, double dz, double sol8, double solColonne) {
        if (y > APEX) {
            return null;
        }
        double rho = Math.sqrt(dx * dx + dz * dz);
        double a = Math.atan2(dz, dx);
        // The pic exists only from y 173 up, and it wins over ramp and void.
        if (y >= SOL_SALLE - 1) {
            double rp = picCannele(y, a);
            if (rho < rp) {
                return glacePic(x, y, z, rho, rp);
            }
        }
        // Returning null means the entrance does not set this block.
        if (y > solColonne || y < SOL_SALLE) {
            return null;
        }
        int r = rampe(y, rho, a, sol8);
        if (r > 0) {
            return blocRampe(x, y, z, r, rho);
        }
        if (coussin(y, rho)) {
            return TerrainStrate7.nuage();
        }
        // Inside the shaft radius, everything left is carved out.
        if (rho < pic(y) + ECART) {
            return Blocks.AIR.defaultBlockState();
        }
        return null;
    }

    public static boolean nuageFond(int y7, double rho, double y) {
        return y7 <= NUAGE_FOND7 && rho < pic(y) + ECART;
    }

    /** Bloc de l'entrée dans une colonne de fond de la Strate 7 ; null si rien. */
    public static BlockState bloc7(TerrainStrate7 t, TerrainStrate7.Fond f, int y7) {
        int y = y7 + DECALAGE;
        double dx = f.x - t.trou8X;
        double dz = f.z - t.trou8Z;
        double sol8 = t.trou8Sol + DECALAGE;
        BlockState c = commun(f.x, y, f.z, dx, dz, sol8, f.sol + DECALAGE);
        if (c != null) {
            // Air from the shaft becomes cloud at y7 of -36 and below.
            return c.isAir() && nuageFond(y7, f.r8, y) ? TerrainStrate7.nuage() : c;
        }
        double rho = f.r8;
        // Up to 24 blocks above the column's ground, the shaft stays open.
        if (rho < pic(y) + ECART && y7 <= f.sol + 24) {
            return nuageFond(y7, rho, y) ? TerrainStrate7.nuage() : Blocks.AIR.defaultBlockState();
        }
        if (y7 > f.sol) {
            // Aiguilles de glace dressées sur le fond : g = {x, z, rayon, hauteur,
            // base, pente x, pente z}.
            for (double[] g : t.aiguilles) {
                // h may be -1, so each needle sinks one block into the ground; hh treats that
                // layer as the base.
                double h = y7 - g[4];
                if (h < -1.0 || h >= g[3]) {
                    continue;
                }
                double hh = Math.max(0.0, h);
                double ax = g[0] + g[5] * hh;
                double az = g[1] + g[6] * hh;
                // The needle tapers to zero at the top. Halfway up, 0.5^1.1 gives about 0.47 of
                // the base radius.
                double r = g[2] * Math.pow(1.0 - hh / g[3], 1.1);
                double d = Math.hypot(f.x + 0.5 - ax, f.z + 0.5 - az);
                if (d < r) {
                    // The last two blocks of the tip glow, and inside 40% of the radius is blue
                    // ice.
                    return g[3] - h < 2.0
                            ? Strate8.GLACE_LUISANTE.get().defaultBlockState()
                            : d < r * 0.4 ? Blocks.BLUE_ICE.defaultBlockState()
                            : Blocks.PACKED_ICE.defaultBlockState();
                }
            }
            return null;
        }
        int prof = f.sol - y7;
        double puits = pic(y) + ECART;
        if (prof <= 3 && rho >= puits) {
            // The surface chance is 1 at rho 20 or less and falls to 0 at rho 44 or more; rho 32
            // gives 0.5.
            double p = Mth.clamp((44.0 - rho) / 24.0, 0.0, 1.0);
            double v = u(f.x, y7, f.z);
            if (prof == 0 && v < p) {
                return v < p * 0.45 ? Blocks.SNOW_BLOCK.defaultBlockState()
                        : v < p * 0.8 ? Strate8.GIVREE.get().defaultBlockState()
                        : Blocks.PACKED_ICE.defaultBlockState();
            }
            // Up to 3 blocks below the surface, GIVRINE appears at 70% of that chance.
            if (prof > 0 && v < p * 0.7) {
                return Strate8.GIVRINE.get().defaultBlockState();
            }
        }
        // Deeper ground inside the shaft wall gets the lining.
        if (prof > 0 && paroiPuits(y, rho)) {
            return doublure(f.x, y, f.z, sol8);
        }
        return null;
    }
}
