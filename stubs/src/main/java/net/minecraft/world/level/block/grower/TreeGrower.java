// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block.grower;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/** Which trees a sapling grows: a 2x2 one, a single one, and one with flowers. */
public final class TreeGrower {
    private final String name;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> megaTree;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> tree;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> flowers;

    public TreeGrower(String name, Optional<ResourceKey<ConfiguredFeature<?, ?>>> megaTree, Optional<ResourceKey<ConfiguredFeature<?, ?>>> tree,
                      Optional<ResourceKey<ConfiguredFeature<?, ?>>> flowers) {
        this.name = name;
        this.megaTree = megaTree;
        this.tree = tree;
        this.flowers = flowers;
    }

    public String name() { return name; }

    /**
     * Grows the sapling at pos: where it is one of a 2x2 of alike saplings and there is a 2x2 tree,
     * that tree from the 2x2's north-west corner, otherwise the single tree. The saplings make room for
     * the tree, and are put back when its feature is not in data or can't be placed.
     */
    public boolean growTree(ServerLevel level, ChunkGenerator generator, BlockPos pos, BlockState state, RandomSource random) {
        if (megaTree.isPresent()) {
            for (int i = 0; i >= -1; i--) {
                for (int j = 0; j >= -1; j--) {
                    BlockPos corner = pos.offset(i, 0, j);
                    List<BlockPos> square = List.of(corner, corner.east(), corner.south(), corner.south().east());
                    if (square.stream().allMatch(p -> level.getBlockState(p).is(state.getBlock()))) {
                        return grow(level, generator, megaTree.get(), corner, square, state, random);
                    }
                }
            }
        }
        return tree.isPresent() && grow(level, generator, tree.get(), pos, List.of(pos), state, random);
    }

    private static boolean grow(ServerLevel level, ChunkGenerator generator, ResourceKey<ConfiguredFeature<?, ?>> key,
            BlockPos origin, List<BlockPos> saplings, BlockState state, RandomSource random) {
        Optional<? extends Holder<ConfiguredFeature<?, ?>>> feature = level.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE).getHolder(key);
        if (feature.isEmpty()) return false;
        for (BlockPos p : saplings) level.setBlock(p, Blocks.AIR.defaultBlockState(), 4);
        if (feature.get().value().place(level, generator, random, origin)) return true;
        for (BlockPos p : saplings) level.setBlock(p, state, 4);
        return false;
    }
}
