package com.fentetia.hole.ile;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

import org.jetbrains.annotations.Nullable;

/**
 * Le trou de l'Abysse au centre de l'île : une paroi creusée par une spirale (SpiraleTrou),
 * des corniches, des couches de nuages et des ponts de branches qui traversent le vide.
 * Géométrie déterministe, dérivée de la seed de l'île.
 */
public final class TrouAbysse {

    public static final int RAYON = 280;
    public static final int FOND = -64;
    /** Hors de cette fraction du rayon → hors du puits. */
    public static final double ZONE = 1.45;
    public static final double PAROI = 1.30;

    final IleAbysse ile;
    final SimplexNoise paroi;   // déformation de la paroi
    final SimplexNoise saillies; // corniches
    private final SimplexNoise pont; // ponts de branches
    public final SpiraleTrou spirale;
    public final CouchesNuage nuages;

    /** Matière d'un bloc (x, y, z) du trou. */
    public enum Matiere {ROCHE, VIDE, NUAGE, CHEMIN, LEVRE, TERRE, PASSAGE, RACINE}

    /** Ponts de branches, tirés une fois par île. */
    public static final int PONTS = 7;
    private final double[] pontAngle = new double[PONTS];
    private final double[] pontY = new double[PONTS];
    private final double[] pontLargeur = new double[PONTS];
    private final double[] pontEpaisseur = new double[PONTS];
    private final double[] pontArche = new double[PONTS];

    TrouAbysse(IleAbysse ile, SimplexNoise paroi, SimplexNoise saillies, SimplexNoise pont) {
        this.ile = ile;
        this.paroi = paroi;
        this.saillies = saillies;
        this.pont = pont;
        this.nuages = new CouchesNuage(ile);
        // Bridges and spiral share this source, so reordering or adding draws moves every bridge
        // and the spiral.
        RandomSource p = new XoroshiroRandomSource(ile.graine ^ 0x90775eb0L);
        double depart = p.nextDouble() * (float) (Math.PI * 2);
        double angle = p.nextDouble() * Math.PI;
        for (int i = 0; i < PONTS; i++) {
            // la ligne des branches tourne autour du trou d'un pont à l'autre
            angle += (Math.PI / 7.0) * (0.75 + 0.5 * p.nextDouble()) + 1.350884841043611;
            pontAngle[i] = angle;
            // Bridge heights step down 14.17 blocks from 50, with ±4 jitter, so bridge 6 sits near
            // -35.
            pontY[i] = 50.0 - i * 14.166666666666666 + (p.nextDouble() - 0.5) * 8.0;
            pontLargeur[i] = 3.0 + p.nextDouble() * 3.0;   // demi-largeur en blocs
            pontEpaisseur[i] = 4.0 + p.nextDouble() * 4.0;
            // The arch lies in [-4.9, 9.1); a negative value makes the bridge sag in the middle.
            pontArche[i] = (p.nextDouble() - 0.35) * 14.0;
        }
        // The spiral draws from the source after the bridges, so it depends on all seven bridge
        // draws.
        this.spirale = new SpiraleTrou(this, depart, p);
    }

    /** Vrai si la colonne est dans la zone du puits. */
    public static boolean dansPuits(IleAbysse.Colonne c) {
        return c.st() < ZONE;
    }

    /** Géométrie d'une colonne (x, z), calculée via {@link #puits}. */
    public final class Puits {
        final double[] frac;             // progression de la spirale à l'angle de la colonne
        final double largeur;
        final double levre;
        final int fondNuage, nuageBas, nuageHaut;
        final double cornicheDecal, cornichePas; // décalage et pas vertical des corniches
        final double[] ponts;            // ponts de branches de cette colonne : [bas, haut, ...] en Y
        final int nbPonts;

        Puits(double x, double z) {
            double px = x - ile.cx, pz = z - ile.cz;
            this.frac = spirale.fracs(Math.atan2(pz, px));
            double l = paroi.getValue(x / 37.0 + 300, z / 37.0);
            this.largeur = 6.5 + 1.2 * l;
            double v = paroi.getValue(x / 11.0 - 80, z / 11.0);
            // The lip is 0 for v < -0.55, then rises linearly from 1 to 2.1 at v = 1.
            this.levre = v < -0.55 ? 0 : 1 + 1.1 * (v + 0.55) / 1.55;
            this.fondNuage = nuages.fond(x, z);
            this.nuageBas = nuages.bas(x, z);
            this.nuageHaut = nuages.haut(x, z);
            this.cornicheDecal = 11 * IleAbysse.fbm(saillies, x / 150.0, z / 150.0, 2);
            this.cornichePas = 22 + 5 * saillies.getValue(x / 320.0 + 5, z / 320.0);
            // The array is sized for every bridge; only the first 2 × nbPonts entries are filled.
            double[] bornes = new double[PONTS * 2];
            int n = 0;
            for (int i = 0; i < PONTS; i++) {
                // repère de la branche : a = le long du pont, q = côté (la courbe serpente)
                double ca = Math.cos(pontAngle[i]), sa = Math.sin(pontAngle[i]);
                // Rotates the column offset into the bridge frame.
                double a = px * ca + pz * sa;
                double q = -px * sa + pz * ca;
                double serpente = 16 * pont.getValue(a / 120.0 + i * 13.0, i * 7.0);
                double demi = pontLargeur[i] *
                        (1 + 0.3 * pont.getValue(a / 35.0, i * 5.0 + 40.0)); // demi-largeur qui varie
                // Noise can shrink the half-width to 0.7×; too thin a bridge is skipped.
                if (demi <= 0.5) continue;
                double d = Math.abs(q - serpente);
                if (d >= demi) continue;
                double u = Math.min(1.5, Math.abs(a) / RAYON); // 0 au centre → 1 au bord du trou
                // The top is highest at the centre (u = 0) and drops 2 blocks toward the side
                // edges.
                double haut = pontY[i] + pontArche[i] * (1 - u * u)
                        - 2.0 * IleAbysse.carre(d / demi)
                        + 1.5 * pont.getValue(x / 9.0, z / 9.0 + i * 3.0); // dessus bosselé
                // Thickness is 0.55× at the centre and 1.45× at u = 1, never less than 1 block.
                double epaisseur = pontEpaisseur[i] * (0.55 + 0.9 * u * u)
                        * Math.sqrt(1 - IleAbysse.carre(d / demi)) + 1.0; // bombé dessous
                double bas = haut - epaisseur - 3.0 * Math.max(0, pont.getValue(x / 6.0 + 9, z / 6.0)); // ventres qui pendent
                bornes[n++] = bas;
                bornes[n++] = haut;
            }
            this.ponts = bornes;
            this.nbPonts = n / 2;
        }

