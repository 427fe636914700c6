package com.fentetia.hole.ile;

/**
 * Couches de nuage de l'île : une couche autour du niveau de la mer et une au fond du puits.
 * Le nuage n'est posé que dans le puits d'{@link TrouAbysse}.
 */
public final class CouchesNuage {

    public static final int COUCHE_BAS = 61;

    public static final int COUCHE_HAUT = 65;

    /** Plafond moyen de la couche de nuage du fond. */
    public static final int FOND_HAUT = -40;

    public static final int REMPLISSAGE = 67;

    private final IleAbysse ile;

    CouchesNuage(IleAbysse ile) {
        this.ile = ile;
    }

    int bas(double x, double z) {
        // The noise is sampled at a shifted offset, so the floor and ceiling of the layer vary
        // independently.
        return COUCHE_BAS + (int) Math.round(1.1 * ile.zones.getValue(x / 23 + 70, z / 23));
    }

    int haut(double x, double z) {
        return COUCHE_HAUT + (int) Math.round(1.1 * ile.zones.getValue(x / 19, z / 19 + 90));
    }

    /** Le plafond du nuage du fond en ce point. */
    public int fond(double x, double z) {
        return FOND_HAUT + (int) Math.round(2 * IleAbysse.fbm(ile.bruitTrou, x / 40, z / 40, 2));
    }

    /** Les tranches d'altitude qui peuvent porter du nuage. */
    public static boolean trancheNuage(int y) {
        // This is a cheap pre-filter before any column lookup. It keeps y ≤ -37 and 59..67, two
        // blocks beyond each nominal layer.
        return y <= FOND_HAUT + 3 || y >= COUCHE_BAS - 2 && y <= COUCHE_HAUT + 2;
    }

    /** Vrai si le puits porte du nuage à ce point. */
    public static boolean estNuage(IleAbysse ile, int x, int y, int z) {
        if (!trancheNuage(y)) {
            return false;
        }
        IleAbysse.Colonne c = ile.colonne(x, z);
        // Cloud is only tested up to the higher of the rounded surface height and 67.
        if (TrouAbysse.dansPuits(c) && y <= Math.max(Math.round(c.hauteur()), REMPLISSAGE)) {
            return ile.trou.matiere(c, ile.trou.puits(x, z), x, y, z) == TrouAbysse.Matiere.NUAGE;
        }
        return false;
    }
}
