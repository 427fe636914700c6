/*
 * Maps each god identifier to an opaque ARGB colour. A fixed table holds the RGB values, and the
 * neutral grey default covers any identifier the table lacks.
 */
package com.fentetia.chimere;

import java.util.Map;

/**
 * Couleur de repli de chaque dieu, pour ceux qui n'ont ni œuf d'apparition ni couleurs propres
 * dans {@code ChimereGodIcons}. Opaque (ARGB).
 */
public final class ChimereGodColors {

    /** Gris neutre des dieux sans couleur propre. */
    private static final int DEFAUT = 0x8A8A8A;

    /**
     * Values are plain 24-bit RGB with no alpha byte, because colorFor adds the alpha.
     * Map.ofEntries throws when the class loads if an identifier appears twice, so each god has at
     * most one entry. Several gods may still share a value, as ENDERMAN and ENDERMITE do with
     * 0x161616.
     */
    private static final Map<String, Integer> COULEURS = Map.ofEntries(
            Map.entry(GodIds.CHEVRE, 0xD9D2C3),
            Map.entry(GodIds.CHAMEAU, 0xD7A04E),
            Map.entry(GodIds.CHAUVE_SOURIS, 0x4C3E30),
            Map.entry(GodIds.POISSON_ARGENT, 0x6E6E6E),
            Map.entry(GodIds.VINDICATEUR, 0x5A6468),
            Map.entry(GodIds.PILLARD, 0x532F36),
            Map.entry(GodIds.EVOCATEUR, 0x959B9B),
            Map.entry(GodIds.RAVAGEUR, 0x5B5049),
            Map.entry(GodIds.PERROQUET, 0x0DA70B),
            Map.entry(GodIds.GHAST, 0xF9F9F9),
            Map.entry(GodIds.PIGLIN_ZOMBIFIE, 0xEA9393),
            Map.entry(GodIds.PIGLIN, 0x995F40),
            Map.entry(GodIds.PIGLIN_BRUTE, 0x592A10),
            Map.entry(GodIds.ZOGLIN, 0xC66E55),
            Map.entry(GodIds.ARPENTEUR, 0x9C3436),
            Map.entry(GodIds.BLAZE, 0xF6B201),
            Map.entry(GodIds.WITHER_SQUELETTE, 0x141414),
            Map.entry(GodIds.WITHER_SQUELETTE_BOSS, 0x2B2B2B),
            Map.entry(GodIds.MAGMA_CUBE, 0x340000),
            Map.entry(GodIds.GARDIEN, 0x5A8272),
            Map.entry(GodIds.GRAND_GARDIEN, 0xCECCBA),
            Map.entry(GodIds.BREEZE, 0xAF94DF),
            Map.entry(GodIds.SLIME, 0x51A03E),
            Map.entry(GodIds.TATOU, 0xAD716D),
            Map.entry(GodIds.RENIFLEUR, 0x8B3A36),
            Map.entry(GodIds.WARDEN, 0x0F4649),
            Map.entry(GodIds.ENDERMAN, 0x161616),
            Map.entry(GodIds.SHULKER, 0x946794),
            Map.entry(GodIds.ENDERMITE, 0x161616),
            Map.entry(GodIds.ABEILLE, 0xEDC343),
            Map.entry(GodIds.ALLAY, 0x00DAFF),
            Map.entry(GodIds.VEX, 0x7A90A4),
            Map.entry(GodIds.PANDA, 0xE7E7E7),
            Map.entry(GodIds.VACHE_CHAMPIGNON, 0xA00F10),
            Map.entry(GodIds.GOLEM_FER, 0xDBCDC1),
            Map.entry(GodIds.GOLEM_NEIGE, 0xD9F2F2),
            Map.entry(GodIds.VILLAGEOIS, 0x563C33),
            Map.entry(GodIds.MARCHAND_AMBULANT, 0x456296));

    private ChimereGodColors() {
    }

    public static int colorFor(String godId) {
        // The OR sets the top byte to fully opaque and leaves the RGB bits below it unchanged. For
        // example, PERROQUET's 0x0DA70B becomes 0xFF0DA70B, and an identifier missing from the
        // table yields 0xFF8A8A8A.
        return 0xFF000000 | COULEURS.getOrDefault(godId, DEFAUT);
    }
}
