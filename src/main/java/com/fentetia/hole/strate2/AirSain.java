/*
 * A block that acts as empty air. It is not drawn and has no outline or collision shape. It lets
 * skylight pass straight down at full shade brightness, counts as open for pathfinding, and gives
 * no item when picked.
 */
package com.fentetia.hole.strate2;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Un air invisible, sans forme ni collision, que l'on traverse et que la
 * lumière du ciel traverse aussi.
 */
public class AirSain extends Block {

    public AirSain(BlockBehaviour.Properties proprietes) {
        super(proprietes);
    }

    @Override
    protected RenderShape getRenderShape(BlockState etat) {
        // INVISIBLE skips the block model entirely, so nothing is drawn even though this is not
        // the vanilla air block.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter niveau, BlockPos pos, CollisionContext ctx) {
        // An empty outline shape leaves the block with nothing to target or highlight.
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState etat, BlockGetter niveau, BlockPos pos, CollisionContext ctx) {
        // An empty collision shape lets entities walk and fall through it.
        return Shapes.empty();
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState etat, BlockGetter niveau, BlockPos pos) {
        return true;
    }

    @Override
    protected float getShadeBrightness(BlockState etat, BlockGetter niveau, BlockPos pos) {
        // A brightness of 1.0 keeps this block from darkening the ambient occlusion of
        // neighbouring faces.
        return 1.0F;
    }

    @Override
    protected boolean isPathfindable(BlockState etat, PathComputationType type) {
        return true;
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader niveau, BlockPos pos, BlockState etat) {
        // Picking the block returns an empty stack, so no item comes from it.
        return ItemStack.EMPTY;
    }
}
