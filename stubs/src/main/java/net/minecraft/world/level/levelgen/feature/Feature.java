// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

/** Something placed in the world during generation (trees, rocks...). */
public abstract class Feature<FC extends FeatureConfiguration> {
    public static final Feature<TreeConfiguration> TREE = Registry.register(BuiltInRegistries.FEATURE,
            ResourceLocation.withDefaultNamespace("tree"), new TreeFeature(TreeConfiguration.CODEC));

    private final Codec<FC> configurationCodec;

    public Feature(Codec<FC> codec) { this.configurationCodec = codec; }

    /** A configured feature as data gives it: this feature, with the "config" that its settings codec reads. */
    public MapCodec<ConfiguredFeature<FC, Feature<FC>>> configuredCodec() {
        return configurationCodec.fieldOf("config").xmap(c -> new ConfiguredFeature<>(this, c), ConfiguredFeature::config);
    }

    /** Places the feature; true when something was placed. */
    public abstract boolean place(FeaturePlaceContext<FC> context);
}
