/*
 * Declares the archipelago settings as a NeoForge config spec and turns them into island occupancy
 * and a radius scale for world generation. The static block builds every value under the
 * "archipel" section, then freezes the spec into SPEC. occupancy and radiusScale read the live
 * values only once SPEC is loaded. Before that they pass the design defaults through, so
 * generation code can call them at any time.
 */
package com.fentetia.worldgen;

import net.neoforged.neoforge.common.ModConfigSpec;

// Archipel. 1.0 reproduit le monde d'origine.
// 0 retire les îles du palier. 2 en met jusqu'au double, sans dépasser une île par cellule.
// Le fichier se relit au chargement du monde. Les chunks déjà générés ne bougent pas.
public final class ArchipelConfig {

    /**
     * Built once in the static block; occupancy and radiusScale check isLoaded on it before
     * reading any value.
     */
    public static final ModConfigSpec SPEC;

    private static final ModConfigSpec.DoubleValue FREQUENCE;
    private static final ModConfigSpec.DoubleValue FREQUENCE_PETITES;
    private static final ModConfigSpec.DoubleValue FREQUENCE_MOYENNES;
    private static final ModConfigSpec.DoubleValue FREQUENCE_GRANDES;
    private static final ModConfigSpec.DoubleValue FREQUENCE_IMMENSES;
    private static final ModConfigSpec.DoubleValue ECHELLE;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("Archipel. 1.0 reproduit le monde d'origine.",
                        "0 retire les îles du palier. 2 en met jusqu'au double, sans dépasser une île par cellule.",
                        "Le fichier se relit au chargement du monde. Les chunks déjà générés ne bougent pas.")
                .translation("fentetia.configuration.archipel")
                .push("archipel");

        // Each frequency is limited to 0.0..2.0 and marked worldRestart, so a change is meant to
        // apply when the world loads rather than mid-session.
        FREQUENCE = b.comment("Multiplicateur commun à tous les paliers.")
                .translation("fentetia.configuration.archipel.frequence")
                .worldRestart()
                .defineInRange("frequence", 1.0, 0.0, 2.0);

        FREQUENCE_PETITES = b.comment("Îles petites. Grille serrée, la plupart des cellules en portent une.")
                .translation("fentetia.configuration.archipel.frequencePetites")
                .worldRestart()
                .defineInRange("frequencePetites", 1.0, 0.0, 2.0);

        FREQUENCE_MOYENNES = b.comment("Îles moyennes.")
                .translation("fentetia.configuration.archipel.frequenceMoyennes")
                .worldRestart()
                .defineInRange("frequenceMoyennes", 1.0, 0.0, 2.0);

        FREQUENCE_GRANDES = b.comment("Grandes îles.")
                .translation("fentetia.configuration.archipel.frequenceGrandes")
                .worldRestart()
                .defineInRange("frequenceGrandes", 1.0, 0.0, 2.0);

        FREQUENCE_IMMENSES = b.comment("Îles immenses. Les plus rares.")
                .translation("fentetia.configuration.archipel.frequenceImmenses")
                .worldRestart()
                .defineInRange("frequenceImmenses", 1.0, 0.0, 2.0);

        // The lower bound of 0.25 keeps islands from shrinking below a quarter of their design
        // radius.
        ECHELLE = b.comment("Taille des îles. 1.0 = taille d'origine.",
                        "Plafonné à 1 : au-delà, des îles voisines se toucheraient.")
                .translation("fentetia.configuration.archipel.echelle")
                .worldRestart()
                .defineInRange("echelle", 1.0, 0.25, 1.0);

        // pop closes the "archipel" section before build, so all six values live under it.
        b.pop();
        SPEC = b.build();
    }

    private ArchipelConfig() {}

    /**
     * Scales a tier's design occupancy by the shared multiplier and the tier multiplier, then
     * clamps the result to 0..1. Example: design 0.6 with frequence 1.5 and a tier multiplier of
     * 1.0 gives 0.9. With a tier multiplier of 2.0 it gives 1.8, which is clamped to 1.0, the
     * one-island-per-cell cap.
     */
    public static double occupancy(IslandTier tier, double design) {
        if (!SPEC.isLoaded()) {
            return design;
        }
        double scaled = design * FREQUENCE.get() * tierMultiplier(tier);
        // Both multipliers are at least 0, so this branch only fires for a negative design value.
        if (scaled < 0.0) {
            return 0.0;
        }
        if (scaled > 1.0) {
            return 1.0;
        }
        return scaled;
    }

    public static double radiusScale() {
        if (!SPEC.isLoaded()) {
            return 1.0;
        }
        return ECHELLE.get();
    }

    private static double tierMultiplier(IslandTier tier) {
        return switch (tier) {
            case SMALL -> FREQUENCE_PETITES.get();
            case MEDIUM -> FREQUENCE_MOYENNES.get();
            case BIG -> FREQUENCE_GRANDES.get();
            case LARGE -> FREQUENCE_IMMENSES.get();
        };
    }
}
