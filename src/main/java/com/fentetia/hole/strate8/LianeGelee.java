/*
 * Defines a vine that grows downward, with the head block here and a body block nested inside it.
 * Both are built on the vanilla growing-plant classes and take their bonemeal and growth-space
 * rules from the nether vines. Whenever a living entity is inside either part, it goes through the
 * shared givrer helper, which adds freeze ticks on the server.
 */
package com.fentetia.hole.strate8;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GrowingPlantBodyBlock;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.NetherVines;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Liane de givre : un bloc qui pousse vers le bas et gele peu a peu les
 * etres qui la traversent.
 */
public class LianeGelee extends GrowingPlantHeadBlock {

    public static final MapCodec<LianeGelee> CODEC = simpleCodec(LianeGelee::new);

    /**
     * Head hitbox: 8 pixels wide, spanning heights 9 to 16, so it hangs from the top. The body box
     * is wider, 14 pixels, and fills the whole height.
     */
    static final VoxelShape FORME = Block.box(4, 9, 4, 12, 16, 12);

    public LianeGelee(BlockBehaviour.Properties properties) {
        // Growth direction is down. The false argument schedules no fluid ticks, and 0.08 is the
        // chance on each random tick that the head grows one block.
        super(properties, Direction.DOWN, FORME, false, 0.08);
    }

    @Override
    protected MapCodec<? extends GrowingPlantHeadBlock> codec() {
        return CODEC;
    }

    @Override
    protected int getBlocksToGrowWhenBonemealed(RandomSource random) {
        // Each bonemeal use grows the vine by the same random number of blocks as a nether vine.
        return NetherVines.getBlocksToGrowWhenBonemealed(random);
    }

    @Override
    protected boolean canGrowInto(BlockState state) {
        // The head can only extend into states that nether vines accept, so it stops at anything
        // else.
        return NetherVines.isValidGrowthState(state);
    }

    @Override
    protected Block getBodyBlock() {
        // This is the block left behind the head as it grows. It is fetched from Strate8 at call
        // time.
        return Strate8.LIANE_CORPS.get();
    }

    @Override
    protected void entityInside(BlockState etat, Level niveau, BlockPos pos, Entity entity) {
        givrer(niveau, entity);
    }

    static void givrer(Level niveau, Entity entity) {
        if (!niveau.isClientSide && entity instanceof LivingEntity vivant && vivant.canFreeze()) {
            // Each call adds 4 freeze ticks but caps the total 10 ticks below the threshold, so
            // the vine alone never fully freezes an entity. For example, with a threshold of 140
            // and 128 ticks already frozen, min(130, 132) gives 130.
            vivant.setTicksFrozen(Math.min(vivant.getTicksRequiredToFreeze() - 10,
                    vivant.getTicksFrozen() + 4));
        }
    }

    /** Le corps de la liane. */
    public static class Corps extends GrowingPlantBodyBlock {

        public static final MapCodec<Corps> CODEC = simpleCodec(Corps::new);

        public Corps(BlockBehaviour.Properties properties) {
            super(properties, Direction.DOWN, Block.box(1, 0, 1, 15, 16, 15), false);
        }

        @Override
        protected MapCodec<? extends GrowingPlantBodyBlock> codec() {
            return CODEC;
        }

        @Override
        protected GrowingPlantHeadBlock getHeadBlock() {
            // The cast requires the LIANE entry to be a GrowingPlantHeadBlock. It is the block
            // that tops a column of body segments.
            return (GrowingPlantHeadBlock) Strate8.LIANE.get();
        }

        @Override
        protected void entityInside(BlockState etat, Level niveau, BlockPos pos, Entity entity) {
            givrer(niveau, entity);
        }
    }
}
