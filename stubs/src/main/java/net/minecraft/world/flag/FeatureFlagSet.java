// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.flag;

/** A set of enabled features; the stand-in has a single, full set. */
public final class FeatureFlagSet {
    FeatureFlagSet() {
    }

    public static FeatureFlagSet of() {
        return FeatureFlags.VANILLA_SET;
    }
}
