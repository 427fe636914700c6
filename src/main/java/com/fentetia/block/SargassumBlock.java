/*
 * A seaweed head block that always contains water and grows upward only into water blocks, one
 * block per growth. Growth is capped by the canopy height that SargassumForestField gives for the
 * column. VARIANT (0 to 3) is rolled at placement and carried both to the body block and to each
 * new head. Entities inside are slowed unless swimsFreely exempts them, and pathfinding treats the
 * block as open water. A failed survival check destroys the column from that block upward.
 */
package com.fentetia.block;

import com.mojang.serialization.MapCodec;
import com.fentetia.ModRegistry;
import com.fentetia.chimere.ChimereBlessingService;
import com.fentetia.structure.SargassumForestField;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.CommonHooks;

public class SargassumBlock extends GrowingPlantHeadBlock implements LiquidBlockContainer {
    public static final MapCodec<SargassumBlock> CODEC = simpleCodec(SargassumBlock::new);
    public static final IntegerProperty VARIANT = IntegerProperty.create("variant", 0, 3);

    private static final VoxelShape SHAPE = Shapes.block();
    /**
     * These are passed to makeStuckInBlock as movement scales: other entities keep a quarter of
     * their horizontal speed and a twentieth of their vertical speed, while boats keep only 0.08
     * and 0.02.
     */
    private static final Vec3 DRAG = new Vec3(0.25, 0.05, 0.25);
    private static final Vec3 BOAT_DRAG = new Vec3(0.08, 0.02, 0.08);
    private static final double GROW_CHANCE = 0.14;

    public SargassumBlock(BlockBehaviour.Properties properties) {
        // Growth goes UP. The true flag and GROW_CHANCE are the parent's fluid-tick and
        // per-random-tick growth settings.
        super(properties, Direction.UP, SHAPE, true, GROW_CHANCE);
    }

    public static boolean is(BlockState state) {
        Block block = state.getBlock();
        // Counts both the head and the body block, so callers treat a whole column as one plant.
        return block instanceof SargassumBlock || block instanceof SargassumPlantBlock;
    }

    public static void collapse(ServerLevel level, BlockPos origin) {
        BlockPos.MutableBlockPos cursor = origin.mutable();
        // Destroys upward without drops, starting with origin itself. It stops at the first block
        // that is not sargassum, at a refused destroy, or after 128 blocks.
        for (int guard = 0; guard < 128; guard++) {
            if (!is(level.getBlockState(cursor))) {
                return;
            }
            if (!level.destroyBlock(cursor, false)) {
                return;
            }
            cursor.move(Direction.UP);
        }
    }

    public static void drag(BlockState state, Entity entity) {
        if (swimsFreely(entity)) {
            return;
        }
        entity.makeStuckInBlock(state, entity instanceof Boat ? BOAT_DRAG : DRAG);
    }

    private static boolean swimsFreely(Entity entity) {
        // Players return here, so the LivingEntity test below never applies to them; only the
        // aquatic blessing exempts a player.
        if (entity instanceof Player player) {
            return ChimereBlessingService.hasAquaticBlessing(player);
        }
        if (entity instanceof WaterAnimal || entity.getType().is(EntityTypeTags.AQUATIC)) {
            return true;
        }
        // Other living entities are exempt when they can breathe underwater and are not undead, so
        // an undead that breathes underwater is still dragged.
        return entity instanceof LivingEntity living
                && living.canBreatheUnderwater()
                && !living.getType().is(EntityTypeTags.UNDEAD);
    }

    /** Pour le pathfinding, la prairie compte comme de l'eau libre. */
    public static PathType pathType() {
        return PathType.WATER;
    }

    @Override
    protected MapCodec<SargassumBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean canGrowInto(BlockState state) {
        // Only a water block counts as room to grow, so air above the surface stops the column.
        return state.is(Blocks.WATER);
    }

    @Override
    protected Block getBodyBlock() {
        return ModRegistry.SARGASSUM_PLANT.get();
    }

    @Override
    public BlockState getStateForPlacement(LevelAccessor level) {
        // AGE starts between 0 and 24, below the 25 that halts growth. VARIANT starts between 0
        // and 3.
        return defaultBlockState()
                .setValue(AGE, level.getRandom().nextInt(25))
                .setValue(VARIANT, level.getRandom().nextInt(4));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(VARIANT);
    }

    @Override
    protected BlockState updateBodyAfterConvertedFromHead(BlockState head, BlockState body) {
        // A head that turns into body keeps its VARIANT, so the whole column keeps the same look.
        return body.setValue(VARIANT, head.getValue(VARIANT));
    }

