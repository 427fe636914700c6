// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A block that covers any of the faces of its cell (lichen, sculk vein). */
public abstract class MultifaceBlock extends Block {
    private static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = new EnumMap<>(Direction.class);

    static {
        PROPERTY_BY_DIRECTION.put(Direction.NORTH, BlockStateProperties.NORTH);
        PROPERTY_BY_DIRECTION.put(Direction.EAST, BlockStateProperties.EAST);
        PROPERTY_BY_DIRECTION.put(Direction.SOUTH, BlockStateProperties.SOUTH);
        PROPERTY_BY_DIRECTION.put(Direction.WEST, BlockStateProperties.WEST);
        PROPERTY_BY_DIRECTION.put(Direction.UP, BlockStateProperties.UP);
        PROPERTY_BY_DIRECTION.put(Direction.DOWN, BlockStateProperties.DOWN);
    }

    /**
     * No placement or shape-update rules are given here; in Minecraft placement covers a face
     * toward where the player looks, a face whose support goes is dropped, and the block turns to
     * air when no face is left.
     */
    protected MultifaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState s = defaultBlockState();
        for (BooleanProperty p : PROPERTY_BY_DIRECTION.values()) if (s.hasProperty(p)) s = s.setValue(p, false);
        registerDefaultState(s);
    }

    @Override
    protected abstract MapCodec<? extends MultifaceBlock> codec();

    public static BooleanProperty getFaceProperty(Direction direction) { return PROPERTY_BY_DIRECTION.get(direction); }

    public static boolean hasFace(BlockState state, Direction direction) {
        BooleanProperty p = getFaceProperty(direction);
        return state.hasProperty(p) && state.getValue(p);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        for (BooleanProperty p : PROPERTY_BY_DIRECTION.values()) builder.add(p);
    }
}
