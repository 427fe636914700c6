package com.fentetia.hole.ile;

import java.util.Arrays;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

/**
 * Les deux spirales du trou : deux chemins qui descendent le long de la paroi
 * du puits, d'un tour de {@link #PAS} blocs de hauteur.
 */
public final class SpiraleTrou {
    public static final int NOMBRE = 2;
    public static final double PAS = 180.0;
    public static final double LARGEUR = 6.5;
    /** Hauteur d'air dégagée au-dessus d'une marche. */
    static final double DEGAGEMENT = 4.5;
    public static final int FIN = -38;
    public static final int FIN_PROFONDE = -170;
    /** Profondeur maximale de roche sous une marche. */
    static final double SOUS_MAX = 110.0;
    /** Portée maximale d'une marche depuis la paroi. */
    static final double PORTEE_MAX = 34.0;

    /** Longueur d'un tour de spirale, en blocs. */
    static final double TOUR = 1759.2919921875;

    private final TrouAbysse trou;
    private final double[] depart = new double[NOMBRE];
    private final int[] haut = new int[NOMBRE];
    private final int[] fin = new int[NOMBRE];
    /** Point d'entrée (x, z, hauteur) de chaque spirale au bord du puits. */
    private final double[][] entree = new double[NOMBRE][];
    static final double RAMPE_PLAT = 8.0;
    static final double RAMPE_MAX = 48.0;
    private final double[] decalage = new double[NOMBRE];
    private final double[] largeurBase = new double[NOMBRE];
    private final double[] largeurAmp = new double[NOMBRE];
    private final double[] echelle = new double[NOMBRE];
    private final double[] epaisseurBase = new double[NOMBRE];
    private final double[] epaisseurAmp = new double[NOMBRE];
    private final double[] paliersSeuil = new double[NOMBRE];
    private final double[] paliersTaille = new double[NOMBRE];
    private final double[] paliersEchelle = new double[NOMBRE];
    private final double[] contrefortCellule = new double[NOMBRE];
    private final double[] contrefortProba = new double[NOMBRE];

    SpiraleTrou(TrouAbysse trou, double angleDepuisStar, RandomSource alea) {
        this.trou = trou;
        for (int i = 0; i < NOMBRE; i++) {
            this.depart[i] = i == 0
                    ? angleDepuisStar
                    : angleDepuisStar + i * (2f * (float) Math.PI / NOMBRE) + (alea.nextDouble() - 0.5D) * 0.5D;
            this.haut[i] = sommet(this.depart[i]);
            this.entree[i] = bord(this.depart[i]);
            this.fin[i] = FIN_PROFONDE;
        }
        // Chaque spirale a ses propres paramètres de largeur, d'épaisseur,
        // de paliers et de contreforts.
        for (int i = 0; i < NOMBRE; i++) {
            this.decalage[i] = alea.nextDouble() * 1000.0D;
            this.largeurBase[i] = 8.0D + 2.5D * alea.nextDouble();
            this.largeurAmp[i] = 2.0D + 2.0D * alea.nextDouble();
            this.echelle[i] = 60.0D + 70.0D * alea.nextDouble();
            this.epaisseurBase[i] = 13.0D + 8.0D * alea.nextDouble();
            this.epaisseurAmp[i] = 4.0D + 5.0D * alea.nextDouble();
            this.paliersSeuil[i] = 0.25D + 0.25D * alea.nextDouble();
            this.paliersTaille[i] = 7.0D + 13.0D * alea.nextDouble();
            this.paliersEchelle[i] = 35.0D + 40.0D * alea.nextDouble();
            this.contrefortCellule[i] = 55.0D + 70.0D * alea.nextDouble();
            this.contrefortProba[i] = 0.3D + 0.45D * alea.nextDouble();
        }
    }

