package com.fentetia.faune.betes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cod;
import net.minecraft.world.entity.animal.Salmon;
import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Espadon : grand poisson qui chasse calmars, saumons et morues d'un coup de rostre,
 * et charge gardiens et noyés.
 */
public class Espadon extends WaterAnimal {

	/**
	 * Strike countdown shared with the client. It is set to 8 on a hit and lowered by one per
	 * server tick, so coup() falls from 1 to 0.
	 */
	private static final EntityDataAccessor<Byte> FRAPPE =
			SynchedEntityData.defineId(Espadon.class, EntityDataSerializers.BYTE);

	/** Rayon de recherche des proies. */
	private static final double PORTEE = 36.0D;
	/** Distance sous laquelle un autre espadon le fait s'écarter. */
	private static final double DISTANCE_SEUL = 8.0D;

	/** Ticks pendant lesquels il se croit encore dans l'eau après en être sorti. */
	private int memoireEau;

	/**
	 * CROISIERE means no target. Every other phase runs through chasse() and assumes cible may be
	 * checked there.
	 */
	private enum Phase { CROISIERE, APPROCHE, CERCLE, CHARGE, ATTENDRE, REPOS }

	/**
	 * Ticks left before croisiere() picks a new random heading. A blocked path also resets it
	 * early.
	 */
	private int capStable = 40;
	/** Horloge de la phase en cours. */
	private int ticksPhase;
	/** Détections à sauter avant de chercher une nouvelle cible. */
	private int repos;
	/** Ticks d'approche avant de pouvoir charger. */
	private int delaiCharge;
	/**
	 * Consecutive ticks with the target beyond PORTEE + 10. The chase is dropped once this passes
	 * 30.
	 */
	private int perte;
	private double profondeurVisee;
	private float capVise;
	private float penteVise;
	private Phase phase = Phase.CROISIERE;
	private LivingEntity cible;
	/** Satiété en ticks : 0 = affamé (chasse), remise à plein après chaque proie tuée. */
	private int satiete;

	public Espadon(EntityType<? extends Espadon> type, Level niveau) {
		super(type, niveau);
		this.profondeurVisee = Double.NaN;
		// Starts hungry within 200 to 799 ticks, so freshly spawned fish do not all start hunting
		// at the same tick.
		this.satiete = 200 + this.random.nextInt(600);
	}

	public static AttributeSupplier.Builder attributs() {
		return Mob.createMobAttributes()
				.add(Attributes.MAX_HEALTH, 30.0D)
				.add(Attributes.MOVEMENT_SPEED, 1.15D)
				.add(Attributes.ATTACK_DAMAGE, 6.0D)
				.add(Attributes.FOLLOW_RANGE, PORTEE);
	}

	/**
	 * Dans l'eau, ou tout juste sorti.
	 */
	public boolean nage() {
		// The 8-tick grace keeps swim steering active when it skims out of the water at the
		// surface.
		return this.isInWater() || this.memoireEau > 0;
	}

	/** Avancement de la frappe, de 1 à 0, synchronisé avec le client. */
	public float coup() {
		return this.entityData.get(FRAPPE) / 8.0F;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder données) {
		super.defineSynchedData(données);
		données.define(FRAPPE, (byte) 0);
	}

	@Override
	protected void registerGoals() {
		// aucun but : le déplacement est piloté à la main dans aiStep et travel
	}

	@Override
	protected float tickHeadTurn(float yRot, float pas) {
		// la tête et le corps suivent toujours le cap
		this.yBodyRot = this.getYRot();
		this.yHeadRot = this.getYRot();
		return pas;
	}

