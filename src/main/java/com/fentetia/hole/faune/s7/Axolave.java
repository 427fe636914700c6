package com.fentetia.hole.faune.s7;

import com.fentetia.hole.succes.Succes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.PathType;

/**
 * L'axolave : un axolotl de lave, à l'aise dans le feu, qui fait le mort quand on le frappe.
 */
public class Axolave extends PathfinderMob implements S7.Couchable {
	/**
	 * 80 ticks is 4 seconds at 20 ticks per second.
	 */
	public static final int MORT = 80; // durée de la mort feinte, en ticks
	/**
	 * This is synched so the client, which never sees mort, can show the creature lying down.
	 */
	private static final EntityDataAccessor<Boolean> COUCHE = SynchedEntityData.defineId(Axolave.class, EntityDataSerializers.BOOLEAN);

	/** Le nombre de morts feintes déclenchées, d'où « axolave_feinte ». */
	public static int mortsFeints = 0;

	/** Le temps restant de la mort feinte. */
	private int mort;

	public Axolave(EntityType<? extends Axolave> type, Level niveau) {
		super(type, niveau);
		this.xpReward = 3;
		// A malus of 0 lets paths cross lava and fire like open ground.
		this.setPathfindingMalus(PathType.LAVA, 0.0f);
		this.setPathfindingMalus(PathType.DANGER_FIRE, 0.0f);
		this.setPathfindingMalus(PathType.DAMAGE_FIRE, 0.0f);
	}

	public static AttributeSupplier.Builder attributs() {
		return PathfinderMob.createMobAttributes()
				.add(Attributes.MAX_HEALTH, 14.0)
				.add(Attributes.MOVEMENT_SPEED, 0.22);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder donnees) {
		super.defineSynchedData(donnees);
		donnees.define(COUCHE, false);
	}

	@Override
	public boolean couche() {
		return entityData.get(COUCHE);
	}

	@Override
	protected void registerGoals() {
		// Il ne se promène ni en faisant le mort, ni dans la lave.
		this.goalSelector.addGoal(5, new RandomStrollGoal(this, 0.8) {
			@Override
			public boolean canUse() {
				// mort is only counted on the server, where goals run.
				return mort == 0 && !isInLava() && super.canUse();
			}
		});
		this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
	}

	/**
	 * Sous les coups, l'axolave se couche, inerte, pendant {@link #MORT} ticks.
	 */
	@Override
	public boolean hurt(DamageSource source, float degats) {
		boolean ok = super.hurt(source, degats);
		// Only a hit that landed and did not kill starts a feint.
		if (ok && isAlive() && !level().isClientSide) {
			// Only the first hit of a feint is counted and calls Succes.declencher. Later hits
			// just restart the timer.
			if (mort == 0) {
				mortsFeints++;
				if (source.getEntity() instanceof ServerPlayer joueur) {
					Succes.declencher(joueur, "axolave_feinte");
				}
			}
			// Each hit resets the full 80 ticks, so steady blows keep it down.
			mort = MORT;
			entityData.set(COUCHE, true); // pour que le client le montre couché
			getNavigation().stop();
		}
		return ok;
	}

	@Override
	protected void customServerAiStep() {
		super.customServerAiStep();
		if (mort > 0) {
			// immobile tant qu'il fait le mort
			getNavigation().stop();
			mort--;
			if (mort == 0) {
				entityData.set(COUCHE, false);
			}
			// Skipping swimming and the return to lava keeps it still until COUCHE clears.
			return;
		}
		S7.nager(this, 0.012);
		S7.rejoindreLave(this);
	}

	@Override
	public boolean isPushedByFluid() {
		// Lava and water currents do not carry it.
		return false;
	}

	@Override
	public boolean canStandOnFluid(FluidState fluide) {
		// It sinks into lava instead of walking on its surface.
		return false;
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return SoundEvents.AXOLOTL_IDLE_AIR;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.AXOLOTL_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.AXOLOTL_DEATH;
	}

	public static boolean peutApparaitre(EntityType<Axolave> type, ServerLevelAccessor niveau, MobSpawnType raison, BlockPos position, RandomSource aleatoire) {
		return S7.apparition(niveau, raison, position, Axolave.class, 6, false, true, 32.0);
	}
}
