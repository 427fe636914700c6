/*
 * Defines a thin amber spike block that needs a sturdy floor. getShape builds its outline from a
 * fixed box moved by the state's position offset. canSurvive tests the block below, and
 * updateShape reuses that test to replace the spike with air once its support is gone.
 */
package com.fentetia.hole.strate11;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Aiguille d'ambre : fine colonne (voxels 4..12), clouée au sol. */
public class AiguilleAmbre extends Block {

	/**
	 * Codec built from the properties constructor; codec() hands it back.
	 */
	public static final MapCodec<AiguilleAmbre> CODEC = simpleCodec(AiguilleAmbre::new);

	/**
	 * Box in sixteenths of a block: 8 wide and deep, centred, rising 13 from the floor, so the
	 * spike is shorter than a full block.
	 */
	private static final VoxelShape FORME = Block.box(4, 0, 4, 12, 13, 12);

	public AiguilleAmbre(BlockBehaviour.Properties props) {
		super(props);
	}

	@Override
	protected MapCodec<? extends Block> codec() {
		return CODEC;
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter getter, BlockPos pos, CollisionContext ctx) {
		// The outline is moved by the same offset the state reports for this position, so the
		// hitbox follows the model; with no offset defined in the properties this is a zero
		// vector.
		Vec3 offset = state.getOffset(getter, pos);
		return FORME.move(offset.x, offset.y, offset.z);
	}

	/** L'aiguille a besoin d'un sol stable dessous. */
	@Override
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		// Only the top face of the block directly below counts; side or ceiling attachment never
		// keeps the spike alive.
		return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
	}

	@Override
	protected BlockState updateShape(BlockState state, Direction dir, BlockState voisin,
			LevelAccessor level, BlockPos pos, BlockPos depuis) {
		// Only a change from below can remove the spike; changes on other sides fall through to
		// the default handling.
		if (dir == Direction.DOWN && !canSurvive(state, level, pos))
			return Blocks.AIR.defaultBlockState();
		return super.updateShape(state, dir, voisin, level, pos, depuis);
	}
}
