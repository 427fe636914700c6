/*
 * Builds the list of Wind spell ids unlocked at a given level by comparing that level with a fixed
 * threshold for each spell.
 */
package com.fentetia.faction;

import java.util.List;

/**
 * Catalogue des sorts du Vent, débloqués par palier de niveau.
 */
public final class VentCatalogue {

    public static final int NIVEAU_DETACHEMENT = 75;

    private VentCatalogue() { /* Classe utilitaire. */ }

    /** Ajoute les sorts du Vent débloqués à {@code niveau}, dans l'ordre des paliers. */
    public static void ajouter(List<String> sorts, int niveau) {
        // Calls run in ascending threshold order, so the list ends up in unlock order. Example:
        // level 12 adds bourrasque, saut_vent, poing_vent and sphere_vent; level 0 or below adds
        // nothing; level 100 or above adds all 28. Entries are appended, so ids already in the
        // list stay and a second call adds duplicates.
        seuil(sorts, niveau, "bourrasque",           1);
        seuil(sorts, niveau, "saut_vent",            5);
        seuil(sorts, niveau, "poing_vent",           8);
        seuil(sorts, niveau, "sphere_vent",         12);
        seuil(sorts, niveau, "mur_vent",            15);
        seuil(sorts, niveau, "aspiration",          18);
        seuil(sorts, niveau, "lame_vent",           22);
        seuil(sorts, niveau, "spirale_vent",        25);
        seuil(sorts, niveau, "baton_planeur",       28);
        seuil(sorts, niveau, "courant_ascendant",   30);
        seuil(sorts, niveau, "tornade",             33);
        seuil(sorts, niveau, "ecoute_vent",         36);
        seuil(sorts, niveau, "souffle_allie",       40);
        seuil(sorts, niveau, "souffle_aang",        45);
        seuil(sorts, niveau, "course_vent",         50);
        seuil(sorts, niveau, "onde_choc",           55);
        seuil(sorts, niveau, "paumes_vent",         60);
        seuil(sorts, niveau, "plongeon_faucon",     64);
        seuil(sorts, niveau, "anneau_vent",         68);
        seuil(sorts, niveau, "bulle_air",           72);
        seuil(sorts, niveau, "bulle_vide",          77);
        seuil(sorts, niveau, "projection_spirituelle", 80);
        seuil(sorts, niveau, "ouragan",             83);
        seuil(sorts, niveau, "prison_air",          85);
        seuil(sorts, niveau, "souffle_vole",        87);
        seuil(sorts, niveau, "tempete_lames",       90);
        seuil(sorts, niveau, "vol_libre",           95);
        seuil(sorts, niveau, "asphyxie",           100);
    }

    /**
     * Inclusive: a spell is added when the level equals its threshold.
     */
    private static void seuil(List<String> sorts, int niveau, String id, int palier) {
        if (niveau >= palier) sorts.add(id);
    }
}
