/*
 * A bush block with ages 0 to 3 that grows by random ticks or bone meal and, once at age 2 or
 * more, drops pods when used by hand and falls back to age 1. Growth from random ticks goes
 * through the NeoForge crop hooks, so other code may block or force a step. Bone meal always adds
 * one age step until age 3. The static harvest counter is shared by every bush and is only raised
 * on the server side.
 */
package com.fentetia.hole.strate13;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.succes.Succes;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.CommonHooks;

/**
 * Chardon d'orage : buisson à quatre étages (0 jeune..3 adulte) dont on cueille des gousses
 * à partir de l'étage 2.
 */
public class ChardonOrage extends BushBlock implements BonemealableBlock {
	/**
	 * The codec rebuilds the block from the single-Properties constructor, which is why codec()
	 * can return it as is.
	 */
	public static final MapCodec<ChardonOrage> CODEC = simpleCodec(ChardonOrage::new);
	public static final int AGE_MAX = 3;
	public static final IntegerProperty AGE = BlockStateProperties.AGE_3;
	/** Buisson jeune — ras ; l'adulte est le buisson dressé. */
	private static final VoxelShape JEUNE = Block.box(3, 0, 3, 13, 8, 13);
	/**
	 * The adult shape covers every age from 1 up, because getShape uses the small shape only at
	 * age 0.
	 */
	private static final VoxelShape ADULTE = Block.box(1, 0, 1, 15, 16, 15);

	public ChardonOrage(final BlockBehaviour.Properties p) {
		super(p);
		registerDefaultState(stateDefinition.any().setValue(AGE, 0));
	}

	@Override
	protected MapCodec<? extends BushBlock> codec() {
		return CODEC;
	}

	@Override
	protected boolean mayPlaceOn(final BlockState s, final BlockGetter l, final BlockPos p) {
		// BushBlock's survival check also calls this, so the bush both places and stays only where
		// Fulgurine.sol accepts the block below.
		return Fulgurine.sol(s);
	}

	@Override
	public ItemStack getCloneItemStack(final LevelReader level, final BlockPos pos,
			final BlockState state) {
		// Pick-block gives the pod item rather than an item for the bush itself.
		return new ItemStack(Strate13.GOUSSE.get());
	}

	@Override
	protected VoxelShape getShape(final BlockState s, final BlockGetter l, final BlockPos p,
			final CollisionContext c) {
		return s.getValue(AGE) == 0 ? JEUNE : ADULTE;
	}

	@Override
	protected boolean isRandomlyTicking(final BlockState state) {
		// At age 3 the block stops receiving random ticks, so a grown bush costs nothing per tick.
		return state.getValue(AGE) < AGE_MAX;
	}

	/** Pousse d'un étage avec une chance sur 5, sous réserve des hooks de culture. */
	@Override
	protected void randomTick(final BlockState state, final ServerLevel level, final BlockPos pos,
			final RandomSource random) {
		final int age = state.getValue(AGE);
		// The 1-in-5 roll is only the default answer handed to canCropGrow; an event may allow or
		// deny growth regardless of the roll.
		if (age < AGE_MAX && CommonHooks.canCropGrow(level, pos, state, random.nextInt(5) == 0)) {
			final BlockState grown = state.setValue(AGE, age + 1);
			level.setBlock(pos, grown, Block.UPDATE_CLIENTS);
			level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(grown));
			// The post hook receives the state from before growth, not the grown one.
			CommonHooks.fireCropGrowPost(level, pos, state);
		}
	}

	/**
	 * La poudre d'os sur un buisson non adulte saute l'interaction du bloc et passe à
	 * l'utilisation de l'objet.
	 */
	@Override
	protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state,
			final Level level, final BlockPos pos, final Player player,
			final InteractionHand hand, final BlockHitResult hit) {
		// Below age 3, bone meal skips the block's own use so the item's bone-meal use runs
		// performBonemeal; at age 3 bone meal is handled like any other item by super.
		return state.getValue(AGE) != AGE_MAX && stack.is(Items.BONE_MEAL)
				? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
				: super.useItemOn(stack, state, level, pos, player, hand, hit);
	}

	/** Nombre total de gousses cueillies. */
	public static int cueillies;

	/**
	 * Cueillette étage 2+ : 1-2 gousses (+1 à l'étage adulte) et retour à l'étage 1.
	 * Son de cueillette de baies.
	 */
	@Override
	protected InteractionResult useWithoutItem(final BlockState state, final Level level,
			final BlockPos pos, final Player player, final BlockHitResult hit) {
		final int age = state.getValue(AGE);
		if (age > 1) {
			// Age 2 gives 1 or 2 pods; age 3 gives 2 or 3, from 1 + nextInt(2) + 1.
			final int gousses = 1 + level.random.nextInt(2) + (age == AGE_MAX ? 1 : 0);
			popResource(level, pos, new ItemStack(Strate13.GOUSSE.get(), gousses));
			// The method runs on both sides, so counting only off the client keeps each harvest
			// from being counted twice.
			if (!level.isClientSide) {
				cueillies += gousses;
			}
			if (player instanceof ServerPlayer sp) {
				// Raised only for server-side players, with the key "s13_gousse".
				Succes.declencher(sp, "s13_gousse");
			}
			// Pitch is randomised between 0.8 and 1.2.
			level.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS, 1.0F,
					0.8F + level.random.nextFloat() * 0.4F);
			// Resetting to age 1 instead of 0 keeps the adult shape, and one growth step makes the
			// bush harvestable again.
			final BlockState mur = state.setValue(AGE, 1);
			level.setBlock(pos, mur, Block.UPDATE_CLIENTS);
			level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(player, mur));
			// Returns SUCCESS on the client and CONSUME on the server.
			return InteractionResult.sidedSuccess(level.isClientSide);
		}
		// Ages 0 and 1 have nothing to pick and fall through to the default behaviour.
		return super.useWithoutItem(state, level, pos, player, hit);
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> b) {
		b.add(AGE);
	}

	@Override
	public boolean isValidBonemealTarget(final LevelReader level, final BlockPos pos,
			final BlockState state) {
		// Same bound as isRandomlyTicking, so bone meal is refused on a grown bush.
		return state.getValue(AGE) < AGE_MAX;
	}

	@Override
	public boolean isBonemealSuccess(final Level level, final RandomSource random,
			final BlockPos pos, final BlockState state) {
		return true;
	}

	@Override
	public void performBonemeal(final ServerLevel level, final RandomSource random,
			final BlockPos pos, final BlockState state) {
		// The min() caps the age at 3 even if this is called on a grown bush.
		level.setBlock(pos, state.setValue(AGE, Math.min(AGE_MAX, state.getValue(AGE) + 1)),
				Block.UPDATE_CLIENTS);
	}
}