        /** Vrai si y est dans le fond de nuages ou dans la couche entre nuageBas et nuageHaut. */
        boolean nuage(int y) {
            return y <= fondNuage || (y >= nuageBas && y <= nuageHaut);
        }
    }

    public Puits puits(double x, double z) {
        return new Puits(x, z);
    }

    /** Rayon à l'Y donné, en fractions du rayon du trou (1 = face du trou).
     *  Une bosse large + une bosse serrée déforment la rondeur. */
    double rayonA(IleAbysse.Colonne c, double x, double y, double z) {
        double v = c.st();
        v += 0.035 * paroi.getValue(x / 90.0, y / 70.0, z / 90.0);
        v += 0.012 * paroi.getValue(x / 20.0 + 50, y / 45.0, z / 20.0);
        // Subtracting up to 0.06 over the last 16 blocks below the surface widens the mouth.
        v -= 0.06 * IleAbysse.lisse(c.hauteur() - 14, c.hauteur() + 2, y); // évasement près de la surface
        return v;
    }

    /** Profondeur dans le vide, en blocs (positive à l'intérieur du trou). */
    double dansVide(IleAbysse.Colonne c, double x, double y, double z) {
        // For example, rayonA 0.9 gives (1 - 0.9) × 280 = 28 blocks into the void.
        return (1.0 - rayonA(c, x, y, z)) * RAYON;
    }

    /** Saillie de la corniche (en blocs depuis la paroi) à la hauteur y, 0 si aucune. */
    private double corniche(IleAbysse.Colonne c, Puits p, double x, int y, double z) {
        // No ledges within 8 blocks of the surface.
        if (y > c.hauteur() - 8) return 0;
        // Ledges repeat every cornichePas blocks (about 17 to 27), shifted by cornicheDecal;
        // sousBord is the distance below the next band boundary.
        double g = (y - p.cornicheDecal) / p.cornichePas;
        int j = Mth.floor(g);
        double sousBord = (1 - (g - j)) * p.cornichePas;
        double profondeur = 5 + 22 * saillies.getValue(x / 55.0 + j * 31.7, z / 55.0 - j * 17.3)
                + 2 * paroi.getValue(x / 7.0, j * 3.1, z / 7.0);
        if (profondeur <= 0) return 0;
        double epaisseur = 3.0 + 0.7 * profondeur;
        if (sousBord > epaisseur) return 0;
        // With depth 10 the thickness is 10, so 7.5 blocks under the edge the ledge juts 10 ×
        // √0.25 = 5.
        return profondeur * Math.sqrt(1 - sousBord / epaisseur); // s'amincit vers le bas
    }

    /** Matière du bloc (x, y, z) : la géométrie pure, déterministe, sans biome.
     *  L'ordre EST la préséance : chemin > ponts > corniches > vide ou nuage. */
    public Matiere matiere(IleAbysse.Colonne c, Puits p, double x, int y, double z) {
        double t0 = rayonA(c, x, y, z);
        // Beyond 1.2 radii the block is solid without consulting the spiral.
        if (t0 > 1.2) return Matiere.ROCHE;
        double dans = (1.0 - t0) * RAYON;
        Matiere vide = p.nuage(y) ? Matiere.NUAGE : Matiere.VIDE;
        Matiere chemin = spirale.matiere(c, p, x, y, z, dans, vide);
        // Path rock inside the root band becomes RACINE.
        if (chemin != null) return chemin == Matiere.ROCHE && RacineChemin.dedans(y) ? Matiere.RACINE : chemin;
        for (int i = 0; i < p.nbPonts; i++)
            if (y >= p.ponts[2 * i] && y <= p.ponts[2 * i + 1]) return Matiere.ROCHE;
        if (dans <= corniche(c, p, x, y, z)) return Matiere.ROCHE;
        return vide;
    }

    /** Matière du chemin suspendu en (x, y, z), avec PASSAGE comme vide. Null = rien ici. */
    @Nullable
    public Matiere cheminSuspendu(IleAbysse.Colonne c, Puits p, double x, int y, double z) {
        double t0 = rayonA(c, x, y, z);
        if (t0 > 1.2) return null;
        return spirale.matiere(c, p, x, y, z, (1.0 - t0) * RAYON, Matiere.PASSAGE, true);
    }

    /** Fraction de la spirale pour le passage i (cf. SpiraleTrou.fracs). */
    public double frac(Puits p, int i) {
        return p.frac[i];
    }

}
