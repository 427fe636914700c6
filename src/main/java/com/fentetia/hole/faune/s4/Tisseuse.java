package com.fentetia.hole.faune.s4;

import com.fentetia.hole.faune.fond.OutilsFond;
import com.fentetia.hole.strate4.GenerateurStrate4;
import com.fentetia.hole.strate4.Strate4;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * La Tisseuse — l'araignée-embusqueuse de la strate 4.
 *
 *   • AU SOL — elle rampe (RampeurS4) ; à la vue d'une proie, elle TIRE un fil (FilTisseuse) ;
 *     collée au plafond au-dessus d'une proie, ou longtemps au sol sans cible, elle se suspend.
 *
 *   • SUSPENDUE — elle pend sous une ANCRE (le plafond), sans gravité, et règle la longueur
 *     de son fil selon la cible ; à l'aplomb d'une proie elle peut se LÂCHER sur elle.
 *
 *   • LIÉE — une proie touchée par le fil est tirée vers la filière, ralentie et mordue ;
 *     le lien se rompt avec le temps, la distance ou les dégâts reçus par la Tisseuse.
 */
public class Tisseuse extends RampeurS4 {

	private static final EntityDataAccessor<Boolean> SUSPENDUE =
			SynchedEntityData.defineId(Tisseuse.class, EntityDataSerializers.BOOLEAN);
	private static final EntityDataAccessor<Float> ANCRE_Y =
			SynchedEntityData.defineId(Tisseuse.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Integer> LIEE =
			SynchedEntityData.defineId(Tisseuse.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> MORD =
			SynchedEntityData.defineId(Tisseuse.class, EntityDataSerializers.INT);

	/** Distance entre l'ancre et la filière quand elle pend. */
	public static final double FILIERE_SUSP = 1.75;
	/** Durée maximale d'une prise (ticks) — au-delà, le lien se rompt. */
	public static final int DUREE_LIEN = 110;

	/** Valeurs d'animation tenues par le rendu. */
	public float animAge = Float.NaN;
	/** Suspension lissée pour le rendu : 0 = au sol, 1 = pendue. */
	public float animSusp;
	public float animTire;

	/** Le plafond où elle pend (null ⇒ pas suspendue). */
	@Nullable private BlockPos ancre;
	public static final int FIL_MAX = 12;
	/** Profondeur de pendaison sous l'ancre. */
	private double prof = 0.4;
	/** Recharge du tir (ticks). */
	private int recharge = 40;
	/** Chronos de la prise courante. */
	private int ticksLien;
	private float degatsLien;
	private int ticksSol;
	private int rechargeMorsure;
	/** Le nid d'un gardien assigné, null sinon. */
	@Nullable private BlockPos nid;
	private int ticksSansCible;

	/** Empêche la Tisseuse de se suspendre à un fil. */
	public boolean sansFil;

	public Tisseuse(EntityType<? extends Tisseuse> type, Level niveau) {
		super(type, niveau);
		this.xpReward = 8;
	}

	public static AttributeSupplier.Builder attributs() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 26.0)
				.add(Attributes.MOVEMENT_SPEED, 0.30)
				.add(Attributes.ATTACK_DAMAGE, 4.0)
				.add(Attributes.FOLLOW_RANGE, 32.0)
				.add(Attributes.ARMOR, 2.0);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder b) {
		super.defineSynchedData(b);
		b.define(SUSPENDUE, false);
		b.define(ANCRE_Y, 0f);
		// A negative id means no prey is bound; liee() and every lieeId() < 0 check rely on this.
		b.define(LIEE, -1);
		// This starts far below any game time, so the last bite reads as long past from spawn.
		b.define(MORD, -100);
	}

	/* ===== Accesseurs synchronisés ===== */

	public boolean suspendue() {
		return entityData.get(SUSPENDUE);
	}

	public float ancreY() {
		return entityData.get(ANCRE_Y);
	}

	public int lieeId() {
		return entityData.get(LIEE);
	}

	public int tickMorsure() {
		return entityData.get(MORD);
	}

	@Nullable
	public LivingEntity liee() {
		int id = lieeId();
		if (id < 0) return null;
		Entity e = level().getEntity(id);
		// A dead prey reads as null here while LIEE stays set until tenirLien calls rompre.
		return e instanceof LivingEntity l && l.isAlive() ? l : null;
	}

