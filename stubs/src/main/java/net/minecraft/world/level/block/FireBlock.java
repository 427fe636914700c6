// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Fire; keeps how readily each block catches and burns. */
public class FireBlock extends BaseFireBlock {
    public static final MapCodec<FireBlock> CODEC = simpleCodec(FireBlock::new);
    public static final IntegerProperty AGE = BlockStateProperties.AGE_15;
    private final Map<Block, Integer> igniteOdds = new HashMap<>();
    private final Map<Block, Integer> burnOdds = new HashMap<>();

    /**
     * Unlike Minecraft fire, this stub has no tick, so it never ages, spreads or burns out the
     * blocks whose odds it keeps.
     */
    public FireBlock(BlockBehaviour.Properties properties) {
        super(properties, 1.0F);
        registerDefaultState(defaultBlockState().setValue(AGE, 0));
    }

    @Override
    protected MapCodec<? extends FireBlock> codec() { return CODEC; }

    public void setFlammable(Block block, int encouragement, int flammability) {
        igniteOdds.put(block, encouragement);
        burnOdds.put(block, flammability);
    }

    public int getFlammability(BlockState state) { return burnOdds.getOrDefault(state.getBlock(), 0); }

    public int getFireSpreadSpeed(BlockState state) { return igniteOdds.getOrDefault(state.getBlock(), 0); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AGE); }
}
