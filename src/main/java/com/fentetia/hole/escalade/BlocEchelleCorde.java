package com.fentetia.hole.escalade;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * L'échelle de corde, déroulée d'un coup depuis un rebord. Un seul bloc à 3
 * rangs : le rang, porté par l'état, détermine l'objet rendu quand un clic droit
 * accroupi ré-enroule l'échelle.
 * <p>
 * Un segment tient s'il a une autre échelle au-dessus de lui ; sinon il lui faut
 * un appui solide.
 */
public class BlocEchelleCorde extends HorizontalDirectionalBlock {
	public static final IntegerProperty RANG = IntegerProperty.create("rang", 0, 2);
	public static final BooleanProperty BAS = BooleanProperty.create("bas");

	static final VoxelShape[] FORMES = {
			Block.box(0, 0, 13.5, 16, 16, 16), // orientée nord
			Block.box(0, 0, 0, 16, 16, 2.5), // orientée sud
			Block.box(13.5, 0, 0, 16, 16, 16), // orientée ouest
			Block.box(0, 0, 0, 2.5, 16, 16), // orientée est
	};

	public BlocEchelleCorde(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
				.setValue(RANG, 0)
				.setValue(BAS, false));
	}

	@Override
	protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
		return simpleCodec(BlocEchelleCorde::new);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING, RANG, BAS);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// Maps the facing's 2D value (south 0, west 1, north 2, east 3) onto FORMES order: north
		// to 0, south to 1, west to 2, east to 3. Each shape hugs the side opposite the facing,
		// where the supporting wall is.
		return FORMES[state.getValue(FACING).get2DDataValue() == 2 ? 0
				: state.getValue(FACING).get2DDataValue() == 0 ? 1
						: state.getValue(FACING).get2DDataValue() == 1 ? 2 : 3];
	}

	@Override
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		// s'il y a une autre échelle au-dessus, elle nous soutient
		BlockState dessus = level.getBlockState(pos.above());
		// Any segment of this block above holds this one, whatever its facing or rank.
		if (dessus.is(this)) {
			return true;
		}
		// sinon il faut un appui : le mur derrière, le bloc du dessus, ou le dessus
		// du bloc au-dessus du mur
		Direction face = state.getValue(FACING);
		BlockPos contre = pos.relative(face.getOpposite());
		// The wall lies behind the ladder, opposite FACING, and must be sturdy on the face turned
		// toward it.
		return level.getBlockState(contre).isFaceSturdy(level, contre, face)
				|| level.getBlockState(pos.above()).isFaceSturdy(level, pos.above(), Direction.DOWN)
				|| level.getBlockState(contre.above()).isFaceSturdy(level, contre.above(), Direction.UP);
	}

	@Override
	protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
			LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
		// un segment qui perd son appui par le haut ou par le mur disparaît
		if ((direction == Direction.UP || direction == state.getValue(FACING).getOpposite())
				&& !state.canSurvive(level, pos)) {
			return Blocks.AIR.defaultBlockState();
		}
		// BAS marque le dernier segment de la colonne
		if (direction == Direction.DOWN) {
			// Recomputed from the block below, so BAS stays true only on the lowest segment.
			return state.setValue(BAS, !neighborState.is(this));
		}
		return state;
	}

	/**
	 * Déroule une échelle depuis la face cliquée, sans joueur à prévenir.
	 *
	 * @return le nombre de segments posés (0 si le déroulage est impossible)
	 */
	public static int derouler(Level niveau, BlockPos clic, Direction depuis, int rang) {
		return derouler(niveau, clic, depuis, rang, null);
	}

	/**
	 * Dernier motif d'échec de {@link #derouler} ({@code ""} sinon) ;
	 * {@link #refusN} porte le nombre associé (la longueur de la corde quand le
	 * fond est introuvable).
	 */
	public static String refus = "";
	public static int refusN;

	/**
	 * Comme {@link #derouler(Level, BlockPos, Direction, int)}, mais prévient le
	 * joueur en cas d'échec. Le motif d'échec est aussi posé dans
	 * {@link #refus}/{@link #refusN}.
	 *
	 * @param joueur le joueur à prévenir, peut être {@code null}
	 */
	public static int derouler(Level niveau, BlockPos clic, Direction depuis, int rang, @Nullable Player joueur) {
		// Reset first, so after a success refus is "" and refusN is 0. The fields hold only the
		// last call's outcome.
		refus = "";
		refusN = 0;
		// Top and bottom faces return 0 with refus left empty and no message.
		if (depuis.getAxis().isVertical()) {
			return 0;
		}
		BlockState segment = Grimpe.ECHELLE_B.get().defaultBlockState()
				.setValue(FACING, depuis)
				.setValue(RANG, rang);
		// rang also indexes ECHELLE_L. RANG only accepts 0 to 2.
		int longueur = Grimpe.ECHELLE_L[rang];
		BlockPos premier = clic.relative(depuis);
		// pas de pose depuis une autre échelle (corde ou bambou)
		Block cible = niveau.getBlockState(clic).getBlock();
		if (cible instanceof BlocEchelleCorde || cible instanceof BlocEchelleBambou) {
			return refuser(joueur, "echelle.sur_echelle", 0);
		}
		if (!niveau.getBlockState(premier).canBeReplaced()
				|| !niveau.getFluidState(premier).isEmpty() || !segment.canSurvive(niveau, premier)) {
			return refuser(joueur, "echelle.pas_de_place", 0);
		}
		// cherche le fond, à portée de la corde
		int scan = 0;
		BlockPos fond = premier;
		while (true) {
			if (!niveau.isInWorldBounds(fond)) {
				return refuser(joueur, "echelle.pas_de_fond", longueur);
			}
			// A fluid or a non-replaceable block is the floor, and the ladder stops in the cell
			// above it.
			if (!niveau.getFluidState(fond).isEmpty() || !niveau.getBlockState(fond).canBeReplaced()) {
				break;
			}
			// At most longueur air cells may lie above the floor. With longueur 2, the pattern
			// air, air, stone gives scan 2 and two segments. A third air cell is refused.
			if (scan == longueur) {
				// corde trop courte
				return refuser(joueur, "echelle.pas_de_fond", longueur);
			}
			scan++;
			fond = fond.below();
		}
		// The ladder fills exactly the gap down to the floor, so it can be shorter than the rope.
		longueur = scan;
		BlockPos pos = premier;
		for (int i = 0; i < longueur; i++) {
			// BAS marque le segment du bas
			niveau.setBlock(pos, segment.setValue(BAS, i == longueur - 1), Block.UPDATE_CLIENTS);
			pos = pos.below();
		}
		niveau.playSound(null, clic, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 1f, 0.8f);
		return longueur;
	}

	/** Pose le motif d'échec et le montre au joueur s'il y en a un ; renvoie 0. */
	static int refuser(@Nullable Player joueur, String motif, int longueur) {
		refus = motif;
		refusN = longueur;
		if (joueur != null) {
			joueur.displayClientMessage(Component
					.translatable("message.fentetia_hole." + motif, longueur), true);
		}
		return 0;
	}

	/**
	 * Reprend une échelle déroulée, depuis n'importe quel segment de sa colonne.
	 *
	 * @return le nombre de segments enlevés
	 */
	public static int enrouler(Level niveau, BlockPos depart) {
		Block bloc = niveau.getBlockState(depart).getBlock();
		BlockPos tete = depart;
		// Climbs to the top first, so any segment can start the removal. Every contiguous block of
		// this type counts, whatever its facing or rank.
		while (niveau.getBlockState(tete.above()).is(bloc)) {
			tete = tete.above();
		}
		int nombre = 0;
		while (niveau.getBlockState(tete).is(bloc)) {
			// UPDATE_KNOWN_SHAPE skips neighbour shape updates, so each removal does not set off
			// updateShape on segments still to be removed.
			niveau.setBlock(tete, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
			tete = tete.below();
			nombre++;
		}
		return nombre;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
			BlockHitResult hit) {
		// accroupi : l'échelle est ré-enroulée et rendue au joueur ; debout, rien
		if (!player.isShiftKeyDown()) {
			return InteractionResult.PASS;
		}
		if (!level.isClientSide) {
			// The rank of the clicked segment decides which item is returned.
			int rang = state.getValue(RANG);
			enrouler(level, pos);
			ItemStack rendu = new ItemStack(Grimpe.echelle(rang));
			// With a full inventory, the item is dropped at the player instead.
			if (!player.getInventory().add(rendu)) {
				player.drop(rendu, false);
			}
			level.playSound(null, pos, SoundEvents.WOOL_BREAK, SoundSource.BLOCKS, 1f, 1f);
		}
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
		if (level.isClientSide) {
			return super.playerWillDestroy(level, pos, state, player);
		}
		// casser n'importe quel segment rend toute l'échelle, en un seul objet
		int rang = state.getValue(RANG);
		// The whole column, this segment included, is removed. One item is returned for all of it,
		// and none in creative.
		enrouler(level, pos);
		if (!player.isCreative()) {
			Block.popResource(level, pos, new ItemStack(Grimpe.echelle(rang)));
		}
		return super.playerWillDestroy(level, pos, state, player);
	}

	@Override
	public boolean isLadder(BlockState state, LevelReader level, BlockPos pos, LivingEntity entity) {
		return true;
	}

	// vrai pour un joueur côté serveur
	static boolean joueur(Object o) {
		return o instanceof ServerPlayer;
	}
}