    /** Premier point le long du rayon d'angle {@code s} qui sort du puits ou
     * touche la paroi ; à défaut, un point fixe. */
    private double[] bord(double s) {
        IleAbysse ile = this.trou.ile;
        double ca = Math.cos(s);
        double sa = Math.sin(s);
        // Scans outward from radius 196 in 1-block steps, up to radius 447.
        for (double rayon = 196.0D; rayon < 448.0D; rayon += 1.0D) {
            double ex = ile.cx + ca * rayon;
            double ez = ile.cz + sa * rayon;
            IleAbysse.Colonne c = ile.colonne(ex, ez);
            if (!TrouAbysse.dansPuits(c) || this.trou.dansVide(c, ex, Math.floor(c.hauteur()), ez) <= 0.0D) {
                return new double[]{ex, ez, Math.floor(c.hauteur())};
            }
        }
        // The fallback is radius 280 at height 93. TOUR equals 2π × 280, the circumference at this
        // radius.
        return new double[]{
                ile.cx + ca * 280.0D,
                ile.cz + sa * 280.0D,
                93.0D};
    }

    /**
     * Raccorde la hauteur du sol à l'attaque de chaque spirale, en fondu
     * autour de son point d'entrée.
     */
    public int raccorder(double x, double z, int sol) {
        double res = sol;
        for (int i = 0; i < NOMBRE; i++) {
            double ex = x - this.entree[i][0];
            double ez = z - this.entree[i][1];
            double d2 = ex * ex + ez * ez;
            // 2304 is 48², the outer edge given to lisse. Comparing squared distances avoids a
            // square root for far columns.
            if (d2 >= 2304.0D) continue; // hors de portée du raccord
            double w = IleAbysse.lisse(RAMPE_PLAT, RAMPE_MAX, Math.sqrt(d2));
            // Blends run one spiral after another, so near both entries the second blend acts on
            // the first one's result.
            res = this.haut[i] + (res - this.haut[i]) * w;
        }
        // Whatever the blend gives, the result is never below 64.
        return Math.max(64, (int) Math.round(res));
    }

    private int sommet(double s) {
        return Mth.floor(bord(s)[2]);
    }

    /** Hauteur d'attaque d'une spirale, sur la paroi de son tour de départ. */
    public int sommet(int i) {
        return this.haut[i];
    }

    /** Angle d'une spirale au tour {@code t}. */
    public double angle(int i, double t) {
        // The constant is 2π rounded to float precision, so one unit of t is one full turn.
        return this.depart[i] + t * 6.2831854820251465D;
    }

    /** Tours de spirale disponibles entre l'attaque de la spirale i et {@link #FIN}. */
    public double tours(int i) {
        // With haut 100: (100 + 38) / 180 ≈ 0.77 turns.
        return (this.haut[i] - FIN) / PAS;
    }

    /** Tours de spirale disponibles entre l'attaque de la spirale i et la hauteur -62. */
    public double toursS0(int i) {
        return (this.haut[i] - -62) / PAS;
    }

    /** Tours disponibles vus de la hauteur {@code y}. */
    public double toursA(int i, double y) {
        return (this.haut[i] - y) / PAS;
    }

    /** Angle de départ de la spirale i, en radians. */
    public double depart(int i) {
        return this.depart[i];
    }

    /** Hauteur où s'arrête la spirale i. */
    public int fin(int i) {
        return this.fin[i];
    }

    /** Fixe la hauteur d'arrivée de la spirale {@code i}, jamais au-dessus de -72. */
    public void fixerFin(int i, int y) {
        // A requested height above -72 is lowered to -72.
        this.fin[i] = Math.min(y, -72);
    }

    /** Fraction de tour de chaque spirale à l'angle {@code s}. */
    public double[] fracs(double s) {
        double[] f = new double[NOMBRE];
        for (int i = 0; i < NOMBRE; i++) {
            f[i] = Mth.frac((s - this.depart[i]) / 6.2831854820251465D);
        }
        return f;
    }

    private boolean actif(int i, double frac, int k) {
        // Step k lies at haut - (frac + k) · PAS. Example: haut 100, frac 0.5, k 1 gives -170,
        // which still counts as active with fin -170.
        return k >= 0 && this.haut[i] - (frac + (double) k) * PAS >= this.fin[i];
    }

    /** Bruit des saillies le long de la spirale {@code i}, à l'abscisse {@code x}. */
    private double bruit(int i, double x, double longueur, double canal) {
        return this.trou.saillies.getValue(x / longueur + this.decalage[i], canal + i * 61.7D);
    }

