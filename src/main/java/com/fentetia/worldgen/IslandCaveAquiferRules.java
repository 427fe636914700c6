package com.fentetia.worldgen;

/**
 * Règles d'aquifère des grottes de l'archipel : où l'eau d'aquifère est permise, et où l'eau
 * mal placée doit être retirée.
 */
public final class IslandCaveAquiferRules {

    private IslandCaveAquiferRules() {
    }

    public static boolean allowsAquiferAt(int blockX, int blockY, int blockZ) {
        // Surface and zone are read once and shared by the beach check and the zone switch.
        int surface = IslandField.surfaceY(blockX, blockZ);
        IslandField.Sample sample = IslandField.sample(blockX, blockZ);
        // Plage au-delà du bord de son île : l'eau reste permise de la surface jusqu'au niveau de la mer.
        if (sample.zone() == IslandField.Zone.BEACH) {
            IslandField.IslandContext owner = IslandField.column(blockX, blockZ).owner();
            // This must run before the switch, which refuses all beach aquifers; only water from
            // the surface up to sea level on a beach past its island edge gets through.
            if (owner != null && owner.pastEdge() > 0.0 && blockY >= surface && blockY <= IslandTerrainModel.SEA_LEVEL) {
                return true;
            }
        }
        return switch (sample.zone()) {
            // Pas d'aquifère sous la terre ni sous la plage.
            case LAND, BEACH -> false;
            // En mer, seulement à partir du fond.
            case OCEAN, DEEP_OCEAN -> blockY >= surface;
        };
    }

    /**
     * Indique si l'eau d'aquifère sous la surface d'une terre ou d'une plage doit être retirée.
     */
    public static boolean stripMisplacedAquiferWater(int blockX, int blockY, int blockZ) {
        int surface = IslandField.surfaceY(blockX, blockZ);
        // Water at or above the surface is never stripped; only below-ground water on land or
        // beach is.
        if (blockY >= surface) {
            return false;
        }
        return switch (IslandField.sample(blockX, blockZ).zone()) {
            case LAND, BEACH -> true;
            case OCEAN, DEEP_OCEAN -> false;
        };
    }
}
