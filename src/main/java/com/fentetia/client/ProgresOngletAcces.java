package com.fentetia.client;

/** Accès au recentrage de l'onglet Progrès. */
public interface ProgresOngletAcces {
    /**
     * The fentetia$ prefix keeps this name from clashing with the implementing class.
     */
    void fentetia$recentrer();
}
