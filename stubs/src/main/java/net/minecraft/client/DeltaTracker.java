// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client;

/** How far the client is between two game ticks. */
public interface DeltaTracker {
    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame);

    /** A tracker that stays where it was set. */
    class Timer implements DeltaTracker {
        private float deltaTicks = 1.0F;
        private float partialTick;

        public void set(float deltaTicks, float partialTick) {
            this.deltaTicks = deltaTicks;
            this.partialTick = partialTick;
        }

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
