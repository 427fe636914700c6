// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** Something placed in the world during generation (trees, rocks...). */
public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> configurationCodec;

    public Feature(Codec<FC> codec) { this.configurationCodec = codec; }

    /** Places the feature; true when something was placed. */
    public abstract boolean place(FeaturePlaceContext<FC> context);
}
