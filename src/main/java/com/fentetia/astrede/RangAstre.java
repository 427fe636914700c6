package com.fentetia.astrede;

import net.minecraft.network.chat.Component;

// Les rangs d'Astre selon l'Élo, avec les réglages qui dépendent du rang.
public enum RangAstre {
    /**
     * The ranges follow each other with no gap and in ascending order. de() depends on this
     * declaration order and only reads the ceilings.
     */
    NOVICE(0, 799, "screen.fentetia.astre_de.rang.novice"),
    TRIPOT(800, 999, "screen.fentetia.astre_de.rang.tripot"),
    COMPTOIR(1000, 1149, "screen.fentetia.astre_de.rang.comptoir"),
    AVERTI(1150, 1299, "screen.fentetia.astre_de.rang.averti"),
    FIEFS(1300, 1449, "screen.fentetia.astre_de.rang.fiefs"),
    PARCHEMIN(1450, 1599, "screen.fentetia.astre_de.rang.parchemin"),
    VIRTUOSE(1600, 1749, "screen.fentetia.astre_de.rang.virtuose"),
    ETOILE(1750, 1899, "screen.fentetia.astre_de.rang.etoile"),
    SAGE(1900, 2099, "screen.fentetia.astre_de.rang.sage"),
    GRAND_MAITRE(2100, Integer.MAX_VALUE, "screen.fentetia.astre_de.rang.grand_maitre");

    private final int plancher;
    private final int plafond;
    private final String cle;

    RangAstre(int plancher, int plafond, String cle) {
        this.plancher = plancher;
        this.plafond = plafond;
        this.cle = cle;
    }

    // Le rang d'une Élo : le premier dont le plafond la couvre, sinon le Grand Maître.
    public static RangAstre de(int elo) {
        // An Elo below 0 gives NOVICE. 999 gives TRIPOT and 1000 gives COMPTOIR.
        for (RangAstre rang : values()) {
            if (elo <= rang.plafond) {
                return rang;
            }
        }
        return GRAND_MAITRE;
    }

    public String nom() {
        return Component.translatable(cle).getString();
    }

    // Le rang en nombre, de 0 (Novice) à 9 (Grand Maître).
    public int force() {
        // The strength is the declaration position, so reordering the constants shifts every
        // threshold below.
        return ordinal();
    }

    public boolean botte() {
        return force() >= VIRTUOSE.force();
    }

    public double taxe() {
        // For example AVERTI (3) gives 0.65, and every rank from ETOILE (7) up gives 1.0.
        return switch (force()) {
            case 0, 1 -> 0.0;
            case 2 -> 0.35;
            case 3, 4 -> 0.65;
            case 5, 6 -> 0.85;
            default -> 1.0;
        };
    }

    public boolean bonus() {
        return force() >= FIEFS.force();
    }

    public boolean sacrificeMalin() {
        return force() >= PARCHEMIN.force();
    }

    public boolean chassePrudente() {
        return force() >= ETOILE.force();
    }

    public boolean fullSoigne() {
        return force() >= VIRTUOSE.force();
    }

    // Le seuil d'arrêt selon le rang ; au-delà du Parchemin, aucun seuil.
    public int seuilArret() {
        return switch (force()) {
            case 0, 1 -> 70;
            case 2, 3 -> 82;
            case 4, 5 -> 96;
            default -> Integer.MAX_VALUE;
        };
    }
}
