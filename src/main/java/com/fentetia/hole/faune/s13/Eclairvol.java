/*
 * Runs a ground predator that travels by computed ballistic leaps: a short bond, and a
 * near-vertical dive that strikes its prey. The Saut goal picks a landing point with sol and
 * franchit. It turns that point into a launch velocity with trajet and checks the flight with
 * simuler, sommet and libre before lancer applies it. Server-side counters in aiStep drive the
 * stun, flee, reveal and overcharge timers, and three synced fields carry state, glow and
 * overcharge to the client for opacity and sparks. Lightning charges the creature instead of
 * hurting it, and a nested subscriber applies the visor and boots effects.
 */
package com.fentetia.hole.faune.s13;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Éclairvol.
 *
 * Tout est balistique. Le point d'atterrissage est calculé, puis la vitesse que
 * l'on applique au départ est celle dont on a simulé la trajectoire, tic par tic,
 * avec la même physique que le moteur de mouvement du jeu. Si la trajectoire
 * touche un mur, on ne part pas.
 */
public class Eclairvol extends Monster {

	// ==================================================================
	// Valeurs
	// ==================================================================

	public static final double PV = 22.0;
	public static final double MORSURE = 4.0;
	public static final double VITESSE = 0.34;

	/** Dégâts du piqué, et bonus en surcharge. */
	public static final float PIQUE = 8.0F;
	/**
	 * A dive deals PIQUE plus BONUS while overcharged, 8 + 4 = 12, and half that against a
	 * bristled Bourrasquin, so 6.
	 */
	public static final float BONUS = 4.0F;

	/** En blocs, distance horizontale à la proie désignée. */
	public static final int BOND_MIN = 4;
	public static final int BOND_MAX = 14;
	/**
	 * The dive is tried only when the target's horizontal distance is between these bounds
	 * inclusive, checked in Saut.canUse.
	 */
	public static final int PIQUE_MIN = 5;
	public static final int PIQUE_MAX = 16;

	/** En tics. */
	public static final int RECH_PIQUE = 120;
	/**
	 * lancer sets these reload and state durations, and aiStep counts them down once per server
	 * tick.
	 */
	public static final int RECH_BOND = 50;
	public static final int T_FUITE = 80;
	public static final int T_PARADE = 60;
	public static final int T_COURT = 50;

	public static final int T_REVELE = 30;
	public static final int T_SURCHARGE = 200;

	/**
	 * VU is the reveal radius of eclair, SURCHARGE_R the radius within which an eclair also
	 * overcharges, and VISIERE the box half-size used by luire.
	 */
	public static final int VU = 48;
	public static final int SURCHARGE_R = 8;
	public static final int PIEU = 6;
	public static final int VISIERE = 24;

	/** Physique Minecraft, dupliquée ici. */
	public static final double GRAVITE = 0.08;
	/**
	 * simuler and trajet apply TRAINEE to vertical speed only and AIR to both horizontal axes.
	 */
	public static final double TRAINEE = 0.98;
	public static final double AIR = 0.91;

	// ------------------------------------------------------------------
	// État synchronisé
	// ------------------------------------------------------------------

	public static final byte RODE = 0, BOND = 1, PIQUE_E = 2, FUITE = 3, ETOURDI = 4;

