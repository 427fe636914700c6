// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.util.random;

/** An entry of a weighted draw. */
public interface WeightedEntry {
    Weight getWeight();

    /** An entry that keeps its own weight. */
    class IntrusiveBase implements WeightedEntry {
        private final Weight weight;

        public IntrusiveBase(Weight weight) { this.weight = weight; }

        @Override public Weight getWeight() { return weight; }
    }
}
