/*
 * Lava weasel monster that hides invisibly in lava and leaps at players who come near. The server
 * AI step drives the ambush, whose only state is the invisibility flag. It hides when in lava with
 * no target and no cooldown, looks for prey every fifth tick, and leaps, which reveals it, sets
 * the target and starts a 200-tick cooldown. A hit while hidden also reveals it and restarts the
 * cooldown, and each bite that lands sets the target on fire. The static counters are shared by
 * every instance.
 */
package com.fentetia.hole.faune.s7;

import com.fentetia.hole.succes.Succes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

/**
 * La belette de lave : tapie, invisible, dans la lave, elle bondit sur le joueur qui passe à portée
 * et l'enflamme en le mordant.
 */
public class BeletteLave extends Monster {
	/**
	 * Leap range in blocks; it bounds both the prey search and the targeting filter while hidden.
	 */
	public static final double BOND = 7.0;
	/** Le nombre de bonds, d'où « belette_bond ». */
	public static int bonds = 0;
	/** Le nombre de morsures réussies. */
	public static int morsures = 0;
	/**
	 * Ticks left before it may hide again; set to 200 by a leap or by a hit while hidden, lowered
	 * by one each server AI step.
	 */
	private int repos;

	public BeletteLave(EntityType<? extends BeletteLave> type, Level niveau) {
		super(type, niveau);
		this.xpReward = 8;
		this.setPathfindingMalus(PathType.LAVA, 0.0f);
		this.setPathfindingMalus(PathType.DANGER_FIRE, 0.0f);
		this.setPathfindingMalus(PathType.DAMAGE_FIRE, 0.0f);
	}

	public static AttributeSupplier.Builder attributs() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 26.0)
				.add(Attributes.ARMOR, 3.0)
				.add(Attributes.ATTACK_DAMAGE, 7.0)
				.add(Attributes.MOVEMENT_SPEED, 0.33)
				.add(Attributes.FOLLOW_RANGE, 20.0);
	}

	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25, true));
		this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
		// tapie, elle ne cible que les joueurs à portée de bond
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
				p -> !tapie() || distanceTo(p) < BOND));
	}

	/*
	 * Tapie : invisible, en embuscade.
	 */
	public boolean tapie() {
		// Invisibility is the whole ambush state, so anything that sets invisibility also changes
		// what tapie() returns.
		return isInvisible();
	}

	@Override
	protected void customServerAiStep() {
		super.customServerAiStep();
		if (repos > 0) repos--;

		boolean dansLave = isInLava();
		// All three conditions are needed: right after a leap repos is 200, so it stays visible
		// for 200 ticks even back in lava with no target.
		if (dansLave && getTarget() == null && repos == 0) {
			setInvisible(true);
		}
		if (tapie()) {
			// The search runs only on ticks divisible by 5, and p is null on the others. So a
			// hidden belette outside lava is revealed on the first tick without a leap.
			Player p = tickCount % 5 == 0 ? S7.joueurs(this, BOND, S7::proie).stream().findFirst().orElse(null) : null;
			// The distance is checked again against BOND before it leaps.
			if (p != null && distanceTo(p) < BOND) {
				bondir(p);
			} else if (!dansLave) {
				setInvisible(false); // hors lave, plus d'embuscade possible
			}
		}
		// tapie() is read again, so a belette revealed above by a leap or by leaving lava swims
		// and heads back to lava in the same tick.
		if (!tapie()) {
			S7.nager(this, 0.01);
			S7.rejoindreLave(this);
		}
	}

	/** Le bond : la belette se dévoile et saute sur le joueur. */
	void bondir(Player p) {
		setInvisible(false);
		Vec3 d = p.position().subtract(position());
		// The horizontal distance is floored at 0.5 so a player almost straight above or below
		// gives no huge speed. For example, d=(3,1,4) gives l=5 and horizontal speed (0.54, 0.72),
		// while d=(0.1,2,0) gives l=0.5 and x speed 0.18. The upward speed is always 0.62.
		double l = Math.max(0.5, d.horizontalDistance());
		setDeltaMovement(d.x / l * 0.9, 0.62, d.z / l * 0.9);
		setTarget(p);
		repos = 200;
		bonds++;
		if (p instanceof ServerPlayer joueur) {
			Succes.declencher(joueur, "belette_bond");
		}
		playSound(SoundEvents.LAVA_POP, 1.2f, 0.7f);
		if (level() instanceof ServerLevel serveur) {
			S7.particules(serveur, ParticleTypes.LAVA, this, 14, 0.2);
			S7.particules(serveur, ParticleTypes.FLAME, this, 20, 0.08);
		}
	}

	@Override
	public boolean hurt(DamageSource source, float degats) {
		// Only the server changes invisibility and the cooldown. The reveal happens before
		// super.hurt, whether or not the damage is taken.
		if (tapie() && !level().isClientSide) {
			setInvisible(false); // le coup la débusque
			repos = 200;
		}
		return super.hurt(source, degats);
	}

	@Override
	public boolean doHurtTarget(Entity cible) {
		boolean ok = super.doHurtTarget(cible);
		// Fire and the counter apply only to a bite that landed.
		if (ok) {
			S7.enflammer(cible, 5);
			morsures++;
		}
		return ok;
	}

	@Override
	public boolean isPushedByFluid() {
		return false;
	}

	@Override
	protected SoundEvent getAmbientSound() {
		// It makes no ambient sound while hidden.
		return tapie() ? null : SoundEvents.FOX_AGGRO;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.FOX_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.FOX_DEATH;
	}

	public static boolean peutApparaitre(EntityType<BeletteLave> type, ServerLevelAccessor niveau, MobSpawnType raison, BlockPos position, RandomSource aleatoire) {
		return S7.apparition(niveau, raison, position, BeletteLave.class, 4, true, true, 40.0);
	}
}
