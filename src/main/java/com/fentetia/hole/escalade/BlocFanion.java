package com.fentetia.hole.escalade;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Le fanion posé, au sol ou au mur ; {@link #SOL} indique lequel.
 */
public class BlocFanion extends BaseEntityBlock {
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
	public static final BooleanProperty SOL = BooleanProperty.create("sol");
	/**
	 * La teinte de l'étoffe, reprise de l'objet posé et rendue à l'objet copié.
	 */
	public static final EnumProperty<DyeColor> COULEUR = EnumProperty.create("couleur", DyeColor.class);

	/** Le rang, fixe pour chaque type de bloc. */
	public final int rang;

	public BlocFanion(BlockBehaviour.Properties properties, int rang) {
		super(properties);
		this.rang = rang;
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
				.setValue(SOL, true)
				.setValue(COULEUR, DyeColor.WHITE));
	}

	@Override
	protected MapCodec<? extends BaseEntityBlock> codec() {
		// The codec reuses this block's rang, since the rank is not part of the state.
		return simpleCodec(p -> new BlocFanion(p, rang));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, SOL, COULEUR);
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}

	/** La hampe plantée au sol. */
	static final VoxelShape SOL_F = Block.box(6.5, 0, 6.5, 9.5, 16, 9.5);
	/** Au mur, indexée par l'orientation du fanion. */
	static final VoxelShape[] MUR = new VoxelShape[4];
	static {
		MUR[Direction.NORTH.get2DDataValue()] = Block.box(6, 4, 0, 10, 14, 16);
		// North and south share one shape, a thin flag spanning the whole block depth out from the
		// wall. East and west do the same along x.
		MUR[Direction.SOUTH.get2DDataValue()] = Block.box(6, 4, 0, 10, 14, 16);
		MUR[Direction.WEST.get2DDataValue()] = Block.box(0, 4, 6, 16, 14, 10);
		MUR[Direction.EAST.get2DDataValue()] = Block.box(0, 4, 6, 16, 14, 10);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// Wall shapes are indexed by FACING's 2D value, as filled in the static block.
		return state.getValue(SOL) ? SOL_F : MUR[state.getValue(FACING).get2DDataValue()];
	}

	@Override
	protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
			CollisionContext context) {
		// décoratif : on passe au travers comme d'une torche
		return Shapes.empty();
	}

	@Nullable
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		Direction face = context.getClickedFace();
		BlockState state;
		if (face == Direction.UP) {
			// sur le dessus d'un bloc : au sol, orienté selon le regard
			state = defaultBlockState().setValue(SOL, true)
					.setValue(FACING, context.getHorizontalDirection());
		} else if (face.getAxis().isHorizontal()) {
			// sur la face d'un bloc : au mur
			state = defaultBlockState().setValue(SOL, false).setValue(FACING, face);
		} else {
			return null; // le dessous d'un bloc n'accueille pas de fanion
		}
		// l'étoffe prend la teinte de l'objet posé
		state = state.setValue(COULEUR, teinte(context.getItemInHand()));
		// Returning null cancels placement when there is no support.
		return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
	}

	/**
	 * La teinte d'un objet : sa couleur de base s'il en a une, sinon sa teinture
	 * ramenée à la couleur la plus proche, à défaut blanc.
	 */
	static DyeColor teinte(ItemStack item) {
		// BASE_COLOR is checked before DYED_COLOR. getCloneItemStack writes BASE_COLOR, so a
		// copied flag keeps its exact colour.
		DyeColor base = item.get(DataComponents.BASE_COLOR);
		if (base != null) {
			return base;
		}
		DyedItemColor teinture = item.get(DataComponents.DYED_COLOR);
		if (teinture == null) {
			return DyeColor.WHITE;
		}
		int rgb = teinture.rgb();
		DyeColor plusProche = DyeColor.WHITE;
		int dist = Integer.MAX_VALUE;
		for (DyeColor c : DyeColor.values()) {
			int d = c.getTextureDiffuseColor();
			// Sums the absolute differences of red, green and blue. For example, 0x102030 against
			// 0x203040 gives 16 + 16 + 16 = 48.
			int delta = Math.abs((rgb >> 16 & 255) - (d >> 16 & 255))
					+ Math.abs((rgb >> 8 & 255) - (d >> 8 & 255))
					+ Math.abs((rgb & 255) - (d & 255));
			// A strict comparison keeps the first DyeColor in enum order on a tie.
			if (delta < dist) {
				dist = delta;
				plusProche = c;
			}
		}
		return plusProche;
	}

	@Override
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		if (state.getValue(SOL)) {
			// au sol : il faut un appui au centre du bloc dessous
			return Block.canSupportCenter(level, pos.below(), Direction.UP);
		}
		Direction face = state.getValue(FACING);
		BlockPos contre = pos.relative(face.getOpposite());
		return level.getBlockState(contre).isFaceSturdy(level, contre, face);
	}

	@Override
	protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
			LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
		// Checked on every neighbour change, not only on the support side. An unsupported flag
		// becomes air.
		return !canSurvive(state, level, pos) ? Blocks.AIR.defaultBlockState()
				: super.updateShape(state, direction, neighborState, level, pos, neighborPos);
	}

	/** L'objet copié garde la couleur de l'étoffe. */
	@Override
	public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
		ItemStack item = super.getCloneItemStack(level, pos, state);
		item.set(DataComponents.BASE_COLOR, state.getValue(COULEUR));
		return item;
	}

	@Nullable
	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new FanionBE(pos, state);
	}
}
