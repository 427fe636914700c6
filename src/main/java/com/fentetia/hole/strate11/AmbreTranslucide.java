/*
 * Defines a see-through amber block for stacking into solid masses. Faces between two amber blocks
 * are skipped, the visual shape is empty, neighbours are not darkened, and sky light goes straight
 * down through it.
 */
package com.fentetia.hole.strate11;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Bloc d'ambre translucide. */
public class AmbreTranslucide extends Block {

	/**
	 * Codec built from the properties constructor; codec() hands it back.
	 */
	public static final MapCodec<AmbreTranslucide> CODEC = simpleCodec(AmbreTranslucide::new);

	public AmbreTranslucide(BlockBehaviour.Properties props) {
		super(props);
	}

	@Override
	protected MapCodec<? extends Block> codec() {
		return CODEC;
	}

	/** Les faces entre deux blocs d'ambre ne sont pas rendues. */
	@Override
	protected boolean skipRendering(BlockState state, BlockState voisin, Direction dir) {
		// The instanceof test also matches subclasses of this block; any other neighbour falls
		// back to the inherited rule.
		return voisin.getBlock() instanceof AmbreTranslucide || super.skipRendering(state, voisin, dir);
	}

	@Override
	protected VoxelShape getVisualShape(BlockState state, BlockGetter getter,
			BlockPos pos, CollisionContext ctx) {
		// Empty visual shape for every state, while the collision shape stays the inherited full
		// cube.
		return Shapes.empty();
	}

	/** Translucide : pleine luminosité, et la lumière du ciel passe au travers. */
	@Override
	protected float getShadeBrightness(BlockState state, BlockGetter getter, BlockPos pos) {
		// Fixed at 1.0 rather than derived from the shape, so this full cube casts no
		// ambient-occlusion shading on the faces around it.
		return 1.0F;
	}

	@Override
	protected boolean propagatesSkylightDown(BlockState state, BlockGetter getter, BlockPos pos) {
		// True for every state and position, so a column of amber does not lower sky light in the
		// blocks beneath it.
		return true;
	}
}
