// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

/**
 * A tree: a straight trunk of its trunk state from the origin up, and a ball of its foliage state
 * around the trunk's top; nothing where the trunk has no room.
 */
public class TreeFeature extends Feature<TreeConfiguration> {
    public TreeFeature(Codec<TreeConfiguration> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<TreeConfiguration> context) {
        WorldGenLevel level = context.level();
        TreeConfiguration c = context.config();
        BlockPos origin = context.origin();
        for (int y = 0; y < c.height; y++) {
            if (!level.getBlockState(origin.above(y)).canBeReplaced()) return false;
        }
        BlockPos top = origin.above(c.height - 1);
        for (BlockPos p : BlockPos.betweenClosed(top.offset(-c.radius, -c.radius, -c.radius), top.offset(c.radius, c.radius, c.radius))) {
            if (p.distSqr(top) <= c.radius * c.radius + 1 && level.getBlockState(p).canBeReplaced()) level.setBlock(p, c.foliage, 3);
        }
        for (int y = 0; y < c.height; y++) level.setBlock(origin.above(y), c.trunk, 3);
        return true;
    }
}
