// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

/** The vanilla fluids, registered under their minecraft: ids. */
public class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid() {
        @Override
        public net.neoforged.neoforge.fluids.FluidType getFluidType() { return net.neoforged.neoforge.common.NeoForgeMod.EMPTY_TYPE.value(); }
    });
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new Vanilla(false, true));
    public static final FlowingFluid WATER = register("water", new Vanilla(true, true));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new Vanilla(false, false));
    public static final FlowingFluid LAVA = register("lava", new Vanilla(true, false));

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
    }

    /** Water and lava, still or flowing. */
    private static final class Vanilla extends FlowingFluid {
        private final boolean source;
        private final boolean water;

        Vanilla(boolean source, boolean water) {
            this.source = source;
            this.water = water;
        }

        @Override
        public Fluid getFlowing() { return water ? FLOWING_WATER : FLOWING_LAVA; }

        @Override
        public Fluid getSource() { return water ? WATER : LAVA; }

        @Override
        public boolean isSame(Fluid other) { return other == getSource() || other == getFlowing(); }

        @Override
        public boolean isSource(FluidState state) { return source; }

        @Override
        public net.neoforged.neoforge.fluids.FluidType getFluidType() {
            return (water ? net.neoforged.neoforge.common.NeoForgeMod.WATER_TYPE : net.neoforged.neoforge.common.NeoForgeMod.LAVA_TYPE).value();
        }

        /**
         * Lava ignores the level here and always waits 30; the game gives 10 in ultra-warm
         * dimensions.
         */
        @Override
        public int getTickDelay(net.minecraft.world.level.LevelReader level) { return water ? 5 : 30; }

        @Override
        protected BlockState createLegacyBlock(FluidState state) {
            BlockState block = (water ? Blocks.WATER : Blocks.LAVA).defaultBlockState();
            int amount = state.getAmount();
            boolean falling = state.getValue(FALLING);
            // A falling flow always gives 8 here; the game adds 8 to 8 minus the amount, so amount
            // 5 falling gives 11.
            return block.setValue(LiquidBlock.LEVEL, source ? 0 : falling ? 8 : 8 - amount);
        }
    }
}
