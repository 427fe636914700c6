/*
 * Invisible block used only for a bridge deck's collision. HAUT (1 to 16) selects a two-pixel slab
 * from a table built once, and the collision shape is the only shape that is not empty. Empty
 * outline, visual and support shapes, together with an invisible render shape, mean it shows
 * nothing, cannot be outlined and gives no sturdy face to attach to. It also lets skylight through
 * and does not darken the blocks around it.
 */
package com.fentetia.hole.pont;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Tablier de pont : bloc invisible qui ne sert qu'à la collision, à une
 * hauteur réglable.
 */
public class BlocTablier extends Block {
    public static final MapCodec<BlocTablier> CODEC = simpleCodec(BlocTablier::new);
    /** Hauteur du dessus de la collision, en pixels (un bloc = 16). */
    public static final IntegerProperty HAUT = IntegerProperty.create("haut", 1, 16);

    // Dalle de deux pixels d'épaisseur dont le dessus est à h pixels.
    private static final VoxelShape[] FORMES = new VoxelShape[17];
    static {
        // Index 0 stays null. For h=1 the slab runs from max(0,-1)=0 to 1, so it is one pixel
        // thick; for h=16 it runs from 14 to 16.
        for (int h = 1; h <= 16; h++) FORMES[h] = Block.box(0, Math.max(0, h - 2), 0, 16, h, 16);
    }

    public BlocTablier(BlockBehaviour.Properties proprietes) {
        super(proprietes);
        // The default top sits flush with the top of the block.
        registerDefaultState(stateDefinition.any().setValue(HAUT, 16));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HAUT);
    }

    public static VoxelShape forme(int h) {
        // The clamp keeps any int inside the table and never reads the null index 0; for example,
        // 0 gives 1 and 20 gives 16.
        return FORMES[Math.max(1, Math.min(16, h))];
    }

    // Invisible et sans contour : seule la collision compte.

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter vue, BlockPos position, CollisionContext contexte) {
        // An empty outline shape leaves nothing for the crosshair to hit or outline.
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState etat, BlockGetter vue, BlockPos position, CollisionContext contexte) {
        return forme(etat.getValue(HAUT));
    }

    @Override
    protected VoxelShape getBlockSupportShape(BlockState etat, BlockGetter vue, BlockPos position) {
        // An empty support shape means isFaceSturdy fails on every face, so a BlocNoeud's porte
        // check never accepts a deck as its support.
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getVisualShape(BlockState etat, BlockGetter vue, BlockPos position, CollisionContext contexte) {
        return Shapes.empty();
    }

    @Override
    protected RenderShape getRenderShape(BlockState etat) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState etat, BlockGetter vue, BlockPos position) {
        return true;
    }

    @Override
    protected float getShadeBrightness(BlockState etat, BlockGetter vue, BlockPos position) {
        return 1.0F;
    }
}
