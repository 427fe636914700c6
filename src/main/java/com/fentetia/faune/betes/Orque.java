/*
 * Defines a killer-whale-like water mob whose whole AI runs in aiStep rather than in goals. Each
 * server tick it ages, checks matriarch succession every 40 ticks, and picks a steering target in
 * priority order: mother, threat, prey, matriarch, then wandering. It also handles blowing and
 * spyhopping, then turns toward the chosen heading, and travel turns that heading, speed and
 * target depth into movement. Short synced byte timers for bite, tail slap and spyhop are set and
 * counted down on the server and eased into 0..1 animation values on the client. Natural spawns
 * create a matriarch with an escort pod tagged by DonneesPod.
 */
package com.fentetia.faune.betes;

import com.fentetia.faune.butin.ButinOrque;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * L'orque : chasseuse sociale.
 * - sans matriarche proche, la femelle adulte à l'UUID le plus bas devient
 * matriarche ;
 * - les adultes suivent la matriarche la plus proche ;
 * - les veaux suivent leur mère, sinon la matriarche ou la femelle la plus
 * proche.
 */
public class Orque extends WaterAnimal {
	/**
	 * Bite timer in ticks: set to 16 by mordre and hurt, and lowered by one each server tick in
	 * baisser; the client eases morsureLisse toward 1 while it is above zero.
	 */
	private static final EntityDataAccessor<Byte> MORSURE = SynchedEntityData.defineId(Orque.class,
			EntityDataSerializers.BYTE);
	/**
	 * Tail-slap timer: set to 22 by onde. While it is above 8 (the first 14 ticks), travel cuts
	 * the speed to 0.06.
	 */
	private static final EntityDataAccessor<Byte> CLAQUE = SynchedEntityData.defineId(Orque.class,
			EntityDataSerializers.BYTE);
	// 0 = plonge normale, 1..40 = tête hors de l'eau pour regarder la surface
	private static final EntityDataAccessor<Byte> ESPION = SynchedEntityData.defineId(Orque.class,
			EntityDataSerializers.BYTE);

	/**
	 * Changing MALE or BEBE refreshes the hitbox on both sides through onSyncedDataUpdated.
	 */
	private static final EntityDataAccessor<Boolean> MALE = SynchedEntityData.defineId(Orque.class,
			EntityDataSerializers.BOOLEAN);
	private static final EntityDataAccessor<Boolean> BEBE = SynchedEntityData.defineId(Orque.class,
			EntityDataSerializers.BOOLEAN);
	/**
	 * Read by other orcas in guide(), so setting it makes this orca the one nearby adults follow.
	 */
	private static final EntityDataAccessor<Boolean> MATRIARCHE = SynchedEntityData.defineId(Orque.class,
			EntityDataSerializers.BOOLEAN);

	/**
	 * Advanced only on the client, in tick.
	 */
	private final AnimationNage animation = new AnimationNage(0.11f, 0.20f);
	/**
	 * Eased on the client toward 0 or 1 from the synced timers; the model reads them through
	 * morsure, claque and espion with the partial tick.
	 */
	private final AnimationNage.Canal morsureLisse = new AnimationNage.Canal(0.40f, 0.16f);
	private final AnimationNage.Canal claqueLisse = new AnimationNage.Canal(0.45f, 0.18f);
	private final AnimationNage.Canal espionLisse = new AnimationNage.Canal(0.12f, 0.08f);