    /**
     * Profil de la spirale au tour t : largeur, palier, épaisseur, pied,
     * puis force et longueur du contrefort.
     */
    public double[] profil(int i, double t) {
        double x = t * TOUR;
        double largeur = this.largeurBase[i] + this.largeurAmp[i] * bruit(i, x, this.echelle[i], 0.0D)
                + 0.6D * bruit(i, x, 19.0D, 7.0D);
        // Des paliers élargissent la marche par secteurs, progressivement.
        double b = Mth.clamp((bruit(i, x, this.paliersEchelle[i], 50.0D) - this.paliersSeuil[i]) / (0.8D - this.paliersSeuil[i]), 0.0D, 1.0D);
        // ... mais pas tout au début de la spirale.
        double palier = this.paliersTaille[i] * b * b * (3.0D - 2.0D * b) * IleAbysse.lisse(0.006D, 0.03D, t);
        double epaisseur = this.epaisseurBase[i] + this.epaisseurAmp[i] * bruit(i, x, this.echelle[i] * 0.8D, 20.0D)
                + 0.6D * palier;
        double pied = 10.0D + 1.1D * epaisseur;
        // Contreforts : au plus un par cellule, avec une probabilité propre à la spirale.
        double cw = 0.0D, cl = 0.0D;
        long case_ = Mth.floor(x / this.contrefortCellule[i]);
        for (long cc = case_ - 1; cc <= case_ + 1; cc++) {
            // Each cell gets a buttress with probability contrefortProba, drawn from a stable hash
            // rather than alea.
            if (hache(i, cc, 0) >= this.contrefortProba[i]) continue;
            // The buttress centre falls between 0.2 and 0.8 of the cell.
            double c = (cc + 0.2D + 0.6D * hache(i, cc, 1)) * this.contrefortCellule[i];
            double w = 2.5D + 4.0D * hache(i, cc, 2);
            double d = Math.abs(x - c);
            // No buttress before t 0.02, at the very start of the spiral.
            if (d < w && t > 0.02D) {
                cw = Math.max(cw, Math.sqrt(1.0D - IleAbysse.carre(d / w)));
                cl = 18.0D + 40.0D * hache(i, cc, 3);
            }
        }
        // Width never goes below 5.5 and thickness never below 6, whatever the noise gives.
        return new double[]{Math.max(LARGEUR - 1.0D, largeur), palier, Math.max(6.0D, epaisseur), pied, cw, cl};
    }

    /** Portée d'une marche depuis la paroi, bornée par {@link #PORTEE_MAX}. */
    private double portee(double[] f, TrouAbysse.Puits p, double x, double z) {
        return Math.min(PORTEE_MAX,
                f[0] + f[1] + 0.6D * (p.largeur - LARGEUR)
                        + 0.7D * this.trou.paroi.getValue(x / 5.0D + 11.0D, z / 5.0D - 3.0D));
    }

    /** Un nombre pseudo-aléatoire dans [0, 1) pour la cellule donnée de la spirale {@code i}. */
    private double hache(int i, long cellule, int canal) {
        long h = this.trou.ile.graine * -7046029254386353131L + (i + 1) * -4658895280553007687L
                + cellule * -7723592293110705685L + canal * 2685821657736338717L;
        // Shift-and-multiply rounds spread every input bit over the whole word, so neighbouring
        // cells get unrelated values.
        h = (h ^ (h >>> 30)) * -4658895280553007687L;
        h = (h ^ (h >>> 27)) * -7723592293110705685L;
        h = h ^ (h >>> 31);
        // The top 53 bits times 2⁻⁵³ give a double in [0, 1) without rounding up to 1.
        return (h >>> 11) * (1.0D / (1L << 53));
    }

    /**
     * La matière de la spirale en ce bloc : {@code vide} (ou la lèvre) au-dessus
     * d'une marche, chemin, terre ou roche dans la marche, ou {@code null} hors
     * de la spirale.
     */
    @Nullable
    TrouAbysse.Matiere matiere(IleAbysse.Colonne c, TrouAbysse.Puits p, double x, int y, double z,
                               double drap, TrouAbysse.Matiere vide) {
        return matiere(c, p, x, y, z, drap, vide, false);
    }

