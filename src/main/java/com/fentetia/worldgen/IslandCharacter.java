package com.fentetia.worldgen;

/**
 * Caractère d'une île, tiré de sa graine de biome : pour l'instant, la nature de sa côte.
 */
public record IslandCharacter(Coast coast) {

    /** Part des îles à côte rocheuse. */
    private static final int STONY_IN_FIVE = 1;

    /** Côte de sable ou de roche. */
    public enum Coast {
        SANDY,
        STONY;

        public boolean stony() {
            return this == STONY;
        }
    }

    /** Même graine, même caractère. */
    public static IslandCharacter of(long biomeSeed) {
        long n = biomeSeed ^ 0x3C6EF372FE94F82BL;
        n = (n ^ (n >>> 33)) * 0xFF51AFD7ED558CCDL;
        n ^= n >>> 29;
        return new IslandCharacter(Math.floorMod(n, 5) < STONY_IN_FIVE ? Coast.STONY : Coast.SANDY);
    }
}
