package com.fentetia.hole.strate7.flore;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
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
 * Buisson ignifuge de S7 : un buisson à baies à quatre âges. Il pousse à la lumière (ou à la poudre d'os) et,
 * à partir de l'âge 2, se cueille au clic droit en donnant des baies, puis retombe à l'âge 1.
 */
public class BuissonIgnifuge extends BushBlock implements BonemealableBlock {
	/**
	 * The codec rebuilds the block from its properties alone.
	 */
	public static final MapCodec<BuissonIgnifuge> CODEC = simpleCodec(BuissonIgnifuge::new);
	public static final int AGE_MAX = 3;
	public static final IntegerProperty AGE = BlockStateProperties.AGE_3;

	private static final VoxelShape JEUNE = box(3, 0, 3, 13, 8, 13);
	private static final VoxelShape ADULTE = box(1, 0, 1, 15, 16, 15);

	public BuissonIgnifuge(BlockBehaviour.Properties proprietes) {
		super(proprietes);
		// Bushes start at age 0, the small shape.
		registerDefaultState(stateDefinition.any().setValue(AGE, 0));
	}

	@Override
	protected MapCodec<? extends BushBlock> codec() {
		return CODEC;
	}

	/** Les sols admis sont ceux des plantes de S7. */
	@Override
	protected boolean mayPlaceOn(BlockState sol, BlockGetter niveau, BlockPos pos) {
		return PlanteS7.sol(sol, niveau, pos);
	}

	@Override
	public ItemStack getCloneItemStack(LevelReader niveau, BlockPos pos, BlockState etat) {
		return new ItemStack(FloreS7.BAIES.get());
	}

	@Override
	protected VoxelShape getShape(BlockState etat, BlockGetter niveau, BlockPos pos, CollisionContext contexte) {
		// Age 0 is a 10×8×10-pixel box; ages 1 to 3 fill the cell except a one-pixel border.
		return etat.getValue(AGE) == 0 ? JEUNE : ADULTE;
	}

	// --- La croissance ---

	@Override
	protected boolean isRandomlyTicking(BlockState etat) {
		// A mature bush stops random ticking and leaves age 3 only when picked.
		return etat.getValue(AGE) < AGE_MAX;
	}

	/** Pousse d'un âge, à la lumière, avec une chance sur cinq (soumise aux crochets de croissance NeoForge). */
	@Override
	protected void randomTick(BlockState etat, ServerLevel niveau, BlockPos pos, RandomSource alea) {
		int age = etat.getValue(AGE);
		// Needs a raw light level of at least 4 above the bush. The one-in-five chance is only the
		// default, which NeoForge growth events may override.
		if (age < AGE_MAX && niveau.getRawBrightness(pos.above(), 0) >= 4
				&& CommonHooks.canCropGrow(niveau, pos, etat, alea.nextInt(5) == 0)) {
			BlockState vieilli = etat.setValue(AGE, age + 1);
			// Flag 2 sends the change to clients without updating neighbours.
			niveau.setBlock(pos, vieilli, 2);
			niveau.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(vieilli));
			// The post event receives the state from before growth.
			CommonHooks.fireCropGrowPost(niveau, pos, etat);
		}
	}

	// --- L'interaction ---

	@Override
	protected ItemInteractionResult useItemOn(ItemStack objet, BlockState etat, Level niveau, BlockPos pos,
	                                          Player joueur, InteractionHand main, BlockHitResult impact) {
		// tant que le buisson n'est pas mûr, la poudre d'os agit d'elle-même au lieu de la cueillette
		if (etat.getValue(AGE) != AGE_MAX && objet.is(Items.BONE_MEAL))
			return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
		return super.useItemOn(objet, etat, niveau, pos, joueur, main, impact);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState etat, Level niveau, BlockPos pos, Player joueur, BlockHitResult impact) {
		int age = etat.getValue(AGE);
		if (age > 1) { // cueillette : une baie de plus à maturité, puis le buisson retombe à l'âge 1
			// Age 2 gives 1 or 2 berries; age 3 gives 2 or 3.
			int fruit = 1 + niveau.random.nextInt(2) + (age == AGE_MAX ? 1 : 0);
			popResource(niveau, pos, new ItemStack(FloreS7.BAIES.get(), fruit));
			niveau.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS,
					1.0F, 0.8F + niveau.random.nextFloat() * 0.4F);
			BlockState fane = etat.setValue(AGE, 1);
			niveau.setBlock(pos, fane, 2);
			niveau.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(joueur, fane));
			return InteractionResult.sidedSuccess(niveau.isClientSide);
		}
		// Ages 0 and 1 have nothing to pick and fall back to the default behaviour.
		return super.useWithoutItem(etat, niveau, pos, joueur, impact);
	}

	// --- L'état et la poudre d'os ---

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> constructeur) {
		constructeur.add(AGE);
	}

	@Override
	public boolean isValidBonemealTarget(LevelReader niveau, BlockPos pos, BlockState etat) {
		// Bone meal applies only below AGE_MAX, matching the check in useItemOn.
		return etat.getValue(AGE) < AGE_MAX;
	}

	@Override
	public boolean isBonemealSuccess(Level niveau, RandomSource alea, BlockPos pos, BlockState etat) {
		// Every valid use of bone meal succeeds.
		return true;
	}

	@Override
	public void performBonemeal(ServerLevel niveau, RandomSource alea, BlockPos pos, BlockState etat) {
		// Adds exactly one age, capped at 3. No growth events are fired here, unlike in
		// randomTick.
		niveau.setBlock(pos, etat.setValue(AGE, Math.min(AGE_MAX, etat.getValue(AGE) + 1)), 2);
	}
}
