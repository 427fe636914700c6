package com.fentetia.client;

/** Accès au zoom et aux dimensions du panneau de progrès. */
public interface ProgresZoom {
    /**
     * The fentetia$ prefix keeps these names from clashing with the implementing class.
     */
    double fentetia$zoom();

    boolean fentetia$plein();

    int fentetia$largeur();

    int fentetia$hauteur();
}
