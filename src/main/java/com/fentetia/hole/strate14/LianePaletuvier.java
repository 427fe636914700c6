/*
 * Defines a hanging vine block that needs another vine, the layer's leaves, or a sturdy downward
 * face directly above it, and records whether it is the bottom tip of its column. Placement and
 * neighbour updates set the tip flag to true exactly when the block below is not this vine. When
 * the block above changes and support is gone, the vine turns to air, so the vine below re-checks
 * its own support in turn. Tips drip water particles on the client.
 */
package com.fentetia.hole.strate14;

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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** La Liane du Paletuvier. Elle tient sous une autre liane, sous les feuilles de la strate ou sous
 *  une face pleine. État {@code pointe} : le bas de la colonne, qui laisse goutter de l'eau. */
public class LianePaletuvier extends Block {

    public static final MapCodec<LianePaletuvier> CODEC = simpleCodec(LianePaletuvier::new);
    /**
     * True marks the lowest block of a vine column.
     */
    public static final BooleanProperty POINTE = BooleanProperty.create("pointe");

    /**
     * A 10 by 10 pixel post centred in the block and spanning its full height.
     */
    private static final VoxelShape FORME = Block.box(3, 0, 3, 13, 16, 13);

    public LianePaletuvier(BlockBehaviour.Properties p) {
        super(p);
        // The default state is a tip, so a lone vine counts as the bottom.
        registerDefaultState(stateDefinition.any().setValue(POINTE, true));
    }

    @Override protected MapCodec<? extends Block> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(new Property[]{POINTE});
    }

    @Override protected VoxelShape getShape(BlockState etat, BlockGetter g, BlockPos p, CollisionContext c) {
        return FORME;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext c) {
        // The new vine is a tip unless a vine is already directly below it.
        return defaultBlockState().setValue(POINTE, !c.getLevel().getBlockState(c.getClickedPos().below()).is(this));
    }

    @Override
    protected boolean canSurvive(BlockState etat, LevelReader n, BlockPos p) {
        BlockState h = n.getBlockState(p.above());
        return h.is(this) || h.is(Strate14.FEUILLES.get()) || h.isFaceSturdy(n, p.above(), Direction.DOWN);
    }

    @Override
    protected BlockState updateShape(BlockState etat, Direction d, BlockState voisin, LevelAccessor n,
                                     BlockPos p, BlockPos pv) {
        // Support is only re-checked when the block above changes; without it the vine is replaced
        // by air.
        if (d == Direction.UP && !canSurvive(etat, n, p)) return Blocks.AIR.defaultBlockState();
        // A change below recomputes the tip flag, so cutting the lower end makes the new lowest
        // vine the tip.
        if (d == Direction.DOWN) return etat.setValue(POINTE, !voisin.is(this));
        return etat;
    }

    @Override
    public void animateTick(BlockState etat, Level n, BlockPos p, RandomSource r) {
        // About one animation tick in twelve, a tip drips water from its centre just above its
        // bottom face.
        if (etat.getValue(POINTE) && r.nextInt(12) == 0)
            n.addParticle(ParticleTypes.DRIPPING_WATER,
                    p.getX() + 0.5, p.getY() + 0.05, p.getZ() + 0.5, 0, 0, 0);
    }
}