	/**
	 * La FILIÈRE — d'où sort le fil, en coordonnées du monde, interpolée selon {@code pt}.
	 */
	public Vec3 filiere(float pt) {
		double x = Mth.lerp(pt, xo, getX());
		double y = Mth.lerp(pt, yo, getY());
		double z = Mth.lerp(pt, zo, getZ());
		if (accroche() && appui() != Direction.DOWN) {
			// collée à un mur ou au plafond : au milieu du corps
			return new Vec3(x, y + getBbHeight() * 0.5, z);
		}
		// sinon : à l'arrière de l'abdomen au sol, au-dessus du corps quand elle pend
		float a = level().isClientSide ? animSusp : (suspendue() ? 1f : 0f);
		// The client uses the smoothed animSusp and the server a plain 0 or 1, so the two sides
		// can place the spinneret differently during the transition.
		float lacet = Mth.rotLerp(pt, yBodyRotO, yBodyRot) * Mth.DEG_TO_RAD;
		double arriere = 1.1 * (1 - a);
		// At a = 1 the spinneret is 1.75 above the feet, which equals FILIERE_SUSP. While hanging
		// it therefore sits voulu below the anchor's lower face, 0.3 when idle with a prey. At a =
		// 0 it is 0.75 up and 1.1 behind the body.
		return new Vec3(
				x + Mth.sin(lacet) * arriere,
				y + 0.60 + 1.15 * a + 0.15 * (1 - a),
				z - Mth.cos(lacet) * arriere);
	}