	/**
	 * ETAT holds one of the five byte states above. It is synced so the client tick and opacite
	 * can read it.
	 */
	private static final EntityDataAccessor<Byte> ETAT = SynchedEntityData.defineId(Eclairvol.class,
			EntityDataSerializers.BYTE);
	/**
	 * LUEUR mirrors the server's revele countdown and is rewritten every aiStep.
	 */
	private static final EntityDataAccessor<Integer> LUEUR =
			SynchedEntityData.defineId(Eclairvol.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Boolean> SURCH =
			SynchedEntityData.defineId(Eclairvol.class, EntityDataSerializers.BOOLEAN);

	public final PattesEclairvol pattes = new PattesEclairvol();

	// --- serveur ---
	int rechPique = 40;
	/**
	 * A fresh Eclairvol waits these many ticks before its first bond or dive, because canUse
	 * requires the counter to be zero.
	 */
	int rechBond = 20;
	int fuite;
	int etourdi;
	int revele;
	int surcharge;

	/**
	 * vol counts the remaining flight ticks. lancer sets it and Saut keeps running while it is
	 * positive.
	 */
	int vol;
	/**
	 * proie is set only for dives. touche makes sure a single flight strikes at most once.
	 */
	@Nullable LivingEntity proie;
	@Nullable Vec3 arrivee;
	boolean touche;

	// --- compteurs globaux ---
	public static int bonds, piques, parades, courts;

	public Eclairvol(EntityType<? extends Eclairvol> type, Level n) {
		super(type, n);
		// Experience dropped when a player kills it.
		xpReward = 12;
	}

	/**
	 * SAFE_FALL_DISTANCE 40 lets it land from high leaps, and causeFallDamage also cancels fall
	 * damage entirely.
	 */
	public static AttributeSupplier.Builder attributs() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, PV)
				.add(Attributes.MOVEMENT_SPEED, VITESSE)
				.add(Attributes.ATTACK_DAMAGE, MORSURE)
				.add(Attributes.FOLLOW_RANGE, 32.0)
				.add(Attributes.ARMOR, 2.0)
				.add(Attributes.SAFE_FALL_DISTANCE, 40.0);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder b) {
		super.defineSynchedData(b);
		// Every entity starts prowling, unlit and not overcharged.
		b.define(ETAT, RODE);
		b.define(LUEUR, 0);
		b.define(SURCH, false);
	}

	@Override
	protected void registerGoals() {
		// Etourdi sits at priority 0 with the movement flags, so while the stun lasts it outranks
		// Saut, Fuite and melee.
		goalSelector.addGoal(0, new FloatGoal(this));
		goalSelector.addGoal(0, new Etourdi(this));
		goalSelector.addGoal(1, new Saut(this));
		goalSelector.addGoal(2, new Fuite(this));
		goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.3, false));
		goalSelector.addGoal(4, new AvoidEntityGoal<>(this, FulguroFaucheux.class, 6.0F, 1.0, 1.4));
		goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
		goalSelector.addGoal(8, new RandomLookAroundGoal(this));

		targetSelector.addGoal(1, new HurtByTargetGoal(this));
		// 576 is 24 squared, so players are targeted only within 24 blocks.
		targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, false, false,
				p -> p.distanceToSqr(this) < 576.0));
		targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, CerfBlanc.class, 200, false, false, null));
		targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Bourrasquin.class, 160, false, false, null));
	}

	// ==================================================================
	// État
	// ==================================================================

	public byte etat() {
		return entityData.get(ETAT);
	}

	public int lueur() {
		return entityData.get(LUEUR);
	}

	public boolean surcharge() {
		return entityData.get(SURCH);
	}

	public int etourdi() {
		return etourdi;
	}

	public int surchargeServeur() {
		return surcharge;
	}

	public int fuite() {
		return fuite;
	}

	/** Opacité selon l'état, la lueur et la surcharge. Sinon 0.16. */
	public static float opacite(byte etat, float lueur, boolean surcharge) {
		// The base opacity depends on state, overcharge raises it to at least 0.4, and the glow
		// counter tenth is a floor. For example, lueur 7 while prowling gives max(0.16, 0.7) =
		// 0.7, and any lueur of 10 or more gives 1.
		float a = etat == FUITE ? 0.05F : 0.16F;
		if (etat == PIQUE_E) a = 0.5F;
		if (etat == ETOURDI) a = 0.85F;
		if (surcharge) a = Math.max(a, 0.4F);
		return Math.min(1.0F, Math.max(a, lueur / 10.0F));
	}

	/** Reste visible au moins 't' tics. */
	public void reveler(int t) {
		// Takes the larger value, so a short reveal never cuts a longer one short.
		revele = Math.max(revele, t);
	}

	// ==================================================================
	// Physique de saut
	// ==================================================================
	// Même boucle que le moteur de mouvement du jeu.

	/** Positions tic par tic à partir d'une vitesse de départ. */
	public static List<Vec3> simuler(Vec3 a, Vec3 v0, int t) {
		// Holds t + 1 positions, and index 0 is the start point.
		List<Vec3> l = new ArrayList<>(t + 1);
		Vec3 p = a, v = v0;
		l.add(p);
		for (int k = 0; k < t; k++) {
			p = p.add(v);
			// Position advances by the current velocity before that velocity decays, which is the
			// same order trajet's sums assume.
			v = new Vec3(v.x * AIR, (v.y - GRAVITE) * TRAINEE, v.z * AIR);
			l.add(p);
		}
		return l;
	}

	/** Vitesse de départ pour rejoindre b en exactement 't' tics. */
	public static Vec3 trajet(Vec3 a, Vec3 b, int t) {
		// After t ticks the horizontal displacement is v times the sum of AIR^k for k from 0 to
		// t-1, a geometric series. For t = 8 that is (1 − 0.91^8) / 0.09 ≈ 5.886.
		double sh = (1.0 - Math.pow(AIR, t)) / (1.0 - AIR);
		double s1 = 0, s2 = 0, vy = 0;
		double w = 1.0;
		// s1 sums TRAINEE^k, the weight of the initial vertical speed. s2 sums the gravity-only
		// fall from rest, so y(t) = vy0·s1 + s2.
		for (int k = 0; k < t; k++) {
			s1 += w;
			s2 += vy;
			w *= TRAINEE;
			vy = (vy - GRAVITE) * TRAINEE;
		}
		// Solving each axis for the start speed makes simuler land exactly on b at tick t.
		// Example: dx = 10 over 8 ticks gives vx ≈ 10 / 5.886 ≈ 1.70.
		return new Vec3((b.x - a.x) / sh, (b.y - a.y - s2) / s1, (b.z - a.z) / sh);
	}

	public static double sommet(List<Vec3> l) {
		// Returns the highest y among the points. The −1e9 start only matters for an empty list.
		double m = -1e9;
		for (Vec3 p : l) m = Math.max(m, p.y);
		return m;
	}

	/** Aucun point de la trajectoire ne tombe dans un mur. On le sait avant de décoller. */
	public static boolean libre(Level n, List<Vec3> l, double l2, double h, int finSansTest) {
		// Skips the start point and the last finSansTest points, so contact with the landing spot
		// or the prey does not count as a wall.
		for (int k = 1; k < l.size() - finSansTest; k++) {
			Vec3 p = l.get(k);
			// The box is raised by 0.02 so resting on a floor is not read as a collision.
			if (!n.noCollision(new AABB(p.x - l2, p.y + 0.02, p.z - l2, p.x + l2, p.y + h, p.z + l2))) return false;
		}
		return true;
	}

	/** Un sol sec où se poser. Ou rien. */
	@Nullable
	public static Vec3 sol(BlockGetter n, double x, double z, double y) {
		// Finds support from 4 blocks above y down to 4 blocks below. A null result means no
		// landing spot.
		PattesFaucheux.Appui a = PattesFaucheux.dessus(n, x, z, y + 4.0, y - 4.0);
		if (a == null) return null;
		BlockPos b = BlockPos.containing(a.point().add(0, 0.01, 0));
		// Pas de bloc plein au-dessus, pas de fluide.
		for (int k = 0; k < 2; k++) {
			BlockState s = n.getBlockState(b.above(k));
			// At k = 0 only fluid is checked, since the foot block may hold the support itself. At
			// k = 1 a solid shape over it rejects the spot.
			if (!s.getCollisionShape(n, b.above(k)).isEmpty() && k > 0) return null;
			if (!n.getFluidState(b.above(k)).isEmpty()) return null;
		}
		return a.point();
	}

	/** Vrai s'il y a un trou de plus de trois blocs entre deux points. */
	public static boolean franchit(BlockGetter n, Vec3 a, Vec3 b) {
		double d = Math.hypot(b.x - a.x, b.z - a.z);
		// Samples about every half block, at least two steps. For d = 5, k = 10 gives nine
		// interior samples.
		int k = Math.max(2, (int) (d * 2));
		double bas = Math.min(a.y, b.y);
		for (int i = 1; i < k; i++) {
			double t = i / (double) k;
			double x = a.x + (b.x - a.x) * t, z = a.z + (b.z - a.z) * t;
			PattesFaucheux.Appui s = PattesFaucheux.dessus(n, x, z, bas + 0.5, bas - 6.0);
			// A sample with no support within 6 blocks below the lower end, or support more than 3
			// blocks below it, counts as a gap.
			if (s == null || s.point().y < bas - 3.0) return true;
		}
		return false;
	}

	// ==================================================================
	// Vol
	// ==================================================================

	public record Vol(Vec3 depart, Vec3 arrivee, Vec3 vitesse, int tics) {
	}

	@Nullable
	public static Vol planBond(Level n, Vec3 pos, Vec3 b, double l2, double h) {
		double d = Math.hypot(b.x - pos.x, b.z - pos.z);
		// Flight time scales with distance at 0.75 blocks per tick, clamped to 8..24. For d = 10,
		// ceil(13.3) = 14 ticks.
		int t = Mth.clamp((int) Math.ceil(d / 0.75), 8, 24);
		for (int k = 0; k < 3; k++) {
			Vec3 v = trajet(pos, b, t);
			List<Vec3> l = simuler(pos, v, t);
			// It needs an arc at least 1.2 above the higher end and a clear path. Otherwise it
			// retries with 3 more ticks, up to three tries, since longer flights arc higher.
			if (sommet(l) >= Math.max(pos.y, b.y) + 1.2 && libre(n, l, l2, h, 1)) {
				return new Vol(pos, b, v, t);
			}
			t += 3;
		}
		return null;
	}

	/** Piqué presque à la verticale. */
	@Nullable
	public static Vol planPique(Level n, Vec3 pos, Vec3 b, double l2, double h) {
		// Tries 14, 16 and so on up to 30 ticks. Longer times raise the apex and shrink horizontal
		// speed.
		for (int t = 14; t <= 30; t += 2) {
			Vec3 v = trajet(pos, b, t);
			List<Vec3> l = simuler(pos, v, t);
			// Il doit arriver presque tout droit : sinon il passe à côté.
			if (sommet(l) >= Math.max(pos.y, b.y) + 4.0 && v.horizontalDistance() < 1.6) {
				// The first duration with the right shape decides: if that path is blocked, it
				// gives up without trying longer ones. The last 4 points are left unchecked
				// because they reach the target.
				return libre(n, l, l2, h, 4) ? new Vol(pos, b, v, t) : null;
			}
		}
		return null;
	}

	/** Un bond vers la proie, ou au hasard, jamais près d'un FulguroFaucheux. */
	@Nullable
	public Vol chercherBond(@Nullable LivingEntity vers) {
		Level n = level();
		// Aims at the prey's bearing when there is one, or at a random bearing otherwise.
		double base = vers != null ? Math.atan2(vers.getZ() - getZ(), vers.getX() - getX())
				: random.nextDouble() * Math.PI * 2;
		for (int e = 0; e < 14; e++) {
			// The first attempt keeps the exact bearing. Later ones spread ±0.8 rad around the
			// prey, or anywhere when there is no prey.
			double a = base + (e == 0 ? 0 : (random.nextDouble() - 0.5) * (vers != null ? 1.6 : Math.PI * 2));
			double d = 4 + random.nextDouble() * 10;
			// The first attempt toward prey lands at its distance, capped at 14. The others use a
			// random 4 to 14.
			if (vers != null && e == 0) d = Math.min(14, Math.hypot(vers.getX() - getX(), vers.getZ() - getZ()));
			Vec3 b = sol(n, getX() + Math.cos(a) * d, getZ() + Math.sin(a) * d, getY());
			// Only spots with a gap in between, per franchit, are kept as bond targets.
			if (b == null || !franchit(n, position(), b)) continue;
			if (!FulguroFaucheux.autour(n, b, 4.0).isEmpty()) continue;
			Vol v = planBond(n, position(), b, getBbWidth() * 0.5, getBbHeight());
			if (v != null) return v;
		}
		return null;
	}

	/** Pas de piqué sur un joueur créatif ou spectateur, ni près d'un pieu ou d'un FulguroFaucheux. */
	public static boolean piquePermise(ServerLevel n, LivingEntity cible) {
		if (cible instanceof Player j && (j.isCreative() || j.isSpectator())) return false;
		// Looks for a pieu within 6 of the target block and a FulguroFaucheux within 4 of the
		// target.
		return FauneS13.pieu(n, cible.blockPosition(), 6).isEmpty()
				&& FulguroFaucheux.autour(n, cible.position(), 4.0).isEmpty();
	}

	void lancer(Vol v, byte e) {
		// Applying the planned velocity as is, and leaving the ground, is what makes the simulated
		// path come true.
		setDeltaMovement(v.vitesse());
		setOnGround(false);
		hasImpulse = true;
		getNavigation().stop();
		// The 6 extra ticks give the landing some slack. Saut.tick ends the flight early once the
		// creature is back on the ground.
		vol = v.tics() + 6;
		arrivee = v.arrivee();
		touche = false;
		entityData.set(ETAT, e);

		if (e == PIQUE_E) {
			piques++;
			rechPique = RECH_PIQUE;
			playSound(SoundEvents.PHANTOM_SWOOP, 1.4F, 1.3F);
		} else {
			bonds++;
			rechBond = RECH_BOND;
		}
		// atan2 gives the heading in radians. The constant converts to degrees, and −90 turns it
		// into the game's yaw so the body faces the flight.
		setYRot((float) (Mth.atan2(v.vitesse().z, v.vitesse().x) * 57.2957763671875) - 90.0F);
		yBodyRot = getYRot();
	}

	// ==================================================================
	// Frappe et primes
	// ==================================================================

	/** Le dard. Renvoie vrai si la frappe a été parée. */
	public boolean frapperPique(LivingEntity c, boolean paree) {
		// Only the server applies the strike. On a client it does nothing and reports not parried.
		if (!(level() instanceof ServerLevel n)) return false;
		touche = true;
		DamageSource s = n.damageSources().mobAttack(this);

		if (paree) {
			parades++;
			// A parried strike still goes through hurt with full PIQUE damage. The parrying
			// player's shield then handles it, while the Eclairvol is stunned and bounced back and
			// up.
			c.hurt(s, PIQUE);
			etourdir(T_PARADE);
			setDeltaMovement(getDeltaMovement().scale(-0.3).add(0, 0.25, 0));
			if (c instanceof ServerPlayer j) Succes.declencher(j, "s13_pique_paree");
			return true;
		}

		float d = PIQUE + (surcharge > 0 ? BONUS : 0);
		// A strike consumes the overcharge even when it is halved.
		surcharge = 0;
		// Un Bourrasquin hérissé ne prend que la moitié, et l'Éclairvol se court-circuite.
		if (c instanceof Bourrasquin b && b.herisse() > 0) {
			d *= 0.5F;
			courtCircuit(b);
		}
		if (c.hurt(s, d)) {
			Vec3 dv = c.position().subtract(position());
			// Knockback takes the reversed offset, so the target is pushed away from the
			// Eclairvol.
			c.knockback(0.8, -dv.x, -dv.z);
		}
		n.sendParticles(ParticleTypes.ELECTRIC_SPARK, c.getX(), c.getY() + c.getBbHeight() * 0.5, c.getZ(),
				20, 0.3, 0.4, 0.3, 0.2);
		return false;
	}

	void etourdir(int t) {
		// Like reveler, the longer stun wins. The state switches to ETOURDI so the client shows
		// the 0.85 opacity.
		etourdi = Math.max(etourdi, t);
		reveler(t);
		entityData.set(ETAT, ETOURDI);
		getNavigation().stop();
	}

	/** Étourdit l'Éclairvol et le signale aux joueurs proches. */
	public void courtCircuit(@Nullable Entity source) {
		courts++;
		etourdir(T_COURT);
		if (!(level() instanceof ServerLevel n)) return;
		n.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 0.6, getZ(), 40, 0.5, 0.4, 0.5, 0.3);
		for (ServerPlayer j : n.players()) {
			// Only players within 16 blocks, since 16 squared is 256, get the achievement.
			if (j.distanceToSqr(this) < 256) Succes.declencher(j, "s13_court_circuit");
		}
	}

	/** Un éclair révèle chaque Éclairvol à portée et surcharge les plus proches. */
	public static int eclair(List<Eclairvol> l, Vec3 centre) {
		int c = 0;
		for (Eclairvol e : l) {
			double d = e.position().distanceTo(centre);
			// Uses true spherical distance, so the cube queried by eclairAutour is trimmed to a
			// sphere of radius VU.
			if (d > VU) continue;
			e.reveler(T_REVELE);
			c++;
			// The returned count includes every revealed Eclairvol, not only the overcharged ones.
			if (d <= SURCHARGE_R) e.surcharge = T_SURCHARGE;
		}
		return c;
	}

	/** Point d'entrée côté serveur. */
	public static int eclairAutour(ServerLevel n, Vec3 centre) {
		return eclair(n.getEntitiesOfClass(Eclairvol.class,
				new AABB(centre, centre).inflate(VU)), centre);
	}

	// ==================================================================
	// Tic
	// ==================================================================

	@Override
	public void tick() {
		super.tick();

		if (level().isClientSide) {
			// The client derives velocity from the previous position, since the motion is driven
			// by the server.
			Vec3 v = position().subtract(xo, yo, zo);
			pattes.maj(level(), position(), yBodyRot, v, v.horizontalDistance() > 0.2, onGround());
			float a = opacite(etat(), lueur(), surcharge());
			if (etat() == PIQUE_E || (etat() == BOND && random.nextInt(2) == 0)) {
				level().addParticle(ParticleTypes.ELECTRIC_SPARK,
						getX() - v.x * 0.5, getY() + 0.5, getZ() - v.z * 0.5, 0, 0, 0);
			}
			// && binds tighter than ||, so a visible body sparks 1 in 4 ticks and overcharge adds
			// its own 1 in 3 chance.
			if (a > 0.3F && random.nextInt(4) == 0 || (surcharge() && random.nextInt(3) == 0)) {
				level().addParticle(ParticleTypes.ELECTRIC_SPARK,
						getX() + (random.nextDouble() - 0.5) * 0.8, getY() + random.nextDouble() * 0.9,
						getZ() + (random.nextDouble() - 0.5) * 0.8, 0, 0.02, 0);
			}
		}
	}

	@Override
	public void aiStep() {
		super.aiStep();
		if (level().isClientSide) return;

		if (rechPique > 0) rechPique--;
		if (rechBond > 0) rechBond--;
		if (revele > 0) revele--;
		if (surcharge > 0) surcharge--;
		// The pre-decrement runs only while positive. The state returns to RODE only if it is
		// still ETOURDI, so a newer state is kept.
		if (etourdi > 0 && --etourdi == 0 && etat() == ETOURDI) entityData.set(ETAT, RODE);
		if (fuite > 0 && --fuite == 0 && etat() == FUITE) entityData.set(ETAT, RODE);

		// Une blessure le révèle.
		if (hurtTime > 0) reveler(10);

		// Synced every tick, so the client glow fades as revele counts down.
		entityData.set(LUEUR, revele);
		entityData.set(SURCH, surcharge > 0);
	}

	@Override
	public boolean hurt(DamageSource s, float d) {
		// La foudre est sa substance : elle le charge au lieu de le blesser.
		if (s.is(DamageTypeTags.IS_LIGHTNING)) {
			// Lightning refills overcharge to the full 200 ticks and is reported as not hurting.
			surcharge = T_SURCHARGE;
			reveler(T_REVELE);
			return false;
		}
		return super.hurt(s, d);
	}

	@Override
	public boolean causeFallDamage(float d, float m, DamageSource s) {
		return false; // aucun dégât de chute
	}

	@Override
	protected void playStepSound(BlockPos p, BlockState b) {
	}

	@Override
	@Nullable
	protected SoundEvent getAmbientSound() {
		return null;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource s) {
		return SoundEvents.CAT_HISS;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.OCELOT_DEATH;
	}

	/** Boîte de rendu un peu plus large et plus haute que la boîte de collision. */
	@Override
	public AABB getBoundingBoxForCulling() {
		return getBoundingBox().inflate(1.2, 0.6, 1.2);
	}

	@Override
	public void addAdditionalSaveData(CompoundTag t) {
		super.addAdditionalSaveData(t);
		// Only overcharge is saved. Cooldowns, stun and flight restart from their field defaults
		// after loading.
		t.putInt("surcharge", surcharge);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag t) {
		super.readAdditionalSaveData(t);
		surcharge = t.getInt("surcharge");
	}

	// ==================================================================
	// Goals
	// ==================================================================

	static final class Saut extends Goal {
		final Eclairvol e;
		/**
		 * attente throttles planning: canUse does the search only every fifth call. It starts at
		 * 0, so the first call plans at once.
		 */
		int attente;
		int ecoule;

		Saut(Eclairvol e) {
			this.e = e;
			setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP, Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			// A dive or bond starts only from the ground, never while stunned or fleeing.
			if (e.etourdi > 0 || e.fuite > 0 || !e.onGround()) return false;
			if (--attente > 0 || !(e.level() instanceof ServerLevel n)) return false;
			attente = 5;
			LivingEntity c = e.getTarget();

			if (c != null && c.isAlive()) {
				double d = Math.hypot(c.getX() - e.getX(), c.getZ() - e.getZ());
				// 1. LE PIQUÉ
				if (e.rechPique == 0 && d >= PIQUE_MIN && d <= PIQUE_MAX && piquePermise(n, c)) {
					// On vise où il sera, pas où il est.
					Vec3 b = c.position().add(c.getDeltaMovement().multiply(6, 0, 6));
					// Aims at where the prey will be after 6 ticks of its horizontal speed. At 0.2
					// per tick that is 1.2 blocks ahead.
					Vol v = planPique(n, e.position(), b, e.getBbWidth() * 0.5, e.getBbHeight());
					if (v != null) {
						e.proie = c;
						e.lancer(v, PIQUE_E);
						ecoule = 0;
						return true;
					}
				}
				// 2. LE BOND
				if (e.rechBond == 0 && d > 3 && franchit(n, e.position(), c.position())) {
					// A bond at a living prey needs a gap between them. Otherwise melee handles
					// the chase.
					Vol v = e.chercherBond(c);
					if (v != null) {
						e.lancer(v, BOND);
						ecoule = 0;
						return true;
					}
				}
				return false;
			}

			// 3. Pas de proie : un bond au hasard de temps en temps.
			if (e.rechBond == 0 && e.random.nextInt(12) == 0) {
				// With no living target a random bond is tried on about 1 in 12 planning calls.
				Vol v = e.chercherBond(null);
				if (v != null) {
					e.lancer(v, BOND);
					ecoule = 0;
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean canContinueToUse() {
			// A stun set by frapperPique or courtCircuit ends the flight at once.
			return e.vol > 0 && e.etourdi == 0;
		}

		@Override
		public void tick() {
			e.vol--;
			// ecoule above 2 skips the first ticks, where the creature may still count as on the
			// ground after launch.
			ecoule++;
			// Il y est : on ne l'attend pas plus.
			if (ecoule > 2 && e.onGround()) e.vol = 0;

			LivingEntity c = e.proie;
			// The hit uses a box enlarged by 0.4 so a fast dive does not skip past the prey.
			if (e.etat() == PIQUE_E && !e.touche && c != null && c.isAlive()
					&& e.getBoundingBox().inflate(0.4).intersects(c.getBoundingBox())) {
				// It is parried only if a blocking player's shield would block this exact
				// mob-attack source.
				boolean paree = c instanceof Player p && p.isBlocking()
						&& c.isDamageSourceBlocked(e.level().damageSources().mobAttack(e));
				e.frapperPique(c, paree);
			}
		}

		@Override
		public void stop() {
			// Clears vol so a stop from outside does not leave stale flight ticks.
			e.vol = 0;
			// Retombé d'un piqué : il fuit.
			if (e.etat() == PIQUE_E && e.etourdi == 0) {
				e.fuite = T_FUITE;
				e.entityData.set(ETAT, FUITE);
			} else if (e.etat() == BOND) {
				e.entityData.set(ETAT, RODE);
			}
			e.proie = null;
		}
	}

	/** Il s'éloigne de la cible tant que dure la fuite. */
	static final class Fuite extends Goal {
		final Eclairvol e;

		Fuite(Eclairvol e) {
			this.e = e;
			setFlags(EnumSet.of(Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			// Fleeing pauses during a stun, since Etourdi has higher priority.
			return e.fuite > 0 && e.etourdi == 0;
		}

		@Override
		public void start() {
			LivingEntity c = e.getTarget();
			// Picks a spot up to 18 blocks across and 6 up or down, away from the target if there
			// is one.
			Vec3 loin = c != null
					? DefaultRandomPos.getPosAway(e, 18, 6, c.position())
					: DefaultRandomPos.getPos(e, 18, 6);
			if (loin != null) e.getNavigation().moveTo(loin.x, loin.y, loin.z, 1.6);
		}

		@Override
		public boolean canContinueToUse() {
			return e.fuite > 0 && e.etourdi == 0;
		}

		@Override
		public void tick() {
			// Picks a new spot whenever the path finishes, until fuite runs out.
			if (e.getNavigation().isDone()) start();
		}
	}

	static final class Etourdi extends Goal {
		final Eclairvol e;

		Etourdi(Eclairvol e) {
			this.e = e;
			setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP, Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			// Runs for as long as etourdi is positive, because the default canContinueToUse
			// repeats canUse.
			return e.etourdi > 0;
		}

		@Override
		public void start() {
			e.getNavigation().stop();
		}
	}

	@Override
	public boolean doHurtTarget(Entity c) {
		// No melee bite while stunned.
		return etourdi == 0 && super.doHurtTarget(c);
	}

	// ==================================================================
	// Équipement des cibles
	// ==================================================================

	public static boolean visiere(LivingEntity j) {
		return j.getItemBySlot(EquipmentSlot.HEAD).is(FauneS13.VISIERE.get());
	}

	public static boolean bottes(LivingEntity j) {
		return j.getItemBySlot(EquipmentSlot.FEET).is(FauneS13.BOTTES.get());
	}

	/** Visière : les Éclairvols proches se mettent à luire. */
	public static int luire(ServerLevel n, LivingEntity j) {
		int c = 0;
		// A cube of half-size 24 around the player's box, so corners reach beyond 24 blocks.
		for (Eclairvol e : n.getEntitiesOfClass(Eclairvol.class, j.getBoundingBox().inflate(VISIERE))) {
			// Glowing for 40 ticks, refreshed every 20 by the tick handler, stays continuous while
			// the visor is worn.
			e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 40, 0, false, false));
			c++;
		}
		return c;
	}

	@EventBusSubscriber(modid = "fentetia")
	public static final class Equipement {

		private Equipement() {
		}

		@SubscribeEvent
		public static void tic(PlayerTickEvent.Post ev) {
			if (!(ev.getEntity() instanceof ServerPlayer j) || !(j.level() instanceof ServerLevel n)) return;
			// The visor works only in the S13 strate and only every 20 ticks.
			if (j.tickCount % 20 == 0 && visiere(j) && Strates.estS13(n)) luire(n, j);
			if (j.isSprinting() && bottes(j) && j.tickCount % 5 == 0) {
				// Jump Boost at amplifier 1 for 12 ticks, renewed every 5 ticks, lasts as long as
				// the player sprints.
				j.addEffect(new MobEffectInstance(MobEffects.JUMP, 12, 1, false, false, true));
			}
		}

		@SubscribeEvent
		public static void chute(LivingFallEvent ev) {
			// The boots forgive 6 blocks of fall, and the result is floored at 0.
			if (bottes(ev.getEntity())) ev.setDistance(Math.max(0, ev.getDistance() - 6));
		}
	}
}
