// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** The growing tip of cave vines. */
public class CaveVinesBlock extends GrowingPlantHeadBlock implements CaveVines {
    public static final MapCodec<CaveVinesBlock> CODEC = simpleCodec(CaveVinesBlock::new);

    /**
     * In Minecraft new tips may grow with berries and a click picks them; this class overrides
     * neither.
     */
    public CaveVinesBlock(BlockBehaviour.Properties properties) {
        super(properties, Direction.DOWN, box(1.0, 0.0, 1.0, 15.0, 16.0, 15.0), false, 0.1);
        registerDefaultState(defaultBlockState().setValue(BERRIES, false));
    }

    @Override
    protected MapCodec<? extends CaveVinesBlock> codec() { return CODEC; }

    @Override
    protected int getBlocksToGrowWhenBonemealed(RandomSource random) { return 1; }

    @Override
    protected boolean canGrowInto(BlockState state) { return state.isAir(); }

    @Override
    protected Block getBodyBlock() { return Blocks.CAVE_VINES_PLANT; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AGE, BERRIES); }
}