	/**
	 * Ticks left until errer picks a new wandering heading and depth.
	 */
	private int prochainCap = 25;
	/**
	 * Holds 14 while in water and counts down outside it, so travel keeps the custom swim for up
	 * to 14 ticks after leaving water.
	 */
	private int memoireEau;
	/**
	 * Negative while a baby. Starting at -24000 and rising by one per AI tick, it reaches 0 and
	 * ends babyhood after 24000 ticks.
	 */
	private int age;
	/**
	 * Spyhop ticks left; set to 34 and mirrored each tick into ESPION, clamped to 0..40.
	 */
	private int espion;
	private int prochainEspion = 40;
	/**
	 * Countdown to the next blow; it only fires near the surface.
	 */
	private int souffle = 40;
	/**
	 * Anger ticks; alerter sets 240, and menace() returns a target only while this is positive.
	 */
	private int colereTemps;
	/**
	 * Bite cooldown: mordre sets 36, and chasser bites only once it reaches 0.
	 */
	private int recharge;
	/**
	 * Ticks until the next prey scan; chercherProie resets it to 12.
	 */
	private int cherche;
	/**
	 * Target yaw in degrees; virer turns toward it by at most 2.6 degrees per tick.
	 */
	private float capVise;
	/**
	 * Target Y that travel climbs or dives toward.
	 */
	private double profondeurVisee;
	/**
	 * Horizontal speed in blocks per tick; conduire resets it to 0.20 every tick before the
	 * follow, hunt or spyhop code overrides it.
	 */
	private double allureVoulue = 0.20;
	/**
	 * True once the sex was read from saved data; finalizeSpawn then keeps it and skips pod
	 * creation.
	 */
	private boolean sexeLu;
	@Nullable
	private UUID mereId;
	@Nullable
	private UUID colereId;
	@Nullable
	private UUID proieId;

	public Orque(EntityType<? extends Orque> type, Level level) {
		super(type, level);
		// Seeds heading and depth from the current pose so a new orca holds them instead of
		// steering toward yaw 0 and Y 0.
		this.capVise = this.getYRot();
		this.profondeurVisee = this.getY();
	}

	/** Marqueur racine d'une portée posée ensemble. */
	public static final class DonneesPod implements SpawnGroupData {
	}

	/**
	 * FOLLOW_RANGE is set here, but the custom AI uses its own fixed radii (28, 32, 48 and 64
	 * blocks).
	 */
	public static AttributeSupplier.Builder attributs() {
		return Mob.createMobAttributes()
				.add(Attributes.MAX_HEALTH, 120.0)
				.add(Attributes.MOVEMENT_SPEED, 1.35)
				.add(Attributes.ATTACK_DAMAGE, 8.0)
				.add(Attributes.FOLLOW_RANGE, 64.0)
				.add(Attributes.KNOCKBACK_RESISTANCE, 0.8);
	}

	public AnimationNage animation() {
		return animation;
	}

	public boolean isMale() {
		return this.entityData.get(MALE);
	}

	public void setMale(boolean male) {
		this.entityData.set(MALE, male);
	}

	public boolean isBaby() {
		return this.entityData.get(BEBE);
	}

	/**
	 * A baby flag only resets age when it is not already negative, so growth in progress is kept;
	 * clearing the flag sets age to 0.
	 */
	public void setBaby(boolean baby) {
		this.entityData.set(BEBE, baby);
		if (baby && this.age >= 0)
			this.age = -24000;
		if (!baby)
			this.age = 0;
		this.refreshDimensions();
	}

	public boolean matriarche() {
		return this.entityData.get(MATRIARCHE);
	}

	public void setMatriarche(boolean value) {
		this.entityData.set(MATRIARCHE, value);
	}

	public void attacherMere(UUID mere) {
		this.mereId = mere;
	}

	// ---- animations lues par le modèle ----

	public float morsure(float partial) {
		return morsureLisse.valeur(partial);
	}

	public float claque(float partial) {
		return claqueLisse.valeur(partial);
	}

	public float espion(float partial) {
		return espionLisse.valeur(partial);
	}

