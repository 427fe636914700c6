// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client;

/** How far the client is between two game ticks. */
public interface DeltaTracker {
    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame);

    /** The stand-in's tracker: whole ticks, no partial tick (nothing is drawn between ticks). */
    class Timer implements DeltaTracker {
        private final float deltaTicks = 1.0F;
        private final float partialTick = 0.0F;

        @Override
        public float getGameTimeDeltaTicks() {
            return deltaTicks;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame) {
            return partialTick;
        }
    }
}
