package com.fentetia.karman.dimension;

/**
 * Une cellule du réseau de nuages : une case (i, j) d'un étage, et l'île de
 * nuage qui s'y forme autour de son centre (x, z), posée sur la hauteur
 * {@code surface}.
 */
public final class CelluleDeNuage {
    public final int i;
    public final int j;
    public final int etage;
    /** Le centre de l'île. */
    public final double x;
    public final double z;
    /** La hauteur du nuage sur laquelle l'île repose. */
    public final int surface;
    /** Vrai quand une colonne de geyser a absorbé l'île : elle n'existe plus. */
    public final boolean absorbee;
    private final double rayon;
    private final int crete;

    CelluleDeNuage(int i, int j, int etage, double x, double z, int surface, double rayon, int crete, boolean absorbee) {
        this.i = i;
        this.j = j;
        this.etage = etage;
        this.x = x;
        this.z = z;
        this.surface = surface;
        this.rayon = rayon;
        this.crete = crete;
        this.absorbee = absorbee;
    }

    /** Le rayon de l'île, en blocs. */
    public double rayonIle() {
        return rayon;
    }

    /** La hauteur du sommet de l'île au-dessus de {@link #surface}. */
    public int creteIle() {
        return crete;
    }

    /**
     * La hauteur de l'île au-dessus de {@link #surface} au point (px, pz) décalé
     * de (dx, dz) ; 0 ou moins hors de l'île. Le profil est un dôme : la crête
     * au centre, rien au bord.
     */
    public int hauteurIle(double px, double pz, double dx, double dz) {
        double ex = px + dx - x;
        double ez = pz + dz - z;
        double d2 = (ex * ex + ez * ez) / (rayon * rayon);
        if (absorbee || d2 >= 1.0) {
            return 0;
        }
        return (int) Math.round(crete * (1.0 - d2));
    }
}
