// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A tree's settings, as data gives them: the states of its trunk and foliage providers, its trunk
 * placer's base height and its foliage placer's radius (the rest of the data is not read).
 */
public class TreeConfiguration implements FeatureConfiguration {
    public static final Codec<TreeConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockState.CODEC.fieldOf("state").codec().fieldOf("trunk_provider").forGetter(c -> c.trunk),
            BlockState.CODEC.fieldOf("state").codec().fieldOf("foliage_provider").forGetter(c -> c.foliage),
            Codec.INT.fieldOf("base_height").codec().fieldOf("trunk_placer").forGetter(c -> c.height),
            Codec.INT.fieldOf("radius").codec().fieldOf("foliage_placer").forGetter(c -> c.radius)
    ).apply(i, TreeConfiguration::new));

    public final BlockState trunk;
    public final BlockState foliage;
    public final int height;
    public final int radius;

    public TreeConfiguration(BlockState trunk, BlockState foliage, int height, int radius) {
        this.trunk = trunk;
        this.foliage = foliage;
        this.height = height;
        this.radius = radius;
    }
}
