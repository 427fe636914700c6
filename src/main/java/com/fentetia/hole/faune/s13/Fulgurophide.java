/*
 * A flying hostile mob whose server tick (aiStep, then pilote) runs a byte-coded state machine
 * kept in synced entity data, so clients can read state, charge and dryness for animation. Rain
 * raises a wetness gauge and slowly builds up to CHARGE_MAX charges, while dry air drains the
 * gauge and then deals periodic damage. Water triggers a short circuit. Against a wet target it
 * swims an orbit, then either spends a charge on a chained lightning arc after a wind-up, or backs
 * off and dives to bite. Lightning heals and fully recharges it. The server sends byte events that
 * the client tick turns into countdowns and eased mouth and glow values.
 */
package com.fentetia.hole.faune.s13;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Fulgurophide — créature volante qui nage dans la pluie. Sa charge remonte
 * sous la pluie (jusqu'à CHARGE_MAX) ; il frappe d'un arc électrique en
 * chaîne les cibles mouillées, plonge pour mordre, s'assèche hors de la pluie
 * et court-circuite dans l'eau. La foudre le soigne et le recharge.
 */
public class Fulgurophide extends Monster {

    /**
     * Speeds are per-tick velocity lengths handed to nager, the _R values are radii in blocks, and
     * durations such as the _T, _RECHARGE and PERIODE values are tick counts.
     */
    public static final double PV = 30.0;
    public static final double MORSURE = 6.0;
    public static final double ARMURE = 2.0;
    public static final double V_NAGE = 0.20;
    public static final double V_CHASSE = 0.32;
    public static final double V_PLONGE = 0.60;
    public static final double ACCEL = 0.03;
    public static final double ACCEL_CHASSE = 0.045;
    /**
     * Wetness rises by 2 per rain tick and falls by 1 otherwise, so a full gauge dries out in 200
     * ticks and an empty one refills in 100.
     */
    public static final int MOUILLE_MAX = 200;
    public static final int SEC_PERIODE = 20;
    public static final int CHARGE_MAX = 3;
    /**
     * Rain ticks needed per charge point, so going from 0 to CHARGE_MAX takes 3 × 120 = 360 ticks
     * in rain.
     */
    public static final int CHARGE_T = 120;
    public static final int ALERTE = 32;

    public static final float SEC_DEGATS = 1.0f;
    public static final float ARC_DEGATS = 5.0f;
    public static final float CHAINE_DEGATS = 3.0f;
    public static final float COURT_DEGATS = 4.0f;
    public static final float SOIN_FOUDRE = 6.0f;
    public static final double ARC_R = 8.0;
    public static final double CHAINE_R = 4.0;
    public static final double PLONGE_R = 10.0;
    public static final double CHASSE_R = 24.0;
    /**
     * Damage multiplier applied by facteur during PLONGE, REMONTE and ETOURDI; a 6-point hit
     * becomes 9.
     */
    public static final double VULNERABLE = 1.5;
    /**
     * Extra jumps allowed by chaine, so one arc hurts at most 1 + 2 = 3 entities.
     */
    public static final int CHAINE_N = 2;
    public static final int PIEU_R = 6;

    public static final int CREPITE_T = 20;
    public static final int ARC_T = 8;
    public static final int ARC_RECHARGE = 70;
    public static final int RECUL_T = 10;
    public static final int PLONGE_T = 20;
    public static final int REMONTE_T = 26;
    public static final int PLONGE_RECHARGE = 90;
    public static final int ETOURDI_T = 60;
    public static final int ASSOMME_T = 40;
    public static final int GUETTE_T = 100;
    public static final int ORBITE = 5;

    /**
     * State codes stored in ETAT_D. NAGE is the default, and pilote's default branch also handles
     * CHASSE.
     */
    public static final byte NAGE = 0;
    public static final byte CHASSE = 1;
    public static final byte CREPITE = 2;
    public static final byte ARC = 3;
    public static final byte RECUL = 4;
    public static final byte PLONGE = 5;
    public static final byte REMONTE = 6;
    public static final byte ETOURDI = 7;

    /**
     * These accessors are synced to clients, which read state, charge and dryness in tick() and
     * the arc target id for rendering.
     */
    static final EntityDataAccessor<Byte> ETAT_D =
            SynchedEntityData.defineId(Fulgurophide.class, EntityDataSerializers.BYTE);
    static final EntityDataAccessor<Integer> CHARGE_D =
            SynchedEntityData.defineId(Fulgurophide.class, EntityDataSerializers.INT);
    static final EntityDataAccessor<Boolean> SEC_D =
            SynchedEntityData.defineId(Fulgurophide.class, EntityDataSerializers.BOOLEAN);
    /**
     * Entity id of the current arc target; -1 means no arc.
     */
    static final EntityDataAccessor<Integer> ARC_D =
            SynchedEntityData.defineId(Fulgurophide.class, EntityDataSerializers.INT);

    /**
     * Event bytes broadcast by the server and turned into client countdowns in handleEntityEvent.
     */
    static final byte EV_ARC = 80, EV_COURT = 81, EV_MORD = 82, EV_DEVIE = 83, EV_FOUDRE = 85;

    // Compteurs statistiques globaux.
    public static int arcs, chaines, rates, devies, morsures, plongees, asseches, courts, foudres, assommes;

    /**
     * Countdown for the current timed state. Each branch of pilote decrements it and leaves the
     * state at zero.
     */
    int minuteur;
    /**
     * Wetness gauge in [0, MOUILLE_MAX]; it starts full, so a new entity is not dry.
     */
    int mouille = MOUILLE_MAX;
    /**
     * Rain ticks counted toward the next charge point. Dry ticks do not reset it, so progress
     * carries over between showers.
     */
    int chargeT;
    /**
     * Arc and dive cooldowns in ticks, decremented once per pilote call; an attack may only start
     * at 0.
     */
    int arcR;
    int plongeR;
    /**
     * Ticks spent on the current wander goal. After 200, pilote picks a new one.
     */
    int butT;
    /**
     * Consecutive chase ticks with a dry target; past GUETTE_T the target is dropped.
     */
    int guette;
    int verif;
    /**
     * Current wander goal, or null until choisirBut first runs.
     */
    Vec3 but;
    /**
     * Unit dive direction set by plonger, also used for the bite knockback and the climb-back
     * point.
     */
    Vec3 plonge = new Vec3(1, 0, 0);
    /**
     * Last position found under rain. It stays null until the first rainy tick and serves as the
     * fallback goal.
     */
    Vec3 pluie;
    /**
     * UUIDs already bitten in the current dive, cleared by plonger so each entity is bitten at
     * most once per dive.
     */
    final Set<UUID> touches = new HashSet<>();

    /**
     * Client-side animation state, updated only in tick() on the client.
     */
    public final CorpsFulgurophide corps = new CorpsFulgurophide();
    /**
     * Client countdowns started by entity events and decremented once per client tick.
     */
    public int arcC, flashC, mordC;
    /**
     * The O fields keep the previous tick's values so rendering can interpolate between ticks.
     */
    public float gueule, gueuleO; // 0 fermée, 1 béante
    public float lueur = 0.6f, lueurO = 0.6f; // intensité des crépitements

    public Fulgurophide(EntityType<? extends Fulgurophide> type, Level monde) {
        super(type, monde);
        this.xpReward = 14;
        // Gravity is off; vertical motion comes only from the velocity pilote sets each tick.
        this.setNoGravity(true);
    }

    /**
     * Movement and flying speed both use V_CHASSE, but pilote drives the velocity directly through
     * nager.
     */
    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, PV)
                .add(Attributes.MOVEMENT_SPEED, V_CHASSE)
                .add(Attributes.FLYING_SPEED, V_CHASSE)
                .add(Attributes.ATTACK_DAMAGE, MORSURE)
                .add(Attributes.FOLLOW_RANGE, ALERTE)
                .add(Attributes.ARMOR, ARMURE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder constructeur) {
        super.defineSynchedData(constructeur);
        // The default state is NAGE with no charge, not dry, and no arc target (-1).
        constructeur.define(ETAT_D, NAGE);
        constructeur.define(CHARGE_D, 0);
        constructeur.define(SEC_D, false);
        constructeur.define(ARC_D, -1);
    }

    @Override
    protected void registerGoals() {
        // Aucun goal de déplacement : le vol est piloté dans pilote(),
        // les goals ne servent qu'à choisir la cible.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Targets only players within CHASSE_R (24 blocks) who are wet in water or rain; the 10 is
        // the goal's random check interval and true requires line of sight.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this,
                Player.class, 10, true, false,
                j -> j.distanceToSqr(this) < CHASSE_R * CHASSE_R && mouillee(j)));
    }

    // ---- État ---------------------------------------------------------------

    public byte etat() { return entityData.get(ETAT_D); }

    void etat(byte valeur) { entityData.set(ETAT_D, valeur); }

    public int charge() { return entityData.get(CHARGE_D); }

    public void charge(int valeur) {
        // Clamped to [0, CHARGE_MAX], so charge(charge() + 1) at 3 stays 3 and charge(-1) becomes
        // 0.
        entityData.set(CHARGE_D, Mth.clamp(valeur, 0, CHARGE_MAX));
    }

    public boolean sec() { return entityData.get(SEC_D); }

    public int mouille() { return mouille; }

    public void mouille(int valeur) {
        // Clamping here also refreshes SEC_D, which is true only when the gauge reaches exactly 0.
        mouille = Mth.clamp(valeur, 0, MOUILLE_MAX);
        entityData.set(SEC_D, mouille == 0);
    }

    public int minuteur() { return minuteur; }

    public int arcCible() { return entityData.get(ARC_D); }

    /**
     * Sets state and timer directly, without touching the cooldowns the other transitions set.
     */
    public void figer(byte valeur, int duree) {
        etat(valeur);
        minuteur = duree;
    }

    // ---- Nage ---------------------------------------------------------------

    // Rayon de virage minimal : l'écart au cap par tick est borné par
    // vitesse / RAYON_MIN.
    public static final double RAYON_MIN = 1.3;
    // Vitesse plancher de la nage.
    public static final double V_MIN = 0.06;

    /**
     * Steers velocity v toward but. The desired vector comes from Nimbodrac.piloter; its length is
     * clamped to [min(V_MIN, vmax), vmax], and its direction may turn at most angleMax radians
     * away from the current heading per tick. When almost still (speed under 1e-6), the desired
     * vector is returned unchanged.
     */
    public static Vec3 nager(Vec3 v, Vec3 pos, Vec3 but, double vmax, double accel) {
        Vec3 dir = Nimbodrac.piloter(v, pos, but, vmax, accel);
        double vitesse = v.length();
        if (vitesse < 1e-6) return dir;
        // The floor keeps a moving swimmer from stalling; min() stops the floor from exceeding a
        // small vmax.
        double nouvelle = Mth.clamp(dir.length(), Math.min(V_MIN, vmax), vmax);
        Vec3 uDir = v.scale(1.0 / vitesse);
        // A zero desired vector keeps the current heading.
        Vec3 wDir = dir.lengthSqr() < 1e-12 ? uDir : dir.normalize();
        double angle = Math.acos(Mth.clamp(uDir.dot(wDir), -1.0, 1.0));
        // Écart au cap borné par la plus grande des deux vitesses.
        double angleMax = Math.max(vitesse, nouvelle) / RAYON_MIN;
        // angleMax = speed / 1.3, so at 0.2 blocks per tick the heading turns by about 0.154 rad
        // (about 8.8°) per tick. Faster motion allows sharper turns.
        if (angle > angleMax) {
            // Rotation de l'ancien cap vers le nouveau d'au plus angleMax,
            // autour de leur produit vectoriel (axe quelconque s'ils sont colinéaires).
            Vec3 axe = uDir.cross(wDir);
            // Opposite headings give a zero cross product, so a perpendicular axis is built from
            // the up or X axis instead; the X axis is used when the heading is nearly vertical.
            if (axe.lengthSqr() < 1e-12) {
                axe = uDir.cross(Math.abs(uDir.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0));
            }
            axe = axe.normalize();
            // Rotates uDir by angleMax toward wDir: axe × uDir is the unit vector perpendicular to
            // uDir in the plane of the two headings.
            wDir = uDir.scale(Math.cos(angleMax))
                    .add(axe.cross(uDir).scale(Math.sin(angleMax))).normalize();
        }
        return wDir.scale(nouvelle);
    }

    public void viser(int id) {
        entityData.set(ARC_D, id);
    }

    public Vec3 avant() {
        return Vec3.directionFromRotation(getXRot(), getYRot());
    }

    public Vec3 bouche() {
        // Mouth point: half the hitbox height up, then 0.55 blocks along the look vector from
        // avant().
        return position().add(0, getBbHeight() * 0.5, 0).add(avant().scale(0.55));
    }

    // ---- Expositions, éclairs, dégâts --------------------------------------

    public static boolean pluie(Level monde, BlockPos pos) {
        // In S13 server levels, exposure is decided by FoudreS13.expose. Elsewhere the position
        // counts as rained on if it or the block above has rain.
        if (monde instanceof ServerLevel serveur && Strates.estS13(serveur)) {
            return FoudreS13.expose(serveur, pos);
        }
        return monde.isRainingAt(pos) || monde.isRainingAt(pos.above());
    }

    public static boolean mouillee(LivingEntity entite) {
        // Counts as wet when in water or standing where pluie() is true; used for targeting, arcs
        // and chain jumps.
        return entite.isInWater() || pluie(entite.level(), entite.blockPosition());
    }

    /**
     * Fully recharges every living Fulgurophide in the list within ALERTE (32) blocks of centre,
     * broadcasts EV_FOUDRE for each, and returns how many were charged.
     */
    public static int eclair(List<Fulgurophide> liste, Vec3 centre) {
        int nb = 0;
        for (Fulgurophide fulgu : liste) {
            if (fulgu.isAlive() && fulgu.position().distanceTo(centre) <= ALERTE) {
                fulgu.charge(CHARGE_MAX);
                fulgu.level().broadcastEntityEvent(fulgu, EV_FOUDRE);
                nb++;
            }
        }
        return nb;
    }

    /**
     * The box query is a cube of half-side 32; eclair then keeps only those within a 32-block
     * distance, so the cube's corners are left out.
     */
    public static int eclairAutour(ServerLevel monde, Vec3 centre) {
        return eclair(monde.getEntitiesOfClass(Fulgurophide.class,
                new AABB(centre, centre).inflate(ALERTE)), centre);
    }

    /**
     * Lightning-bolt damage credited to auteur. In hurt(), this type is healed rather than taken.
     */
    DamageSource foudre(@Nullable Entity auteur) {
        return new DamageSource(level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(DamageTypes.LIGHTNING_BOLT), auteur);
    }

    /**
     * Draws a jittered spark line from a to b: about three steps per block with a minimum of four.
     * For 5 blocks that is 15 steps, so 16 points each with 2 sparks offset by up to ±0.15.
     */
    static void eclairs(ServerLevel monde, Vec3 a, Vec3 b, RandomSource hasard) {
        int pas = Math.max(4, (int) (a.distanceTo(b) * 3));
        for (int i = 0; i <= pas; i++) {
            Vec3 point = a.lerp(b, (double) i / pas).add(
                    (hasard.nextDouble() - 0.5) * 0.3,
                    (hasard.nextDouble() - 0.5) * 0.3,
                    (hasard.nextDouble() - 0.5) * 0.3);
            monde.sendParticles(ParticleTypes.ELECTRIC_SPARK, point.x, point.y, point.z,
                    2, 0.02, 0.02, 0.02, 0.0);
        }
    }

    /**
     * Returns how many entities were hit. It returns 0 on the client, with no charge, when the
     * target is dry (smoke only, no charge spent), or when the arc is deflected to a block from
     * FauneS13.pieu within PIEU_R.
     */
    public int arc(LivingEntity cible, List<? extends LivingEntity> autour) {
        if (!(level() instanceof ServerLevel monde) || charge() <= 0) return 0;
        if (!mouillee(cible)) {
            rates++;
            monde.sendParticles(ParticleTypes.SMOKE, bouche().x, bouche().y, bouche().z,
                    6, 0.1, 0.1, 0.1, 0.01);
            return 0;
        }
        // The charge is spent before the deflection check, so a deflected arc still costs one
        // charge.
        charge(charge() - 1);
        Optional<BlockPos> pieu = FauneS13.pieu(monde, cible.blockPosition(), PIEU_R);
        if (pieu.isPresent()) {
            devies++;
            eclairs(monde, bouche(), Vec3.atCenterOf(pieu.get()), random);
            monde.broadcastEntityEvent(this, EV_DEVIE);
            monde.playSound(null, pieu.get(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                    SoundSource.HOSTILE, 0.8f, 1.6f);
            // Players within 20 blocks of the Fulgurophide get the deflection achievement.
            for (ServerPlayer joueur : monde.players()) {
                if (joueur.distanceTo(this) < 20) {
                    Succes.declencher(joueur, "s13_fulgurophide_devie");
                }
            }
            return 0;
        }
        // Publishes the target id so clients can draw the arc; it is reset to -1 when the ARC
        // state ends.
        entityData.set(ARC_D, cible.getId());
        int nb = chaine(monde, this, bouche(), cible, autour, ARC_DEGATS);
        arcs++;
        monde.broadcastEntityEvent(this, EV_ARC);
        monde.playSound(null, blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.HOSTILE, 1.0f, 1.8f);
        return nb;
    }

    /** Foudre en chaîne bornée : au plus CHAINE_N sauts supplémentaires. */
    public static int chaine(ServerLevel monde, LivingEntity src, Vec3 depuis,
                             LivingEntity cible, List<? extends LivingEntity> autour, float degats) {
        // The first target takes degats (ARC_DEGATS from arc), and each following jump takes
        // CHAINE_DEGATS. Only the first target skips the wetness check.
        DamageSource degat = new DamageSource(monde.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(DamageTypes.LIGHTNING_BOLT), src);
        List<LivingEntity> faits = new ArrayList<>();
        LivingEntity courant = cible;
        Vec3 origine = depuis;
        float degatCourant = degats;
        while (courant != null) {
            // Each segment starts where the previous one ended, at the previous victim's
            // mid-height.
            eclairs(monde, origine, courant.position().add(0, courant.getBbHeight() * 0.5, 0),
                    monde.getRandom());
            courant.hurt(degat, degatCourant);
            faits.add(courant);
            // With CHAINE_N = 2, the loop breaks after the third victim, before searching for a
            // fourth.
            if (faits.size() > CHAINE_N) break;
            LivingEntity next = null;
            // Starts at CHAINE_R² = 16, so only entities within 4 blocks of the current victim
            // qualify, and the nearest one wins; a tie at 16 is kept because of <=.
            double distMin = CHAINE_R * CHAINE_R;
            for (LivingEntity autre : autour) {
                // A jump may not go to the caster, a victim already hit, a dead entity, another
                // Fulgurophide, or a dry entity.
                if (autre == src || faits.contains(autre) || !autre.isAlive()) continue;
                if (autre instanceof Fulgurophide || !mouillee(autre)) continue;
                double dist = autre.distanceToSqr(courant);
                if (dist <= distMin) {
                    distMin = dist;
                    next = autre;
                }
            }
            if (next != null) chaines++;
            origine = courant.position().add(0, courant.getBbHeight() * 0.5, 0);
            courant = next;
            // After the first hit, the damage drops to CHAINE_DEGATS for every later jump.
            degatCourant = CHAINE_DEGATS;
        }
        return faits.size();
    }

    /**
     * Starts the RECUL wind-up. When its timer runs out, pilote launches the dive with plonger, or
     * returns to NAGE if the target is gone.
     */
    public void reculer() {
        etat(RECUL);
        minuteur = RECUL_T;
        playSound(SoundEvents.ELDER_GUARDIAN_AMBIENT, 0.7f, 1.6f);
    }

    public void plonger(Vec3 dir) {
        // A near-zero direction falls back to the current look vector, so plonge always stays a
        // unit vector.
        plonge = dir.lengthSqr() < 1e-8 ? avant() : dir.normalize();
        etat(PLONGE);
        minuteur = PLONGE_T;
        // Clearing the bitten set lets every entity be bitten again in the new dive.
        touches.clear();
        plongees++;
        playSound(SoundEvents.PHANTOM_SWOOP, 1.2f, 0.7f);
    }

    /** Morsure au contact : une fois par entité et par plongée, puis le Fulgurophide remonte. */
    public int mordre(List<? extends LivingEntity> liste) {
        // Several entities touching in the same tick can all be bitten before the climb starts.
        // Entities already bitten this dive, dead ones, the caster and other Fulgurophides are
        // skipped.
        int nb = 0;
        for (LivingEntity entite : liste) {
            if (entite == this || !entite.isAlive() || entite instanceof Fulgurophide) continue;
            if (touches.contains(entite.getUUID())) continue;
            // The contact test uses the hitbox inflated by 0.35, tighter than the 0.6 box that
            // pilote uses to gather candidates.
            if (!entite.getBoundingBox().intersects(getBoundingBox().inflate(0.35))) continue;
            // The UUID is recorded before damage, so a second call in the same dive cannot bite
            // this entity again.
            touches.add(entite.getUUID());
            entite.hurt(damageSources().mobAttack(this), (float) MORSURE);
            // Projection dans le sens de la plongée, avec une poussée vers le haut.
            entite.setDeltaMovement(entite.getDeltaMovement().add(
                    plonge.x * 0.6, 0.25, plonge.z * 0.6));
            // Marks the velocity change for sending to clients. With plonge = (1,0,0), the victim
            // gains (+0.6, +0.25, 0).
            entite.hurtMarked = true;
            morsures++;
            nb++;
        }
        // Any bite ends the dive early through remonter.
        if (nb > 0) {
            level().broadcastEntityEvent(this, EV_MORD);
            playSound(SoundEvents.EVOKER_FANGS_ATTACK, 1.0f, 1.3f);
            remonter();
        }
        return nb;
    }

    /**
     * Climb-back state. It also starts the dive cooldown, so the next dive waits PLONGE_RECHARGE
     * (90) ticks after this call.
     */
    void remonter() {
        etat(REMONTE);
        minuteur = REMONTE_T;
        plongeR = PLONGE_RECHARGE;
    }

    /**
     * Stun also resets the dive cooldown, so a wall hit or a short circuit delays the next dive by
     * 90 ticks.
     */
    public void assommer(int t) {
        etat(ETOURDI);
        minuteur = t;
        plongeR = PLONGE_RECHARGE;
    }

    /**
     * Server only. It empties the charge, takes COURT_DEGATS, stuns for ETOURDI_T ticks, and gives
     * nearby players an achievement.
     */
    public void courtCircuit() {
        if (!(level() instanceof ServerLevel monde)) return;
        courts++;
        charge(0);
        // Damage is applied before assommer changes the state, so facteur uses the state held just
        // before the short circuit: 4 during a dive, 6 after the 1.5 factor.
        hurt(damageSources().generic(), COURT_DEGATS);
        assommer(ETOURDI_T);
        monde.broadcastEntityEvent(this, EV_COURT);
        monde.playSound(null, blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.HOSTILE, 1.2f, 0.8f);
        monde.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 0.3, getZ(),
                30, 0.6, 0.3, 0.6, 0.2);
        for (ServerPlayer joueur : monde.players()) {
            if (joueur.distanceTo(this) < 20) {
                Succes.declencher(joueur, "s13_fulgurophide_court_circuit");
            }
        }
    }

    /** Mouille sous la pluie, sèche ailleurs ; renvoie vrai au tick où il devient sec. */
    public boolean humecter(boolean sousPluie) {
        // Capturing the old value lets the method report only the wet-to-dry transition, not every
        // dry tick.
        boolean etaitSec = mouille == 0;
        mouille(mouille + (sousPluie ? 2 : -1));
        // Counting only happens in rain; each 120th rain tick adds a point, and the count resets
        // to 0 even when the charge is already at the maximum.
        if (sousPluie && ++chargeT >= CHARGE_T) {
            chargeT = 0;
            charge(charge() + 1);
        }
        // True only on the tick the gauge first reaches 0; a Fulgurophide that stays dry is not
        // counted again.
        if (!etaitSec && mouille == 0) {
            asseches++;
            if (level() instanceof ServerLevel monde) {
                for (ServerPlayer joueur : monde.players()) {
                    if (joueur.distanceTo(this) < 20) {
                        Succes.declencher(joueur, "s13_fulgurophide_asseche");
                    }
                }
            }
            return true;
        }
        return false;
    }

    // ---- Résistances --------------------------------------------------------

    /** Vulnérable pendant la plongée, la remontée et l'étourdissement. */
    public double facteur(DamageSource source) {
        // The damage source is ignored; only the state chooses between 1.0 and VULNERABLE.
        byte code = etat();
        return code != PLONGE && code != REMONTE && code != ETOURDI ? 1.0 : VULNERABLE;
    }

    @Override
    public boolean hurt(DamageSource source, float degats) {
        // Lightning never damages: the server heals SOIN_FOUDRE and sets full charge, and both
        // sides return false.
        if (source.is(DamageTypeTags.IS_LIGHTNING)) {
            if (!level().isClientSide) {
                foudres++;
                heal(SOIN_FOUDRE);
                charge(CHARGE_MAX);
            }
            return false;
        }
        // Only the server scales damage by facteur. The client and invulnerable sources pass the
        // raw amount to the base class.
        if (!level().isClientSide && !isInvulnerableTo(source)) {
            return super.hurt(source, (float) (degats * facteur(source)));
        }
        return super.hurt(source, degats);
    }

    @Override
    public void die(DamageSource source) {
        // The kill achievement goes only to a player who is the damage source's entity.
        if (!level().isClientSide && source.getEntity() instanceof ServerPlayer joueur) {
            Succes.declencher(joueur, "s13_fulgurophide_tue");
        }
        super.die(source);
    }

    // ---- Locomotion ---------------------------------------------------------

    @Override
    public void travel(Vec3 entree) {
        // Moves by the velocity pilote set, with no friction or gravity added here, so the
        // per-state scaling in pilote is the only drag.
        if (isControlledByLocalInstance()) {
            move(MoverType.SELF, getDeltaMovement());
        }
        calculateEntityAnimation(false);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplicateur, DamageSource source) {
        return false;
    }

    @Override
    public boolean isPushable() { return false; }

    @Override
    public boolean onClimbable() { return false; }

    /**
     * Never despawned for being far from players.
     */
    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    /** Dessus du premier bloc solide sous le point (24 blocs au plus), NaN si rien. */
    double sol(Vec3 pt) {
        // Checks 25 block positions, from floor(pt.y) down to 24 below. A solid block at y 65
        // under pt.y = 70.4 returns 66.0.
        BlockPos.MutableBlockPos bloc = new BlockPos.MutableBlockPos();
        for (int dy = 0; dy <= 24; dy++) {
            bloc.set(Mth.floor(pt.x), Mth.floor(pt.y) - dy, Mth.floor(pt.z));
            if (!level().getBlockState(bloc).getCollisionShape(level(), bloc).isEmpty()) {
                return bloc.getY() + 1.0;
            }
        }
        return Double.NaN;
    }

    /**
     * Picks a wander goal under rain, up to 10 tries, and falls back to the last rain position or
     * the current position.
     */
    void choisirBut() {
        Vec3 vel = getDeltaMovement();
        // The base heading follows the horizontal velocity; when almost still, a random heading is
        // used.
        double cap = vel.horizontalDistanceSqr() > 1.0E-4
                ? Math.atan2(vel.z, vel.x)
                : random.nextDouble() * Math.PI * 2.0;
        for (int essai = 0; essai < 10; essai++) {
            // The first 5 tries stay within ±0.9 rad of the heading; the last 5 accept any
            // direction.
            double angle = cap + (random.nextDouble() - 0.5)
                    * (essai < 5 ? 1.8 : Math.PI * 2.0);
            // The goal is 6 to 16 blocks away horizontally and within ±2.5 blocks vertically.
            double dist = 6.0 + random.nextDouble() * 10.0;
            double x = getX() + Math.cos(angle) * dist;
            double z = getZ() + Math.sin(angle) * dist;
            double y = getY() + (random.nextDouble() - 0.5) * 5.0;
            // The ground search starts 6 blocks above the candidate, so it reaches about 18 blocks
            // below it.
            double hauteurSol = sol(new Vec3(x, y + 6.0, z));
            if (!Double.isNaN(hauteurSol)) {
                // With ground found, the height is held between 3 and 12 blocks above it; without
                // ground, the random height stays.
                y = Mth.clamp(y, hauteurSol + 3.0, hauteurSol + 12.0);
            }
            Vec3 candidat = new Vec3(x, y, z);
            // A candidate must pass Nimbodrac.libre, be under rain, and be reachable by a straight
            // clip that hits neither block colliders nor any fluid.
            if (Nimbodrac.libre(level(), candidat)
                    && pluie(level(), BlockPos.containing(candidat))
                    && level().clip(new ClipContext(position(), candidat,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this))
                    .getType() == HitResult.Type.MISS) {
                but = candidat;
                butT = 0;
                return;
            }
        }
        but = pluie != null ? pluie : position();
        butT = 0;
    }

    void cap(Vec3 dir) {
        // Tiny vectors are ignored, which keeps the last rotation instead of snapping to an
        // arbitrary one.
        if (dir.lengthSqr() <= 1.0E-6) return;
        // The -90 shifts the atan2 angle to the game's yaw, where (0,0,1) gives yaw 0.
        float yaw = (float) (Mth.atan2(dir.z, dir.x) * Mth.RAD_TO_DEG) - 90.0f;
        // Upward motion gives a negative pitch; the pitch is clamped to ±60°.
        float pitch = (float) -(Mth.atan2(dir.y, dir.horizontalDistance()) * Mth.RAD_TO_DEG);
        setYRot(yaw);
        setXRot(Mth.clamp(pitch, -60.0f, 60.0f));
        // Body and head yaw are set together so the rendered body does not lag behind the heading.
        yBodyRot = yaw;
        yHeadRot = yaw;
    }

    // ---- Tick serveur : le cycle de nage -----------------------------------

    @Override
    public void aiStep() {
        // Runs before super.aiStep, so the movement step that follows uses the velocity chosen
        // this tick.
        if (!level().isClientSide && !isNoAi()) {
            pilote();
        }
        super.aiStep();
    }

    /**
     * One server tick: update wetness and charge, apply dry damage and water short circuits, tick
     * the cooldowns, prune the target, then run the state branch and set the velocity and facing.
     */
    void pilote() {
        BlockPos ici = blockPosition();
        boolean pluieIci = pluie(level(), ici);
        // Remembers the latest rained-on position as a fallback goal for when the Fulgurophide
        // dries out or loses the rain.
        if (pluieIci) pluie = position();
        humecter(pluieIci);
        // Sec : dégâts périodiques.
        boolean sec = mouille == 0;
        // Uses the gauge after this tick's humecter; once dry, it takes SEC_DEGATS every 20 ticks,
        // scaled by facteur.
        if (sec && tickCount % SEC_PERIODE == 0) {
            hurt(damageSources().dryOut(), SEC_DEGATS);
        }
        // Dans l'eau : court-circuit immédiat.
        if (isInWater() && etat() != ETOURDI) {
            // The ETOURDI guard stops a short circuit on every tick of the 60-tick stun; if still
            // in water when the stun ends, it short-circuits again.
            entityData.set(ARC_D, -1);
            courtCircuit();
        }
        if (arcR > 0) arcR--;
        if (plongeR > 0) plongeR--;

        Vec3 vel = getDeltaMovement();
        LivingEntity cible = getTarget();
        // Dead, creative or spectator targets are dropped here, so each branch below sees either a
        // valid target or null.
        if (cible != null && (!cible.isAlive()
                || (cible instanceof Player j && (j.isCreative() || j.isSpectator())))) {
            setTarget(null);
            cible = null;
        }
        // Dry halves the speed cap, but only in REMONTE and the default branch, which go through
        // nager.
        double vit = sec ? 0.5 : 1.0;
        byte code = etat();
        switch (code) {
            case CREPITE -> {
                // Wind-up: velocity shrinks by 20% per tick while facing the target's eyes.
                vel = vel.scale(0.80);
                if (cible != null) cap(cible.getEyePosition().subtract(position()));
                if (--minuteur <= 0) {
                    // The fire range of 9 is wider than the ARC_R of 8 that starts the wind-up, so
                    // a target that moved from 8 to 9 blocks is still hit.
                    if (cible != null && distanceTo(cible) <= 9.0 && hasLineOfSight(cible)) {
                        arc(cible, level().getEntitiesOfClass(LivingEntity.class,
                                cible.getBoundingBox().inflate(12.0)));
                    }
                    // ARC follows even if nothing fired, so the arc cooldown below still applies.
                    etat(ARC);
                    minuteur = ARC_T;
                }
            }
            case ARC -> {
                vel = vel.scale(0.80);
                if (--minuteur <= 0) {
                    // The cooldown starts only when ARC ends, so arcs are at least 20 + 8 + 70
                    // ticks apart.
                    etat(cible != null ? CHASSE : NAGE);
                    arcR = ARC_RECHARGE;
                    entityData.set(ARC_D, -1);
                }
            }
            case RECUL -> {
                if (cible != null) {
                    Vec3 dir = cible.getEyePosition().subtract(position()).normalize();
                    // Slows and drifts upward by 0.015 per tick during the back-off.
                    vel = vel.scale(0.85).add(0, 0.015, 0);
                    // Reste tourné vers la cible pendant le recul.
                    cap(dir.scale(0.05));
                } else {
                    vel = vel.scale(0.80);
                }
                // When the 10 ticks end, the dive aims 0.3 below the target's eyes from the
                // current position.
                if (--minuteur <= 0) {
                    if (cible != null) {
                        plonger(cible.getEyePosition().subtract(0, 0.3, 0).subtract(position()));
                    } else {
                        etat(NAGE);
                    }
                }
            }
            case PLONGE -> {
                // The dive ignores earlier velocity and moves 0.6 blocks per tick along plonge,
                // about 12 blocks over PLONGE_T.
                vel = plonge.scale(0.6);
                // Mur ou sol heurté en pleine plongée : étourdi. Le contact
                // vertical est ignoré au premier tick de la plongée.
                if (horizontalCollision || (verticalCollision && minuteur < PLONGE_T - 1)) {
                    // Vertical contact counts only once minuteur is below 19, so the first two
                    // dive ticks ignore it (timer 20 and 19); horizontal contact counts at once.
                    assommes++;
                    assommer(ASSOMME_T);
                    break;
                }
                mordre(level().getEntitiesOfClass(LivingEntity.class,
                        getBoundingBox().inflate(0.6)));
                // The etat() check skips the countdown when mordre has already switched to
                // REMONTE.
                if (etat() == PLONGE && --minuteur <= 0) remonter();
            }
            case REMONTE -> {
                // Climbs toward a point 3 blocks up and 2 blocks back along the dive direction,
                // corrected by Nimbodrac.eviter.
                vel = Fulgurophide.nager(vel, position(),
                        Nimbodrac.eviter(level(), position(), position().add(0, 3.0, 0)
                                .subtract(plonge.scale(2.0))), V_CHASSE * vit, ACCEL_CHASSE);
                if (--minuteur <= 0) etat(cible != null ? CHASSE : NAGE);
            }
            case ETOURDI -> {
                // A stunned Fulgurophide keeps 70% of its velocity and sinks by 0.01 per tick,
                // never falling faster than 0.08.
                vel = new Vec3(vel.x * 0.7, Math.max(vel.y * 0.7 - 0.01, -0.08), vel.z * 0.7);
                if (--minuteur <= 0) etat(cible != null ? CHASSE : NAGE);
            }
            default -> {
                Vec3 vise;
                double vmax, acc;
                // A dry Fulgurophide with a target takes the wander branch, which sends it back to
                // the rain position.
                if (cible != null && !sec) {
                    etat(CHASSE);
                    boolean trempe = mouillee(cible);
                    // Only consecutive dry ticks count; one wet tick resets the count, and 101 dry
                    // ticks drop the target.
                    guette = trempe ? 0 : guette + 1;
                    if (guette > GUETTE_T) {
                        setTarget(null);
                        guette = 0;
                    }
                    // Orbite autour de la cible, déphasée par l'id : plusieurs
                    // Fulgurophides ne visent pas le même point.
                    double phase = tickCount * 0.05 + getId();
                    // The orbit point has radius ORBITE (5) and sits 1.5 to 3.5 blocks above the
                    // eyes. Phase advances 0.05 rad per tick, about 126 ticks per turn, and the id
                    // offsets each entity's phase.
                    Vec3 orb = cible.getEyePosition().add(
                            Math.cos(phase) * ORBITE, 2.5 + Math.sin(phase * 1.7), Math.sin(phase) * ORBITE);
                    // The orbit point is used only when both the target and that point are in
                    // rain; otherwise it heads for the last rain position.
                    vise = trempe && pluie(level(), BlockPos.containing(orb))
                            ? orb : (pluie != null ? pluie : position());
                    vmax = V_CHASSE;
                    acc = ACCEL_CHASSE;
                    double dist = distanceTo(cible);
                    if (trempe && hasLineOfSight(cible)) {
                        // The arc takes priority; a dive is chosen only within PLONGE_R when the
                        // arc is unavailable (no charge or cooldown running) and the dive cooldown
                        // is over.
                        if (charge() > 0 && arcR <= 0 && dist <= ARC_R) {
                            etat(CREPITE);
                            minuteur = CREPITE_T;
                            level().broadcastEntityEvent(this, (byte) 84);
                            playSound(SoundEvents.BEEHIVE_WORK, 1.0f, 0.5f);
                        } else if (plongeR <= 0 && dist <= PLONGE_R
                                && (charge() == 0 || arcR > 0)) {
                            // A dive is only ever started through the RECUL state, never directly
                            // from the chase.
                            reculer();
                        }
                    }
                } else {
                    // A dry Fulgurophide with a known rain position heads straight for it instead
                    // of wandering.
                    if (etat() != NAGE) etat(NAGE);
                    if (sec && pluie != null) {
                        but = pluie;
                    } else if (but == null || ++butT > 200 || but.distanceTo(position()) < 2.0) {
                        // A new goal is chosen when there is none, after 200 ticks, or within 2
                        // blocks; butT only advances when a goal exists.
                        choisirBut();
                    }
                    // méandre latéral : le vol d'une bête de nuage, pas la
                    // ligne droite d'un drone.
                    Vec3 dec = but.subtract(position());
                    // Horizontal perpendicular to the goal direction. The weave amplitude is
                    // min(2, 0.3 × distance), so 2 at 10 blocks and 1.2 at 4, with a period of
                    // about 52 ticks.
                    Vec3 g = new Vec3(-dec.z, 0, dec.x);
                    g = g.lengthSqr() < 1.0E-6 ? Vec3.ZERO : g.normalize();
                    vise = but.add(g.scale(
                            Math.sin(tickCount * 0.12) * Math.min(2.0, dec.length() * 0.3)));
                    vmax = V_NAGE;
                    acc = ACCEL;
                }
                // Le point visé est corrigé par eviter avant la nage.
                vel = Fulgurophide.nager(vel, position(), Nimbodrac.eviter(level(), position(), vise),
                        vmax * vit, acc);
            }
        }
        // CREPITE and RECUL face the target themselves; a diving Fulgurophide faces plonge, and
        // other states face along their velocity.
        setDeltaMovement(vel);
        if (etat() != CREPITE && etat() != RECUL) cap(etat() == PLONGE ? plonge : vel);
    }

    // ---- Tick client --------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // The remaining steps are only cosmetic and run on the client.
        if (!level().isClientSide) return;
        // Sans IA : ondulation sur place ; sinon le corps suit la tête.
        if (isNoAi()) corps.onduler(position().add(0, getBbHeight() * 0.5, 0),
                        avant().reverse(), 0.7, tickCount * 0.08);
        else corps.maj(position().add(0, getBbHeight() * 0.5, 0), avant().reverse());
        // Previous values are saved before easing so the renderer can interpolate.
        gueuleO = gueule;
        lueurO = lueur;
        byte code = etat();
        // Mouth-opening target per state; idle swimming breathes between 0.04 and 0.20.
        float gc = switch (code) {
            case CREPITE, ARC -> 0.9f;
            case PLONGE -> 1.0f;
            case RECUL -> 0.5f;
            case ETOURDI -> 0.4f;
            default -> 0.12f + 0.08f * Mth.sin(tickCount * 0.1f);
        };
        // Each tick closes 35% of the gap to the target value (glow: 20%), giving smooth
        // transitions.
        gueule += (gc - gueule) * 0.35f;
        // Dry gives a fixed dim glow. Otherwise each charge adds 0.15, plus 0.5 while winding up
        // and 0.8 during the arc: 3 charges in ARC gives 0.6 + 0.45 + 0.8 = 1.85.
        float lc = sec() ? 0.25f : 0.6f + 0.15f * charge()
                + (code == CREPITE ? 0.5f : code == ARC ? 0.8f : 0.0f);
        lueur += (lc - lueur) * 0.2f;
        if (arcC > 0) arcC--;
        if (flashC > 0) flashC--;
        if (mordC > 0) mordC--;
        // Étincelles autour de la bouche pendant la charge de l'arc.
        if (code == CREPITE && random.nextInt(2) == 0) {
            // Sparks appear on about half of the wind-up ticks, within ±0.3 of the mouth.
            Vec3 pos = bouche();
            level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                    pos.x + (random.nextDouble() - 0.5) * 0.6,
                    pos.y + (random.nextDouble() - 0.5) * 0.6,
                    pos.z + (random.nextDouble() - 0.5) * 0.6, 0, 0, 0);
        }
        // A dry Fulgurophide gives off smoke on about a quarter of client ticks.
        if (sec() && random.nextInt(4) == 0) {
            level().addParticle(ParticleTypes.SMOKE, getX(), getY() + 0.3, getZ(),
                    0, 0.02, 0);
        }
    }

    @Override
    public void handleEntityEvent(byte ev) {
        // Each known event starts a client countdown; unknown bytes go to the base class.
        switch (ev) {
            case EV_ARC -> arcC = 8;
            case EV_COURT -> flashC = 12;
            case EV_MORD -> mordC = 8;
            case EV_DEVIE -> flashC = 6;
            case EV_FOUDRE -> flashC = 10;
            default -> super.handleEntityEvent(ev);
        }
    }

    // ---- Sons ---------------------------------------------------------------

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.ELDER_GUARDIAN_AMBIENT_LAND; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.ELDER_GUARDIAN_HURT_LAND; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.ELDER_GUARDIAN_DEATH_LAND; }

    /**
     * Voice pitch falls between 1.4 and 1.6.
     */
    @Override
    public float getVoicePitch() { return 1.4f + random.nextFloat() * 0.2f; }

    // ---- NBT ----------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only wetness and charge are saved; state, timers, cooldowns and goals restart from their
        // defaults after loading.
        super.addAdditionalSaveData(tag);
        tag.putInt("mouille", mouille);
        tag.putInt("charge", charge());
        tag.putBoolean("chargee", charge() > 0);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Without a saved value, the gauge keeps its full default instead of reading 0 and
        // starting dry.
        if (tag.contains("mouille")) {
            mouille(tag.getInt("mouille"));
        }
        // Goes through the clamping setter, so an out-of-range saved charge is brought back into
        // [0, CHARGE_MAX].
        charge(tag.getInt("charge"));
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // The render culling box extends 7.3 blocks beyond the hitbox on every side.
        return getBoundingBox().inflate(7.3);
    }

    /** Fulgurophides dans le cube de demi-côté rayon centré sur ou. */
    public static List<Fulgurophide> autour(Level monde, Vec3 ou, double rayon) {
        // The query is a cube, not a sphere, so entities in the corners up to rayon × √3 away are
        // included.
        return monde.getEntitiesOfClass(Fulgurophide.class,
                new AABB(ou, ou).inflate(rayon));
    }
}
