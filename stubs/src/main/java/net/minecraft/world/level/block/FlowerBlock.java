// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A flower, which gives a suspicious stew effect. */
public class FlowerBlock extends BushBlock {
    private final Holder<MobEffect> effect;
    private final float seconds;

    public FlowerBlock(Holder<MobEffect> effect, float seconds, BlockBehaviour.Properties properties) {
        super(properties);
        this.effect = effect;
        this.seconds = seconds;
    }

    @Override
    public MapCodec<? extends FlowerBlock> codec() { return MapCodec.unit(this); }
}
