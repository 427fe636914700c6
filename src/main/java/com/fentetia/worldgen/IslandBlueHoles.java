package com.fentetia.worldgen;

import com.fentetia.structure.BlueHoleAnchors;

import java.util.ArrayList;
import java.util.List;

/**
 * Source « gouffre bleu » de l'archipel : les embouchures de lagon du champ d'île, transmises à
 * {@link BlueHoleAnchors} comme sites. L'océan n'est permis qu'en eau libre
 * ({@link IslandField#openWater}) avec une marge autour du rayon.
 */
public final class IslandBlueHoles {

    /**
     * Lagoon mouths found by IslandField are passed to BlueHoleAnchors as hole sites.
     */
    public static final BlueHoleAnchors.Source SOURCE = new BlueHoleAnchors.Source() {
        @Override
        public List<BlueHoleAnchors.Site> around(int blockX, int blockZ, int reach) {
            return IslandBlueHoles.around(blockX, blockZ, reach);
        }

        @Override
        public boolean allowsOcean(int x, int z, int radius) {
            // Open water must reach 24 blocks beyond the hole radius before an ocean hole is
            // allowed.
            return IslandField.openWater(x, z, radius + 24);
        }
    };

    private IslandBlueHoles() {
    }

    /** Convertit les embouchures de lagon voisines, bornées à {@code reach}, en sites de gouffre. */
    public static List<BlueHoleAnchors.Site> around(int blockX, int blockZ, int reach) {
        List<BlueHoleAnchors.Site> sites = new ArrayList<>();
        for (IslandField.LagoonMouth mouth : IslandField.lagoonMouths(blockX, blockZ, reach)) {
            // The last flag is true only for ISLAND mouths.
            sites.add(new BlueHoleAnchors.Site(mouth.x(), mouth.z(), mouth.radius(),
                    mouth.kind() == IslandField.LagoonMouth.Kind.ISLAND));
        }
        return sites;
    }
}