	/** Assigner son nid : elle reste dans un rayon de 14 blocs. */
	public void garder(BlockPos p) {
		nid = p;
		restrictTo(p, 14);
		setPersistenceRequired();
	}

	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(1, new FloatGoal(this));
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, false, false,
				// ni ses semblables, ni les proies invalides
				e -> !(e instanceof Tisseuse) && OutilsFond.proieValide(e)) {
			// portée verticale élargie quand elle pend
			protected AABB getTargetSearchArea(double d) {
				// While hanging she searches 24 blocks up and down instead of 6.
				return mob.getBoundingBox().inflate(d, suspendue() ? 24.0 : 6.0, d);
			}
		});
	}

	@Override
	protected int dureePas(boolean chasse) {
		return chasse ? 4 : 7;
	}

	@Override
	protected boolean figee() {
		// immobile quand elle tient une proie depuis le plafond
		return lieeId() >= 0 && accroche() && appui() == Direction.UP;
	}

	@Override
	protected void customServerAiStep() {
		super.customServerAiStep();
		LivingEntity cible = getTarget();
		if (cible != null && !OutilsFond.proieValide(cible)) {
			// la cible n'est plus une proie valide : on l'abandonne
			setTarget(null);
			cible = null;
		}
		if (recharge > 0) recharge--;
		if (rechargeMorsure > 0) rechargeMorsure--;

		// The hold is updated before hanging, so a broken link is already cleared when pendre
		// picks its height.
		tenirLien();
		// Only a target that survived the validity check resets the counter.
		ticksSansCible = cible == null ? ticksSansCible + 1 : 0;

		if (suspendue()) {
			pendre(cible);
		} else {
			ramper();
			Direction ap = appui();
			boolean auSol = !accroche() || ap == Direction.DOWN;
			ticksSol = auSol ? ticksSol + 1 : 0;

			// collée au plafond : se suspendre au-dessus d'une proie, ou parfois sans cible
			if (accroche() && ap == Direction.UP && cellule() != null && lieeId() < 0 && !sansFil) {
				boolean proie = cible != null
						&& Math.hypot(cible.getX() - getX(), cible.getZ() - getZ()) < 6
						&& cible.getY() < getY() - 3;
				if (proie || (cible == null && getRandom().nextInt(900) == 0)) {
					BlockPos a = cellule().above();
					suspendre(a);
				}
			} else if (cible == null && lieeId() < 0 && ticksSol > 160 && accroche()
					&& tickCount % 40 == 7 && getRandom().nextInt(3) == 0 && !sansFil) {
				// longtemps au sol sans cible : chercher un plafond où se suspendre
				BlockPos p = plafond(blockPosition(), FIL_MAX);
				if (p != null) suspendre(p);
			}
		}

		// tir du fil : à distance, ou de près si elle pend
		if (cible != null && lieeId() < 0 && recharge == 0 && hasLineOfSight(cible)) {
			double d = distanceTo(cible);
			// She shoots only within 18 blocks, and from beyond 4.5 unless hanging.
			if (d < 18 && (suspendue() || d > 4.5)) tirer(cible);
		}
	}

	/** Le premier bloc solide au-dessus du pied (toiles ignorées), retenu s'il est à trois blocs au moins et tient par dessous. */
	@Nullable
	private BlockPos plafond(BlockPos p, int max) {
		BlockPos.MutableBlockPos m = p.mutable();
		for (int i = 1; i <= max; i++) {
			m.setY(p.getY() + i);
			BlockState s = level().getBlockState(m);
			if (s.isAir() || s.is(Strate4.TOILE.get()) || s.is(Blocks.COBWEB)) continue;
			// premier bloc plein après du vide : le plafond de cette cellule, s'il est tenu debout par le bas
			if (i >= 3 && s.isFaceSturdy(level(), m, Direction.DOWN)) return m.immutable();
			return null; // un bloc dans le passage : pas de cellule ici
		}
		return null;
	}

	/** Se SUSPEND — lâche toute accroche, choisit la longueur du fil, pend sans gravité. */
	public void suspendre(BlockPos p) {
		if (accroche()) {
			decrocher(); // ce décrochage ne compte pas comme une chute
			nChutes--;
		}
		ancre = p;
		// prof falls in [0.3, 1.5), so an idle hanger rests between 2.35 and 3.55 blocks under the
		// anchor's y.
		prof = 0.3 + getRandom().nextDouble() * 1.2;
		entityData.set(SUSPENDUE, true);
		entityData.set(ANCRE_Y, (float) p.getY());
		setNoGravity(true);
		getNavigation().stop();
	}

	/** Se LÂCHE — la gravité reprend. */
	public void lacher() {
		ancre = null;
		entityData.set(SUSPENDUE, false);
		setNoGravity(false);
		ticksSol = 0;
	}

	/** Tenue au fil : règle la hauteur sous l'ancre, reste à son aplomb, se lâche si besoin. */
	private void pendre(@Nullable LivingEntity cible) {
		if (ancre == null || !level().getBlockState(ancre).isFaceSturdy(level(), ancre, Direction.DOWN)) {
			lacher(); // l'ancre ne tient plus : elle tombe
			return;
		}
		getNavigation().stop();
		setZza(0);
		setXxa(0);

		double voulu = 0.3 + prof; // le fil pend tranquille
		LivingEntity l = liee();
		if (l != null) {
			voulu = 0.3; // elle remonte contre l'ancre en tirant sa proie
		} else if (cible != null) {
			// proche d'une cible : descendre jusqu'à 2,5 blocs au-dessus de sa tête
			double h = Math.hypot(cible.getX() - getX(), cible.getZ() - getZ());
			if (h < 7) {
				// Solving for cibleY cancels FILIERE_SUSP, so the body settles 2.5 blocks above
				// the target's head. With the anchor at y 70 and a 1.8-tall target at y 60, voulu
				// is 3.95 and the body aims for y 64.3.
				voulu = Math.max(0.3, ancre.getY() - FILIERE_SUSP - (cible.getY() + cible.getBbHeight() + 2.5));
			}
			// à l'aplomb d'une cible proche en dessous : parfois elle se lâche sur elle
			if (h < 1.6 && cible.getY() < getY() - 1 && getY() - cible.getY() < 5
					&& getRandom().nextInt(20) == 0) {
				lacher();
				return;
			}
		}
		voulu = Math.min(voulu, 9.25);
		// The cap of 9.25 means the body never aims lower than 11 blocks under the anchor's y.
		double cibleY = ancre.getY() - FILIERE_SUSP - voulu;
		// She only clings if the block under the anchor is free, since she is attached to that
		// very block.
		if (l == null && cible == null && ticksSansCible > 200 && getRandom().nextInt(500) == 0
				&& libre(level(), ancre.below())) {
			// longtemps sans cible : elle quitte le fil et se colle sous l'ancre
			BlockPos a = ancre.below();
			lacher();
			accrocher(a, Direction.UP, Direction.from2DDataValue(getRandom().nextInt(4)), 12);
			return;
		}
		// vitesse verticale bornée, plus lente quand elle tient une proie
		double vy = Mth.clamp(cibleY - getY(),
				l != null ? -0.06 : -0.16,
				l != null ? 0.06 : 0.12);
		// le corps revient vers l'aplomb de l'ancre
		double vx = (ancre.getX() + 0.5 - getX()) * 0.15;
		double vz = (ancre.getZ() + 0.5 - getZ()) * 0.15;
		setDeltaMovement(vx, vy, vz);
		if (cible != null) getLookControl().setLookAt(cible, 30f, 30f);

		// trop loin de l'aplomb de l'ancre, elle lâche
		if (Math.abs(ancre.getX() + 0.5 - getX()) > 3 || Math.abs(ancre.getZ() + 0.5 - getZ()) > 3) {
			lacher();
		}
	}

	/** Le TIR — lance un fil (FilTisseuse) depuis la filière vers la cible. */
	private void tirer(LivingEntity cible) {
		FilTisseuse f = new FilTisseuse(level(), this);
		Vec3 dep = filiere(1f);
		f.setPos(dep.x, dep.y - 0.2, dep.z);
		double dx = cible.getX() - f.getX();
		double dy = cible.getY(0.5) - f.getY();
		double dz = cible.getZ() - f.getZ();
		double h = Math.sqrt(dx * dx + dz * dz);
		// The aim is raised by 5% of the horizontal distance, 0.8 blocks at 16, to offset the drop
		// of the shot.
		f.shoot(dx, dy + h * 0.05, dz, 1.3f, 2.0f);
		level().addFreshEntity(f);
		playSound(SoundEvents.SPIDER_AMBIENT, 1.0f, 1.6f);
		// The cooldown is 60 to 89 ticks.
		recharge = 60 + getRandom().nextInt(30);
	}

	/**
	 * Le PIÈGE — lie une proie au fil.
	 */
	public void lier(LivingEntity l) {
		// She never binds herself, and nothing is bound once she is dead.
		if (!isAlive() || l == this) return;
		entityData.set(LIEE, l.getId());
		ticksLien = 0;
		degatsLien = 0;
		if (getTarget() == null) setTarget(l);
	}

	public void rompre() {
		entityData.set(LIEE, -1);
		// This always overwrites the tir cooldown, even a lower one, so every break costs 100
		// ticks before the next shot.
		recharge = 100; // délai avant le prochain tir
	}

	/** Le maintien de la prise : la proie est tirée vers la filière, ralentie, et mordue de près. */
	private void tenirLien() {
		if (lieeId() < 0) return;
		LivingEntity l = liee();
		ticksLien++;
		// Any of these ends the hold: prey gone or invalid, 110 ticks elapsed, 4 damage taken
		// since binding, or more than 24 blocks apart.
		if (l == null || !OutilsFond.proieValide(l) || ticksLien > DUREE_LIEN || degatsLien >= 4
				|| l.distanceTo(this) > 24.0) {
			rompre();
			return;
		}
		Vec3 bout = filiere(1f);
		Vec3 d = bout.subtract(l.position().add(0, l.getBbHeight() * 0.5, 0));
		double dist = d.length();
		if (dist > 1.8) {
			// traction vers la filière, plus forte avec la distance
			Vec3 v = d.normalize().scale(Math.min(0.30, 0.10 + dist * 0.02));
			// The prey keeps 40% of its own motion, and the small lift lets the pull drag it off
			// the ground.
			Vec3 m = l.getDeltaMovement().scale(0.4).add(v).add(0, 0.05, 0);
			l.setDeltaMovement(m);
			// Both flags are needed so the new velocity also reaches a player's client.
			l.hurtMarked = true;
			l.hasImpulse = true;
			// This keeps the pull itself from adding fall damage.
			l.resetFallDistance();
		}
		// This is Slowness II, renewed every tick of the hold, so it lapses 30 ticks after
		// release.
		l.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1), this);

		// Bites come at most every 20 ticks, and only within 2.6 blocks of the spinneret.
		if (dist < 2.6 && rechargeMorsure == 0) {
			mordre(l);
		}
	}

	/** Une morsure empoisonnée sur la proie liée. */
	private void mordre(LivingEntity l) {
		rechargeMorsure = 20;
		entityData.set(MORD, (int) level().getGameTime());
		// Poison is added only if the bite actually dealt damage.
		if (l.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE))) {
			l.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0), this);
		}
		playSound(SoundEvents.SPIDER_HURT, 0.8f, 1.4f);
	}

	/* ===== Combat ===== */

	@Override
	public boolean doHurtTarget(Entity e) {
		entityData.set(MORD, (int) level().getGameTime());
		boolean ok = super.doHurtTarget(e);
		if (ok && e instanceof LivingEntity l) {
			l.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0), this);
		}
		return ok;
	}

	@Override
	public boolean hurt(DamageSource source, float degats) {
		boolean ok = super.hurt(source, degats);
		if (ok && !level().isClientSide) {
			if (lieeId() >= 0) {
				// les dégâts reçus pendant la prise finissent par rompre le lien
				degatsLien += degats;
			}
			// She drops on 40% of hits, and on every hit once health is under 40% of max (10.4 of
			// 26).
			if (suspendue() && (getRandom().nextFloat() < 0.4f || getHealth() < getMaxHealth() * 0.4f)) {
				lacher();
			}
		}
		return ok;
	}

	@Override
	public void makeStuckInBlock(BlockState s, Vec3 v) {
		if (s.is(Blocks.COBWEB) || s.is(Strate4.TOILE.get())) return; // chez soi, on ne s'empêtre pas
		super.makeStuckInBlock(s, v);
	}

	/** Pas de dégâts de chute. */
	@Override
	public boolean causeFallDamage(float distance, float mult, DamageSource source) {
		return false;
	}

	@Override
	public boolean canBeAffected(MobEffectInstance e) {
		// immunisée contre le poison
		return !e.is(MobEffects.POISON) && super.canBeAffected(e);
	}

	/* ===== Sons ===== */

	@Override
	protected SoundEvent getAmbientSound() {
		return SoundEvents.SPIDER_AMBIENT;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.SPIDER_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.SPIDER_DEATH;
	}

	@Override
	protected void playStepSound(BlockPos pos, BlockState s) {
		playSound(SoundEvents.SPIDER_STEP, 0.15f, 0.8f);
	}

	@Override
	public float getVoicePitch() {
		return 0.75f + getRandom().nextFloat() * 0.1f;
	}

	/* ===== Spawn ===== */

	@Override
	@Nullable
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau, DifficultyInstance diff,
			MobSpawnType raison, @Nullable SpawnGroupData donnees) {
		SpawnGroupData d = super.finalizeSpawn(niveau, diff, raison, donnees);
		if (raison == MobSpawnType.SPAWN_EGG || raison == MobSpawnType.COMMAND) {
			// œuf ou commande : posée au sol là où elle apparaît
			accrocherIci(blockPosition(), Direction.DOWN);
		} else {
			// une fois sur deux, elle cherche un plafond où pendre dès l'apparition
			BlockPos p = getRandom().nextBoolean() ? plafond(blockPosition(), FIL_MAX) : null;
			if (p != null) {
				suspendre(p);
				// placée directement à sa hauteur de pendaison
				setPos(getX(), p.getY() - FILIERE_SUSP - 0.3 - prof, getZ());
			} else {
				placerSurFace(blockPosition(), 0.6f, 0.9f);
			}
		}
		return d;
	}

	/** Apparition naturelle : seulement dans la strate 4, et moins de trois Tisseuses alentour. */
	public static boolean peutApparaitre(EntityType<Tisseuse> t, ServerLevelAccessor niveau,
			MobSpawnType raison, BlockPos pos, RandomSource r) {
		if (niveau.getDifficulty() == Difficulty.PEACEFUL) return false;
		// Eggs, commands and other non-natural spawns skip the stratum and density checks.
		if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) return true;
		if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate4)) return false;
		// This counts Tisseuses in a box 24 blocks out from the spawn block on each side.
		return niveau.getEntitiesOfClass(Tisseuse.class, new AABB(pos).inflate(24)).size() < 3;
	}

	/* ===== Persistance ===== */

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		// The anchor is written only while suspended, so a loaded entity resumes hanging only if
		// it was hanging.
		if (ancre != null && suspendue()) tag.put("Ancre", NbtUtils.writeBlockPos(ancre));
		if (nid != null) tag.put("Nid", NbtUtils.writeBlockPos(nid));
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		// prof is not saved, so loading draws a new hanging depth. This runs after super so that
		// accroche() reflects the loaded state.
		NbtUtils.readBlockPos(tag, "Ancre").ifPresent(this::suspendre);
		NbtUtils.readBlockPos(tag, "Nid").ifPresent(this::garder);
	}

	public boolean estGardien() {
		return nid != null;
	}

	@Nullable
	public BlockPos nid() {
		return nid;
	}
}