	@Override
	public void aiStep() {
		// mémoire de l'eau : quelques ticks de grâce à la sortie
		if (this.isInWater()) this.memoireEau = 8;
		else if (this.memoireEau > 0) this.memoireEau--;

		// Only the server counts the strike down; the synced value carries it to clients.
		if (this.entityData.get(FRAPPE) > 0 && !this.level().isClientSide) {
			this.entityData.set(FRAPPE, (byte)(this.entityData.get(FRAPPE) - 1));
		}
		// Satiety only drains server-side, where the hunting decisions are made.
		if (!this.level().isClientSide && this.satiete > 0) this.satiete--;

		// à sec sur le sol : il saute en direction de l'eau la plus proche
		if (!this.nage() && this.onGround() && this.verticalCollision) {
			this.setXRot(0.0F);
			// Facing is set before the jump impulse, whose horizontal push follows that heading.
			this.viserEau();
			float capSaut = this.getYRot() * Mth.DEG_TO_RAD;
			this.setDeltaMovement(this.getDeltaMovement().add(
					-Mth.sin(capSaut) * 0.04F, 0.32D, Mth.cos(capSaut) * 0.04F));
			this.setOnGround(false);
			this.hasImpulse = true;
			this.makeSound(SoundEvents.SALMON_FLOP);
		}

		// Steering runs where the AI is effective and only while swimming. On land the flop above
		// is the only movement.
		if (this.isEffectiveAi() && this.nage()) {
			if (Double.isNaN(this.profondeurVisee)) {
				this.capVise = this.getYRot();
				this.profondeurVisee = this.getY();
			}
			this.solitude();
			if (this.phase == Phase.CROISIERE) {
				this.croisiere();
				// Targets are scanned every 8 ticks. Because repos is consumed here, repos = 30
				// skips about 240 ticks.
				if (this.tickCount % 8 == 0) this.detecter();
			} else {
				this.chasse();
			}

			// virage borné vers le cap visé, lent pendant la charge
			float vitesse = this.phase == Phase.CHARGE ? 1.60F : 5.5F;
			if (this.phase == Phase.APPROCHE
					&& Math.abs(Mth.wrapDegrees(this.capVise - this.getYRot())) > 40.0F) {
				vitesse = 10.0F; // grand écart en approche : virage rapide
			}
			this.appliquerCap(vitesse);
		}

		// The overrides must come after super.aiStep(), which may rotate body and head on its own.
		super.aiStep();

		// corps et tête alignés sur le cap
		this.yBodyRot = this.getYRot();
		this.yHeadRot = this.getYRot();
	}

	@Override
	public void travel(Vec3 intention) {
		if (!this.nage()) {
			super.travel(intention);
			return;
		}
		// Where the AI is not effective, no movement is computed here.
		if (!this.isEffectiveAi()) return;

		// Returning here keeps the setDeltaMovement below from erasing knockback while hurtTime
		// runs.
		if (this.hurtTime > 0) {
			// recul du coup reçu laissé à la physique vanille
			super.travel(intention);
			return;
		}

		// allure selon la phase
		double allure = switch (this.phase) {
			case APPROCHE, CERCLE -> 0.4D;
			case CHARGE -> 0.9D;
			case ATTENDRE -> 0.18D;
			default -> 0.34D;
		};
		// Scales by the ratio to the base speed of 1.15. At base speed CHARGE moves 0.9 blocks per
		// tick horizontally.
		allure *= this.getAttributeValue(Attributes.MOVEMENT_SPEED) / 1.15D;

		float yaw = this.getYRot() * Mth.DEG_TO_RAD;
		double erreurProfondeur = this.profondeurVisee - this.getY();

		if (this.phase == Phase.APPROCHE || this.phase == Phase.CERCLE) {
			// ralentir tant que la profondeur visée est loin
			if (Math.abs(erreurProfondeur) > 2.5D) allure *= 0.55D;
		}

		// vitesse verticale bornée selon la phase
		double plafond = switch (this.phase) { case APPROCHE, CERCLE -> 0.26D;
			case CHARGE -> 0.5D; default -> 0.14D; };
		// A 0.4-block dead zone stops bobbing. Otherwise the speed is 0.28 per block of error: 2
		// blocks gives 0.56, capped to 0.5 in a charge.
		double vz = Math.abs(erreurProfondeur) < 0.4D
				? 0.0D : Mth.clamp(erreurProfondeur * 0.28D, -plafond, plafond);
		// Near the bottom it climbs at least 0.16 per tick and moves the target depth up, so it
		// cannot settle onto the floor.
		if (this.presDuFond()) {
			vz = Math.max(vz, 0.16D);
			this.profondeurVisee = Math.max(this.profondeurVisee, this.getY() + 3.0D);
		}

		this.setDeltaMovement(-Mth.sin(yaw) * allure, vz, Mth.cos(yaw) * allure);
		// assiette suivant la vitesse verticale
		this.setXRot(Mth.clamp((float) (-vz * 40.0D), -16.0F, 16.0F));
		this.move(MoverType.SELF, this.getDeltaMovement());
		this.calculateEntityAnimation(false);
	}

