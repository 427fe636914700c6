/*
 * Defines a log block with a square hole running along its axis. The three hollow shapes are built
 * once at class load by tube, and forme picks one from the AXIS state. The same shape is returned
 * for outline, collision and occlusion, and light occlusion also uses it.
 */
package com.fentetia.hole.strate14;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Bûche de palétuvier creuse : un bloc plein évidé d'un trou central carré le
 * long de son axe. La même forme sert au rendu, à la collision et à
 * l'occlusion.
 */
public class BuchePaletuvier extends RotatedPillarBlock {

    /** Bornes du trou central (en pixels). */
    public static final double TROU_MIN = 4.0;
    /**
     * From 4 to 12 pixels, the hole is 8 pixels square: half a block wide, centred.
     */
    public static final double TROU_MAX = 12.0;

    /**
     * Built once when the class loads, so each shape query returns a shared instance without
     * recomputing the subtraction.
     */
    private static final VoxelShape Y = tube(Direction.Axis.Y);
    private static final VoxelShape X = tube(Direction.Axis.X);
    private static final VoxelShape Z = tube(Direction.Axis.Z);

    /**
     * Codec returned by codec(), which builds the block from its Properties alone.
     */
    public static final MapCodec<BuchePaletuvier> CODEC = simpleCodec(BuchePaletuvier::new);

    public BuchePaletuvier(BlockBehaviour.Properties proprietes) {
        super(proprietes);
    }

    @Override
    public MapCodec<? extends RotatedPillarBlock> codec() {
        return CODEC;
    }

    /** Bloc plein moins le trou central (TROU_MIN..TROU_MAX) selon l'axe. */
    static VoxelShape tube(Direction.Axis axe) {
        // The box spans the full 0..16 along the chosen axis, so the hole passes through both end
        // faces.
        VoxelShape trou = switch (axe) {
            case Y -> Block.box(TROU_MIN, 0, TROU_MIN, TROU_MAX, 16, TROU_MAX);
            case X -> Block.box(0, TROU_MIN, TROU_MIN, 16, TROU_MAX, TROU_MAX);
            case Z -> Block.box(TROU_MIN, TROU_MIN, 0, TROU_MAX, TROU_MAX, 16);
        };
        // ONLY_FIRST keeps the volume of the full block that is not inside the hole.
        return Shapes.join(Shapes.block(), trou, BooleanOp.ONLY_FIRST).optimize();
    }

    public static VoxelShape forme(Direction.Axis axe) {
        // Any axis other than X or Z falls back to the vertical shape.
        return axe == Direction.Axis.X ? X : axe == Direction.Axis.Z ? Z : Y;
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter lecteur, BlockPos pos, CollisionContext contexte) {
        return forme(etat.getValue(AXIS));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState etat, BlockGetter lecteur, BlockPos pos, CollisionContext contexte) {
        return forme(etat.getValue(AXIS));
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState etat, BlockGetter lecteur, BlockPos pos) {
        return forme(etat.getValue(AXIS));
    }

    @Override
    protected boolean useShapeForLightOcclusion(BlockState etat) {
        // Light is then blocked by the hollow shape rather than by a full cube.
        return true;
    }
}
