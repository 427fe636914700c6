/*
 * An acid lily pad block: a thin pad that stays only while an acid source lies directly below and
 * its own cell holds no fluid. When either condition fails, it turns to air. When a boat passes
 * through it on the server, it breaks and drops its items. canSurvive and updateShape both rely on
 * the static flotte check.
 */
package com.fentetia.hole.faune.s12;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.strate12.Acide;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Nénuphar d'acide des bassins de S12 : un tapis fin posé sur une source
 * d'acide, pas un bloc plein. Un bateau qui le traverse le casse.
 */
public class NenupharAcide extends Block {

    public static final MapCodec<NenupharAcide> CODEC = simpleCodec(NenupharAcide::new);

    /**
     * Coordinates are in sixteenths of a block, so the pad spans 1 to 15 on x and z and is only
     * 1.5 high, resting on the acid surface.
     */
    private static final VoxelShape FORME = Block.box(1, 0, 1, 15, 1.5, 15);

    public NenupharAcide(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level,
                                  final BlockPos pos, final CollisionContext context) {
        return FORME;
    }

    /** Un nénuphar peut flotter ici : source d'acide dessous, pas de fluide dedans. */
    public static boolean flotte(final LevelReader level, final BlockPos pos) {
        FluidState dessous = level.getFluidState(pos.below());
        // Flowing acid below fails the source test, so pads rest only on source cells. Any fluid
        // in the pad's own cell also rejects the spot.
        return Acide.acide(dessous) && dessous.isSource()
                && level.getFluidState(pos).isEmpty();
    }

    @Override
    protected boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        return flotte(level, pos);
    }

    @Override
    protected BlockState updateShape(final BlockState state, final Direction direction,
                                     final BlockState neighbour, final LevelAccessor level,
                                     final BlockPos pos, final BlockPos neighbourPos) {
        // Plus d'acide dessous : le nénuphar disparaît.
        return !state.canSurvive(level, pos) ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, direction, neighbour, level, pos, neighbourPos);
    }

    @Override
    protected void entityInside(final BlockState state, final Level level, final BlockPos pos,
                                final Entity entity) {
        super.entityInside(state, level, pos, entity);
        // Un bateau qui le traverse le casse, avec ses drops.
        if (level instanceof ServerLevel && entity instanceof Boat) {
            level.destroyBlock(pos, true, entity);
        }
    }

    @Override
    protected boolean propagatesSkylightDown(final BlockState state, final BlockGetter level,
                                             final BlockPos pos) {
        // Returning true lets sky light pass through the pad, so the acid below is not darkened.
        return true;
    }
}
