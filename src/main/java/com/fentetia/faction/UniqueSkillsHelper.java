package com.fentetia.faction;

/**
 * Utilitaire pour gérer les compétences uniques spéciales liées aux factions et cartes de joueur.
 * Un joueur ne peut détenir qu'une seule compétence unique.
 */
public final class UniqueSkillsHelper {

    private UniqueSkillsHelper() {
        /* Classe utilitaire statique : ne peut être instanciée. */
    }

    /**
     * Vérifie si le joueur possède déjà une compétence unique parmi celles
     * liées à sa faction ou à sa carte de joueur.
     */
    public static boolean hasAnyUniqueSkill(PlayerFaction faction) {
        // Franc-Tireur counts here too, so holding it blocks every grind below.
        return faction.hasDualBlades()
                || faction.hasBowSkill()
                || faction.hasTridentSkill()
                || faction.hasFrancTireurSkill()
                || faction.hasShurikenSkill();
    }

    /**
     * Vérifie si le joueur est éligible (n'a aucune compétence unique encore)
     * pour engager un grind de n'importe quelle compétence unique.
     */
    public static boolean canGrindAnyUniqueSkill(PlayerFaction faction) {
        return !hasAnyUniqueSkill(faction);
    }

    /**
     * Vérifie spécifiquement si les doubles lames sont engageables selon la règle
     * de la compétence unique unique.
     */
    public static boolean canGrindDualBlades(PlayerFaction faction) {
        // This also returns false once the dual blades are held. Holding the skill counts as
        // having a unique skill, so its grind cannot start again.
        return canGrindAnyUniqueSkill(faction);
    }

    /**
     * Vérifie spécifiquement si l'arc est engageable selon la règle
     * de la compétence unique unique.
     */
    public static boolean canGrindBow(PlayerFaction faction) {
        // The rule is the same for every skill. No condition specific to the skill is checked.
        return canGrindAnyUniqueSkill(faction);
    }

    /**
     * Vérifie spécifiquement si le Trident est engageable selon la règle
     * de la compétence unique unique.
     */
    public static boolean canGrindTrident(PlayerFaction faction) {
        return canGrindAnyUniqueSkill(faction);
    }

    /**
     * Vérifie spécifiquement si le Shuriken est engageable selon la règle
     * de la compétence unique unique.
     */
    public static boolean canGrindShuriken(PlayerFaction faction) {
        return canGrindAnyUniqueSkill(faction);
    }
}
