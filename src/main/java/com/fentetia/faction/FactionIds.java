/*
 * Turns free-form faction strings into the uppercase ids declared here and tells which ones a
 * player may pick. Null or blank input becomes NONE, and known ids match in any case.
 */
package com.fentetia.faction;

import java.util.Locale;

/**
 * Identifiants internes des factions (majuscules).
 */
public final class FactionIds {
    public static final String NONE = "NONE";
    public static final String FRONTALIER = "FRONTALIER";
    public static final String CHIMERE = "CHIMERE";
    public static final String TETRASOMIE = "TETRASOMIE";

    public static String normalizeId(String factionId) {
        if (factionId == null || factionId.isBlank()) {
            return NONE;
        }
        return switch (factionId.toUpperCase(Locale.ROOT)) {
            case FRONTALIER -> FRONTALIER;
            case CHIMERE -> CHIMERE;
            case TETRASOMIE -> TETRASOMIE;
            case NONE -> NONE;
            // Unknown ids come back exactly as passed, without uppercasing, so "xyz" stays "xyz"
            // and isSelectable then returns false.
            default -> factionId;
        };
    }

    public static boolean isSelectable(String factionId) {
        return switch (normalizeId(factionId)) {
            case FRONTALIER, CHIMERE, TETRASOMIE -> true;
            default -> false;
        };
    }

    private FactionIds() {
    }
}
