package com.fentetia.structure;

import java.util.ArrayList;
import java.util.List;

/**
 * Où les gouffres bleus peuvent s'ouvrir. Le monde qui les accueille lie ici sa source de sites
 * (l'archipel lie {@code IslandBlueHoles.SOURCE} au démarrage) ; sans source, il n'y en a aucun.
 */
public final class BlueHoleAnchors {

    /** Un site de gouffre : centre, rayon, et s'il est rattaché à une île. */
    public record Site(int x, int z, int r, boolean island) {
    }

    /** Fournit les sites autour d'un point, et dit si un gouffre du large a assez d'eau libre. */
    public interface Source {
        List<Site> around(int x, int z, int reach);

        boolean allowsOcean(int x, int z, int radius);
    }

    private static volatile Source source;

    private BlueHoleAnchors() {
    }

    public static void bind(Source next) {
        source = next;
    }

    /** Sites retenus autour du point : ceux des îles, et ceux du large en eau libre. */
    public static List<Site> around(int x, int z, int reach) {
        Source current = source;
        if (current == null) {
            return List.of();
        }
        List<Site> kept = new ArrayList<>();
        for (Site site : current.around(x, z, reach)) {
            if (site.island() || current.allowsOcean(site.x(), site.z(), site.r())) {
                kept.add(site);
            }
        }
        return kept;
    }
}
