/*
 * Maps a choice id, after FactionIds normalises it, to the starting PlayerFaction; any
 * unrecognised id falls back to PlayerFaction.defaultValue().
 */
package com.fentetia.faction;

/**
 * Création du {@link PlayerFaction} initial selon l'ID de choix.
 */
public final class FactionSelection {

    private FactionSelection() {}

    public static PlayerFaction createStartingFaction(String factionId) {
        return switch (FactionIds.normalizeId(factionId)) {
            case "FRONTALIER" -> PlayerFaction.frontalier();
            case "CHIMERE" -> PlayerFaction.chimere();
            case "TETRASOMIE" -> PlayerFaction.tetrasomie();
            default -> PlayerFaction.defaultValue();
        };
    }
}
