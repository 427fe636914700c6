package com.fentetia.faune.betes;

import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;

/**
 * Les cinq espèces de raies, réparties par le lieu. Chaque espèce a sa propre
 * LARGEUR (les mantas sont les plus larges, les torpilles les plus étroites).
 */
public enum EspeceRaie {
    /**
     * Widths are per species: MANTA is the widest at 2.70, TORPILLE the narrowest at 1.15.
     */
    MANTA("manta", 2.70f),
    PASTENAGUE("pastenague", 1.55f),
    AIGLE("aigle", 1.85f),
    TORPILLE("torpille", 1.15f),
    SKATE("skate", 1.40f);

    private final String id;
    private final float largeur;

    EspeceRaie(String id, float largeur) {
        this.id = id;
        this.largeur = largeur;
    }

    public String id() {
        return id;
    }

    public float largeur() {
        return largeur;
    }

    /** Raies de pleine eau (mantas, aigles de mer). */
    public boolean pelagique() {
        return this == MANTA || this == AIGLE;
    }

    /** Raie à aiguillon venimeux (pastenague). */
    public boolean venimeuse() {
        return this == PASTENAGUE;
    }

    /** Torpille à organes électriques. */
    public boolean electrique() {
        return this == TORPILLE;
    }

    public static EspeceRaie parId(int id) {
        EspeceRaie[] toutes = values();
        // An id out of range (negative or 5 and above) falls back to SKATE instead of throwing.
        // Ids follow declaration order, so reordering the constants changes which species a stored
        // id gives.
        return (id < 0 || id >= toutes.length) ? SKATE : toutes[id];
    }

    /** Tirage au lieu : rivières et marais donnent toujours la pastenague ;
     *  ailleurs, selon que l'eau est chaude, froide ou profonde. */
    public static EspeceRaie pourLieu(Holder<Biome> biome, RandomSource hasard) {
        // A biome with no registry key yields "", which matches no keyword and takes the temperate
        // draw.
        String c = biome.unwrapKey().map(k -> k.location().getPath()).orElse("");
        // Fresh water is tested first, so a frozen river still gives PASTENAGUE.
        if (c.contains("river") || c.contains("swamp")) return PASTENAGUE; // eau douce
        boolean tiede = c.contains("warm") || c.contains("lukewarm");
        boolean froid = c.contains("cold") || c.contains("frozen");
        boolean profond = c.contains("deep");
        if (tiede && profond) {                       // fosses chaudes : surtout des mantas
            // 1 in 3 AIGLE, 2 in 3 MANTA.
            return hasard.nextInt(3) == 0 ? AIGLE : MANTA;
        }
        if (tiede) {
            int r = hasard.nextInt(5);
            if (r < 2) return MANTA;
            if (r < 4) return AIGLE;
            return PASTENAGUE;
        }
        if (froid) {
            int r = hasard.nextInt(5);
            return r == 0 ? TORPILLE : SKATE;
        }
        if (profond) return hasard.nextInt(3) == 0 ? TORPILLE : MANTA;
        // Odds out of 8: SKATE 3, PASTENAGUE 2, TORPILLE 2, AIGLE 1.
        int r = hasard.nextInt(8);                    // défaut tempéré : la mosaïque
        if (r < 3) return SKATE;
        if (r < 5) return PASTENAGUE;
        if (r < 7) return TORPILLE;
        return AIGLE;
    }
}