    @Override
    protected boolean canAttachTo(BlockState state) {
        // Any block except magma can support the plant.
        return !state.is(Blocks.MAGMA_BLOCK);
    }

    @Override
    public boolean canPlaceLiquid(@Nullable Player player, BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) {
        // Refusing liquids means buckets cannot pour into the block; it already reports water
        // through getFluidState.
        return false;
    }

    @Override
    public boolean placeLiquid(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluidState) {
        return false;
    }

    @Override
    protected int getBlocksToGrowWhenBonemealed(RandomSource random) {
        return 1;
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        FluidState fluid = context.getLevel().getFluidState(context.getClickedPos());
        // Placement needs a full level of water (amount 8) at the spot; otherwise null cancels it.
        if (!fluid.is(FluidTags.WATER) || fluid.getAmount() != 8) {
            return null;
        }
        return super.getStateForPlacement(context);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // Every state reports a still water source, so the plant is always submerged.
        return Fluids.WATER.getSource(false);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The scheduled tick removes a plant that can no longer survive, and collapse takes every
        // sargassum block above it too.
        if (!state.canSurvive(level, pos)) {
            collapse(level, pos);
        }
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Growth here never raises AGE, because each new head starts at 0. A column therefore
        // stops only when grow pins AGE to 25, either because water ends or because the canopy is
        // reached.
        if (state.getValue(AGE) < 25
                && CommonHooks.canCropGrow(level, pos.above(), state, random.nextDouble() < GROW_CHANCE)) {
            grow(level, pos, 1);
        }
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // Bone meal goes through the same capped grow, adding one block, instead of the parent's
        // growth.
        grow(level, pos, getBlocksToGrowWhenBonemealed(random));
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        drag(state, entity);
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return true;
    }

    @Override
    public PathType getBlockPathType(BlockState state, BlockGetter level, BlockPos pos, @Nullable Mob mob) {
        return pathType();
    }

    /** Fait monter la tige d'au plus {@code burst} blocs, sans dépasser la canopée
     *  donnée par {@link SargassumForestField#canopyY}. */
    private void grow(ServerLevel level, BlockPos pos, int burst) {
        BlockPos cursor = pos;
        // The floor is found once, from the current head, and passed to canopyY along with the
        // seed and the sea level.
        int floor = columnFloorY(level, pos);
        // Both callers in this file pass 1, so each call runs a single step.
        for (int step = 0; step < burst; step++) {
            BlockState here = level.getBlockState(cursor);
            // Stops if the block at the cursor is no longer this head.
            if (!here.is(this)) {
                return;
            }
            BlockPos above = cursor.above();
            int cap = SargassumForestField.canopyY(level.getSeed(), above.getX(), above.getZ(), level.getSeaLevel(), floor);
            // For example, if canopyY returns 60, a head at 59 may place a new head at 60, but a
            // head at 60 is pinned because 61 is above 60.
            if (!canGrowInto(level.getBlockState(above)) || above.getY() > cap) {
                // Plus de place : l'âge maximal arrête la pousse au tic aléatoire.
                if (here.getValue(AGE) < 25) {
                    // UPDATE_CLIENTS sends the change to clients without neighbour updates. From
                    // then on, AGE 25 makes randomTick skip this head.
                    level.setBlock(cursor, here.setValue(AGE, 25), Block.UPDATE_CLIENTS);
                }
                return;
            }
            // Passing true makes the default answer yes, but event handlers can still deny the
            // growth.
            if (!CommonHooks.canCropGrow(level, above, here, true)) {
                return;
            }
            // The new head starts at AGE 0 with the same VARIANT. The old head below becomes body
            // through the parent's neighbour update.
            level.setBlockAndUpdate(above, defaultBlockState()
                    .setValue(AGE, 0)
                    .setValue(VARIANT, here.getValue(VARIANT)));
            CommonHooks.fireCropGrowPost(level, above, level.getBlockState(above));
            cursor = above;
        }
    }

    private static int columnFloorY(Level level, BlockPos pos) {
        BlockPos.MutableBlockPos cursor = pos.mutable();
        int min = level.getMinBuildHeight();
        int guard = 0;
        // Walks down from pos while the block is sargassum and above the world minimum, for at
        // most 128 moves. With a head at y 50, plants at 45 to 49 and seabed at 44, it returns 44.
        while (cursor.getY() > min && is(level.getBlockState(cursor)) && guard++ < 128) {
            cursor.move(Direction.DOWN);
        }
        return cursor.getY();
    }
}
