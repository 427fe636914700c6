package com.fentetia.hole.ile;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.strate.PassageStrate;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate14.Ennuagee;
import com.fentetia.hole.strate9.PlateformeQuai;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HalfTransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Le nuage : un bloc translucide qui freine les chutes et se reforme seul quand un fluide
 * le remplace.
 */
public class NuageAbyssal extends HalfTransparentBlock {

	public static final MapCodec<NuageAbyssal> CODEC = simpleCodec(NuageAbyssal::new);

	public NuageAbyssal(BlockBehaviour.Properties proprietes) {
		super(proprietes);
	}

	@Override
	protected MapCodec<? extends HalfTransparentBlock> codec() {
		return CODEC;
	}

	@Override
	protected boolean canBeReplaced(BlockState etat, Fluid fluide) {
		// Flowing fluid never overwrites the cloud. A fluid that still ends up in its place by
		// some other means is handled by onRemove below.
		return false;
	}

	/**
	 * Forme pleine, sauf pour un joueur qui est déjà dans le nuage (yeux, pieds ou corps) :
	 * celui-ci le traverse librement.
	 */
	@Override
	protected VoxelShape getShape(BlockState etat, BlockGetter niveau, BlockPos pos, CollisionContext contexte) {
		// Any other entity, and a player whose body is still outside, gets a full cube.
		if (contexte instanceof EntityCollisionContext ec
				&& ec.getEntity() instanceof Player joueur
				&& dansNuage(joueur)) {
			return Shapes.empty();
		}
		return Shapes.block();
	}

	/** L'entité a-t-elle un bout d'elle dans le nuage (yeux, pieds, corps) ? */
	public static boolean dansNuage(Entity entite) {
		Level niveau = entite.level();
		// This checks three cells: the eye cell, the feet cell and the cell one above the feet.
		// For a player standing at y = 64.0 those are cells 65, 64 and 65, since the eyes sit near
		// 65.6.
		return Ennuagee.nuageOuEnnuagee(niveau.getBlockState(BlockPos.containing(entite.getEyePosition())))
				|| Ennuagee.nuageOuEnnuagee(niveau.getBlockState(entite.blockPosition()))
				|| Ennuagee.nuageOuEnnuagee(niveau.getBlockState(BlockPos.containing(entite.getX(), entite.getY() + 1, entite.getZ())));
	}

	/** Pas de face dessinée contre un autre bloc de nuage. */
	@Override
	protected boolean skipRendering(BlockState etat, BlockState voisin, Direction d) {
		return Ennuagee.est(voisin) || super.skipRendering(etat, voisin, d);
	}

	/** Remplacé par un fluide : la position est notée pour être reformée. */
	@Override
	protected void onRemove(BlockState etat, Level niveau, BlockPos pos, BlockState nouveau, boolean deplace) {
		// This runs only on the server, and only when the new state is a different block that
		// holds a fluid. Plain breaks to air are noted by the block events in RegenNuage instead.
		if (!niveau.isClientSide && !nouveau.is(this) && !nouveau.getFluidState().isEmpty()
				&& niveau instanceof ServerLevel serveur) {
			RegenNuage.noterPour(serveur, pos);
		}
		super.onRemove(etat, niveau, pos, nouveau, deplace);
	}

	/** Le ciel passe à travers. */
	@Override
	protected boolean propagatesSkylightDown(BlockState etat, BlockGetter niveau, BlockPos pos) {
		return true;
	}

	/** Laisse passer la lumière telle quelle, sans l'assombrir. */
	@Override
	protected float getShadeBrightness(BlockState etat, BlockGetter niveau, BlockPos pos) {
		return 1.0F;
	}

	/**
	 * Freine la chute des entités qui le traversent et annule leurs dégâts de chute ; au fond de
	 * S1 ou de S2, fait passer l'entité à la strate suivante.
	 */
	@Override
	protected void entityInside(BlockState etat, Level niveau, BlockPos pos, Entity entite) {
		boolean s1 = Strates.estS1(niveau);
		boolean s2 = Strates.estS2(niveau);
		boolean s3 = Strates.estS3(niveau) || Strates.estS4(niveau) || Strates.estS5(niveau)
				|| Strates.estS6(niveau) || Strates.estS7(niveau) || Strates.estS8(niveau)
				|| Strates.estS9(niveau) || Strates.estS10(niveau) || Strates.estS11(niveau)
				|| Strates.estS12(niveau) || Strates.estS13(niveau) || Strates.estS14(niveau);
		// Outside the strata, the cloud acts only at y -37 and below. Higher up it has no effect.
		if (!s1 && !s2 && !s3 && pos.getY() > -37) return;
		// À bord de la plateforme-quai : aucune résistance.
		if (PlateformeQuai.aBord(entite)) {
			entite.resetFallDistance();
			return;
		}
		// Chute rapide : vitesse verticale plafonnée, vitesse horizontale légèrement amortie.
		Vec3 v = entite.getDeltaMovement();
		// Only falls faster than 0.25 per tick are changed. A speed of -0.3 becomes -0.18, while
		// -1.0 gives -0.6 and is then capped to -0.25.
		if (v.y < -0.25) {
			entite.setDeltaMovement(v.x * 0.9, Math.max(v.y * 0.6, -0.25), v.z * 0.9);
		}
		// Fall distance is reset on every tick spent inside, so landing after crossing a cloud
		// deals no fall damage.
		entite.resetFallDistance();
		// On the server only, below y -56, the entity is handed to the next stratum: from S1
		// through fondFosse, from S2 through fondPuits.
		if (s1 && !niveau.isClientSide && entite.getY() < -56 && niveau instanceof ServerLevel serveur) {
			PassageStrate.fondFosse(serveur, entite);
		}
		if (s2 && !niveau.isClientSide && entite.getY() < -56 && niveau instanceof ServerLevel serveur) {
			PassageStrate.fondPuits(serveur, entite);
		}
	}

	/** Particules d'ambiance : nuage au-dessus d'une face libre, sinon cendre en suspension. */
	@Override
	public void animateTick(BlockState etat, Level niveau, BlockPos pos, RandomSource alea) {
		// Rising cloud appears only with air above, at 1 chance in 6. Otherwise ash appears at 1
		// chance in 3 of the remaining draws.
		if (alea.nextInt(6) == 0 && niveau.getBlockState(pos.above()).isAir()) {
			// Un filet de nuage qui s'élève.
			niveau.addParticle(ParticleTypes.CLOUD,
					pos.getX() + alea.nextDouble(), pos.getY() + 1,
					pos.getZ() + alea.nextDouble(),
					(alea.nextDouble() - 0.5) * 0.02, 0.01 + alea.nextDouble() * 0.02, (alea.nextDouble() - 0.5) * 0.02);
		} else if (alea.nextInt(3) == 0) {
			// Un grain fin mis en suspension.
			niveau.addParticle(ParticleTypes.WHITE_ASH,
					pos.getX() + alea.nextDouble(), pos.getY() + alea.nextDouble(),
					pos.getZ() + alea.nextDouble(),
					0, 0, 0);
		}
	}
}
