package com.fentetia.hole.escalade;

import com.fentetia.hole.succes.Succes;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Le filet tendu : une nappe mince qui reçoit les chutes d'au moins
 * {@link #CHUTE_RECEPTION} blocs. Le rang 0 fait rebondir, les rangs suivants
 * amortissent sans rebond. Chaque réception use toute la nappe ; usée, elle se
 * détend.
 */
public class BlocFilet extends Block {
	public static final EnumProperty<Direction.Axis> AXE = BlockStateProperties.HORIZONTAL_AXIS;
	/** Le rang du filet. */
	public static final IntegerProperty RANG = IntegerProperty.create("rang", 0, 2);
	public static final IntegerProperty COTE = IntegerProperty.create("cote", 0, 3);
	public static final IntegerProperty BOUT = IntegerProperty.create("bout", 0, 3);
	/** Le nombre de réceptions encaissées par la nappe. */
	public static final IntegerProperty USURE = IntegerProperty.create("usure", 0, 9);

	/** Une nappe mince à mi-hauteur du bloc. */
	static final VoxelShape FORME = Block.box(0, 7, 0, 16, 8.5, 16);

	/** Hauteur de chute minimale pour que le filet reçoive. */
	public static final float CHUTE_RECEPTION = 2.5f;

	public BlocFilet(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(AXE, Direction.Axis.X).setValue(RANG, 0)
				.setValue(COTE, 3).setValue(BOUT, 0).setValue(USURE, 0));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(AXE, RANG, COTE, BOUT, USURE);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return FORME;
	}

	/** En deçà de {@link #CHUTE_RECEPTION}, rien ; au-delà, la chute est amortie
	 *  selon le rang et use la nappe. */
	@Override
	public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
		if (level.isClientSide) {
			return;
		}
		int rang = state.getValue(RANG);
		// Short falls return before any damage. The inherited fallOn is not called, so below the
		// threshold the fall costs nothing.
		if (fallDistance < CHUTE_RECEPTION) {
			return;
		}
		Chutes.receptions++;
		// A factor of 0 means no damage at all. Otherwise the rank's factor scales the fall
		// damage.
		float facteur = Chutes.FACTEUR_FILET[rang];
		if (facteur > 0f) {
			entity.causeFallDamage(fallDistance, facteur, level.damageSources().fall());
		}
		level.playSound(null, pos, SoundEvents.WOOL_FALL, SoundSource.BLOCKS, 1f,
				rang == 0 ? 0.7f : 0.5f);
		if (level instanceof ServerLevel serveur) {
			serveur.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
					entity.getX(), pos.getY() + 0.5, entity.getZ(), 8, 0.4, 0.05, 0.4, 0.0);
		}
		if (entity instanceof ServerPlayer joueur && fallDistance >= 6f) {
			Succes.declencher(joueur, "filet");
		}
		// l'usure est partagée par toute la nappe
		int max = Chutes.RECEPTIONS[rang];
		// A max of 0 or less means the net never wears.
		if (max > 0) {
			// Wear is the hit pan's value plus one, written to every pan and capped at 9, the top
			// of USURE. With max 3, the third reception writes 3 and schedules removal.
			int usure = state.getValue(USURE) + 1;
			for (var pan : pans(level, pos)) {
				BlockState panState = level.getBlockState(pan);
				level.setBlock(pan, panState.setValue(USURE, Math.min(9, usure)), Block.UPDATE_CLIENTS);
			}
			if (usure >= max) {
				// usée : la nappe se détend un peu plus tard
				level.scheduleTick(pos, this, 30);
			}
		}
	}

	@Override
	public void updateEntityAfterFallOn(BlockGetter level, Entity entity) {
		BlockState sol = level.getBlockState(entity.getOnPos());
		int rang = sol.getBlock() instanceof BlocFilet ? sol.getValue(RANG) : 0;
		Vec3 elan = entity.getDeltaMovement();
		// Only fast landings bounce, and not while the entity suppresses bouncing. Falling at -1.0
		// gives 0.35 upward, with horizontal speed times 0.6.
		if (rang == 0 && elan.y < -0.3 && !entity.isSuppressingBounce()) {
			// rang 0 : rebond, plus bas à chaque fois
			double reprise = -elan.y * 0.35;
			entity.setDeltaMovement(elan.x * 0.6, reprise, elan.z * 0.6);
		} else if (rang >= 1) {
			// rangs supérieurs : amorti sans rebond
			entity.setDeltaMovement(elan.x * 0.2, 0.0, elan.z * 0.2);
		} else {
			super.updateEntityAfterFallOn(level, entity);
		}
	}

	@Override
	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		int max = Chutes.RECEPTIONS[state.getValue(RANG)];
		if (max > 0 && state.getValue(USURE) >= max) {
			detendre(level, pos, true);
		}
	}

	/** Casser un pan détend toute la nappe ; l'objet n'est rendu qu'hors mode
	 *  créatif. */
	@Override
	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
		if (!level.isClientSide) {
			// instabuild is set in creative, so nothing is returned there.
			detendre(level, pos, !player.getAbilities().instabuild);
		}
		return super.playerWillDestroy(level, pos, state, player);
	}

	/**
	 * La nappe d'un filet : ce bloc et ses voisins horizontaux de même axe et de
	 * même rang, 64 pans au plus.
	 */
	public static List<BlockPos> pans(BlockGetter level, BlockPos origine) {
		BlockState style = level.getBlockState(origine);
		List<BlockPos> nappe = new ArrayList<>();
		// The list is empty when the origin is not a net.
		if (!(style.getBlock() instanceof BlocFilet)) {
			return nappe;
		}
		Set<BlockPos> vus = new HashSet<>();
		ArrayDeque<BlockPos> file = new ArrayDeque<>();
		file.add(origine);
		vus.add(origine);
		// The search is breadth-first from the origin and stops at 64 pans. A larger net only has
		// its first 64 pans worn or removed.
		while (!file.isEmpty() && nappe.size() < 64) {
			BlockPos pos = file.poll();
			nappe.add(pos);
			for (Direction sens : Direction.Plane.HORIZONTAL) {
				BlockPos voisin = pos.relative(sens);
				BlockState etat = level.getBlockState(voisin);
				// Only AXE and RANG must match the origin. COTE, BOUT and USURE are ignored.
				if (vus.contains(voisin) || !(etat.getBlock() instanceof BlocFilet)
						|| etat.getValue(AXE) != style.getValue(AXE)
						|| !etat.getValue(RANG).equals(style.getValue(RANG))) {
					continue;
				}
				vus.add(voisin);
				file.add(voisin);
			}
		}
		return nappe;
	}

	/**
	 * Retire toute la nappe. Avec {@code rendre}, l'objet filet du rang tombe.
	 */
	public static void detendre(Level level, BlockPos pos, boolean rendre) {
		BlockState style = level.getBlockState(pos);
		if (!(style.getBlock() instanceof BlocFilet)) {
			return;
		}
		// Read before the pans become air.
		int rang = style.getValue(RANG);
		for (BlockPos pan : pans(level, pos)) {
			// UPDATE_ALL notifies neighbours, unlike the wear updates.
			level.setBlock(pan, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		}
		Chutes.detendus++;
		level.playSound(null, pos, SoundEvents.WOOL_BREAK, SoundSource.BLOCKS, 1f, 0.8f);
		if (rendre) {
			Block.popResource(level, pos, new ItemStack((ItemLike) Chutes.FILETS.get(rang).get()));
		}
	}

}
