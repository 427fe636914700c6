package com.fentetia.hole.strate2.flore;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Plante de sol de la faille, de hauteur réglable, posée sur une
 * face supérieure solide.
 */
public class PlanteFaille extends BushBlock {

    /**
     * The codec always rebuilds with height 13, whatever height was given to the constructor.
     */
    public static final MapCodec<PlanteFaille> CODEC = simpleCodec(p -> new PlanteFaille(p, 13));

    private final VoxelShape forme;

    /**
     * hauteur is in pixels from 0 to 16. For example, 7.0 gives a 12×7×12 box.
     */
    public PlanteFaille(BlockBehaviour.Properties p, double hauteur) {
        super(p);
        this.forme = Block.box(2, 0, 2, 14, hauteur, 14);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    /**
     * This replaces BushBlock's usual soil check, so any sturdy top face can hold the plant.
     */
    @Override
    protected boolean mayPlaceOn(BlockState sol, BlockGetter niveau, BlockPos pos) {
        // Exige une face supérieure solide
        return sol.isFaceSturdy(niveau, pos, Direction.UP);
    }

    @Override
    protected VoxelShape getShape(BlockState s, BlockGetter g, BlockPos p, CollisionContext c) {
        // getOffset : la hitbox suit le décalage qu'on lui prête
        Vec3 d = s.getOffset(g, p);
        // The offset depends on the position, so the hitbox follows the shifted model of the same
        // block.
        return forme.move(d.x, d.y, d.z);
    }
}