    /** Avec {@code suspendu}, la marche n'a ni pied ni contrefort. */
    @Nullable
    TrouAbysse.Matiere matiere(IleAbysse.Colonne c, TrouAbysse.Puits p, double x, int y, double z,
                               double drap, TrouAbysse.Matiere vide, boolean suspendu) {
        // L'air (et la lèvre) au-dessus de la marche du tour suivant passe en premier.
        for (int s = 0; s < NOMBRE; s++) {
            // t counts turns below the entry at this column's fraction. The next step k + 1 sits
            // exactly dessus blocks below y, with dessus in (0, 180].
            double t = (this.haut[s] - y) / PAS - p.frac[s];
            int k = Mth.floor(t);
            double dessus = PAS - (t - k) * PAS;
            if (dessus > DEGAGEMENT || !actif(s, p.frac[s], k + 1) || drap >= 126.0D) continue;
            double bb = dansDessus(c, s, k + 1, x, y - dessus, z);
            double par = portee(profil(s, p.frac[s] + k + 1.0D), p, x, z);
            // The lip only covers the two blocks just above the step, on its outer band of width
            // levre.
            if (dessus <= 2.0D && p.levre > 0.0D && bb < par) {
                boolean tete = p.levre > 1.6D;
                // At the second block up, the lip starts 0.9 further out and needs a lip wider
                // than 1.6.
                double trait = par - p.levre + (dessus > 1.0D ? 0.9D : 0.0D);
                if (bb >= trait && (dessus <= 1.0D || tete)) {
                    return TrouAbysse.Matiere.LEVRE;
                }
            }
            // Air is cleared from 0.5 inside the wall to 1.5 past the reach, at up to 4.5 blocks
            // above the step.
            if (bb > -0.5D && bb < par + 1.5D) return vide;
        }
        // La marche elle-même : chemin en surface, roche dessous, contrefort éventuel.
        for (int s = 0; s < NOMBRE; s++) {
            double t = (this.haut[s] - y) / PAS - p.frac[s];
            int k = Mth.floor(t);
            // sous is how far y lies below step k, in [0, 180).
            double sous = (t - k) * PAS;
            if (sous >= SOUS_MAX || drap < -8.0D || !actif(s, p.frac[s], k)) continue;
            double[] f = profil(s, p.frac[s] + k);
            double par = portee(f, p, x, z);
            double dc = dansDessus(c, s, k, x, y + sous, z);
            // The top three blocks are earth, except the topmost, which is path unless it is in
            // the lip band.
            if (sous < 3.0D) {
                if (dc >= -0.5D && dc < par) {
                    if (sous < 1.0D) return p.levre > 0.0D && dc >= par - p.levre
                            ? TrouAbysse.Matiere.TERRE : TrouAbysse.Matiere.CHEMIN;
                    return TrouAbysse.Matiere.TERRE;
                }
                continue;
            }
            if (dc < -12.0D) continue; // trop loin à l'intérieur de la paroi
            // u runs from 0 at the wall to 1 at the reach edge. Points inside the wall count as 0.
            double u = Math.max(0.0D, dc) / par;
            double grumeaux = 2.0D * this.trou.paroi.getValue(x / 6.0D, y / 6.0D, z / 6.0D)
                    + 1.2D * this.trou.paroi.getValue(x / 15.0D + 7.0D, y / 11.0D, z / 15.0D);
            if (u < 1.0D) {
                // Épaisseur de la marche, plus un pied près de la paroi.
                double legE = suspendu ? 0.0D : f[3] * IleAbysse.carre(Math.max(0.0D, 1.0D - u / 0.45D));
                // The thickness follows an elliptical profile, full at the wall and 3.5 plus noise
                // at the edge.
                double rayon = 3.5D + f[2] * Math.sqrt(1.0D - u * u) + legE + grumeaux;
                if (sous < rayon) return TrouAbysse.Matiere.ROCHE;
            }
            // Contrefort sous la marche.
            if (f[4] > 0.0D && !suspendu) {
                double bas = f[2] + f[3] + f[5] * f[4];
                if (sous < bas) {
                    // The buttress narrows with depth and reaches 1.5 plus noise at depth bas.
                    double rb = 1.5D + par * 0.55D * f[4] * Math.pow(1.0D - sous / bas, 0.7D)
                            + 0.5D * grumeaux;
                    if (dc < rb) return TrouAbysse.Matiere.ROCHE;
                }
            }
        }
        return null;
    }

