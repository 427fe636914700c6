// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A candle or candle cake. */
public abstract class AbstractCandleBlock extends Block {
    /**
     * Keeps the public LIT property; the state change itself happens in extinguish.
     */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public AbstractCandleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(LIT); }

    @Override
    protected abstract MapCodec<? extends AbstractCandleBlock> codec();

    /** Puts the candle out. */
    public static void extinguish(Player player, BlockState state, LevelAccessor level, BlockPos pos) {
        // Only clears LIT; Minecraft also plays the extinguish sound and shows smoke.
        level.setBlock(pos, state.setValue(LIT, false), UPDATE_ALL_IMMEDIATE);
    }
}
