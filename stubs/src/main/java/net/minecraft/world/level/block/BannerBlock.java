// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A standing banner of a base colour. The first banner made for a colour is the one byColor gives. */
public class BannerBlock extends Block implements EntityBlock {
    public static final IntegerProperty ROTATION = BlockStateProperties.ROTATION_16;
    private static final Map<DyeColor, Block> BY_COLOR = new HashMap<>();
    private final DyeColor color;

    public BannerBlock(DyeColor color, BlockBehaviour.Properties properties) {
        super(properties);
        this.color = color;
        BY_COLOR.putIfAbsent(color, this);
        registerDefaultState(defaultBlockState().setValue(ROTATION, 0));
    }

    /**
     * Encodes nothing, unlike Minecraft's codec, which writes the colour and the properties.
     */
    @Override
    public MapCodec<? extends BannerBlock> codec() { return MapCodec.unit(this); }

    public static Block byColor(DyeColor color) { return BY_COLOR.getOrDefault(color, Blocks.WHITE_BANNER); }

    public DyeColor getColor() { return color; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BannerBlockEntity(pos, state, color); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(ROTATION); }
}
