/*
 * Lists fire-line spell ids unlocked at a level and recognises ids of that line. ajouter and connu
 * are independent: one uses level thresholds, the other name tests.
 */
package com.fentetia.faction;

import java.util.List;

public final class FeuCatalogue {

    private FeuCatalogue() {}

    /**
     * Appends, in ascending threshold order, each id whose level is at most niveau. For example,
     * niveau 12 adds boule_feu, souffle_feu and mur_flammes. Level 0 or below adds nothing. The
     * list is neither cleared nor checked for duplicates.
     */
    public static void ajouter(List<String> sorts, int niveau) {
        seuil(sorts, niveau, "boule_feu", 1);
        seuil(sorts, niveau, "souffle_feu", 8);
        seuil(sorts, niveau, "mur_flammes", 12);
        seuil(sorts, niveau, "marque_braise", 18);
        seuil(sorts, niveau, "sillage_feu", 22);
        seuil(sorts, niveau, "armure_braise", 25);
        seuil(sorts, niveau, "epee_feu", 28);
        seuil(sorts, niveau, "pilier_feu", 32);
        seuil(sorts, niveau, "sens_chaleur", 36);
        seuil(sorts, niveau, "armure_braise_allie", 40);
        seuil(sorts, niveau, "fournaise", 45);
        seuil(sorts, niveau, "pas_cendre", 50);
        seuil(sorts, niveau, "dome_chaleur", 55);
        seuil(sorts, niveau, "gantelets_braise", 60);
        seuil(sorts, niveau, "meteore_feu", 64);
        seuil(sorts, niveau, "disque_feu", 68);
        seuil(sorts, niveau, "lame_feu", 72);
        seuil(sorts, niveau, "eclair", 77);
        seuil(sorts, niveau, "peau_orage", 80);
        seuil(sorts, niveau, "carapace_foudre", 83);
        seuil(sorts, niveau, "impact_foudre", 85);
        seuil(sorts, niveau, "siphon_orage", 87);
        seuil(sorts, niveau, "nuee_foudre", 90);
        seuil(sorts, niveau, "lance_plasma", 95);
        seuil(sorts, niveau, "avatar_orage", 100);
    }

    /**
     * Null gives false. Matching by suffix also accepts ids that ajouter never adds, while ids
     * without one of these suffixes, such as armure_braise_allie ending in _allie, need an exact
     * match.
     */
    public static boolean connu(String id) {
        return id != null
                && (id.endsWith("_feu")
                || id.endsWith("_braise")
                || id.endsWith("_chaleur")
                || id.endsWith("_foudre")
                || id.endsWith("_orage")
                || "eclair".equals(id)
                || "fournaise".equals(id)
                || "pas_cendre".equals(id)
                || "mur_flammes".equals(id)
                || "lance_plasma".equals(id)
                || "armure_braise_allie".equals(id));
    }

    /**
     * The threshold is inclusive: a level equal to palier unlocks the spell.
     */
    private static void seuil(List<String> sorts, int niveau, String id, int palier) {
        if (niveau >= palier) {
            sorts.add(id);
        }
    }
}
