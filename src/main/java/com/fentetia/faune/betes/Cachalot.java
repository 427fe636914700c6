/*
 * Runs a large sea creature's behaviour as a server-side state machine whose phase (swim, sonar
 * charge, bite) and step count are synced so clients can animate the jaw, vibration and strike. On
 * the server, aiStep calls vie to tick timers and drop stale threats, then penser to pick or
 * advance an action. penser and its helpers write the shared heading capVise and depth
 * profondeurVisee, and travel turns them into motion each tick. A sonar charge lasts 20 steps and
 * ends in a cone-shaped impulse, then goes straight into a 28-step bite before returning to
 * swimming.
 */
package com.fentetia.faune.betes;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Cachalot extends BaleineGeante {

    /**
     * Phase codes stored in the synced PHASE byte: penser branches on them on the server, and
     * animerClient reads them back on clients.
     */
    public static final byte NAGE = 0;
    public static final byte SONAR = 1;
    public static final byte MORSURE = 2;

    /**
     * PHASE and ETAPE are always written together by poser, and ETAPE counts ticks within the
     * current phase. PEAU holds the jaw angle the bite animation settles back to.
     */
    private static final EntityDataAccessor<Byte> PHASE =
            SynchedEntityData.defineId(Cachalot.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> ETAPE =
            SynchedEntityData.defineId(Cachalot.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> PEAU =
            SynchedEntityData.defineId(Cachalot.class, EntityDataSerializers.FLOAT);

    private static final float[][] GABARIT = {
            {4.6f, 3.8f, 4.0f, 0.1f},
            {-4.5f, 3.2f, 3.0f, 0.0f},
            {-6.8f, 2.2f, 2.1f, 0.0f},
            {-8.8f, 1.5f, 1.4f, 0.0f},
            {-11.0f, 4.4f, 0.8f, 0.0f}
    };
    private static final float AXE = 1.875f;
    public static final float FACTEUR_VEAU = 0.32f;

    private static final double CROISIERE = 0.16;
    /**
     * TETE is the head reach ahead of the position: chasser subtracts TETE * 0.6 (4.65) from
     * target distance, and impulsion and ondes start their effects this far forward.
     */
    private static final double TETE = 7.75;
    /**
     * TELEGRAPHE and DUREE_MORSURE are step counts for the sonar charge and the bite; REPOS_SONAR
     * is the cooldown in ticks before another sonar may start.
     */
    private static final int TELEGRAPHE = 20;
    private static final int DUREE_MORSURE = 28;
    private static final int REPOS_SONAR = 240;

    /**
     * While set through filmer, travel zeroes motion and penser starts no new action, though a
     * sonar or bite already under way keeps advancing.
     */
    private volatile boolean film;
    private int reposSonar;
    /**
     * souffle counts down to the next surfacing, jet counts the ticks left in the current
     * surfacing, and prochainCap counts down to the next wander heading.
     */
    private int souffle = 180;
    private int jet;
    private int prochainCap = 20;

    /**
     * Set once the current bite has dealt its damage, so each bite hits at most once; it is
     * cleared whenever a bite starts.
     */
    private boolean morsurePortee;

    /**
     * morsureTouchee holds the result of the landed bite's hurt call and is cleared by
     * engagerMorsure.
     */
    public boolean morsureTouchee;

    public boolean morsureTentee;

    /**
     * capVise (a yaw in degrees) and profondeurVisee (a Y level) are the only steering inputs
     * travel reads during autonomous swimming.
     */
    private float capVise;
    private double profondeurVisee;
    /**
     * An attacker or forced prey, preferred over getTarget by cibleUtile; vie clears it once it
     * dies, becomes protected or moves beyond 48 blocks.
     */
    @Nullable
    private LivingEntity menace;

    /**
     * Smoothed animation channels: animerClient sets their goals each tick, and the public
     * accessors interpolate them with the partial tick for rendering.
     */
    private final AnimationNage.Canal machoire = new AnimationNage.Canal(0.2f, 0.4f);
    private final AnimationNage.Canal vibration = new AnimationNage.Canal(0.15f, 0.12f);
    private final AnimationNage.Canal coup = new AnimationNage.Canal(0.35f, 0.12f);

    @Override
    protected float facteurVeau() {
        return FACTEUR_VEAU;
    }

    public Cachalot(EntityType<? extends Cachalot> type, Level niveau) {
        super(type, niveau, GABARIT, AXE, 12f, 0.08f, 0.16f);
        capVise = getYRot();
        // Both controls are replaced with empty ticks, so the vanilla look and move logic never
        // alters rotation or motion; travel steers on its own through tourner and propulser.
        lookControl = new LookControl(this) {
            @Override
            public void tick() {
            }
        };
        moveControl = new MoveControl(this) {
            @Override
            public void tick() {
            }
        };
        // Until penser picks a depth, the creature holds the height it was created at.
        profondeurVisee = getY();
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 180.0D)
                .add(Attributes.MOVEMENT_SPEED, 1.15D)
                .add(Attributes.ATTACK_DAMAGE, 16.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.95D)
                .add(Attributes.FOLLOW_RANGE, 48.0D);
    }

    public byte phaseAnimee() {
        return entityData.get(PHASE);
    }

    public int etapeAnimee() {
        // Reads the byte as unsigned; poser clamps steps to 0-120 in any case.
        return entityData.get(ETAPE) & 0xff;
    }

    public float machoire(float partiel) {
        return machoire.valeur(partiel);
    }

    public float vibration(float partiel) {
        return vibration.valeur(partiel);
    }

    public float coup(float partiel) {
        return coup.valeur(partiel);
    }

    @Override
    public int getMaxAirSupply() {
        return 4800;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PHASE, NAGE);
        builder.define(ETAPE, (byte) 0);
        builder.define(PEAU, 0.16f);
    }

    @Override
    protected void registerGoals() {
    }

    @Override
    protected void animerClient() {
        byte phase = phaseAnimee();
        int etape = etapeAnimee();
        float ouvert = 0f;
        float vibre = 0f;
        float frappe = 0f;
        float peau = entityData.get(PEAU);
        if (phase == SONAR) {
            ouvert = 0.25f;
            vibre = 1f;
        } else if (phase == MORSURE) {
            // Bite jaw profile, e.g. with peau 0.3: grand = min(1.15, 1.0) = 1.0; steps 0-7 keep
            // the jaw at 1.0, steps 8-15 close it linearly (step 12 gives t 0.5, ouvert 0.65)
            // while frappe climbs, and from step 16 it rests at 0.3.
            float grand = Math.min(1.15f, peau + 0.7f);
            if (etape < 8) {
                ouvert = grand;
            } else if (etape < 16) {
                float t = (etape - 8) / 8f;
                ouvert = Mth.lerp(t, grand, peau);
                frappe = t;
            } else {
                ouvert = peau;
            }
        }
        machoire.vers(ouvert);
        vibration.vers(vibre);
        coup.vers(frappe);
    }

    @Override
    public void aiStep() {
        // Decisions run only on the server; clients learn the outcome through the synced phase and
        // step.
        if (!level().isClientSide) {
            vie();
            if (nageAutonome()) {
                penser();
            }
        }
        super.aiStep();
    }

    @Override
    public void travel(Vec3 demande) {
        // Filming freezes the body completely, skipping even the inherited travel.
        if (film) {
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        if (!nageAutonome()) {
            super.travel(demande);
            return;
        }
        // The bite is checked first, so a biting creature turns at 3.5 degrees even while chasing;
        // the Math.max expression evaluates to 0.28. Sonar crawls at 0.04 while it keeps aiming,
        // and idle swimming cruises at 0.16.
        boolean chasse = getTarget() != null || menace != null;
        double allure = CROISIERE;
        float virageMax = 1.8f;
        if (phaseAnimee() == MORSURE) {
            allure = Math.max(0.256, 0.28);
            virageMax = 3.5f;
        } else if (chasse) {
            allure = 0.28;
            virageMax = 3.0f;
        } else if (phaseAnimee() == SONAR) {
            allure = 0.04;
            virageMax = 3.5f;
        }
        tourner(capVise, virageMax, 0.1f);
        propulser(allure, monteeVers(profondeurVisee, 0.07), 0.07);
    }

    private void vie() {
        if (reposSonar > 0) {
            reposSonar--;
        }
        if (souffle > 0) {
            souffle--;
        }
        // The 48-block limit is compared squared (2304) to avoid a square root.
        if (menace != null && (!menace.isAlive() || estProtege(menace) ||
                menace.distanceToSqr(this) > 48.0 * 48.0)) {
            menace = null;
            setTarget(null);
        }
        if (getTarget() != null && estProtege(getTarget())) {
            setTarget(null);
        }
    }

    private void penser() {
        // Phase is checked before film and before targets, so a running sonar or bite always
        // finishes; only then come chasing, surfacing and wandering, in that order.
        byte phase = phaseAnimee();
        if (phase == SONAR) {
            telegraphe();
            return;
        }
        if (phase == MORSURE) {
            mordre();
            return;
        }
        if (film) {
            return;
        }
        LivingEntity cible = cibleUtile();
        if (cible != null) {
            // Finding prey cancels any surfacing in progress.
            jet = 0;
            chasser(cible);
            return;
        }
        if (jet > 0) {
            jet--;
            profondeurVisee = bornerProfondeur(level().getSeaLevel(), true);
            // Spout particles appear on even ticks, and only once the body axis is within 1.5
            // blocks of sea level.
            if ((jet & 1) == 0 && getY() + AXE > level().getSeaLevel() - 1.5) {
                cracher();
            }
            if (jet == 0) {
                // When surfacing ends, a new depth of 18-37 blocks below sea level is chosen
                // (nextInt(20) gives 0-19).
                profondeurVisee = bornerProfondeur(level().getSeaLevel() - 18 - random.nextInt(20), false);
            }
            eviterRelief();
            return;
        }
        // Every 50-169 ticks, the creature picks a heading within ±30 degrees of its current yaw,
        // a depth of 18-41 below sea level, and a fresh prey search.
        if (--prochainCap <= 0) {
            prochainCap = 50 + random.nextInt(70);
            capVise = getYRot() + (random.nextFloat() - 0.5f) * 60f;
            profondeurVisee = bornerProfondeur(level().getSeaLevel() - 18 - random.nextInt(24), false);
            chercherProie();
        }
        eviterRelief();
        // When souffle runs out, a 60-tick surfacing starts and the next one is 420-659 ticks
        // away.
        if (souffle <= 0) {
            jet = 60;
            souffle = 420 + random.nextInt(240);
        }
    }

    private void eviterRelief() {
        // Terrain is probed only every tenth tick, offset by entity id so that different creatures
        // probe on different ticks.
        if ((tickCount + getId()) % 10 != 0) {
            return;
        }
        double portee = 13.75;
        // If libre reports less than the full 13.75 blocks clear along the current heading,
        // degager supplies a new one.
        if (libre(capVise, portee) < portee - 0.01) {
            capVise = degager(capVise, portee);
        }
    }

    @Nullable
    private LivingEntity cibleUtile() {
        LivingEntity cible = menace != null ? menace : getTarget();
        if (cible == null || !cible.isAlive() || estProtege(cible)) {
            return null;
        }
        // An out-of-range target only clears getTarget here; a distant menace is cleared later by
        // vie.
        if (cible.distanceToSqr(this) > 48.0 * 48.0) {
            setTarget(null);
            return null;
        }
        return cible;
    }

    private void chasser(LivingEntity cible) {
        viser(cible);
        // Aims the body axis at the target's mid-height.
        profondeurVisee = bornerProfondeur(cible.getY() - AXE + cible.getBbHeight() / 2.0, true);
        // Distance is measured from the head: a target 12 blocks away gives 12 - 4.65 = 7.35,
        // inside the 4-16 sonar window. A dot threshold of 0.55 means roughly within 57 degrees of
        // facing.
        double distance = cible.distanceTo(this) - TETE * 0.6;
        boolean devant = devant(cible, 0.55);
        if (reposSonar <= 0 && distance >= 4 && distance <= 16 && devant) {
            poser(SONAR, 0);
            playSound(SoundEvents.WARDEN_SONIC_CHARGE, 1.6f, 0.45f);
            return;
        }
        // Very close and in front: the bite starts, and its hit flag is cleared so it can land.
        if (distance < 3.6 && devant) {
            morsurePortee = false;
            poser(MORSURE, 0);
        }
    }

    private void telegraphe() {
        LivingEntity cible = cibleUtile();
        if (cible != null) {
            viser(cible);
        }
        // The sound interval shrinks as the charge builds: steps 0-2 give 8, step 3 gives 7, and
        // step 18 gives the minimum of 2. Pitch rises 0.045 per step, and a boom particle shows
        // every fifth step.
        int etape = etapeAnimee() + 1;
        int intervalle = Math.max(2, 8 - etape / 3);
        if (etape % intervalle == 0) {
            playSound(SoundEvents.WARDEN_SONIC_CHARGE, 1.8f, 0.4f + etape * 0.045f);
        }
        ondes(etape % 5 == 0);
        // At step 20 the impulse fires, the cooldown starts, and the creature moves straight into
        // a bite without returning to swimming.
        if (etape >= TELEGRAPHE) {
            impulsion();
            reposSonar = REPOS_SONAR;
            morsurePortee = false;
            poser(MORSURE, 0);
        } else {
            poser(SONAR, etape);
        }
    }

    /**
     * Horizontal unit facing vector under Minecraft's yaw convention, where yaw 0 faces +Z.
     */
    private Vec3 avant() {
        float cap = getYRot() * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(cap), 0, Mth.cos(cap));
    }

    private void impulsion() {
        playSound(SoundEvents.WARDEN_SONIC_BOOM, 2.2f, 0.55f);
        Vec3 regard = avant();
        // The box is only a coarse prefilter; the loop below keeps targets whose eyes lie 0-15
        // blocks ahead and inside a cone whose radius grows from 0.8 to 3.0. For example, 7.5
        // ahead allows 1.9 sideways.
        Vec3 origine = position().add(0, AXE + 0.6, 0).add(regard.scale(TETE));
        AABB zone = new AABB(origine, origine).inflate(4, 3, 4).expandTowards(regard.scale(15));
        List<LivingEntity> cibles = level().getEntitiesOfClass(LivingEntity.class, zone,
                entite -> entite != this && entite.isAlive() && !(entite instanceof Cachalot)
                        && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entite));
        for (LivingEntity cible : cibles) {
            if (estProtege(cible)) {
                continue;
            }
            Vec3 vers = cible.getEyePosition().subtract(origine);
            double avance = vers.dot(regard);
            if (avance < 0 || avance > 15) {
                continue;
            }
            Vec3 lateral = vers.subtract(regard.scale(avance));
            double demi = 0.8 + (avance / 15.0) * 2.2;
            if (lateral.length() > demi) {
                continue;
            }
            assommer(cible, regard);
        }
        if (level() instanceof ServerLevel serveur) {
            for (int i = 1; i <= 3; i++) {
                // Particles are placed at 4, 8 and 12 blocks along the beam.
                Vec3 p = origine.add(regard.scale(i * 4.0));
                serveur.sendParticles(ParticleTypes.SONIC_BOOM, p.x, p.y, p.z, 1, 0, 0, 0, 0);
            }
        }
    }

    private void assommer(LivingEntity cible, Vec3 regard) {
        if (estProtege(cible)) {
            return;
        }
        // In water, a target takes two hits, 4 sonic and then 6 melee; invulnerableTime is reset
        // between them so the damage cooldown from the first hit does not cancel the second. On
        // land it takes a single 10.
        if (cible.isInWater()) {
            cible.hurt(damageSources().sonicBoom(this), 4f);
            if (cible.isAlive() && !estProtege(cible)) {
                cible.invulnerableTime = 0;
                cible.hurt(damageSources().mobAttack(this), 6f);
            }
        } else {
            cible.hurt(damageSources().mobAttack(this), 10f);
        }
        if (cible.isAlive() && !estProtege(cible)) {
            // Knockback runs along the beam plus 0.22 upward, and hurtMarked makes the new
            // velocity reach the client. Amplifier 2 means Slowness III, lasting 60 ticks.
            cible.setDeltaMovement(regard.scale(1.15).add(0, 0.22, 0));
            cible.hurtMarked = true;
            cible.hasImpulse = true;
            cible.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2));
            cible.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 60, 0));
            cible.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0));
        }
    }

    private void mordre() {
        LivingEntity cible = cibleUtile();
        // While filming, the creature does not re-aim, but the jaw and hit logic still run.
        if (cible != null && !film) {
            viser(cible);
            profondeurVisee = bornerProfondeur(cible.getY() - AXE + cible.getBbHeight() / 2.0, true);
        }
        int etape = etapeAnimee() + 1;
        if (cible != null) {
            entityData.set(PEAU, ouvertureSurPeau());
        }
        // Damage can land only from step 9 on, once per bite, and only when the mouth point lies
        // inside the target box grown by 1.3/0.9/1.3.
        if (!morsurePortee && etape >= 9 && cible != null && !estProtege(cible) && gueuleTouche(cible)) {
            morsurePortee = true;
            morsureTentee = true;
            morsureTouchee = cible.hurt(damageSources().mobAttack(this), 16f);
            playSound(SoundEvents.PLAYER_ATTACK_STRONG, 1.4f, 0.45f);
        }
        // From step 8 on, the target is pulled toward the mouth every tick.
        if (cible != null && !estProtege(cible) && etape >= 8) {
            coller(cible);
        }
        if (etape >= DUREE_MORSURE) {
            poser(NAGE, 0);
        } else {
            poser(MORSURE, etape);
        }
    }

    private Vec3 gueule() {
        // The mouth point sits 0.875 above the position and 5.25 ahead.
        return position().add(0, 0.875, 0).add(avant().scale(5.25));
    }

    /**
     * The radius is 0.35 times the target's larger box dimension, clamped to 0.35-2.2 (0.8 when
     * there is no living target). It is divided by 5.1, clamped to 0.05-0.75, and passed to asin,
     * giving radians. For a 0.6 by 1.8 target, 0.63 / 5.1 gives about 0.124. This reads getTarget,
     * not menace.
     */
    private float ouvertureSurPeau() {
        LivingEntity proie = getTarget();
        float rayon = 0.8f;
        if (proie != null && proie.isAlive()) {
            rayon = Mth.clamp(Math.max(proie.getBbWidth(), proie.getBbHeight()) * 0.35f, 0.35f, 2.2f);
        }
        return (float) Math.asin(Mth.clamp(rayon / 5.1f, 0.05f, 0.75f));
    }

    private boolean gueuleTouche(LivingEntity cible) {
        return cible.getBoundingBox().inflate(1.3, 0.9, 1.3).contains(gueule());
    }

    private void coller(LivingEntity cible) {
        // The target stops once its centre is within peau + 0.3 of the mouth, with peau being 0.45
        // times its larger dimension. For a 1.8-tall target, peau is 0.81: at distance 3 it is
        // pulled at 0.5, and at 1.0 it is held still.
        Vec3 vers = gueule().subtract(cible.getBoundingBox().getCenter());
        double dist = vers.length();
        double peau = Math.max(cible.getBbWidth(), cible.getBbHeight()) * 0.45;
        if (dist < 0.001 || dist <= peau + 0.3) {
            cible.setDeltaMovement(Vec3.ZERO);
        } else {
            cible.setDeltaMovement(vers.normalize().scale(Math.min(0.5, dist - peau)));
        }
        cible.hurtMarked = true;
        cible.hasImpulse = true;
    }

    public void filmer(boolean oui) {
        film = oui;
    }

    /**
     * Starts a bite at step 0 whatever the current phase. A null proie keeps the existing menace
     * and target.
     */
    public void engagerMorsure(LivingEntity proie) {
        if (proie != null) {
            menace = proie;
            setTarget(proie);
        }
        morsurePortee = false;
        morsureTouchee = false;
        entityData.set(PEAU, ouvertureSurPeau());
        poser(MORSURE, 0);
    }

    private void chercherProie() {
        // Giant squid are searched in a wider box than other prey, but all candidates must beat
        // the same 36-block limit (1296 squared). The nearest wins, and ties go to the earlier
        // list.
        AABB zone = getBoundingBox().inflate(28, 16, 28);
        LivingEntity meilleur = null;
        double mieux = 36.0 * 36.0;
        AABB duel = getBoundingBox().inflate(36, 24, 36);
        for (CalmarGeant geant : level().getEntitiesOfClass(CalmarGeant.class, duel, LivingEntity::isAlive)) {
            double distance = geant.distanceToSqr(this);
            if (distance < mieux) {
                mieux = distance;
                meilleur = geant;
            }
        }
        for (Squid calmar : level().getEntitiesOfClass(Squid.class, zone, LivingEntity::isAlive)) {
            double distance = calmar.distanceToSqr(this);
            if (distance < mieux) {
                mieux = distance;
                meilleur = calmar;
            }
        }
        for (PoissonLanterne lanterne : level().getEntitiesOfClass(PoissonLanterne.class, zone, LivingEntity::isAlive)) {
            double distance = lanterne.distanceToSqr(this);
            if (distance < mieux) {
                mieux = distance;
                meilleur = lanterne;
            }
        }
        if (meilleur != null) {
            setTarget(meilleur);
            // A chosen giant squid is made to target the whale back.
            if (meilleur instanceof CalmarGeant geant) {
                geant.setTarget(this);
            }
        }
    }

    private void alerter(LivingEntity agresseur) {
        if (estProtege(agresseur)) {
            return;
        }
        // Only whales within 32/16/32 that have no menace yet adopt the attacker; the others keep
        // their current threat.
        for (Cachalot autre : level().getEntitiesOfClass(Cachalot.class,
                getBoundingBox().inflate(32, 16, 32), candidat -> candidat != this && candidat.isAlive())) {
            if (autre.menace == null) {
                autre.menace = agresseur;
                autre.setTarget(agresseur);
            }
        }
    }

    private void cracher() {
        if (!(level() instanceof ServerLevel serveur)) {
            return;
        }
        Vec3 avant = avant();
        // The spout leans diagonally forward and sideways, then rises 45 degrees. Seven puffs sit
        // 0.65 apart, with spread growing from 0.08 to 0.38.
        Vec3 gauche = new Vec3(avant.z, 0, -avant.x);
        Vec3 jet = avant.add(gauche).normalize().add(0, 1, 0).normalize();
        Vec3 origine = position().add(0, AXE + 2.0, 0).add(avant.scale(6.95)).add(gauche.scale(0.75));
        for (int i = 0; i < 7; i++) {
            Vec3 point = origine.add(jet.scale(i * 0.65));
            double etalement = 0.08 + i * 0.05;
            serveur.sendParticles(ParticleTypes.CLOUD, point.x, point.y, point.z, 2,
                    etalement, etalement * 0.6, etalement, 0.01);
            serveur.sendParticles(ParticleTypes.SPLASH, point.x, point.y, point.z, 3,
                    etalement, 0.05, etalement, 0.02);
        }
        // this.jet is needed because the local vector shadows the field. penser calls this only on
        // even jet values, which include 50, so the sound plays once per surfacing if the creature
        // is near the surface.
        if (this.jet == 50) {
            playSound(SoundEvents.PLAYER_SPLASH_HIGH_SPEED, 1.5f, 0.6f);
        }
    }

    private void ondes(boolean boom) {
        if (!(level() instanceof ServerLevel serveur)) {
            return;
        }
        Vec3 front = position().add(0, AXE + 0.6, 0).add(avant().scale(TETE + 0.5));
        serveur.sendParticles(ParticleTypes.BUBBLE, front.x, front.y, front.z, 10,
                0.8, 0.4, 0.8, 0.03);
        if (boom) {
            serveur.sendParticles(ParticleTypes.SONIC_BOOM, front.x, front.y, front.z, 1, 0, 0, 0, 0);
        }
    }

    private void viser(Entity cible) {
        double dx = cible.getX() - getX();
        double dz = cible.getZ() - getZ();
        // Uses the same yaw convention as avant, so the resulting heading points at the target.
        capVise = (float) (Mth.atan2(-dx, dz) * Mth.RAD_TO_DEG);
    }

    private boolean devant(Entity cible, double seuil) {
        Vec3 vers = cible.position().subtract(position());
        // A target at the same position counts as in front, which avoids normalising a zero
        // vector.
        if (vers.lengthSqr() < 0.0001) {
            return true;
        }
        return vers.normalize().dot(avant()) > seuil;
    }

    private void poser(byte phase, int etape) {
        entityData.set(PHASE, phase);
        // Clamped so the step fits in the synced byte.
        entityData.set(ETAPE, (byte) Mth.clamp(etape, 0, 120));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean touche = super.hurt(source, amount);
        // The creature retaliates only when damage was actually applied by a living, unprotected
        // non-whale, and it also rallies nearby whales.
        if (touche && source.getEntity() instanceof LivingEntity vivant
                && !estProtege(vivant) && !(vivant instanceof Cachalot)) {
            menace = vivant;
            setTarget(vivant);
            alerter(vivant);
        }
        return touche;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau, DifficultyInstance difficulte,
                                        MobSpawnType type, @Nullable SpawnGroupData data) {
        data = super.finalizeSpawn(niveau, difficulte, type, data);
        // Gives each spawn a random heading, applied at once to the yaw, and makes it hold its
        // spawn depth.
        capVise = niveau.getRandom().nextFloat() * 360f;
        setYRot(capVise);
        profondeurVisee = getY();
        return data;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("ReposSonar", reposSonar);
        tag.putInt("Souffle", souffle);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        reposSonar = tag.getInt("ReposSonar");
        // A missing Souffle tag falls back to 180, matching the field's initial value; heading and
        // depth are rebuilt from the loaded yaw and Y.
        souffle = tag.contains("Souffle") ? tag.getInt("Souffle") : 180;
        capVise = getYRot();
        profondeurVisee = getY();
    }
}
