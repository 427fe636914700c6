package com.fentetia.faction;

import java.util.List;

import net.minecraft.util.RandomSource;

/**
 * Élements du Tetrasomie.
 *
 * Système simple : les 4 éléments de départ peuvent être gagnés au hasard.
 * L'élément Tetrasomie est à part et ne fait pas partie des éléments de départ.
 */
public final class TetrasomieElements {

    public static final String EAU      = "eau";
    public static final String TERRE    = "terre";
    public static final String FEU      = "feu";
    public static final String AIR      = "air";
    /** Élément unique, hors des éléments de départ. */
    public static final String UNIQUE   = "tetrasomie";
    public static final String NONE     = "";

    /** Éléments obtenables au départ (tirage aléatoire). */
    public static final List<String> STARTING = List.of(EAU, TERRE, FEU, AIR);

    private TetrasomieElements() {}

    /** Gain aléatoire équilibré : une chance égale pour chaque élément de départ. */
    public static String rollStartingElement(RandomSource random) {
        // Each of the four starting elements has a one-in-four chance. The unique element is never
        // rolled here.
        return STARTING.get(random.nextInt(STARTING.size()));
    }

    /**
     * Only the four starting elements pass. UNIQUE, NONE and null all give false.
     */
    public static boolean isValid(String elem) {
        return EAU.equals(elem) || TERRE.equals(elem) || FEU.equals(elem) || AIR.equals(elem);
    }

    public static boolean estUnique(String elem) {
        return UNIQUE.equals(elem);
    }
}
