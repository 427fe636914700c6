/*
 * Defines a hanging vine block that can only exist below a sturdy downward face or below another
 * vine of the same block. The POINTE property marks the lowest segment: it is set on placement and
 * refreshed whenever the block below changes. Losing the support above turns the block into air,
 * and because each segment below then loses its own support in turn, the whole strand falls. Only
 * tips emit drip particles.
 */
package com.fentetia.hole.strate12;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Liane qui pend du plafond : elle tient sous une face pleine ou sous une autre liane,
 * et son bout s'égoutte en particules.
 */
public class LianeGouttes extends Block {

    public static final MapCodec<LianeGouttes> CODEC = simpleCodec(LianeGouttes::new);
    /** Vrai au bout qui pend. */
    public static final BooleanProperty POINTE = BooleanProperty.create("pointe");

    /**
     * The shape is a centred 8x8 column, 4 to 12 sixteenths on x and z, over the full block
     * height.
     */
    private static final VoxelShape FORME = Block.box(4, 0, 4, 12, 16, 12);

    public LianeGouttes(BlockBehaviour.Properties p) {
        super(p);
        registerDefaultState(stateDefinition.any().setValue(POINTE, true));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(POINTE);
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter g, BlockPos p, CollisionContext c) {
        return FORME;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext c) {
        // A vine is the tip unless another vine of this block already sits directly below it.
        return defaultBlockState().setValue(POINTE,
                !c.getLevel().getBlockState(c.getClickedPos().below()).is(this));
    }

    @Override
    protected boolean canSurvive(BlockState etat, LevelReader n, BlockPos p) {
        BlockState h = n.getBlockState(p.above());
        return h.is(this) || h.isFaceSturdy(n, p.above(), Direction.DOWN);
    }

    @Override
    protected BlockState updateShape(BlockState etat, Direction d, BlockState voisin,
                                     LevelAccessor n, BlockPos p, BlockPos pv) {
        // Support is rechecked only when the block above changes, and removal uses air, which in
        // turn updates the segment below.
        if (d == Direction.UP && !canSurvive(etat, n, p)) {
            return Blocks.AIR.defaultBlockState();
        }
        // A change below updates the tip flag, so the flag moves to the segment that is now lowest
        // when vines are added or removed below.
        if (d == Direction.DOWN) return etat.setValue(POINTE, !voisin.is(this));
        return etat;
    }

    @Override
    public void animateTick(BlockState etat, Level n, BlockPos p, RandomSource r) {
        // Only tips emit, on about one animate tick in three, choosing glow or dripping water with
        // equal odds. The particle starts just above the block's base and drifts slowly down.
        if (etat.getValue(POINTE) && r.nextInt(3) == 0) {
            n.addParticle(r.nextBoolean() ? ParticleTypes.GLOW : ParticleTypes.DRIPPING_WATER,
                    p.getX() + 0.5, p.getY() + 0.05, p.getZ() + 0.5, 0, -0.02, 0);
        }
    }
}