	/** Une proie tuée le rassasie et met fin à la chasse. */
	@Override
	public boolean killedEntity(ServerLevel niveau, LivingEntity proie) {
		if (proie instanceof Squid || proie instanceof Salmon || proie instanceof Cod) {
			// A kill sets 3600 to 5999 ticks of satiety. Only prey kills count, so killing a
			// guardian or a player leaves hunger unchanged.
			this.satiete = 3600 + this.random.nextInt(2400);
			this.cible = null;
			this.phase = Phase.CROISIERE;
		}
		return super.killedEntity(niveau, proie);
	}

	@Override
	public void addAdditionalSaveData(CompoundTag données) {
		super.addAdditionalSaveData(données);
		données.putInt("Satiete", this.satiete);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag données) {
		super.readAdditionalSaveData(données);
		// A missing key reads as 0, so older saves load hungry.
		this.satiete = données.getInt("Satiete");
	}

	@Override
	public boolean hurt(DamageSource source, float dégâts) {
		boolean touché = super.hurt(source, dégâts);
		// Any living attacker, including a player, becomes the target. Other swordfish are ignored
		// so that fish do not feud.
		if (touché && source.getEntity() instanceof LivingEntity agresseur
				&& !(agresseur instanceof Espadon) && agresseur.isAlive()) {
			engager(agresseur);
		}
		return touché;
	}

	// --- solitude ---------------------------------------------------------------------