	@Override
	public EntityDimensions getDefaultDimensions(Pose pose) {
		// A calf is 0.38 of base size, a male full size and a female 0.82.
		float echelle = isBaby() ? 0.38f / getAgeScale() : (isMale() ? 1.0f : 0.82f);
		return super.getDefaultDimensions(pose).scale(echelle);
	}

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
		super.onSyncedDataUpdated(key);
		if (BEBE.equals(key) || MALE.equals(key))
			this.refreshDimensions();
	}

	@Override
	public int getMaxHeadYRot() {
		return 70;
	}

	@Override
	public int getMaxAirSupply() {
		return 7200; // 6 min
	}

	@Override
	public net.minecraft.world.phys.AABB getBoundingBoxForCulling() {
		// Widens the culling box horizontally by 3.2 blocks times the same size factor as the
		// hitbox (a female gets 3.2 × 0.82 = 2.624) and vertically by 1.6.
		double portee = 3.2 * (isBaby() ? 0.38 : (isMale() ? 1.0 : 0.82));
		return getBoundingBox().inflate(portee, 1.6, portee);
	}

	@Override
	public boolean isPushedByFluid() {
		// Currents never push it; all water movement comes from travel.
		return false;
	}

	@Override
	public boolean canBeLeashed() {
		return false;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(MORSURE, (byte) 0);
		builder.define(CLAQUE, (byte) 0);
		builder.define(ESPION, (byte) 0);
		builder.define(MALE, false);
		builder.define(BEBE, false);
		builder.define(MATRIARCHE, false);
	}

	@Override
	protected void registerGoals() {
		// Pas de goals vanilla : l'IA est menée dans aiStep.
	}

	@Override
	public void tick() {
		super.tick();
		// Animation easing runs only on the client; the server only writes the synced timers.
		if (level().isClientSide) {
			animation.avancer(this);
			morsureLisse.vers(entityData.get(MORSURE) > 0 ? 1.0f : 0.0f);
			claqueLisse.vers(entityData.get(CLAQUE) > 0 ? 1.0f : 0.0f);
			espionLisse.vers(entityData.get(ESPION) > 0 ? 1.0f : 0.0f);
		}
	}

	@Override
	public void aiStep() {
		if (isInWater())
			this.memoireEau = 14;
		else if (this.memoireEau > 0)
			this.memoireEau--;

		if (!level().isClientSide) {
			baisser(MORSURE);
			baisser(CLAQUE);
			if (colereTemps > 0)
				colereTemps--;
			if (recharge > 0)
				recharge--;
			// Order matters: conduire sets heading, speed and depth, surface may then override
			// them for a spyhop, and virer applies the turn last.
			if (isEffectiveAi()) {
				vieillir();
				if (tickCount % 40 == 0)
					heritage();
				conduire();
				surface();
				virer();
			}
		}
		super.aiStep();
		// After vanilla aiStep, body and head are pinned to the swim heading.
		this.yBodyRot = getYRot();
		this.yHeadRot = getYRot();
	}

	private void baisser(EntityDataAccessor<Byte> data) {
		// Masking with 0xff reads the byte as 0..255, so the count never turns negative.
		int restant = entityData.get(data) & 0xff;
		if (restant > 0)
			entityData.set(data, (byte) (restant - 1));
	}

	private void vieillir() {
		// Pre-increment: an age of -24000 reaches 0 on the 24000th call, and only then does
		// setBaby(false) run.
		if (isBaby() && ++age >= 0)
			setBaby(false);
	}

	/**
	 * Only an adult female with no matriarch within 48 blocks competes. Among the adult
	 * non-matriarch females within 32 blocks (the list includes this orca), the lowest UUID wins.
	 * Every rival runs the same test, so only the lowest one promotes itself.
	 */
	private void heritage() {
		if (isBaby() || isMale() || matriarche())
			return;
		if (this.guide() != null)
			return;
		Orque candidate = this;
		for (Orque autre : autour(32.0)) {
			if (autre.isBaby() || autre.isMale() || autre.matriarche())
				continue;
			if (autre.getUUID().compareTo(candidate.getUUID()) < 0)
				candidate = autre;
		}
		if (candidate == this)
			setMatriarche(true);
	}

	// ---- IA sociale ----

	private void conduire() {
		this.allureVoulue = 0.20;
		if (isBaby()) {
			Orque mere = mere();
			if (mere != null) {
				// The calf keeps a fixed side of 1.15 blocks, chosen by UUID hash parity, 0.95
				// blocks behind. mere() falls back to a matriarch or a nearby adult female, so the
				// calf wanders only when none is in range.
				double cote = Math.floorMod(getUUID().hashCode(), 2) == 0 ? 1.15 : -1.15;
				suivre(mere, cote, 0.95);
			} else {
				errer();
			}
			return;
		}

		// Adults rank targets as anger target first, then prey, then matriarch, then wandering.
		LivingEntity menace = menace();
		if (menace != null) {
			chasser(menace);
			return;
		}

		// Post-decrement: after a reset to 12, the check passes again when the counter reads 0, so
		// a scan runs every 13 ticks.
		if (cherche-- <= 0)
			chercherProie();
		LivingEntity proie = proie();
		if (proie != null) {
			chasser(proie);
			return;
		}

		Orque guide = guide();
		if (guide != null && guide != this) {
			// floorMod(hash, 3) - 1 gives -1, 0 or 1, a lateral slot of -4, 0 or 4 blocks; males
			// trail 5 blocks behind and females 7. A matriarch with no other matriarch nearby gets
			// null here and wanders, which makes it the leader.
			int rang = Math.floorMod(getUUID().hashCode(), 3) - 1;
			suivre(guide, rang * 4.0, isMale() ? 5.0 : 7.0);
		} else {
			errer();
		}
	}

	private void chasser(LivingEntity but) {
		// A target that became a creative or spectator player ends both the anger and the hunt.
		if (interdit(but)) {
			this.colereTemps = 0;
			this.proieId = null;
			return;
		}
		this.allureVoulue = 0.34;
		// Aims at 40% of the target's height; viser subtracts 40% of this orca's own height, so
		// the two mid-bodies line up.
		viser(but.getX(), but.getY() + but.getBbHeight() * 0.40, but.getZ());
		// Sharks are bitten from 3.2 blocks, everything else from 2.4.
		double portee = ButinOrque.estRequin(but) ? 3.2 : 2.4;
		if (distanceTo(but) < portee && recharge <= 0)
			mordre(but);
	}

	private void mordre(LivingEntity but) {
		// Starts the 16-tick bite animation and the 36-tick cooldown whether or not the hit lands.
		entityData.set(MORSURE, (byte) 16);
		this.recharge = 36;
		if (ButinOrque.estRequin(but)) {
			// Prise longue + claque : le requin reste figé et encaisse lourd.
			onde(but);
			ButinOrque.figer(but, 80);
			but.hurt(damageSources().mobAttack(this), 24.0f);
		} else {
			onde(but);
			but.hurt(damageSources().mobAttack(this), but instanceof Thon ? 8.0f : 7.0f);
		}
	}

	/** Claque de queue : particules, son et immobilisation des bêtes d'eau proches. */
	private void onde(LivingEntity cible) {
		// The slap effect sits 3.2 blocks behind the orca: the heading vector is (-sin, cos), so
		// adding sin and subtracting cos points backward.
		entityData.set(CLAQUE, (byte) 22);
		if (!(level() instanceof ServerLevel serveur))
			return;
		float cap = getYRot() * Mth.DEG_TO_RAD;
		double x = getX() + Mth.sin(cap) * 3.2;
		double y = getY() + getBbHeight() * 0.45;
		double z = getZ() - Mth.cos(cap) * 3.2;
		serveur.sendParticles(ParticleTypes.SONIC_BOOM, x, y, z, 1, 0, 0, 0, 0);
		serveur.sendParticles(ParticleTypes.BUBBLE_POP, x, y, z, 18, 1.1, 0.35, 1.1, 0.02);
		playSound(SoundEvents.DOLPHIN_SPLASH, 1.3f, 0.5f);
		net.minecraft.world.phys.AABB zone = getBoundingBox().inflate(4.0);
		// Freezes for 50 ticks every living non-orca within 4 blocks that is a water animal or the
		// given target, skipping creative and spectator players.
		for (LivingEntity vivant : serveur.getEntitiesOfClass(LivingEntity.class, zone, LivingEntity::isAlive)) {
			if (vivant != this && !(vivant instanceof Orque) && !interdit(vivant)
					&& (vivant instanceof WaterAnimal || vivant == cible)) {
				ButinOrque.figer(vivant, 50);
			}
		}
	}

	/**
	 * Builds the slot in the guide's frame: arriere blocks behind it along its heading, lateral
	 * blocks across it. For a guide at yaw 0 at the origin with arriere 7 and lateral 4, fx = 0
	 * and fz = 1, so the slot is x = 4, z = -7.
	 */
	private void suivre(Orque guide, double lateral, double arriere) {
		float cap = guide.getYRot() * Mth.DEG_TO_RAD;
		double fx = -Mth.sin(cap);
		double fz = Mth.cos(cap);
		double x = guide.getX() - fx * arriere + fz * lateral;
		double z = guide.getZ() - fz * arriere - fx * lateral;
		double dx = x - getX();
		double dz = z - getZ();
		double dist = Math.sqrt(dx * dx + dz * dz);
		// Within 0.45 blocks of the slot, the orca matches the guide's heading instead of pointing
		// at a spot it is already on.
		if (dist > 0.45)
			this.capVise = (float) Math.toDegrees(Math.atan2(-dx, dz));
		else
			this.capVise = guide.getYRot();
		// Aims at the guide's Y projected 5 ticks ahead by its vertical speed, so it follows dives
		// early.
		this.profondeurVisee = guide.getY() + guide.getDeltaMovement().y * 5.0;
		if (dist > 6.0)
			this.allureVoulue = 0.36;
		else if (dist > 1.6)
			this.allureVoulue = 0.26;
		else
			this.allureVoulue = isBaby() ? 0.16 : 0.18;
	}

	private void viser(double x, double y, double z) {
		double dx = x - getX();
		double dz = z - getZ();
		// atan2(-dx, dz) yields Minecraft yaw, where 0 faces +Z. A target at dx = -1, dz = 0 gives
		// 90 degrees, which faces -X.
		this.capVise = (float) Math.toDegrees(Math.atan2(-dx, dz));
		this.profondeurVisee = y - getBbHeight() * 0.40;
	}

	private void errer() {
		if (--prochainCap <= 0) {
			// A new pick comes every 50 to 119 ticks: heading within ±25 degrees of the current
			// one. Depth is 5 to 12 blocks below sea level, clamped to at least 3 above the ocean
			// floor and at least 2 below the sea. With sea 63 and floor 57, a raw 55 is raised to
			// 60.
			this.prochainCap = 50 + random.nextInt(70);
			this.capVise = getYRot() + (random.nextFloat() - 0.5f) * 50.0f;
			int mer = level().getSeaLevel();
			int fond = level().getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.OCEAN_FLOOR, getBlockX(), getBlockZ());
			this.profondeurVisee = Mth.clamp(mer - 5.0 - random.nextInt(8), fond + 3.0, mer - 2.0);
		}
	}

	// ---- surface et espionnage ----

	private void surface() {
		if (espion > 0)
			espion--;
		entityData.set(ESPION, (byte) Mth.clamp(espion, 0, 40));
		// The countdown keeps falling while deep, so the blow fires as soon as the orca's top
		// rises above one block below sea level; the countdown then resets to 70 to 119 ticks.
		if (--souffle <= 0 && getY() > level().getSeaLevel() - getBbHeight() - 1.0) {
			souffle = 70 + random.nextInt(50);
			souffler();
		}

		if (espion > 0) {
			// Tête hors de l'eau : remonte près de la surface et ralentit.
			this.profondeurVisee = level().getSeaLevel() - getBbHeight() + 0.55;
			this.allureVoulue = 0.05;
			return;
		}
		// Short-circuit: prochainEspion only counts down while the orca is a calm adult that is
		// not hunting. Once it expires it resets to 100 to 179 ticks even if no spyhop follows.
		if (isBaby() || colereTemps > 0 || proie() != null || --prochainEspion > 0)
			return;
		this.prochainEspion = 100 + random.nextInt(80);
		Player joueur = level().getNearestPlayer(this, 12.0);
		if (joueur == null || interdit(joueur))
			return;
		// A spyhop needs a player within 12 blocks who is not in creative or spectator, with the
		// orca no deeper than 6 blocks below sea level.
		if (getY() < level().getSeaLevel() - 6.0)
			return;
		this.espion = 34;
	}

	private void souffler() {
		if (!(level() instanceof ServerLevel serveur))
			return;
		// Bubbles appear at the top of the body or just above the sea surface, whichever is
		// higher.
		double y = Math.max(getY() + getBbHeight(), level().getSeaLevel() + 0.15);
		serveur.sendParticles(ParticleTypes.BUBBLE_POP, getX(), y, getZ(), 8, 0.25, 0.12, 0.25, 0.01);
		serveur.sendParticles(ParticleTypes.SPLASH, getX(), level().getSeaLevel() + 0.05, getZ(), 6, 0.3, 0.02, 0.3,
				0.0);
		playSound(SoundEvents.DOLPHIN_SPLASH, 0.55f, getVoicePitch());
	}

	private void virer() {
		// wrapDegrees gives the shortest signed difference: a target of 350 at yaw 10 gives -20,
		// so the orca turns -2.6 degrees this tick.
		float ecart = Mth.wrapDegrees(capVise - getYRot());
		setYRot(getYRot() + Mth.clamp(ecart, -2.6f, 2.6f));
	}

	@Override
	public void travel(Vec3 demande) {
		// The custom swim also runs for up to 14 ticks after leaving water; otherwise vanilla
		// movement takes over.
		if (isEffectiveAi() && (isInWater() || memoireEau > 0)) {
			float cap = getYRot() * Mth.DEG_TO_RAD;
			boolean frappe = entityData.get(CLAQUE) > 8;
			double allure = frappe ? 0.06 : allureVoulue;
			// The momentum boost from ButinOrque.elan does not apply during a slap.
			if (!frappe && ButinOrque.elan(this))
				allure *= 1.2;
			// Climb speed is 10% of the depth error, capped at ±0.14: 3 blocks below the target
			// gives 0.3, capped to 0.14. Setting the velocity replaces any previous velocity each
			// tick.
			double montee = Mth.clamp((profondeurVisee - getY()) * 0.10, -0.14, 0.14);
			setDeltaMovement(-Mth.sin(cap) * allure, montee, Mth.cos(cap) * allure);
			move(net.minecraft.world.entity.MoverType.SELF, getDeltaMovement());
			calculateEntityAnimation(false);
		} else {
			super.travel(demande);
		}
	}

	// ---- perceptions ----

	@Nullable
	private LivingEntity menace() {
		// Returns the anger target only while the timer runs and the target resolves on the
		// server, is alive, is allowed and is within 64 blocks; any failure clears the timer.
		if (colereTemps <= 0 || colereId == null || !(level() instanceof ServerLevel serveur))
			return null;
		if (serveur.getEntity(colereId) instanceof LivingEntity vivant
				&& vivant.isAlive() && !interdit(vivant) && distanceTo(vivant) <= 64.0) {
			return vivant;
		}
		this.colereTemps = 0;
		return null;
	}

	private void chercherProie() {
		// Each scan clears the old prey first, so a calf never keeps a target.
		this.cherche = 12;
		proieId = null;
		if (isBaby())
			return;
		LivingEntity meilleur = null;
		double meilleurD = 28.0 * 28.0;
		net.minecraft.world.phys.AABB zone = getBoundingBox().inflate(28.0, 12.0, 28.0);
		for (LivingEntity vivant : level().getEntitiesOfClass(LivingEntity.class, zone, this::chassable)) {
			double d = distanceToSqr(vivant);
			// Squared distance is weighted by 0.55 for sharks: a shark 20 blocks away (400 × 0.55
			// = 220) beats a tuna 15 blocks away (225).
			if (ButinOrque.estRequin(vivant))
				d *= 0.55; // les tueurs des mers priment sur le reste
			if (d < meilleurD) {
				meilleurD = d;
				meilleur = vivant;
			}
		}
		if (meilleur != null)
			proieId = meilleur.getUUID();
	}

	private boolean chassable(LivingEntity vivant) {
		return !interdit(vivant) && !(vivant instanceof Orque) && vivant.isAlive()
				&& (ButinOrque.estRequin(vivant) || vivant instanceof Thon);
	}

	@Nullable
	private LivingEntity proie() {
		if (proieId == null || !(level() instanceof ServerLevel serveur))
			return null;
		// Prey is dropped once it dies, moves beyond 32 blocks or becomes a forbidden player; the
		// next scan may pick it again.
		if (serveur.getEntity(proieId) instanceof LivingEntity vivant && vivant.isAlive()
				&& distanceTo(vivant) <= 32.0 && !interdit(vivant))
			return vivant;
		this.proieId = null;
		return null;
	}

	@Nullable
	private Orque guide() {
		// Picks the nearest matriarch other than itself within 48 blocks horizontally and 16
		// vertically; the squared-distance cap also rejects box corners beyond 48.
		Orque meilleure = null;
		double dist = 48.0 * 48.0;
		for (Orque autre : autour(48.0)) {
			if (autre == this || !autre.matriarche())
				continue;
			double d = distanceToSqr(autre);
			if (d < dist) {
				dist = d;
				meilleure = autre;
			}
		}
		return meilleure;
	}

	@Nullable
	private Orque mere() {
		// Fallback order: the attached mother if alive and adult, then the nearest matriarch, then
		// the nearest adult female within 32 blocks. Only calves call this, so this orca is
		// skipped as a baby.
		if (mereId != null && level() instanceof ServerLevel serveur
				&& serveur.getEntity(mereId) instanceof Orque mere && mere.isAlive() && !mere.isBaby())
			return mere;
		Orque guide = guide();
		if (guide != null)
			return guide;
		Orque meilleure = null;
		double dist = 32.0 * 32.0;
		for (Orque autre : autour(32.0)) {
			if (autre.isBaby() || autre.isMale())
				continue;
			double d = distanceToSqr(autre);
			if (d < dist) {
				dist = d;
				meilleure = autre;
			}
		}
		return meilleure;
	}

	/**
	 * Searches rayon blocks horizontally and 16 vertically; the result includes this orca.
	 */
	private Iterable<Orque> autour(double rayon) {
		return level().getEntitiesOfClass(Orque.class, getBoundingBox().inflate(rayon, 16.0, rayon),
				LivingEntity::isAlive);
	}

	/**
	 * Every living orca within 64 blocks horizontally and 32 vertically, including this one,
	 * replaces its anger target with the attacker and angers for 240 ticks.
	 */
	private void alerter(LivingEntity vivant) {
		if (interdit(vivant))
			return;
		net.minecraft.world.phys.AABB zone = getBoundingBox().inflate(64.0, 32.0, 64.0);
		for (Orque autre : level().getEntitiesOfClass(Orque.class, zone, LivingEntity::isAlive)) {
			autre.colereId = vivant.getUUID();
			autre.colereTemps = 240;
		}
	}

	/**
	 * True for null and for creative or spectator players, which the vanilla
	 * NO_CREATIVE_OR_SPECTATOR selector rejects; any other entity is allowed.
	 */
	private boolean interdit(@Nullable net.minecraft.world.entity.Entity entite) {
		if (entite == null || !EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entite))
			return true;
		return entite instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator());
	}

	@Override
	public void push(net.minecraft.world.entity.Entity entite) {
		// Creative and spectator players neither push this orca nor get pushed by it.
		if (interdit(entite))
			return;
		super.push(entite);
	}

	@Override
	protected void doPush(net.minecraft.world.entity.Entity entite) {
		if (interdit(entite))
			return;
		super.doPush(entite);
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		// Reacts only to damage that landed and only to a living attacker that is not an orca or a
		// forbidden player: it plays the bite animation, slaps (freezing the attacker if within 4
		// blocks) and angers the pod.
		boolean touche = super.hurt(source, amount);
		if (touche && !level().isClientSide && source.getEntity() instanceof LivingEntity vivant) {
			if (interdit(vivant) || vivant instanceof Orque)
				return touche;
			entityData.set(MORSURE, (byte) 16);
			onde(vivant);
			alerter(vivant);
		}
		return touche;
	}

	@Override
	protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
		// Calves drop no loot.
		if (isBaby())
			return; // les petits ne lâchent rien
		super.dropAllDeathLoot(level, source);
	}

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
			MobSpawnType spawnType, @Nullable SpawnGroupData data) {
		// Heading and target depth are reseeded after the vanilla spawn setup.
		data = super.finalizeSpawn(level, difficulty, spawnType, data);
		this.capVise = this.getYRot();
		this.profondeurVisee = this.getY();
		// Pod members (passed a DonneesPod) and orcas with a saved sex keep their preset flags.
		// Returning DonneesPod makes later members of the same spawn group take this branch
		// instead of founding pods.
		if (data instanceof DonneesPod || sexeLu)
			return data == null ? new DonneesPod() : data;
		// Every spawn type not listed here counts as natural and founds a pod led by an adult
		// female matriarch.
		if (spawnType != MobSpawnType.SPAWN_EGG && spawnType != MobSpawnType.COMMAND
				&& spawnType != MobSpawnType.DISPENSER && spawnType != MobSpawnType.MOB_SUMMONED
				&& spawnType != MobSpawnType.BUCKET && spawnType != MobSpawnType.BREEDING) {
			this.setMale(false);
			this.setBaby(false);
			this.setMatriarche(true);
			pondrePod(level, difficulty);
			return new DonneesPod();
		}
		this.setMale(random.nextBoolean());
		this.setBaby(false);
		this.setMatriarche(false);
		return data;
	}

	/**
	 * Spawn naturel : autour de la matriarche, une femelle, un ou deux mâles
	 * et un veau rattaché à la femelle.
	 */
	private void pondrePod(ServerLevelAccessor acces, DifficultyInstance difficulty) {
		if (!(acces instanceof ServerLevel monde))
			return;
		// Slots are set in this orca's frame: a female 6 blocks behind, a male 4.5 behind, and
		// half the time a second male 8.5 behind. A calf of random sex is placed only when the
		// female was created, and it is tied to her.
		Orque mere = poser(monde, difficulty, false, false, -3.2, 6.0);
		poser(monde, difficulty, true, false, 3.6, 4.5);
		if (random.nextBoolean())
			poser(monde, difficulty, true, false, -4.2, 8.5);
		if (mere != null) {
			Orque veau = poser(monde, difficulty, random.nextBoolean(), true, -1.4, 7.4);
			if (veau != null)
				veau.attacherMere(mere.getUUID());
		}
	}

	@Nullable
	private Orque poser(ServerLevel monde, DifficultyInstance difficulty, boolean male, boolean bebe,
			double lateral, double arriere) {
		// A null from create ends the placement.
		Orque autre = Orques.TYPE.get().create(monde);
		if (autre == null)
			return null;
		float cap = getYRot() * Mth.DEG_TO_RAD;
		double fx = -Mth.sin(cap);
		double fz = Mth.cos(cap);
		double x = getX() - fx * arriere + fz * lateral;
		double z = getZ() - fz * arriere - fx * lateral;
		// Uses the same slot formula as suivre, facing the leader's yaw within ±8 degrees.
		autre.moveTo(x, getY(), z, getYRot() + (random.nextFloat() - 0.5f) * 16.0f, 0.0f);
		autre.setMale(male);
		autre.setBaby(bebe);
		autre.setMatriarche(false);
		// The DonneesPod passed here hits the early return in finalizeSpawn, so the preset sex and
		// age stay and no nested pod is created.
		autre.finalizeSpawn(monde, difficulty, MobSpawnType.MOB_SUMMONED, new DonneesPod());
		monde.addFreshEntity(autre);
		return autre;
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putBoolean("IsMale", isMale());
		tag.putBoolean("IsBaby", isBaby());
		tag.putBoolean("Matriarche", matriarche());
		tag.putInt("Age", age);
		if (mereId != null)
			tag.putUUID("Mere", mereId);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		Boolean male = Veau.lire(tag, "IsMale", "Male");
		// When no key gives a value, MALE keeps its default and sexeLu stays false, so
		// finalizeSpawn still chooses a sex.
		if (male != null) {
			entityData.set(MALE, male);
			sexeLu = true;
		}
		this.age = tag.contains("Age") ? tag.getInt("Age") : 0;
		Boolean demande = Veau.lire(tag, "IsBaby", "Bebe", "Baby");
		// Without an explicit flag, a negative age means baby; a baby with a non-negative age
		// restarts at -24000.
		boolean bebe = demande != null ? demande : age < 0;
		entityData.set(BEBE, bebe);
		if (bebe && age >= 0)
			age = -24000;
		if (tag.contains("Matriarche"))
			entityData.set(MATRIARCHE, tag.getBoolean("Matriarche"));
		if (tag.hasUUID("Mere"))
			mereId = tag.getUUID("Mere");
		this.refreshDimensions();
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return SoundEvents.DOLPHIN_AMBIENT;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.DOLPHIN_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.DOLPHIN_DEATH;
	}

	@Override
	public float getVoicePitch() {
		// Voix graves : mâle < femelle < veau.
		if (isBaby())
			return 0.95f + random.nextFloat() * 0.08f;
		// Adult males get a pitch of 0.42 to 0.48 and females 0.62 to 0.68.
		return (isMale() ? 0.42f : 0.62f) + random.nextFloat() * 0.06f;
	}
}
