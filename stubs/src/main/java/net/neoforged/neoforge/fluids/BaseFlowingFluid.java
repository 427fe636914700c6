// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.fluids;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

/** A mod fluid made of its properties: its type, its source and flowing forms, bucket and block. */
public abstract class BaseFlowingFluid extends FlowingFluid {
    private final Supplier<? extends FluidType> fluidType;
    private final Supplier<? extends Fluid> flowing;
    private final Supplier<? extends Fluid> still;
    private final Supplier<? extends Item> bucket;
    private final Supplier<? extends LiquidBlock> block;
    /**
     * Slope distance, level decrease and explosion resistance are stored but never returned in
     * this stub, unlike NeoForge, whose fluid reports them to the game's flow and explosion code.
     */
    private final int slopeFindDistance;
    private final int levelDecreasePerBlock;
    private final float explosionResistance;
    private final int tickRate;

    protected BaseFlowingFluid(Properties p) {
        this.fluidType = p.fluidType;
        this.flowing = p.flowing;
        this.still = p.still;
        this.bucket = p.bucket;
        this.block = p.block;
        this.slopeFindDistance = p.slopeFindDistance;
        this.levelDecreasePerBlock = p.levelDecreasePerBlock;
        this.explosionResistance = p.explosionResistance;
        this.tickRate = p.tickRate;
    }

    @Override
    public FluidType getFluidType() {
        return fluidType.get();
    }

    @Override
    public Fluid getFlowing() {
        return flowing.get();
    }

    @Override
    public Fluid getSource() {
        return still.get();
    }

    /** The source and flowing forms count as the same fluid. */
    @Override
    public boolean isSame(Fluid other) {
        return other == getSource() || other == getFlowing();
    }

    public Item getBucket() {
        // No bucket gives null here, unlike NeoForge, which gives air.
        return bucket != null ? bucket.get() : null;
    }

    @Override
    public int getTickDelay(LevelReader level) {
        return tickRate;
    }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        // Ignores the fluid state's level, unlike NeoForge, which copies it into the block state
        // and gives air when no block is set.
        return block != null ? block.get().defaultBlockState() : super.createLegacyBlock(state);
    }

    /** The source form: a full block of the fluid. */
    public static class Source extends BaseFlowingFluid {
        public Source(Properties p) {
            super(p);
        }

        @Override
        public boolean isSource(FluidState state) {
            return true;
        }

        @Override
        public int getAmount(FluidState state) {
            return 8;
        }
    }

    /** The flowing form. */
    public static class Flowing extends BaseFlowingFluid {
        public Flowing(Properties p) {
            super(p);
        }
    }

    public static class Properties {
        private final Supplier<? extends FluidType> fluidType;
        private final Supplier<? extends Fluid> still;
        private final Supplier<? extends Fluid> flowing;
        private Supplier<? extends Item> bucket;
        private Supplier<? extends LiquidBlock> block;
        private int slopeFindDistance = 4;
        private int levelDecreasePerBlock = 1;
        private float explosionResistance = 1;
        private int tickRate = 5;

        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) {
            this.fluidType = fluidType;
            this.still = still;
            this.flowing = flowing;
        }

        public Properties bucket(Supplier<? extends Item> bucket) {
            this.bucket = bucket;
            return this;
        }

        public Properties block(Supplier<? extends LiquidBlock> block) {
            this.block = block;
            return this;
        }

        public Properties slopeFindDistance(int v) {
            this.slopeFindDistance = v;
            return this;
        }

        public Properties levelDecreasePerBlock(int v) {
            this.levelDecreasePerBlock = v;
            return this;
        }

        public Properties explosionResistance(float v) {
            this.explosionResistance = v;
            return this;
        }

        public Properties tickRate(int v) {
            this.tickRate = v;
            return this;
        }
    }
}
