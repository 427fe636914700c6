package com.fentetia.hole.escalade;

import com.fentetia.hole.faune.s4.Tisseuse;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Fusée éclairante : descend lentement (ou plane au rang 2), se fige au contact d'un bloc, éclaire et fait
 * briller les créatures proches tant qu'elle est allumée. Au rang 1, elle brûle les toiles et repousse les Tisseuses.
 */
public class FuseeEclairante extends ThrowableItemProjectile {

	static final EntityDataAccessor<Integer> RANG = SynchedEntityData.defineId(FuseeEclairante.class, EntityDataSerializers.INT);
	int age = 0;
	double parcouru = 0; // distance descendue
	boolean posee = false;
	/**
	 * Read instead of entityData, which may not exist yet while the entity is being built.
	 */
	int rangStocke = 0; // copie locale du rang synchronisé

	public FuseeEclairante(EntityType<? extends FuseeEclairante> type, Level level) {
		super(type, level);
	}

	public FuseeEclairante(Level level, LivingEntity shooter, int rang) {
		super(Lumieres.FUSEE_E.get(), shooter, level);
		this.rangStocke = rang;
		// Also sets the synced value, so clients receive the rank for the particle choice.
		if (this.entityData != null) this.entityData.set(RANG, rang);
	}

	public int rang() { return rangStocke; }

	public boolean allumee() {
		// The rank is clamped to 0–3 to index DUREE_FUSEE. The flare is lit while age is below
		// that rank's duration.
		return age < Lumieres.DUREE_FUSEE[Math.max(0, Math.min(3, rang()))];
	}

	@Override
	protected Item getDefaultItem() {
		return Lumieres.FUSEES.get(Math.max(0, Math.min(3, rangStocke))).get();
	}

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
		super.onSyncedDataUpdated(key);
		// Garde : pendant la construction, entityData peut ne pas encore exister.
		if (key.equals(RANG) && this.entityData != null) rangStocke = this.entityData.get(RANG);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(RANG, 0);
	}

	@Override
	protected double getDefaultGravity() {
		// Zero gravity stops the base projectile from adding its own fall, so the vertical speed
		// set in tick() is the only one.
		return 0.0; // la descente est gérée dans tick()
	}

	@Override
	public void tick() {
		super.tick();
		final int r = rang();
		age++;
		// Rang 2 : plane à hauteur constante tant qu'elle brûle.
		final boolean vole = r == 2 && age <= Lumieres.DUREE_FUSEE[2];
		if (!posee) {
			final Vec3 v = getDeltaMovement();
			// Frottement léger sur la vitesse horizontale.
			double vx = v.x * 0.98, vz = v.z * 0.98;
			double vy = vole ? 0.0 : -Lumieres.CHUTE_FUSEE; // en vol plané, horizontal ; sinon elle descend doucement
			// Counts 0.1 per descending tick, whatever the actual motion. 96 is reached after
			// about 960 descending ticks.
			if (!vole) parcouru += Lumieres.CHUTE_FUSEE;
			if (parcouru >= Lumieres.PORTEE_FUSEE) { vy = 0; vx = 0; vz = 0; posee = true; } // s'arrête : éclaire sur place
			setDeltaMovement(vx, vy, vz);
		} else {
			setDeltaMovement(Vec3.ZERO);
		}
		// Light and effects are server-side only, and only while lit.
		if (level() instanceof ServerLevel s && allumee()) {
			LumierePortee.eclairer(s, position(), Lumieres.LUM_FUSEE);
			// A 40-tick effect every 10 ticks keeps the glow continuous on entities that stay in
			// range. The effect is ambient and has no particles.
			if (age % 10 == 0) { // fait briller les créatures proches, sauf le lanceur
				for (LivingEntity e : s.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(Lumieres.ECLAT_MOBS),
						ent -> ent != getOwner())) {
					e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 40, 0, true, false));
				}
			}
			// Rank 1 burns and pushes every tick while lit.
			if (r == 1) braise(s);
		}
		if (level().isClientSide && age % 2 == 0) {
			// Rank 1 shows flame, rank 3 shows electric sparks, and all other ranks show end rods.
			level().addParticle(r == 1 ? ParticleTypes.FLAME : (r == 3 ? ParticleTypes.ELECTRIC_SPARK : ParticleTypes.END_ROD),
				getX(), getY(), getZ(), 0, 0.02, 0);
		}
		// Removed 100 ticks (about 5 s) after the light goes out.
		if (age > Lumieres.DUREE_FUSEE[Math.max(0, Math.min(3, r))] + 100) discard(); // disparaît un peu après extinction
	}

	/** Brûle les toiles adjacentes et repousse les Tisseuses proches. */
	void braise(ServerLevel s) {
		BlockPos c = blockPosition();
		// A 3×3×3 cube centred on the flare's block.
		for (BlockPos p : BlockPos.betweenClosed(c.offset(-1, -1, -1), c.offset(1, 1, 1))) {
			if (s.getBlockState(p).is(Blocks.COBWEB)) s.destroyBlock(p, false); // détruit (pas de drop)
		}
		// Poussée radiale et abandon de la cible.
		for (Tisseuse w : s.getEntitiesOfClass(Tisseuse.class, getBoundingBox().inflate(12))) {
			final Vec3 d = w.position().subtract(position());
			// Spiders within 0.1 blocks of the centre are skipped, since their direction cannot be
			// normalized reliably. Others get 0.35 outward and 0.12 upward each tick.
			if (d.lengthSqr() > 0.01) {
				final Vec3 p = d.normalize().scale(0.35);
				w.setDeltaMovement(w.getDeltaMovement().add(p.x, 0.12, p.z));
				w.getNavigation().stop();
				w.setTarget(null);
			}
		}
	}

	@Override
	protected void onHit(HitResult result) {
		// Se fige sur le bloc touché.
		if (result.getType() == HitResult.Type.BLOCK && !posee) {
			posee = true;
			setDeltaMovement(Vec3.ZERO);
			setPos(result.getLocation());
		}
		if (result.getType() == HitResult.Type.ENTITY) {
		}
	}

	@Override
	protected void onHitEntity(EntityHitResult result) {
	}

	@Override
	protected void onHitBlock(BlockHitResult result) {
		posee = true;
		setDeltaMovement(Vec3.ZERO);
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		// Age, distance and posee are saved so a reloaded flare resumes the same phase.
		tag.putInt("Rang", rangStocke);
		tag.putInt("Age", age);
		tag.putDouble("Parcouru", parcouru);
		tag.putBoolean("Posee", posee);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		this.rangStocke = tag.getInt("Rang");
		// Pushed back into synced data so clients receive the loaded rank.
		if (this.entityData != null) this.entityData.set(RANG, rangStocke);
		this.age = tag.getInt("Age");
		this.parcouru = tag.getDouble("Parcouru");
		this.posee = tag.getBoolean("Posee");
	}
}
