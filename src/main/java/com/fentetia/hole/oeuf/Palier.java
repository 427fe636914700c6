package com.fentetia.hole.oeuf;

/**
 * Ce qu'un oeuf permet, un cran plus loin : la quantité d'items par vœu, la
 * puissance plafonnée, les chemins permis un cran au-dessus du plafond, et les
 * pouvoirs débloqués selon le niveau.
 */
public record Palier(
        int niveau,
        int quantite,
        int puissanceMax,
        java.util.Set<String> permis) {

    /**
     * Un pouvoir de l'Œuf et le niveau de palier à partir duquel il est atteint.
     */
    public enum Pouvoir {
        /**
         * A power is reached at any niveau equal to or above its value, so several powers may
         * share a level. The order of entries does not affect a().
         */
        OBJETS(0),
        OEUFS_INFERIEURS(1),
        QUANTITE_CHOISIE(2),
        ALTERATION(2),
        AIR_SAIN(2),
        CREATURES(3),
        SOINS(3),
        EFFETS(5),
        EFFETS_PLEINS(7),
        STRUCTURES(7);

        public final int niveauMin;

        Pouvoir(int niveauMin) {
            this.niveauMin = niveauMin;
        }
    }

    /** Sans les permis. */
    public Palier(int niveau, int quantite, int puissanceMax) {
        this(niveau, quantite, puissanceMax, java.util.Set.of());
    }

    /** Ce pouvoir est-il déjà à la portée de l'Œuf. */
    public boolean a(Pouvoir pouvoir) {
        // SANS_LIMITE has niveau -1, so it reaches no power, not even OBJETS.
        return niveau >= pouvoir.niveauMin;
    }

    /** Combien de créatures au plus. */
    public int creaturesMax() {
        if (!a(Pouvoir.CREATURES)) return 0;
        // For example, niveau 3 gives 3, 4 gives 4, 5 gives 6, 6 gives 7, and 7 or more gives 8.
        // The count jumps by two at level 5.
        return Math.min(8, niveau >= 5 ? 6 + (niveau - 5) : 3 + (niveau - Pouvoir.CREATURES.niveauMin));
    }

    /** Le rayon d'altération, en blocs. */
    public int rayonAlteration() {
        if (!a(Pouvoir.ALTERATION)) return 0;
        // For example, niveau 2 gives 4 blocks, 4 gives 6, 5 gives 10, and 7 or more gives 12.
        return Math.min(12, niveau >= 5 ? 10 + (niveau - 5) : 4 + (niveau - Pouvoir.ALTERATION.niveauMin));
    }

    /** La force des effets offerts, 0 à 1. */
    public double forceEffets() {
        if (!a(Pouvoir.EFFETS)) return 0;
        if (a(Pouvoir.EFFETS_PLEINS)) return 1.0;
        // Level 5 gives 0.5 and level 6 gives 0.75; EFFETS_PLEINS at 7 has already returned 1.0.
        return niveau >= 6 ? 0.75 : 0.5;
    }

    /**
     * Une puissance jusqu'au plafond est permise ; un cran au-dessus, seulement
     * pour les chemins permis.
     */
    public boolean permet(int puissance, String chemin) {
        // With puissanceMax 2, power 3 passes only for a listed path, and power 4 never passes.
        return puissance <= puissanceMax
                || (puissance == puissanceMax + 1 && permis.contains(chemin));
    }

    /**
     * Un cran plus haut, plus grand, plus puissant, et gagnant ces permis. Les
     * permis précédents ne sont gardés que si le plafond ne monte pas.
     */
    public Palier suivant(int quantite, int puissanceMax, java.util.Set<String> nouveaux) {
        // A lower quantity or ceiling is rejected, so quantity and ceiling never decrease along
        // the chain.
        if (quantite < this.quantite || puissanceMax < this.puissanceMax)
            throw new IllegalArgumentException("palier " + (niveau + 1) + " plus faible que le palier " + niveau);
        // Old permits sit one step above the old ceiling, so they are dropped when the ceiling
        // rises.
        java.util.Set<String> p = new java.util.HashSet<>(puissanceMax == this.puissanceMax ? permis : java.util.Set.of());
        p.addAll(nouveaux);
        return new Palier(niveau + 1, quantite, puissanceMax, java.util.Set.copyOf(p));
    }

    public static final Palier STRATE_0 = new Palier(0, 1, 2);
    /**
     * Each strate is built from the one before it, so they must stay declared in this order. The
     * ceiling stays at 2 throughout, so these permits carry through to STRATE_7.
     */
    public static final Palier STRATE_1 = STRATE_0.suivant(2, 2, java.util.Set.of(
            "echo_shard", "recovery_compass", "dragon_breath", "dragon_head",
            "heart_of_the_sea", "sniffer_egg", "shulker_shell", "trident"));
    public static final Palier STRATE_2 = STRATE_1.suivant(15, 2, java.util.Set.of());
    public static final Palier STRATE_3 = STRATE_2.suivant(20, 2, java.util.Set.of());
    public static final Palier STRATE_4 = STRATE_3.suivant(25, 2, java.util.Set.of());
    public static final Palier STRATE_5 = STRATE_4.suivant(64, 2, java.util.Set.of());
    public static final Palier STRATE_6 = STRATE_5.suivant(64, 2, java.util.Set.of());
    public static final Palier STRATE_7 = STRATE_6.suivant(64, 2, java.util.Set.of());

    /** Palier hors des strates, au plafond de puissance très haut. */
    static final Palier SANS_LIMITE = new Palier(-1, 1, 99);

    /**
     * Only strates 0 to 7, in level order; SANS_LIMITE is not included.
     */
    public static final java.util.List<Palier> TOUS = java.util.List.of(
            STRATE_0, STRATE_1, STRATE_2, STRATE_3, STRATE_4, STRATE_5, STRATE_6, STRATE_7);
}