    /** Dernier résultat de {@link #dansDessus} par spirale : k, x, z, valeur. */
    private final ThreadLocal<double[]> cache = ThreadLocal.withInitial(() -> {
        // There are four slots per spiral. NaN never equals anything, so the first lookup always
        // misses. Being per thread, the cache is never shared between threads.
        double[] m = new double[8];
        Arrays.fill(m, Double.NaN);
        return m;
    });

    /** Distance dans le vide, corrigée par la pente de la paroi. */
    private double dansDessus(IleAbysse.Colonne c, int i, int k, double x, double yDessus, double z) {
        double[] m = this.cache.get();
        int o = i * 4;
        // A hit depends only on k, x and z; c and yDessus are not compared.
        if (m[o] == k && m[o + 1] == x && m[o + 2] == z) {
            return m[o + 3];
        }
        double d = this.trou.dansVide(c, x, yDessus, z);
        IleAbysse ile = this.trou.ile;
        double gx = this.trou.dansVide(ile.colonne(x + 2.0D, z), x + 2.0D, yDessus, z)
                - this.trou.dansVide(ile.colonne(x - 2.0D, z), x - 2.0D, yDessus, z);
        double gz = this.trou.dansVide(ile.colonne(x, z + 2.0D), x, yDessus, z + 2.0D)
                - this.trou.dansVide(ile.colonne(x, z - 2.0D), x, yDessus, z - 2.0D);
        // These are central differences over 4 blocks. The slope is clamped to [0.6, 3], so the
        // distance is scaled by at most 1/0.6 and at least 1/3.
        double pente = Mth.clamp(Math.sqrt(gx * gx + gz * gz) / 4.0D, 0.6D, 3.0D);
        d /= pente;
        m[o] = k;
        m[o + 1] = x;
        m[o + 2] = z;
        m[o + 3] = d;
        return d;
    }

    /**
     * Point du chemin de la spirale {@code i} au tour {@code t}, cherché le long
     * du rayon (autour de {@code s0} s'il est positif) : {x, y, z, rayon}, ou
     * {@code null} si aucun chemin n'y passe.
     */
    @Nullable
    public double[] point(int i, double t, double s0) {
        IleAbysse ile = this.trou.ile;
        double s = angle(i, t);
        int y = Mth.floor(this.haut[i] - t * PAS);
        double ca = Math.cos(s);
        double sa = Math.sin(s);
        // With no s0, the search covers radii 140 to 476. Otherwise it covers s0 ± 14.
        double lo = s0 < 0.0D ? 140.0D : s0 - 14.0D;
        double hi = s0 < 0.0D ? 476.0D : s0 + 14.0D;
        double premier = Double.NaN;
        double dernier = Double.NaN;
        int py = 0;
        // Walks inward in half-block steps and stops as soon as a band of path seen before ends.
        for (double r = hi; r >= lo; r -= 0.5D) {
            double x = ile.cx + ca * r;
            double z = ile.cz + sa * r;
            int bx = Mth.floor(x);
            int bz = Mth.floor(z);
            IleAbysse.Colonne c = ile.colonne(bx, bz);
            if (!TrouAbysse.dansPuits(c)) continue;
            TrouAbysse.Puits p = this.trou.puits(bx, bz);
            boolean trouve = false;
            // Tries y + 1, then y, then y - 1. The height of the first hit is kept.
            for (int dy = 1; dy >= -1; dy--) {
                if (this.trou.matiere(c, p, bx, y + dy, bz) != TrouAbysse.Matiere.CHEMIN) continue;
                if (Double.isNaN(premier)) {
                    premier = r;
                    py = y + dy;
                }
                dernier = r;
                trouve = true;
                break;
            }
            // Fin de la bande de chemin déjà rencontrée.
            if (!trouve && !Double.isNaN(premier)) break;
        }
        if (Double.isNaN(premier)) {
            return null;
        }
        // Moves from the outer edge toward the middle of the band by at most 2.5. Example: premier
        // 300, dernier 290 gives r 297.5.
        double r = premier - Math.min(2.5D, (premier - dernier) / 2.0D);
        return new double[]{ile.cx + ca * r, py, ile.cz + sa * r, r};
    }
}
