// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.fluids.FluidType;

/** A fluid and how much of it there is (8 = full), and whether it is falling. */
public final class FluidState {
    private static final java.util.Map<FluidState, FluidState> INTERNED = new java.util.concurrent.ConcurrentHashMap<>();
    private final Fluid fluid;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid fluid, int amount, boolean falling) {
        this.fluid = fluid;
        this.amount = amount;
        this.falling = falling;
    }

    FluidState intern() { return INTERNED.computeIfAbsent(this, s -> s); }

    int getAmountValue() { return amount; }

    public Fluid getType() { return fluid; }

    public FluidType getFluidType() { return fluid.getFluidType(); }

    public boolean isEmpty() { return fluid == Fluids.EMPTY; }

    public boolean isSource() { return fluid.isSource(this); }

    public int getAmount() { return fluid.getAmount(this); }

    public float getHeight(BlockGetter level, BlockPos pos) { return fluid.getHeight(this, level, pos); }

    public float getOwnHeight() { return fluid.getOwnHeight(this); }

    public boolean is(Fluid other) { return fluid == other; }

    public boolean is(TagKey<Fluid> tag) { return fluid.builtInRegistryHolder().is(tag); }

    public boolean is(Holder<Fluid> holder) { return holder.value() == fluid; }

    public boolean hasProperty(Property<?> property) {
        return !isEmpty() && (property == FlowingFluid.FALLING || (property == FlowingFluid.LEVEL && !isSource()));
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        // Unlike the game, which throws when a state lacks the property, this stub answers FALLING
        // and LEVEL for every state, including empty and source ones, where hasProperty gives
        // false.
        if (property == FlowingFluid.FALLING) return (T) Boolean.valueOf(falling);
        if (property == FlowingFluid.LEVEL) return (T) Integer.valueOf(amount);
        throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + fluid);
    }

    public BlockState createLegacyBlock() { return fluid.createLegacyBlock(this); }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidState s && s.fluid == fluid && s.amount == amount && s.falling == falling;
    }

    @Override
    public int hashCode() { return (System.identityHashCode(fluid) * 31 + amount) * 2 + (falling ? 1 : 0); }
}
