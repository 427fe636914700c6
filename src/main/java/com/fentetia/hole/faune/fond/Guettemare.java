package com.fentetia.hole.faune.fond;

import com.fentetia.hole.strate1.TerrainStrate1;
import com.fentetia.hole.strate1.eau.EauBouillante;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * <p><b>Guettemare</b> : prédateur des mares d'eau bouillante, tapi au fond en attendant ses proies.
 *
 * <h2>Comportement</h2>
 * Il <b>guette immobile</b> dans une mare. Quand une proie passe à portée (plus loin si elle est dans l'eau, moins si
 * elle avance accroupie), il la fixe un court instant puis <b>bondit</b> sur elle en trajectoire balistique. S'il la
 * touche, il la <b>saisit</b> et l'entraîne vers sa mare, où l'eau l'ébouillante. Il <b>lâche sa prise</b> sous les
 * coups, au bout d'un temps, s'il reste bloqué ou si la proie lui est arrachée.
 *
 * <h2>Les six états</h2>
 * <ul>
 *   <li><b>0 GUET</b> — dans l'eau profonde : ancré à sa mare par une dérive douce, gravité neutralisée ; il cherche
 *       une proie tous les trois ticks ;</li>
 *   <li><b>1 ALERTE</b> — il fixe la cible quelques ticks avant le bond ;</li>
 *   <li><b>2 BOND</b> — trajectoire calculée vers la position anticipée de la proie, précédée au besoin d'un
 *       jaillissement vertical ;</li>
 *   <li><b>3 SAISIE</b> — il tire la proie vers sa gueule, la ramène à sa mare et la blesse à intervalle fixe ;</li>
 *   <li><b>4 CHASSE</b> — poursuite au corps à corps (goals vanilla), bond occasionnel depuis l'eau ;</li>
 *   <li><b>5 RETOUR</b> — cheminement vers sa mare ; s'il reste bloqué, il tente un saut vers elle.</li>
 * </ul>
 *
 * <h2>Confession</h2>
 * {@link #resume()} ; accesseurs {@link #etat()}, {@link #mare()}, {@link #proie()} ; compteurs publics
 * {@code nAlertes, nBonds, nBondsImpossibles, nTouchesBond, nMorsures, nSaisies, nBrulures, ticksSousEau, nRetours,
 * nLacherCombat, nLacherDuree, nLacherPerdue, nLacherBloquee} ; {@code dernierLacher} ; {@code ticAttaque} (géré par
 * l'entité).
 */
public class Guettemare extends Monster {

	// ===== États =====
	public static final byte GUET = 0;
	public static final byte ALERTE = 1;
	public static final byte BOND = 2;
	public static final byte SAISIE = 3;
	public static final byte CHASSE = 4;
	public static final byte RETOUR = 5;

	/**
	 * Indexed by the state byte in resume(), so the order must match the constants 0 to 5.
	 */
	public static final String[] NOMS_ETATS = { "guet", "alerte", "bond", "saisie", "chasse", "retour" };

	/**
	 * Synched, so clients read the same state as the server.
	 */
	private static final EntityDataAccessor<Byte> ETAT =
			SynchedEntityData.defineId(Guettemare.class, EntityDataSerializers.BYTE);

	// ===== Réglages =====
	static final int DUREE_ALERTE = 10;
	static final double PORTEE_EAU = 7.0;
	static final double PORTEE = 5.5;
	static final double PORTEE_PRUDENT = 2.5;   // proie qui avance accroupie
	static final double PORTEE_BOND = 7.0;

	/** Jaillissement : montée de 0.5 par tick, au plus 6 ticks, avant le saut. */
	static final double JAILLI = 0.5;
	static final int JAILLI_MAX = 6;

	/**
	 * 160 ticks is 8 seconds at 20 ticks per second.
	 */
	static final int DUREE_SAISIE = 160;
	static final float LACHE_PROIE = 5.0F;
	static final float LACHE_TOTAL = 9.0F;
	static final double LAISSE = 14.0;
	static final int HORS_EAU = 100;

	// ===== État mutable =====
	private int ticksEtat;
	private int recharge;
	private int plonge;

	private int dureeAlerte = DUREE_ALERTE;

	@Nullable
	private BlockPos mare;

	private Vec3 vBond = Vec3.ZERO;
	private int dureeBond;
	private boolean bondTouche;
	private int jaillir;

	@Nullable
	private LivingEntity proie;
	private int ticksSaisie;
	private float degatsProie;
	private float degatsSaisie;
	private int horsEau;
	private Vec3 dernierePos = Vec3.ZERO;
	private int immobile;

	/** Saut de mare en cours pendant la saisie (0 = pas de saut). */
	private int sautSaisie;

	// ===== Confession =====
	public int nAlertes;
	public int nBonds;
	public int nBondsImpossibles;
	public int nTouchesBond;
	public int nMorsures;
	public int nSaisies;
	public int nBrulures;
	public int ticksSousEau;
	public int nRetours;
	public int nLacherCombat;
	public int nLacherDuree;
	public int nLacherPerdue;
	public int nLacherBloquee;
	public String dernierLacher = "-";

	public float animAge = Float.NaN;
	public float animGuet = 1.0F;
	public float animNage;
	public float animBond;
	public float animSecoue;
	public float animOuvert;
	public int ticAttaque = -100;
	public float rendTangage;

	// ===== Apparition =====
	static final int HAUTEUR_APPARITION = 10;
	static final double RESTE_PRES = 48.0;

	public Guettemare(EntityType<? extends Guettemare> type, Level niveau) {
		super(type, niveau);
		this.xpReward = 10;
		this.moveControl = new SmoothSwimmingMoveControl(this, 85, 10, 0.16F, 0.2F, false);
		OutilsFond.malusSol(this);
		this.setPathfindingMalus(PathType.WATER, 0.0F);
		this.setPathfindingMalus(PathType.WATER_BORDER, 0.0F);
	}

	public static AttributeSupplier.Builder attributs() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 30.0)
				.add(Attributes.ATTACK_DAMAGE, 5.0)
				.add(Attributes.ARMOR, 4.0)
				.add(Attributes.MOVEMENT_SPEED, 1.0)
				.add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
				.add(Attributes.FOLLOW_RANGE, 16.0)
				.add(Attributes.STEP_HEIGHT, 1.0);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder b) {
		super.defineSynchedData(b);
		b.define(ETAT, GUET);
	}

	public byte etat() {
		return entityData.get(ETAT);
	}

	/**
	 * Setting the same state again does not reset ticksEtat. Each state's first tick therefore
	 * sees ticksEtat == 1, not 0.
	 */
	private void etat(byte e) {
		if (e == etat()) return;
		entityData.set(ETAT, e);
		ticksEtat = 0;
	}

	@Nullable
	public BlockPos mare() {
		return mare;
	}

	@Nullable
	public LivingEntity proie() {
		return proie;
	}

	// ===== Buts =====

	@Override
	protected void registerGoals() {
		// Les goals vanilla ne jouent qu'en chasse ou en retour.
		goalSelector.addGoal(2, new OutilsFond.Conditionnel(new MeleeAttackGoal(this, 1.3, true), this::chasse));
		// Wandering only happens while returning without a pool.
		goalSelector.addGoal(5, new OutilsFond.Conditionnel(new RandomStrollGoal(this, 0.8, 40),
				() -> etat() == RETOUR && mare == null));
		goalSelector.addGoal(7, new OutilsFond.Conditionnel(
				new LookAtPlayerGoal(this, Player.class, 8.0F), this::libre));

		// Unconditional, so being hurt can set a target in any state.
		targetSelector.addGoal(1, new HurtByTargetGoal(this));
		// Vanilla targeting runs only in chase or return, with players ahead of other living
		// entities.
		targetSelector.addGoal(2, new OutilsFond.Conditionnel(new NearestAttackableTargetGoal<>(this,
				Player.class, 10, true, false, OutilsFond::proieValide), this::libre));
		targetSelector.addGoal(3, new OutilsFond.Conditionnel(new NearestAttackableTargetGoal<>(this,
				LivingEntity.class, 10, true, false,
				e -> !(e instanceof Player) && OutilsFond.proieValide(e)), this::libre));
	}

	private boolean chasse() {
		return etat() == CHASSE;
	}

	private boolean libre() {
		return etat() == CHASSE || etat() == RETOUR;
	}

	@Override
	protected PathNavigation createNavigation(Level niveau) {
		return new AmphibiousPathNavigation(this, niveau);
	}

	// ===== IA =====

	@Override
	protected void customServerAiStep() {
		super.customServerAiStep();
		// Incremented before the switch, so every tick method and every "ticksEtat % n == 1" test
		// counts from 1.
		ticksEtat++;
		if (recharge > 0) recharge--;
		if (plonge > 0) plonge--;

		LivingEntity cible = getTarget();
		// A target that is no longer valid is dropped before dispatch, so the tick methods only
		// ever receive null or a valid target.
		if (cible != null && !OutilsFond.proieValide(cible)) {
			setTarget(null);
			cible = null;
		}

		switch (etat()) {
			case GUET -> tickGuet(cible);
			case ALERTE -> tickAlerte(cible);
			case BOND -> tickBond(cible);
			case SAISIE -> tickSaisie();
			case CHASSE -> tickChasse(cible);
			default -> tickRetour(cible);
		}
	}

	// ----- Guet -----

	private void tickGuet(@Nullable LivingEntity cible) {
		BlockPos ici = blockPosition();
		if (!isInWater() || !profonde(ici)) {
			// Hors d'une eau profonde : il repart vers sa mare.
			versRetour(0);
			return;
		}
		// ticksEtat is reset by etat() and incremented before dispatch, so 1 means the first GUET
		// tick. The pool is only re-checked then. If the current block cannot house the body, the
		// nearest pool within 6 blocks is taken, and failing that the current block.
		if (mare == null || (ticksEtat == 1 && (mare == null || !logeable(level(), mare, getType())))) {
			if (logeable(level(), ici, getType())) {
				mare = ici.immutable();
			} else {
				BlockPos autre = chercherMare(6);
				mare = autre != null ? autre : ici.immutable();
			}
		}
		setNoGravity(true);
		getNavigation().stop();
		double surf = surface(ici);
		double bas = fond(ici);
		// The target height sits just under the surface while not diving, but never below floor +
		// 0.05. Example: floor 60, surface 64.0 gives max(60.05, 63.45) = 63.45. While plonge
		// runs, or with no surface, it is floor + 0.05.
		double vise = plonge <= 0 && !Double.isNaN(surf)
				? Math.max(bas + 0.05, surf - 0.55) // juste sous la surface, sauf s'il plonge
				: bas + 0.05;
		Vec3 c = Vec3.atBottomCenterOf(mare);
		// Drift is 5% of the offset, capped at 0.04 per tick. An offset of 2 blocks gives 0.1,
		// clamped to 0.04. An offset of 0.5 gives 0.025.
		double dx = Mth.clamp((c.x - getX()) * 0.05, -0.04, 0.04);
		double dz = Mth.clamp((c.z - getZ()) * 0.05, -0.04, 0.04);
		// A squared distance of 0.01 means within 0.1 block horizontally.
		if (position().distanceToSqr(c.x, getY(), c.z) < 0.01) {
			// Déjà centré sur sa mare : plus de dérive horizontale.
			dx = 0.0D;
			dz = 0.0D;
		}
		// Vertical approach is 15% of the gap, capped at 0.08 per tick. travel() applies this as
		// is in GUET, with gravity off.
		setDeltaMovement(dx, Mth.clamp((vise - getY()) * 0.15, -0.08, 0.08), dz);
		if (cible != null && distanceToSqr(cible) < 12.0 * 12.0) {
			getLookControl().setLookAt(cible, 10.0F, 10.0F);
		} else if (getRandom().nextInt(120) == 0) {
			// De temps en temps, il tourne la tête au hasard.
			setYRot(getYRot() + (getRandom().nextFloat() - 0.5F) * 60.0F);
			yBodyRot = getYRot();
			yHeadRot = getYRot();
		}
		if (recharge > 0 || plonge > 0) return;
		// Scans every third tick. Adding the entity id staggers several of them across ticks.
		if ((tickCount + getId()) % 3 != 0) return;
		LivingEntity vue = detecter();
		if (vue != null) alerte(vue, DUREE_ALERTE);
	}

	/** Proie éligible la plus proche, à portée selon eau, prudence et visibilité, en ligne de vue si hors de l'eau. */
	@Nullable
	private LivingEntity detecter() {
		LivingEntity meilleure = null;
		double dMin = Double.MAX_VALUE;
		List<LivingEntity> candidats = level().getEntitiesOfClass(LivingEntity.class,
				getBoundingBox().inflate(8.0), OutilsFond::proieValide);
		for (LivingEntity e : candidats) {
			boolean eau = EauBouillante.dedans(e);
			// Range is 7 for prey in boiling water, 2.5 if it steps carefully, 5.5 otherwise. The
			// 8-block search box covers the largest.
			double portee = eau ? PORTEE_EAU : (e.isSteppingCarefully() ? PORTEE_PRUDENT : PORTEE);
			// Visibility scales the range, but never below a quarter. Example: 5.5 with visibility
			// 0.1 gives 5.5 × 0.25 = 1.375.
			portee *= Math.max(0.25, e.getVisibilityPercent(this));
			double d = distanceTo(e);
			// The distance test runs before the line-of-sight raycast, so rays are only cast for
			// candidates that would win.
			if (d > portee || d >= dMin) continue;
			// Prey already in boiling water needs no line of sight.
			if (!eau && !voit(e)) continue;
			dMin = d;
			meilleure = e;
		}
		return meilleure;
	}

	/** Ligne de vue depuis juste au-dessus de la surface (ou ses yeux hors de l'eau), les fluides ne bloquant pas. */
	public boolean voit(LivingEntity e) {
		return voit(e.getEyePosition());
	}

	public boolean voit(Vec3 b) {
		double s = surface(blockPosition());
		// When submerged, the ray starts 0.4 above the surface rather than from the eyes.
		double y = Double.isNaN(s) ? getEyeY() : Math.max(getEyeY(), s + 0.4);
		Vec3 a = new Vec3(getX(), y, getZ());
		// Fluids never block the clip; only block colliders do.
		if (a.distanceToSqr(b) >= 128.0 * 128.0) return false;
		return level().clip(new ClipContext(a, b,
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
	}

	// ----- Alerte -----

	private void alerte(LivingEntity cible, int duree) {
		setTarget(cible);
		etat(ALERTE);
		dureeAlerte = duree;
		nAlertes++;
		playSound(SonsFond.GUETTEMARE_ALERTE.get(), 1.0F, getVoicePitch());
	}

	private void tickAlerte(@Nullable LivingEntity cible) {
		setNoGravity(isInWater());
		if (isInWater()) setDeltaMovement(getDeltaMovement().multiply(0.5D, 0.5D, 0.5D));
		if (cible == null || distanceToSqr(cible) > 10.0 * 10.0) {
			etat(isInWater() ? GUET : RETOUR);
			recharge = 20;
			return;
		}
		// Il fixe sa cible et se tourne vers elle.
		getLookControl().setLookAt(cible, 30.0F, 30.0F);
		// Yaw 0 faces +Z, hence atan2(dz, dx) minus 90°. The body turns at most 25° per tick.
		float lacet = (float) (Mth.atan2(cible.getZ() - getZ(), cible.getX() - getX()) * Mth.RAD_TO_DEG) - 90.0F;
		setYRot(Mth.approachDegrees(getYRot(), lacet, 25.0F));
		yBodyRot = getYRot();
		if (level() instanceof ServerLevel serveur && ticksEtat % 2 == 0) {
			double s = Double.isNaN(surface(blockPosition())) ? getY() + 0.7 : surface(blockPosition());
			serveur.sendParticles(ParticleTypes.BUBBLE_POP, getX(), s, getZ(), 4, 0.6, 0.02, 0.6, 0.02);
			serveur.sendParticles(ParticleTypes.BUBBLE, getX(), getY() + 0.3, getZ(), 3, 0.5, 0.2, 0.5, 0.05);
		}
		// The alert lasts dureeAlerte ticks: 10 after detection, 4 when hit during the watch.
		if (ticksEtat < dureeAlerte) return;
		if (!lancer(cible)) {
			nBondsImpossibles++;
			// A failed leap turns into a chase only within 4 blocks or when the target is in the
			// water. Otherwise it dives for 60 ticks, which blocks detection, plus 30 of recharge.
			if (distanceToSqr(cible) < 4.0 * 4.0 || EauBouillante.dedans(cible)) {
				etat(CHASSE); // au bord : on court
			} else {
				etat(GUET); // il juge le saut impossible et retourne à sa guette
				plonge = 60;
				recharge = 30;
			}
		}
	}

	// ----- Bond -----

	/**
	 * Calcule et lance le bond en {@link #BOND} : trajectoire balistique précédée d'un jaillissement vertical de 0 à
	 * {@link #JAILLI_MAX} paliers, durée balayée jusqu'à une trajectoire libre.
	 */
	private boolean lancer(LivingEntity cible) {
		Vec3 a = position();
		// Il vise là où la proie sera dans 4 ticks (vitesse conservée).
		Vec3 v0 = cible.getDeltaMovement();
		// The lead is horizontal only: 4 ticks of the prey's current speed.
		Vec3 b = cible.position().add(v0.x * 4.0, 0.0, v0.z * 4.0);
		double h = Math.sqrt((b.x - a.x) * (b.x - a.x) + (b.z - a.z) * (b.z - a.z));
		// Between 7 and 8.5 blocks away, the aim point is pulled back to 7 along the same line.
		// Example: h = 8 gives k = 0.875. Beyond 8.5 there is no leap.
		if (h > PORTEE_BOND) {
			if (h > 8.5) return false;
			double k = PORTEE_BOND / h;
			b = new Vec3(a.x + (b.x - a.x) * k, b.y, a.z + (b.z - a.z) * k);
		}
		// Shrunk slightly so blocks it merely touches do not count as collisions.
		AABB boite = getBoundingBox().deflate(0.05);
		for (int k = 0; k <= JAILLI_MAX; k++) {
			// Each rise stage k needs k × 0.5 blocks of free space above. The first blocked stage
			// ends the search, so higher rises are never tried past a ceiling.
			if (k > 0 && !level().noCollision(this, boite.expandTowards(0.0, JAILLI * k, 0.0))) break;
			Vec3 ak = a.add(0.0, JAILLI * k, 0.0);
			int t0 = OutilsFond.duree(ak, b, 0.6);
			// Durations t0, t0+2, t0+4 and t0+6 are tried. The first one under speed 1.4 with a
			// clear path wins.
			for (int t = t0; t <= t0 + 6; t += 2) {
				Vec3 v = OutilsFond.vitesse(ak, b, t);
				if (v.length() > 1.4) continue;
				if (!OutilsFond.trajetLibre(this, ak, v, t, cible.getBoundingBox().inflate(0.35))) continue;
				getNavigation().stop();
				vBond = v;
				jaillir = k;
				// The k rise ticks run before the arc, so they are added to the leap's length.
				dureeBond = t + k;
				bondTouche = false;
				etat(BOND);
				// Gravity stays off because tickBond applies its own -0.08 per tick, and travel()
				// does nothing in BOND.
				setNoGravity(true);
				setOnGround(false);
				nBonds++;
				setYRot((float) (Mth.atan2(v.z, v.x) * Mth.RAD_TO_DEG) - 90.0F);
				yBodyRot = getYRot();
				yHeadRot = getYRot();
				playSound(SonsFond.GUETTEMARE_BOND.get(), 1.0F, getVoicePitch());
				if (isInWater() && level() instanceof ServerLevel serveur) {
					serveur.sendParticles(ParticleTypes.SPLASH, getX(), getY() + 0.6, getZ(), 30, 0.6, 0.1, 0.6, 0.2);
					serveur.sendParticles(ParticleTypes.BUBBLE, getX(), getY() + 0.3, getZ(), 12, 0.5, 0.3, 0.5, 0.1);
				}
				return true;
			}
		}
		return false;
	}

	private void tickBond(@Nullable LivingEntity cible) {
		getNavigation().stop();
		// Rise ticks move straight up 0.5 each. The arc starts only once jaillir reaches 0.
		if (jaillir > 0) {
			jaillir--;
			Vec3 up = new Vec3(0.0, JAILLI, 0.0);
			move(MoverType.SELF, up);
			setDeltaMovement(up);
		} else {
			move(MoverType.SELF, vBond);
			setDeltaMovement(vBond);
			// Gravity is added after the move, so the first arc tick uses the launch velocity as
			// computed.
			vBond = vBond.add(0.0, -0.08, 0.0);
		}
		// bondTouche limits a leap to one bite attempt. The stuck-return jump sets it beforehand,
		// so it never bites.
		if (!bondTouche && cible != null && getBoundingBox().inflate(0.35).intersects(cible.getBoundingBox())) {
			bondTouche = true;
			if (mordre(cible)) {
				nTouchesBond++;
				setNoGravity(false);
				// Il garde un peu de son élan horizontal.
				setDeltaMovement(vBond.multiply(0.2D, 0.0D, 0.2D));
				saisir(cible);
				return;
			}
		}
		// A collision ends the leap only after the first tick, so contact at takeoff is ignored.
		boolean fini = ticksEtat >= dureeBond || ((horizontalCollision || verticalCollision) && ticksEtat > 1);
		if (!fini) return;
		setNoGravity(false);
		setDeltaMovement(vBond.multiply(0.3D, 0.0D, 0.3D));
		// Landing in deep water returns to the watch with 40 ticks of recharge. Anywhere else it
		// chases with 10.
		if (isInWater() && profonde(blockPosition())) {
			etat(GUET);
			recharge = 40;
		} else {
			etat(CHASSE);
			recharge = 10;
		}
	}

	private boolean mordre(LivingEntity cible) {
		return doHurtTarget(cible);
	}

	// ----- Saisie -----

	private void saisir(LivingEntity cible) {
		// Every grab counter is reset here, so damage from an earlier grab never counts toward
		// release thresholds.
		proie = cible;
		ticksSaisie = 0;
		degatsProie = 0.0F;
		degatsSaisie = 0.0F;
		horsEau = 0;
		immobile = 0;
		dernierePos = position();
		setTarget(cible);
		etat(SAISIE);
		nSaisies++;
	}

	/** La gueule : 1 bloc devant et 0.3 au-dessus de l'origine du corps. */
	private Vec3 gueule() {
		Vec3 av = Vec3.directionFromRotation(0.0F, yBodyRot);
		return position().add(av.x * 1.0, 0.3, av.z * 1.0);
	}

	private void tickSaisie() {
		LivingEntity p = proie;
		// Released if the prey is invalid, in another level, or more than 5 blocks away (25
		// squared).
		if (!OutilsFond.proieValide(p) || p.level() != level() || distanceToSqr(p) > 25.0) {
			lacher("perdue");
			nLacherPerdue++;
			return;
		}
		ticksSaisie++;
		if (ticksSaisie > DUREE_SAISIE) {
			lacher("duree");
			nLacherDuree++;
			return;
		}
		// "Home" means in water and either deep, or within 1 block horizontally of the pool
		// centre. The pool's own Y is used, so height is ignored.
		boolean chezSoi = isInWater() && (profonde(blockPosition())
				|| mare != null && Vec3.atBottomCenterOf(mare).distanceToSqr(
						getX(), mare.getY(), getZ()) < 1.0);

		if (sautSaisie > 0) {
			// Saut de mare en cours : trajectoire balistique.
			sautSaisie--;
			setNoGravity(true);
			move(MoverType.SELF, vBond);
			setDeltaMovement(vBond);
			vBond = vBond.add(0.0, -0.08, 0.0);
			if (horizontalCollision || verticalCollision) {
				// Heurt d'un obstacle après le départ : le saut s'arrête là.
				if (sautSaisie < dureeBond - 1) sautSaisie = 0;
			}
			if (sautSaisie == 0) {
				setNoGravity(false);
				// On landing it keeps 30% of horizontal speed and drops vertical speed.
				setDeltaMovement(getDeltaMovement().multiply(0.3D, 0.0D, 0.3D));
			}
		} else {
			setNoGravity(false);
		}

		if (sautSaisie <= 0) {
			if (!chezSoi) {
				if (mare == null) mare = chercherMare(12);
				if (mare == null) {
					// Aucune mare à portée : il lâche.
					lacher("sans mare");
					nLacherBloquee++;
					return;
				}
				// It jumps only from the ground and after the first 3 grab ticks, at horizontal
				// speed 0.45 and total speed at most 1.2.
				if (onGround() && ticksSaisie > 3 && sauterVersMare(0.45, 1.2)) {
					sautSaisie = dureeBond;
					getNavigation().stop();
				} else if (ticksEtat % 10 == 1 || getNavigation().isDone()) {
					// Sinon il chemine vers sa mare.
					Vec3 c = Vec3.atBottomCenterOf(mare);
					getNavigation().moveTo(c.x, c.y, c.z, 1.5);
				}
				if (!isInWater()) horsEau++;
				// Moving less than 0.05 blocks in a tick (0.0025 squared) counts as standing
				// still.
				immobile = position().distanceToSqr(dernierePos) < 0.0025 ? immobile + 1 : 0;
				dernierePos = position();
				// Releases after 80 ticks out of water, which are not reset on re-entry, or 40
				// consecutive still ticks.
				if (horsEau > 80 || immobile > 40) {
					// Trop longtemps hors de l'eau ou bloqué sur place : il lâche.
					lacher("bloquee");
					nLacherBloquee++;
					return;
				}
			} else {
				getNavigation().stop();
				// Chez lui : il s'enfonce en se recentrant sur sa mare et secoue la proie.
				double rx = 0.0;
				double rz = 0.0;
				if (mare != null) {
					Vec3 c = Vec3.atBottomCenterOf(mare);
					rx = Mth.clamp((c.x - getX()) * 0.1, -0.05, 0.05);
					rz = Mth.clamp((c.z - getZ()) * 0.1, -0.05, 0.05);
				}
				// Halves horizontal speed, adds a pull toward the centre of at most 0.05, and
				// sinks by 0.05 per tick.
				setDeltaMovement(getDeltaMovement().multiply(0.5D, 1.0D, 0.5D).add(rx, -0.05, rz));
				if (ticksSaisie % 8 == 0) {
					setYRot(getYRot() + (getRandom().nextFloat() - 0.5F) * 50.0F);
					yBodyRot = getYRot();
				}
			}
		}

		// La proie est tirée vers sa gueule, ou vers son tronc une fois chez lui ; si elle bute contre une marche,
		// on la soulève pour qu'elle la franchisse.
		Vec3 m = chezSoi && sautSaisie == 0
				? position().add(0.0, getBbHeight() * 0.8, 0.0)
				: gueule().subtract(0.0, p.getBbHeight() * 0.4, 0.0);
		Vec3 d = m.subtract(p.position());
		// More than 4 blocks from the hold point (16 squared) counts as the prey being torn away.
		if (d.lengthSqr() > 16.0) {
			lacher("arrachee");
			nLacherPerdue++;
			return;
		}
		// The prey covers half the gap per tick, capped at 0.8. A gap of 3 gives 1.5, capped to
		// 0.8.
		Vec3 v = d.scale(0.5);
		if (v.length() > 0.8) v = v.normalize().scale(0.8);
		// Lift of 0.45 lets the prey climb a step when it is blocked on the ground and the hold
		// point is not more than 0.5 below.
		if (p.horizontalCollision && p.onGround() && d.y > -0.5) {
			v = new Vec3(v.x, Math.max(v.y, 0.45D), v.z);
		}
		p.setDeltaMovement(v);
		// hurtMarked makes the server send the new velocity to the prey's client.
		p.hurtMarked = true;
		// Without this reset, being dragged and lifted would add up fall distance.
		p.resetFallDistance();

		if (EauBouillante.dedans(p)) ticksSousEau++;
		if (level() instanceof ServerLevel serveur) {
			if (EauBouillante.dedans(p) && ticksSaisie % 3 == 0) {
				serveur.sendParticles(ParticleTypes.BUBBLE, p.getX(), p.getY() + p.getBbHeight() * 0.7, p.getZ(),
						2, 0.25, 0.2, 0.25, 0.05);
			}
			// Every 20 ticks it either scalds in the water or deals 2 damage out of it, with no
			// bite roll.
			if (ticksSaisie % 20 == 0) {
				if (EauBouillante.dedans(p)) {
					if (EauBouillante.ebouillanter(p)) nBrulures++;
					double s = surface(p.blockPosition());
					if (!Double.isNaN(s)) serveur.sendParticles(ParticleTypes.WHITE_SMOKE,
							p.getX(), s + 0.1, p.getZ(), 6, 0.4, 0.05, 0.4, 0.02);
					serveur.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.FIRE_EXTINGUISH,
							SoundSource.HOSTILE, 0.4F, 1.4F + getRandom().nextFloat() * 0.4F);
				} else {
					// Hors de l'eau : il blesse la proie en la secouant.
					level().broadcastEntityEvent(this, (byte) 4);
					p.hurt(damageSources().mobAttack(this), 2.0F);
				}
				playSound(SonsFond.GUETTEMARE_SECOUE.get(), 0.8F, getVoicePitch());
			}
		}
	}

	/** Saut balistique vers la mare (pendant la saisie ou en retour bloqué), sans jaillissement. */
	private boolean sauterVersMare(double vh, double vMax) {
		if (mare == null) return false;
		Vec3 c = Vec3.atBottomCenterOf(mare);
		double s = surface(mare);
		// The aim is 0.6 under the surface at the pool centre, or the pool block's floor if there
		// is no surface.
		Vec3 b = new Vec3(c.x, Double.isNaN(s) ? c.y : s - 0.6, c.z);
		Vec3 a = position();
		// It only jumps when the pool centre is between 0.5 and 8 blocks away.
		if (b.distanceTo(a) >= 8.0 || b.distanceToSqr(a) < 0.25) return false;
		int t0 = OutilsFond.duree(a, b, vh);
		// Durations t0, t0+3 and t0+6 are tried. The path check has no target box here.
		for (int t = t0; t <= t0 + 6; t += 3) {
			Vec3 v = OutilsFond.vitesse(a, b, t);
			if (v.length() > vMax) continue;
			if (!OutilsFond.trajetLibre(this, a, v, t)) continue;
			vBond = v;
			jaillir = 0;
			dureeBond = t;
			setNoGravity(true);
			setOnGround(false);
			// It only turns when the horizontal speed is large enough for a meaningful heading.
			if (v.horizontalDistanceSqr() > 1e-4) {
				setYRot((float) (Mth.atan2(v.z, v.x) * Mth.RAD_TO_DEG) - 90.0F);
				yBodyRot = getYRot();
				yHeadRot = getYRot();
			}
			return true;
		}
		return false;
	}

	private void lacher(String raison) {
		sautSaisie = 0;
		setNoGravity(false);
		LivingEntity p = proie;
		proie = null;
		dernierLacher = raison;
		// The prey is tossed outward at 0.35 horizontally and 0.3 up. When the two overlap, the
		// body's facing is used.
		if (p != null && p.isAlive() && p.level() == level()) {
			Vec3 dir = p.position().subtract(position()).multiply(1.0, 0.0, 1.0);
			dir = dir.lengthSqr() < 1e-4 ? Vec3.directionFromRotation(0.0F, yBodyRot) : dir.normalize();
			p.setDeltaMovement(dir.x * 0.35, 0.3, dir.z * 0.35);
			p.hurtMarked = true;
		}
		if (p != null && p == getTarget()) setTarget(null);
		// 100 ticks of recharge keep it from detecting or leaping right after a release.
		versRetour(100);
	}

	private void versRetour(int r) {
		getNavigation().stop();
		setNoGravity(false);
		etat(RETOUR);
		// The larger recharge is kept, so a shorter one never cuts an ongoing one.
		recharge = Math.max(recharge, r);
	}

	// ----- Chasse terrestre -----

	private void tickChasse(@Nullable LivingEntity cible) {
		setNoGravity(false);
		if (cible == null) {
			versRetour(0);
			return;
		}
		// Any tick in water resets the out-of-water count.
		horsEau = isInWater() ? 0 : horsEau + 1;
		// Gives up after 100 ticks out of water or beyond 14 blocks from the pool.
		if (horsEau > HORS_EAU
				|| mare != null && distanceToSqr(Vec3.atBottomCenterOf(mare)) > LAISSE * LAISSE) {
			// Trop longtemps hors de l'eau ou trop loin de sa mare : il renonce.
			setTarget(null);
			versRetour(60);
			return;
		}
		// Depuis l'eau, il tente parfois un bond sur sa cible.
		if (isInWater() && recharge == 0 && ticksEtat > 10 && distanceToSqr(cible) < 6.0 * 6.0
				&& getRandom().nextInt(10) == 0 && hasLineOfSight(cible)) {
			lancer(cible);
		}
	}

	// ----- Retour -----

	private void tickRetour(@Nullable LivingEntity cible) {
		setNoGravity(false);
		BlockPos ici = blockPosition();
		// It settles into the watch in deep water when it has no pool or is on the pool's column.
		// The same holds when the pool can no longer house it, or after 200 ticks.
		if (isInWater() && profonde(ici)
				&& (mare == null || (ici.getX() == mare.getX() && ici.getZ() == mare.getZ())
				|| !logeable(level(), mare, getType()) || ticksEtat > 200)) {
			boolean chez = mare != null && ici.getX() == mare.getX() && ici.getZ() == mare.getZ();
			// Elsewhere the pool is cleared, so the first GUET tick picks one here.
			if (!chez) mare = null;
			nRetours++;
			etat(GUET);
			return;
		}
		// En chemin, une proie passe trop près : il repasse en chasse.
		if (cible != null && recharge == 0 && distanceToSqr(cible) < 3.0 * 3.0
				&& (mare == null || distanceToSqr(Vec3.atBottomCenterOf(mare)) < 10.0 * 10.0)) {
			etat(CHASSE);
			return;
		}
		if (mare == null) {
			// A 16-block scan costs up to 33 × 33 × 8 checks, hence once every 40 ticks.
			if (ticksEtat % 40 == 1) mare = chercherMare(16);
			return;
		}
		Vec3 c = Vec3.atBottomCenterOf(mare);
		if (ticksEtat % 20 == 1 || getNavigation().isDone()) {
			getNavigation().moveTo(c.x, c.y, c.z, 1.1);
		}
		immobile = position().distanceToSqr(dernierePos) < 0.0025 ? immobile + 1 : 0;
		dernierePos = position();
		// After 40 still ticks on the ground it tries a jump. BOND reuses vBond and dureeBond set
		// by sauterVersMare.
		if (immobile > 40 && onGround()) {
			// Bloqué en chemin : il tente un saut vers sa mare.
			if (sauterVersMare(0.45, 1.2)) {
				bondTouche = true; // pas de morsure en chemin
				etat(BOND);
				nBonds++;
				playSound(SonsFond.GUETTEMARE_BOND.get(), 0.6F, getVoicePitch());
			}
			immobile = 0;
		}
		// After 600 ticks it picks the nearest pool again and restarts the count.
		if (ticksEtat > 600) {
			mare = chercherMare(16); // retour trop long : il cherche une autre mare
			ticksEtat = 0;
		}
	}

	// ----- Cartographie -----

	/** Eau de mare en {@code p} et juste au-dessus ou au-dessous. */
	private boolean profonde(BlockPos p) {
		Level l = level();
		// Needs at least two stacked blocks of pool water.
		return EauBouillante.mare(l.getFluidState(p)) && (EauBouillante.mare(l.getFluidState(p.below()))
				|| EauBouillante.mare(l.getFluidState(p.above())));
	}

	/** Eau de mare en {@code p} et au-dessus, avec la place pour son corps (plus 1.4 de marge en haut). */
	public static boolean logeable(LevelReader l, BlockPos p, EntityType<?> type) {
		return EauBouillante.mare(l.getFluidState(p))
				&& EauBouillante.mare(l.getFluidState(p.above()))
				&& l.noCollision(type.getDimensions()
						.makeBoundingBox(p.getX() + 0.5, p.getY(), p.getZ() + 0.5)
						.expandTowards(0.0, 1.4, 0.0));
	}

	/** Cote exacte de la surface au-dessus de {@code p}, ou NaN si {@code p} n'est pas dans l'eau de mare. */
	private double surface(BlockPos p) {
		Level l = level();
		BlockPos.MutableBlockPos m = p.mutable();
		if (!EauBouillante.mare(l.getFluidState(m))) return Double.NaN;
		// The climb is capped at 16 blocks. The result is the top water block's Y plus its fluid
		// height.
		for (int n = 0; n < 16 && EauBouillante.mare(l.getFluidState(m.above())); n++) {
			m.move(0, 1, 0);
		}
		return m.getY() + l.getFluidState(m).getHeight(l, m);
	}

	/** Cote du fond (bloc) sous {@code p} : le niveau où il s'ancre pour guetter. */
	private double fond(BlockPos p) {
		Level l = level();
		BlockPos.MutableBlockPos m = p.mutable();
		// Returns the Y of the lowest pool-water block in the column, within 16 blocks, which is
		// the top of the floor below.
		for (int n = 0; n < 16 && EauBouillante.mare(l.getFluidState(m.below())); n++) {
			m.move(0, -1, 0);
		}
		return m.getY();
	}

	/** Mare logeable la plus proche horizontalement dans le rayon, entre 4 blocs plus bas et 3 plus haut. */
	@Nullable
	private BlockPos chercherMare(int r) {
		BlockPos base = blockPosition();
		BlockPos meilleure = null;
		double dMin = Double.MAX_VALUE;
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		for (int dx = -r; dx <= r; dx++) {
			for (int dz = -r; dz <= r; dz++) {
				double d = dx * dx + dz * dz;
				// Equal distances keep the first column found. Per column, the lowest housable
				// level wins because dy runs upward and breaks.
				if (d > r * r || d >= dMin) continue;
				for (int dy = -4; dy <= 3; dy++) {
					m.set(base.getX() + dx, base.getY() + dy, base.getZ() + dz);
					if (logeable(level(), m, getType())) {
						dMin = d;
						meilleure = m.immutable();
						break;
					}
				}
			}
		}
		return meilleure;
	}

	// ===== Locomotion en mare =====

	@Override
	public void travel(Vec3 entree) {
		if (!level().isClientSide) {
			byte e = etat();
			// On the server in BOND, tickBond alone moves the body, so vanilla movement must not
			// add to it.
			if (e == BOND || (e == SAISIE && sautSaisie > 0)) return; // trajectoire balistique tenue par le pas d'IA
			// In GUET and ALERTE, speed is applied with no friction or gravity, so the anchoring
			// stays exact.
			if ((e == GUET || e == ALERTE) && isInWater()) {
				// Mouvement fixé par le pas d'IA, appliqué tel quel.
				move(MoverType.SELF, getDeltaMovement());
				return;
			}
		}
		if (isControlledByLocalInstance() && isInWater()) {
			moveRelative(getSpeed(), entree);
			move(MoverType.SELF, getDeltaMovement());
			// Own water drag of 0.9 per tick.
			setDeltaMovement(getDeltaMovement().scale(0.9D));
		} else {
			super.travel(entree);
		}
	}

	// ===== Environnement =====

	@Override
	public boolean isInWater() {
		// Boiling water counts as water for every check in this class.
		return super.isInWater() || isInFluidType(EauBouillante.TYPE.value());
	}

	@Override
	public boolean isPushedByFluid() {
		// Il tient sa position seul dans le courant.
		return false;
	}

	public boolean checkSpawnObstruction(LevelReader niveau) {
		return niveau.isUnobstructed(this);
	}

	// ===== Combat =====

	@Override
	public boolean doHurtTarget(Entity cible) {
		boolean ok = super.doHurtTarget(cible);
		level().broadcastEntityEvent(this, (byte) 4);
		playSound(SonsFond.GUETTEMARE_MORSURE.get(), 1.0F, getVoicePitch());
		if (ok) {
			nMorsures++;
			if (etat() == CHASSE && recharge == 0 && cible instanceof LivingEntity l
					&& OutilsFond.proieValide(l) && mare != null
					&& distanceToSqr(Vec3.atBottomCenterOf(mare)) < 100.0) {
				// Morsure en chasse près de sa mare : il saisit la proie.
				saisir(l);
			}
		}
		return ok;
	}

	@Override
	public void handleEntityEvent(byte id) {
		if (id == 4) {
			// Event 4 is sent on bites and shakes, and records the tick client-side.
			ticAttaque = tickCount;
		} else {
			super.handleEntityEvent(id);
		}
	}

	@Override
	public boolean hurt(DamageSource source, float montant) {
		boolean ok = super.hurt(source, montant);
		// Only successful server-side hits on a living body drive the state changes below.
		if (!ok || level().isClientSide || !isAlive()) return ok;
		Entity auteur = source.getEntity();
		if (etat() == SAISIE) {
			degatsSaisie += montant;
			if (auteur != null && auteur == proie) degatsProie += montant;
			// Releases once the prey has dealt 5 damage, or 9 in total during the grab.
			if (degatsProie >= LACHE_PROIE || degatsSaisie >= LACHE_TOTAL) {
				lacher("combat");
				nLacherCombat++;
			}
		} else if (etat() == GUET && auteur instanceof LivingEntity l && OutilsFond.proieValide(l)) {
			// Frappé pendant le guet : riposte si l'agresseur est proche, sinon il plonge.
			if (distanceTo(l) < PORTEE_EAU && recharge == 0) {
				alerte(l, 4);
			} else {
				plonge = 120;
			}
		}
		return ok;
	}

	@Override
	public boolean isInvulnerableTo(DamageSource source) {
		return OutilsFond.immunise(source) || super.isInvulnerableTo(source);
	}

	@Override
	public boolean causeFallDamage(float distance, float multiplicateur, DamageSource source) {
		return false;
	}

	@Override
	public boolean isPushable() {
		byte e = etat();
		// Outside chase and return it is neither pushed nor knocked back, so anchoring and leap
		// arcs stay as computed.
		return (e == CHASSE || e == RETOUR) && super.isPushable();
	}

	@Override
	protected void doPush(Entity autre) {
		if (isPushable()) super.doPush(autre);
	}

	@Override
	public void knockback(double force, double x, double z) {
		byte e = etat();
		if (e == CHASSE || e == RETOUR) super.knockback(force, x, z);
	}

	@Override
	public void remove(Entity.RemovalReason raison) {
		// Only the reference is cleared. No toss is applied.
		proie = null; // le retrait du monde tient lieu de lâcher
		super.remove(raison);
	}

	// ===== Apparition =====

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau, DifficultyInstance difficulte,
			MobSpawnType raison, @Nullable SpawnGroupData donnees) {
		// Natural spawns are moved to k.sol + 1 when k.eau is at least 2.
		if (raison == MobSpawnType.NATURAL || raison == MobSpawnType.CHUNK_GENERATION) {
			TerrainStrate1.Colonne k = OutilsFond.colonneHostile(niveau, blockPosition());
			if (k != null && k.eau >= 2) {
				moveTo(getX(), k.sol + 1, getZ(), getYRot(), 0.0F);
			}
		}
		SpawnGroupData d = super.finalizeSpawn(niveau, difficulte, raison, donnees);
		// The yaw is a random multiple of 45°.
		setYRot(getRandom().nextInt(8) * 45.0F);
		yBodyRot = getYRot();
		yHeadRot = getYRot();
		BlockPos ici = blockPosition();
		// Spawned in pool water, it takes that block as its pool and watches. Otherwise it starts
		// by returning.
		if (EauBouillante.mare(niveau.getFluidState(ici))) {
			mare = ici.immutable();
			etat(GUET);
		} else {
			etat(RETOUR);
		}
		return d;
	}

	public static boolean peutApparaitre(EntityType<Guettemare> type, ServerLevelAccessor niveau,
			MobSpawnType raison, BlockPos pos, RandomSource r) {
		if (niveau.getDifficulty() == Difficulty.PEACEFUL) return false;
		// Non-natural spawns are only refused on peaceful difficulty.
		if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) return true;
		TerrainStrate1.Colonne k = OutilsFond.colonneHostile(niveau, pos);
		// Natural spawns need Y above k.sol and at most k.sol + k.eau + 10.
		if (k == null || k.eau < 2 || pos.getY() <= k.sol
				|| pos.getY() > k.sol + k.eau + HAUTEUR_APPARITION) {
			return false;
		}
		BlockPos fond = new BlockPos(pos.getX(), k.sol + 1, pos.getZ());
		// The floor block must house the body, block light above it must be 7 or less, and no
		// other one may be within 20 blocks.
		return logeable(niveau, fond, type) && niveau.getBrightness(LightLayer.BLOCK, fond.above()) <= 7
				&& niveau.getEntitiesOfClass(Guettemare.class, new AABB(fond).inflate(20.0)).isEmpty();
	}

	@Override
	public int getMaxSpawnClusterSize() {
		return 1;
	}

	@Override
	public boolean removeWhenFarAway(double distanceCarree) {
		// Despawns beyond 48 blocks.
		return distanceCarree > RESTE_PRES * RESTE_PRES;
	}

	// ===== NBT =====

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		// Seuls GUET et RETOUR sont persistés : tout autre état reprend en RETOUR.
		tag.putByte("Etat", etat() == GUET ? GUET : RETOUR);
		if (mare != null) {
			tag.put("Mare", NbtUtils.writeBlockPos(mare));
		}
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		if (tag.contains("Etat")) {
			etat(tag.getByte("Etat") == GUET ? GUET : RETOUR);
		}
		// A missing "Mare" tag leaves the pool null, so RETOUR searches again.
		mare = NbtUtils.readBlockPos(tag, "Mare").orElse(null);
	}

	// ===== Sons =====

	@Override
	protected SoundEvent getAmbientSound() {
		byte e = etat();
		// No ambient sound during a grab.
		return e == GUET ? SonsFond.GUETTEMARE_GARGOUILLE.get()
				: (e == SAISIE ? null : SonsFond.GUETTEMARE_CRI.get());
	}

	@Override
	public int getAmbientSoundInterval() {
		return 160;
	}

	@Override
	protected float getSoundVolume() {
		return etat() == GUET ? 0.5F : 1.0F;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SonsFond.GUETTEMARE_BLESSE.get();
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SonsFond.GUETTEMARE_MORT.get();
	}

	@Override
	protected void playStepSound(BlockPos pos, BlockState bloc) {
		if (!isInWater()) {
			playSound(SonsFond.GUETTEMARE_PAS.get(), 0.35F, 1.0F);
		}
	}

	@Override
	public SoundSource getSoundSource() {
		return SoundSource.HOSTILE;
	}

	@Override
	public float getVoicePitch() {
		return super.getVoicePitch() * 0.9F;
	}

	// ===== Confession =====

	public String resume() {
		LivingEntity c = getTarget();
		return String.format(Locale.ROOT,
				"guettemare %d %s pos=(%.2f, %.2f, %.2f)%s v=(%.3f, %.3f, %.3f) surface=%.2f fond=%.2f pv=%.1f"
						+ " mare=%s cible=%s proie=%s |"
						+ " alertes=%d bonds=%d touchesBond=%d morsures=%d saisies=%d brulures=%d sousEau=%d retours=%d"
						+ " lache(combat/duree/perdue/bloquee)=%d/%d/%d/%d dernier=%s bondsImpossibles=%d",
				getId(), NOMS_ETATS[etat()], getX(), getY(), getZ(), isInWater() ? " eau" : "",
				getDeltaMovement().x, getDeltaMovement().y, getDeltaMovement().z,
				surface(blockPosition()), fond(blockPosition()), getHealth(),
				mare == null ? "-" : mare.getX() + "," + mare.getY() + "," + mare.getZ(),
				c == null ? "-" : c.getType().toShortString() + String.format(Locale.ROOT, "(%.1f)", distanceTo(c)),
				proie == null ? "-" : String.format(Locale.ROOT, "%d(%.1f, pv %.0f)",
						proie.getId(), distanceTo(proie), proie.getHealth()),
				nAlertes, nBonds, nTouchesBond, nMorsures, nSaisies, nBrulures, ticksSousEau, nRetours,
				nLacherCombat, nLacherDuree, nLacherPerdue, nLacherBloquee, dernierLacher, nBondsImpossibles);
	}
}
