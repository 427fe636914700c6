package com.fentetia.chimere;

/**
 * Un dieu de la roue des bénédictions : son identifiant ({@link GodIds}) et le nombre de joueurs
 * qui peuvent porter sa bénédiction en même temps sur le serveur.
 */
public record GodDefinition(String id, int maxBlessings) {

    /** Clé de traduction du nom du dieu ; la roue y ajoute « .display ». */
    public String translationKey() {
        return "blessing.fentetia.god." + id;
    }
}