	/** S'écarte de l'espadon voisin le plus proche, sauf en pleine charge. */
	private void solitude() {
		Espadon voisin = null;
		double mieux = DISTANCE_SEUL * DISTANCE_SEUL;
		for (Espadon autre : this.level().getEntitiesOfClass(Espadon.class,
				this.getBoundingBox().inflate(DISTANCE_SEUL), e -> e != this && e.isAlive())) {
			double d = this.distanceToSqr(autre);
			if (d < mieux) { mieux = d; voisin = autre; }
		}
		// The nearest neighbour is searched even during a charge. A charge is simply never
		// deflected.
		if (voisin == null || this.phase == Phase.CHARGE) return;
		double dx = this.getX() - voisin.getX();
		double dz = this.getZ() - voisin.getZ();
		// cap à l'opposé du voisin
		this.capVise = (float)(Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
		// s'écarter fait lâcher une proie, pas un joueur ni une menace
		if (chasseUneProie()) {
			this.cible = null;
			this.phase = Phase.CROISIERE;
		}
	}

	/** Vrai si la cible n'est ni un joueur, ni un gardien, ni un noyé. */
	private boolean chasseUneProie() {
		return this.cible != null
				&& !(this.cible instanceof Player)
				&& !(this.cible instanceof Guardian)
				&& !(this.cible instanceof Drowned);
	}

	// --- détection --------------------------------------------------------------------

	private void detecter() {
		// While resting, detections are skipped entirely, threats included.
		if (this.repos > 0) { this.repos--; return; }
		// une cible en cours reste prioritaire ; la menace passe avant la proie
		if (cibleEnCours()) return;
		LivingEntity menace = menace();
		if (menace != null) { engager(menace); return; }
		if (this.satiete > 0) return; // rassasié : pas de nouvelle chasse
		LivingEntity proie = proie();
		if (proie != null) engager(proie);
	}

	private boolean cibleEnCours() {
		// The same 46-block limit chasse() uses for giving up, so a target it would still chase is
		// never replaced.
		return this.cible != null && this.cible.isAlive() && !this.cible.isRemoved()
			&& this.distanceTo(this.cible) <= PORTEE + 10.0D;
	}

	/** Proie la plus proche, calmars d'abord. */
	private LivingEntity proie() {
		AABB boîte = this.getBoundingBox().inflate(PORTEE);
		List<LivingEntity> liste = this.level().getEntitiesOfClass(LivingEntity.class, boîte, this::estProie);
		LivingEntity meilleur = null;
		int priorité = Integer.MAX_VALUE;
		double distance = Double.MAX_VALUE;
		for (LivingEntity e : liste) {
			// Squid rank 0 and fish rank 1. A squid at any range wins over a closer salmon or cod.
			int p = e instanceof Squid ? 0 : 1;
			double d = this.distanceToSqr(e);
			if (p < priorité || (p == priorité && d < distance)) {
				priorité = p; distance = d; meilleur = e;
			}
		}
		return meilleur;
	}

	private boolean estProie(LivingEntity e) {
		// Out-of-water creatures are excluded. It only hunts what it can reach while swimming.
		if (!e.isAlive() || !e.isInWater() || e instanceof Espadon) return false;
		return e instanceof Squid || e instanceof Salmon || e instanceof Cod;
	}

	/** Gardien ou noyé le plus proche. */
	private LivingEntity menace() {
		AABB boîte = this.getBoundingBox().inflate(12.0D);
		LivingEntity proche = null;
		double distance = Double.MAX_VALUE;
		for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class, boîte,
				x -> x.isAlive() && (x instanceof Guardian || x instanceof Drowned))) {
			double d = this.distanceToSqr(e);
			if (d < distance) { distance = d; proche = e; }
		}
		return proche;
	}

	/** Prend le vivant pour cible et lance l'approche, sans couper une charge en cours. */
	private void engager(LivingEntity vivant) {
		if (vivant == null || !vivant.isAlive()) return;
		// Re-engaging the current target mid-fight only resets perte, so the ongoing approach or
		// charge keeps its timers.
		boolean riposte = this.cible == vivant;
		this.cible = vivant;
		this.perte = 0;
		if (riposte && this.phase != Phase.CROISIERE && this.phase != Phase.REPOS) return;
		if (this.phase == Phase.CHARGE || this.phase == Phase.ATTENDRE) return;
		this.phase = Phase.APPROCHE;
		// quelques ticks d'approche avant la première charge
		this.delaiCharge = 8;
		this.ticksPhase = 0;
	}

	// --- la charge --------------------------------------------------------------------

	private void chasse() {
		if (this.cible == null || !this.cible.isAlive() || this.cible.isRemoved()) {
			this.cible = null; this.perte = 0; this.phase = Phase.CROISIERE; return;
		}
		if (this.distanceTo(this.cible) > PORTEE + 10.0D) {
			// trop loin : on la suit encore un peu, puis on abandonne
			viser(this.cible.position(), false);
			// Gives up after 31 consecutive out-of-range ticks.
			if (++this.perte > 30) { this.cible = null; this.perte = 0; this.phase = Phase.CROISIERE; }
			return;
		}
		this.perte = 0;
		switch (this.phase) {
			case APPROCHE, CERCLE -> allerVersLaCible();
			case CHARGE -> {
				// en charge, cap figé ; seule la profondeur suit la cible
				this.capVise = this.getYRot();
				this.profondeurVisee = this.cible.getY();
				if (this.distanceTo(this.cible) < 3.0D) {
					coupDeRostre();
				} else if (--this.ticksPhase <= 0 || bloque()) {
					this.phase = Phase.APPROCHE; this.delaiCharge = 16;
				}
			}
			case ATTENDRE -> {
				viser(this.cible.getEyePosition(), false);
				// 12 ticks after the strike, the finishing blow lands only if still within 3.4
				// blocks.
				if (--this.ticksPhase <= 0) coupDeGrace();
			}
			case REPOS -> { // croisière, puis reprise si toujours affamé
				croisiere();
				if (--this.ticksPhase <= 0) {
					if (this.satiete <= 0 && this.cible != null && this.cible.isAlive()) {
						this.phase = Phase.APPROCHE;
					} else { this.cible = null; this.phase = Phase.CROISIERE; }
				}
			}
			default -> this.phase = Phase.CROISIERE;
		}
	}

	/** Approche la cible et charge dès que possible. */
	private void allerVersLaCible() {
		// Forces APPROCHE, so a CERCLE phase is always turned back into an approach.
		this.phase = Phase.APPROCHE;
		viser(this.cible.position(), false);
		if (this.delaiCharge > 0) { this.delaiCharge--; return; }
		if (pretACharger()) commencerCharge();
	}

	/** Assez près, à la même hauteur et face à la cible. */
	private boolean pretACharger() {
		if (this.cible == null) return false;
		// At 0.9 blocks per tick, 16 charge ticks cover about 14 blocks. This leaves room to miss
		// and still reach.
		if (this.distanceTo(this.cible) > 8.0D) return false;
		// la charge est horizontale : il faut d'abord être à la hauteur de la proie
		if (Math.abs(this.cible.getY() - this.getY()) > 1.5D) return false;
		return faceLaCible();
	}

	private boolean faceLaCible() {
		double dx = this.cible.getX() - this.getX();
		double dz = this.cible.getZ() - this.getZ();
		// collée : l'angle ne veut rien dire, on y va
		if (dx * dx + dz * dz < 1.0D) return true;
		float cap = (float)(Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
		// Within 28 degrees of facing. The slow turn during a charge can then close the rest.
		return Math.abs(Mth.wrapDegrees(cap - this.getYRot())) < 28.0F;
	}

	/** Fige le cap vers la position anticipée de la cible et lance la charge. */
	private void commencerCharge() {
		Vec3 visé = pointDeMire();
		double dx = visé.x - this.getX();
		double dz = visé.z - this.getZ();
		// Yaw is set instantly, not through appliquerCap. The charge heading is locked from this
		// point.
		this.setYRot((float)(Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F);
		this.setXRot(0.0F);
		this.profondeurVisee = visé.y;
		this.capVise = this.getYRot();
		this.yBodyRot = this.capVise;
		this.yHeadRot = this.capVise;
		this.phase = Phase.CHARGE;
		this.ticksPhase = 16;
		this.playSound(SoundEvents.TRIDENT_RIPTIDE_1.value(), 0.45F, 1.15F);
	}

	/** Position de la cible cinq ticks plus tard, à vitesse constante. */
	private Vec3 pointDeMire() {
		Vec3 vitesse = this.cible.getDeltaMovement();
		// Straight-line lead of 5 ticks. A target moving 0.2 per tick is aimed 1 block ahead.
		return this.cible.position().add(vitesse.scale(5.0D));
	}

	/** Frappe de rostre : projette la victime sur le côté, la blesse et l'étourdit. */
	private void coupDeRostre() {
		LivingEntity victime = this.cible;
		if (victime == null || !victime.isAlive()) { this.phase = Phase.CROISIERE; return; }
		Vec3 avant = this.getLookAngle();
		// poussée latérale, d'un côté tiré au hasard
		Vec3 côté = new Vec3(-avant.z, 0.12D, avant.x);
		if (côté.lengthSqr() > 1.0E-4D) côté = côté.normalize().scale(this.random.nextBoolean() ? 0.85D : -0.85D);
		victime.setDeltaMovement(victime.getDeltaMovement().add(côté).add(0.0D, 0.18D, 0.0D));

		victime.hurt(this.damageSources().mobAttack(this), 5.0F);
		// The sweep, effects and ATTENDRE are skipped when the first hit kills. killedEntity has
		// already reset the state.
		if (!victime.isAlive()) { this.phase = Phase.CROISIERE; return; }

		// ralentissement et nausée
		victime.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2));
		victime.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 40, 0));
		this.entityData.set(FRAPPE, (byte) 8);
		this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 0.8F, 0.7F);
		this.phase = Phase.ATTENDRE; this.ticksPhase = 12;
	}

	/** Second coup, si la cible est encore à portée. */
	private void coupDeGrace() {
		if (this.cible != null && this.cible.isAlive() && this.distanceTo(this.cible) < 3.4D) {
			this.cible.hurt(this.damageSources().mobAttack(this), 8.0F);
			this.playSound(SoundEvents.PLAYER_ATTACK_STRONG, 0.7F, 0.85F);
		}
		if (this.satiete <= 0 && this.cible != null && this.cible.isAlive()) {
			// encore affamé et la cible vit : pause avant une nouvelle approche
			this.phase = Phase.REPOS; this.ticksPhase = 36; this.repos = 30;
			return;
		}
		this.cible = null; this.phase = Phase.CROISIERE;
	}

	// --- croisière & physique ---------------------------------------------------------

	private void viser(Vec3 point, boolean entierement) {
		double dx = point.x - this.getX();
		double dz = point.z - this.getZ();
		// Sur une cible collée l'angle ne veut rien dire : on garde le cap.
		if (dx * dx + dz * dz > 1.5D * 1.5D) {
			this.capVise = (float)(Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
		}
		this.profondeurVisee = point.y;
		// With entierement false only the targets change, and appliquerCap turns toward them
		// gradually.
		if (entierement) { this.setYRot(this.capVise); this.setXRot(0.0F); }
	}

	private float penteVers(Vec3 point) {
		double dx = point.x - this.getX();
		double dy = point.y - this.getEyeY();
		double dz = point.z - this.getZ();
		double plat = Math.sqrt(dx * dx + dz * dz);
		float pente = (float)-(Mth.atan2(dy, Math.max(plat, 0.2D)) * Mth.RAD_TO_DEG);
		return Mth.clamp(pente, -75.0F, 75.0F);
	}

	private void croisiere() {
		boolean mur = bloque();
		bornerProfondeur();
		if (--this.capStable <= 0 || mur) {
			// nouveau cap proche du précédent
			this.capVise = this.getYRot() + (this.random.nextFloat() - 0.5F) * 70.0F;
			// The depth offset ranges from -1.44 to +3.06, so drift tends upward. The heading
			// changes by at most 35 degrees.
			this.profondeurVisee = this.getY() + (this.random.nextDouble() - 0.32D) * 4.5D;
			this.capStable = 80 + this.random.nextInt(90);
			// Reapplied because the new random depth may point into the floor.
			bornerProfondeur();
		}
	}

	/** Garde quelques blocs au-dessus du fond. */
	private void bornerProfondeur() {
		if (presDuFond()) this.profondeurVisee = Math.max(this.profondeurVisee, this.getY() + 3.0D);
	}

	/** Vrai s'il n'y a plus d'eau 2,4 blocs plus bas. */
	private boolean presDuFond() {
		// The probe is one column 2.4 below the origin, so a slope ahead is not seen.
		return !this.level().getFluidState(BlockPos.containing(this.getX(), this.getY() - 2.4D, this.getZ()))
				.is(FluidTags.WATER);
	}

	/** Tourne vers le cap visé d'au plus {@code vitesse} degrés. */
	private void appliquerCap(float vitesse) {
		float écart = Mth.wrapDegrees(this.capVise - this.getYRot());
		float cap = this.getYRot() + Mth.clamp(écart, -vitesse, vitesse);
		this.setYRot(cap);
		this.setXRot(0.0F);
		this.yBodyRot = cap;
		this.yHeadRot = cap;
	}

	/**
	 * Assiette selon la surface, le fond et la profondeur visée.
	 */
	private float penteUtile() {
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		int x = Mth.floor(this.getX());
		int y = Mth.floor(this.getY());
		int z = Mth.floor(this.getZ());
		int air = 8;
		for (int i = 1; i <= 8; i++) {
			m.set(x, y + i, z);
			if (!this.level().getFluidState(m).is(FluidTags.WATER)) { air = i; break; }
		}
		if (air < 3) return 14.0F;
		m.set(x, y - 2, z);
		if (!this.level().getFluidState(m).is(FluidTags.WATER)) return -12.0F;
		double erreur = this.profondeurVisee - this.getY();
		if (Math.abs(erreur) < 1.5D) return 0.0F;
		return Mth.clamp((float)(-erreur * 2.8D), -40.0F, 40.0F);
	}

	/** Vrai si le bloc à 2,2 blocs devant n'est pas de l'eau. */
	private boolean bloque() {
		Vec3 devant = this.getLookAngle();
		// It looks along the full look vector, pitch included. While pitched, the probe point
		// moves up or down.
		BlockPos face = BlockPos.containing(
				this.getX() + devant.x * 2.2D, this.getY() + devant.y * 2.2D, this.getZ() + devant.z * 2.2D);
		return !this.level().getFluidState(face).is(FluidTags.WATER);
	}

	/**
	 * À sec : se tourne vers l'eau la plus proche.
	 */
	private void viserEau() {
		BlockPos ici = this.blockPosition();
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		BlockPos meilleur = null;
		// Squared radius 80, about 8.9 blocks. The corners of the 15x15x5 box (up to 102) are
		// excluded.
		double mieux = 80.0D;
		for (int dy = -2; dy <= 2; dy++) {
			for (int dx = -7; dx <= 7; dx++) {
				for (int dz = -7; dz <= 7; dz++) {
					m.set(ici.getX() + dx, ici.getY() + dy, ici.getZ() + dz);
					if (this.level().getFluidState(m).is(FluidTags.WATER)) {
						double d = dx * (double) dx + dy * (double) dy + dz * (double) dz;
						// Copied, because m is reused for every cell.
						if (d < mieux) { mieux = d; meilleur = m.immutable(); }
					}
				}
			}
		}
		if (meilleur != null) {
			double dx = meilleur.getX() + 0.5D - this.getX();
			double dz = meilleur.getZ() + 0.5D - this.getZ();
			this.setYRot((float)(Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F);
			this.yBodyRot = this.getYRot();
			this.yHeadRot = this.getYRot();
		}
	}

	@Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.SALMON_HURT; }
	@Override protected SoundEvent getDeathSound() { return SoundEvents.SALMON_DEATH; }
	@Override protected SoundEvent getSwimSound() { return SoundEvents.FISH_SWIM; }
	@Override protected void playStepSound(BlockPos position, BlockState bloc) { }
}
