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
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Roseau de verre : une tige qui s'empile vers le haut, posée sur une face
 * solide ou sur un autre roseau.
 *
 * <p>Un roseau peut contenir une source d'acide ({@link #ACIDE}) ; le sommet de
 * la tige ({@link #POINTE}) luit de temps en temps.
 */
public class RoseauVerre extends Block {

    /** Codec du bloc. */
    public static final MapCodec<RoseauVerre> CODEC = simpleCodec(RoseauVerre::new);

    /** Contient une source d'acide. */
    public static final BooleanProperty ACIDE = BooleanProperty.create("acide");

    /** Sommet de la tige : aucun roseau au-dessus. */
    public static final BooleanProperty POINTE = BooleanProperty.create("pointe");

    /** Forme : 10&times;16&times;10 centrée, sur toute la hauteur. */
    private static final VoxelShape FORME = Block.box(3, 0, 3, 13, 16, 13);

    /**
     * A new reed is empty and counts as the top until placement or a neighbour update changes
     * that.
     */
    public RoseauVerre(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(ACIDE, false)
                .setValue(POINTE, true));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACIDE, POINTE);
    }

    /** Forme fixe, quel que soit l'état. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FORME;
    }

    /** Source d'acide si le roseau est chargé. */
    @Override
    protected FluidState getFluidState(BlockState state) {
        // A charged reed reports a non-falling acid source.
        return state.getValue(ACIDE) ? Acide.SOURCE.get().getSource(false) : Fluids.EMPTY.defaultFluidState();
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Placing into an acid source charges the reed and keeps that acid; flowing acid is not
        // captured. POINTE reflects the block above at placement.
        FluidState fluide = context.getLevel().getFluidState(context.getClickedPos());
        BlockState dessus = context.getLevel().getBlockState(context.getClickedPos().above());
        return this.defaultBlockState()
                .setValue(ACIDE, Acide.acide(fluide) && fluide.isSource())
                .setValue(POINTE, !dessus.is(this));
    }

    /** Survie : posé sur un roseau ou sur une face solide. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState dessous = level.getBlockState(pos.below());
        // Only the bottom reed of a stack needs a solid face.
        return dessous.is(this) || dessous.isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Un roseau chargé fait s'écouler son acide.
        if (state.getValue(ACIDE)) {
            // Every neighbour change of a charged reed schedules an acid tick at the fluid's own
            // delay, so the held source spreads.
            level.scheduleTick(pos, Acide.SOURCE.get(), Acide.SOURCE.get().getTickDelay(level));
        }
        // A reed losing support is replaced rather than dropped. Air or acid leaves no solid top,
        // so reeds above then fail in turn.
        if (direction == Direction.DOWN && !canSurvive(state, level, pos)) {
            // Le roseau casse ; l'acide qu'il portait reste sur place.
            return state.getValue(ACIDE) ? Acide.BLOC.get().defaultBlockState() : Blocks.AIR.defaultBlockState();
        }
        if (direction == Direction.UP) {
            // POINTE depends only on the block directly above.
            return state.setValue(POINTE, !neighborState.is(this));
        }
        return state;
    }

    /** Lueur occasionnelle au sommet de la tige. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // The glow shows on the client on about one display tick in six, and only at the top of
        // the stem.
        if (state.getValue(POINTE) && random.nextInt(6) == 0) {
            level.addParticle(ParticleTypes.GLOW,
                    pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5, 0.0, 0.01, 0.0);
        }
    }
}
