package com.fentetia.hole.faune.s10;

import com.fentetia.hole.faune.s9.AmbianceS9;
import com.fentetia.hole.faune.s9.BeteS9;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * LE RAPTOR OSSUAIRE : rapace qui fond sur les proies volantes, les serre
 * puis reprend de l'altitude. Inactif en difficulté paisible.
 */
public class RaptorOssuaire extends AmbianceS9 {

	public RaptorOssuaire(EntityType<? extends RaptorOssuaire> type, Level level) {
		super(type, level);
		// Experience dropped when killed.
		xpReward = 8;
	}

	public static final double CHASSE = 24;
	public static final float SERRE = 5.0f;
	public static AttributeSupplier.Builder attributs() { return base(18, 0.3); }

	public static int piques; // compteur public des piqués réussis

	public static boolean peutApparaitre(EntityType<RaptorOssuaire> type, ServerLevelAccessor ssa,
	                                      MobSpawnType raison, BlockPos pos, RandomSource rand) {
		// The cheap difficulty check runs first, so nothing spawns in peaceful mode.
		return ssa.getDifficulty() != Difficulty.PEACEFUL
				&& BeteS10.apparition(RaptorOssuaire.class, ssa, raison, pos, 32, 2);
	}

	@Override
	public boolean volant() { return true; }

	@Override
	protected double rayonVol() { return 14; }

	@Override
	protected double vmaxVol() { return 0.35; }

	/** Proie volante : vivante, et en l'air ou proie du charognard. */
	public static boolean proieVolante(LivingEntity en) {
		// A player standing on the ground is not prey unless CharognardMoelle.proie accepts it.
		return en.isAlive() && (!en.onGround() || CharognardMoelle.proie(en));
	}

	private LivingEntity cible;
	private int repos; // s'éloigne entre deux piqués

	public LivingEntity cible() { return cible; }

	private int prevenu; // message de piqué rappelé périodiquement

	/** La serre se referme : dégâts, éjection, puis reprise d'altitude. */
	public void serrer(LivingEntity victime) {
		if (victime.hurt(damageSources().mobAttack(this), SERRE)) {
			// The y component is dropped, so the push is horizontal only.
			Vec3 push = victime.position().subtract(position()).multiply(1, 0, 1);
			// Avoids normalising a near-zero vector, which would give NaN, when the victim sits
			// right on the raptor.
			if (push.lengthSqr() > 1e-4) {
				push = push.normalize().scale(0.6);
				victime.push(push.x, 0.1, push.z);
				// Marks the velocity to be sent to the client, so a pushed player actually moves.
				victime.hurtMarked = true;
			}
			// Counted only when the damage landed.
			piques++;
		}
		// The 3-second rest and the climb to 6 blocks above happen even when the strike misses.
		repos = 60;
		but = position().add(0, 6, 0);
	}

	/** Agressé : il prend l'attaquant pour cible (hors difficulté paisible). */
	@Override
	protected void reagir(LivingEntity attaquant) {
		if (attaquant != null && level().getDifficulty() != Difficulty.PEACEFUL) {
			cible = attaquant;
		}
	}

	@Override
	protected void voler() {
		// While resting it uses the normal flight, which heads for the point set in serrer.
		if (cible != null && repos <= 0) {
			// Fond sur la proie, vers le haut de son corps.
			BeteS9.piloter(this, cible.position().add(0, cible.getBbHeight() * 0.6, 0), 0.12, 0.75, 0.4f);
		} else {
			super.voler();
		}
	}

	@Override
	protected void serveur() {
		// Both timers tick down before the peaceful check, so they keep running in peaceful mode.
		if (repos > 0) repos--;
		if (prevenu > 0) prevenu--;
		if (level().getDifficulty() == Difficulty.PEACEFUL) { cible = null; return; }
		// Cible morte, trop loin, ou joueur en créatif/spectateur : il abandonne.
		if (cible != null && (!cible.isAlive() || distanceToSqr(cible) > 864
				|| (cible instanceof Player j && (j.isCreative() || j.isSpectator())))) {
			// 864 is about 29.4 blocks squared. This is farther than the 24-block search, so a
			// target at the edge is not dropped and picked up again over and over.
			cible = null;
		}
		// Une fois par seconde, cherche une proie volante à portée ; le joueur
		// visé est prévenu par un texte d'action.
		if (cible == null && rythme % 20 == 0) {
			Player p = joueurProche(CHASSE);
			if (p != null && proieVolante(p)) {
				cible = p;
				if (prevenu <= 0) {
					p.displayClientMessage(Component.translatable("message.fentetia_hole.raptor.pique"), true);
					prevenu = 400; // 20 s entre deux mises en garde
				}
			}
		}
		// 3.2 squared is about 1.8 blocks of reach.
		if (cible != null && repos <= 0 && distanceToSqr(cible) < 3.2) serrer(cible);
	}
}
