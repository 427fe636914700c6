// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A block that falls (sand-like), with its dust colour. */
public class ColoredFallingBlock extends Block {
    protected final net.minecraft.util.ColorRGBA dustColor;

    public ColoredFallingBlock(net.minecraft.util.ColorRGBA dustColor, BlockBehaviour.Properties properties) {
        super(properties);
        this.dustColor = dustColor;
    }

    @Override
    protected MapCodec<? extends ColoredFallingBlock> codec() { return MapCodec.unit(this); }

}
