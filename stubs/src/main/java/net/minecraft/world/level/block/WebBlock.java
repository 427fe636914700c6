// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Cobweb: slows what enters it. */
public class WebBlock extends Block {
    public static final MapCodec<WebBlock> CODEC = simpleCodec(WebBlock::new);

    public WebBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected MapCodec<? extends WebBlock> codec() { return CODEC; }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Minecraft slows entities that have Weaving less; here every entity gets this same
        // factor.
        entity.makeStuckInBlock(state, new Vec3(0.25, 0.05F, 0.25));
    }
}
