// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidType;

/** A kind of fluid (empty, water, lava, or the mod's). */
public abstract class Fluid {
    private final Holder.Reference<Fluid> builtInRegistryHolder = BuiltInRegistries.FLUID.createIntrusiveHolder(this);
    private FluidState defaultFluidState;

    protected Fluid() {
    }

    public final FluidState defaultFluidState() {
        if (defaultFluidState == null) defaultFluidState = new FluidState(this, 0, false);
        return defaultFluidState;
    }

    public Holder.Reference<Fluid> builtInRegistryHolder() { return builtInRegistryHolder; }

    public boolean isSame(Fluid other) { return other == this; }

    /** The sound of filling a bucket from this fluid: its type's BUCKET_FILL sound, if any. */
    public java.util.Optional<net.minecraft.sounds.SoundEvent> getPickupSound() {
        return java.util.Optional.ofNullable(getFluidType().getSound(net.neoforged.neoforge.common.SoundActions.BUCKET_FILL));
    }

    public boolean isSource(FluidState state) { return false; }

    public int getAmount(FluidState state) { return state.getAmountValue(); }

    public float getHeight(FluidState state, net.minecraft.world.level.BlockGetter level, BlockPos pos) { return getOwnHeight(state); }

    public float getOwnHeight(FluidState state) { return state.getAmount() / 9.0F; }

    public int getTickDelay(LevelReader level) { return 5; }

    /** The block this fluid state stands for. */
    protected BlockState createLegacyBlock(FluidState state) {
        return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
    }

    /** The NeoForge fluid type (each fluid gives its own). */
    public abstract FluidType getFluidType();
}
