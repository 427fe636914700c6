/*
 * Runs a stationary boss that stays on its nest, picks a three-stage attack pattern from its
 * health ratio, and drinks nearby blocks to heal in the last stage. Each server AI step pulls it
 * back to its nest, drops targets that are out of reach, syncs the combat and phase flags to
 * clients, then counts down a timer for each attack. A saved registry, one per dimension, holds
 * the UUID of the single naturally placed guardian and the game time of its last death. A level
 * tick handler reads that registry to decide when to place a new guardian, and the entity itself
 * deletes duplicates. The client uses only the synced flags, to ease a rearing pose.
 */
package com.fentetia.hole.faune.s10;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate10.OsFragiles;
import com.fentetia.hole.strate10.Strate10;
import com.fentetia.hole.strate10.TerrainStrate10;
import com.fentetia.hole.succes.EvenementsS9;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Le Gardien de la Moelle, boss de la strate 10.
 *
 * Il est sessile : il reste sur son nid et y est ramené s'il s'en écarte.
 * Le combat tient en trois phases :
 *
 *  1. La tête seule. Il crache de la moelle, fouette ce qui l'approche et se
 *     dresse.
 *  2. Le corps se déroule. Sous 60 % de vie, il ajoute des échardes d'os
 *     sous la cible et appelle ses charognards.
 *  3. Affamé. Sous 30 %, il aspire les blocs de Mœlle Vive autour de lui ;
 *     chaque bloc avalé lui rend de la vie.
 */
@EventBusSubscriber(modid = "fentetia")
public class GardienMoelle extends Monster {

    /**
     * Phase codes stored in the synced ETAT byte. Their order matters, because the AI compares
     * them with > and >=, so each phase keeps the attacks of the phases before it.
     */
    public static final int LOVE = 0;
    public static final int DEROULE = 1;
    public static final int AFFAME = 2;

    /**
     * A health ratio above 0.60 is LOVE, above 0.30 is DEROULE, and anything at or below 0.30 is
     * AFFAME.
     */
    public static final float SEUIL_DEROULE = 0.60F;
    public static final float SEUIL_AFFAME = 0.30F;

    /** Vie rendue par bloc de Mœlle Vive avalé. */
    public static final float SOIN_MOELLE = 8.0F;
    /** Rayon horizontal de recherche de la Mœlle Vive à aspirer. */
    public static final int RAYON_MOELLE = 20;
    /**
     * Cap on the scavengers counted within 24 blocks of the guardian before a call adds more.
     */
    public static final int CHAROGNARDS_MAX = 4;

    /**
     * PORTEE is both the follow range attribute and the distance beyond which the current target
     * is dropped; it is compared squared, so against 1600.
     */
    public static final double PORTEE = 40.0;
    public static final double EVEIL = 48.0;

    /** Délai après la mort du gardien avant qu'un nouveau soit installé. */
    public static final long REPOUSSE = 72000L;

    public static final float ECHELLE = 2.0F;

    /**
     * Current phase, synced so the client can choose the rearing pose; it only rises while in
     * combat.
     */
    private static final EntityDataAccessor<Byte> ETAT =
            SynchedEntityData.defineId(GardienMoelle.class, EntityDataSerializers.BYTE);
    /**
     * Whether the guardian has a target. It is synced for the client animation and mirrored into
     * the boss bar's visibility.
     */
    private static final EntityDataAccessor<Boolean> COMBAT =
            SynchedEntityData.defineId(GardienMoelle.class, EntityDataSerializers.BOOLEAN);

    /**
     * Boss bar added for every player who tracks the entity, but hidden until combat starts.
     */
    private final ServerBossEvent barre = new ServerBossEvent(
            Component.translatable("entity.fentetia_hole.hole_gardien_moelle.barre"),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Cooldowns in ticks, counted down only during combat. The starting values delay the first
     * spit, call, shards and drink after spawning, and they are not reset between fights.
     */
    private int crachat = 40;
    private int appel = 120;
    private int echardes = 80;
    private int aspiration = 60;
    /**
     * Starts at 0, so the tail whip fires on the first combat tick that has something within 7
     * blocks.
     */
    private int queue;
    /**
     * Ticks spent out of combat, which drive slow regeneration; it is reset to 0 on every combat
     * tick.
     */
    private int calme;
    /**
     * True only for the guardian tracked by the registry. Guardians spawned any other way stay
     * false and are ignored by both the registry and the duplicate check.
     */
    private boolean naturel;
    /**
     * Home position. It stays null until set by nid(), finalizeSpawn or a save with a Nid tag;
     * while it is null, nothing pulls the guardian back.
     */
    private @Nullable BlockPos nid;

    /** Animation de dressé, pour la pose du corps. */
    public float dresse, dresseAvant;

    public GardienMoelle(EntityType<? extends GardienMoelle> type, Level level) {
        super(type, level);
        this.xpReward = 150;
        this.barre.setVisible(false);
    }

    /**
     * Zero movement speed and full knockback resistance keep it rooted; the pull back to the nest
     * in the AI step handles anything else that moves it.
     */
    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 560.0)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.ARMOR, 14.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.FOLLOW_RANGE, PORTEE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ETAT, (byte) 0);
        builder.define(COMBAT, false);
    }

    @Override
    protected void registerGoals() {
        // Retaliation has priority. Otherwise it picks the nearest player within 32 blocks (1024
        // squared), with a random interval of 10, must-see on and must-reach off.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this, Player.class, 10, true, false,
                joueur -> joueur.distanceToSqr(this) < 1024.0));
    }

    // --- état ------------------------------------------------------------------

    public int etat() {
        return this.entityData.get(ETAT);
    }

    public boolean enCombat() {
        return this.entityData.get(COMBAT);
    }

    /**
     * Derived from current health, not from the stored phase. Example: 300 of 560 gives about
     * 0.54, which is not above 0.60 but is above 0.30, so the result is DEROULE.
     */
    public int phaseVie() {
        float ratio = this.getHealth() / this.getMaxHealth();
        return ratio > SEUIL_DEROULE ? LOVE : (ratio > SEUIL_AFFAME ? DEROULE : AFFAME);
    }

    /**
     * Stores an immutable copy, so a mutable cursor passed in cannot move the nest later.
     */
    public void nid(BlockPos pos) {
        this.nid = pos.immutable();
    }

    /**
     * Pushing, being pushed and knockback are all turned off, so only the pull back to the nest
     * and gravity change its position.
     */
    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public void push(Entity other) {
    }

    @Override
    public void knockback(double force, double x, double z) {
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    // --- IA --------------------------------------------------------------------

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        ServerLevel niveau = (ServerLevel) this.level();

        // More than 2 blocks (4 squared) from the bottom centre of the nest teleports it back,
        // keeping its yaw and levelling its pitch.
        if (this.nid != null && this.distanceToSqr(Vec3.atBottomCenterOf(this.nid)) > 4.0) {
            this.moveTo(this.nid.getX() + 0.5, this.nid.getY(), this.nid.getZ() + 0.5, this.getYRot(), 0.0F);
        }
        // Horizontal motion is always cleared and vertical motion is kept only when it points
        // down, so it can settle under gravity but cannot be lifted or slid.
        this.setDeltaMovement(0.0, Math.min(0.0, this.getDeltaMovement().y), 0.0);

        LivingEntity cible = this.getTarget();
        // Targets that have died, moved past PORTEE, or are players in creative or spectator mode
        // are dropped before combat state is worked out.
        if (cible != null && (!cible.isAlive() || cible.distanceToSqr(this) > PORTEE * PORTEE
                || (cible instanceof Player p && (p.isCreative() || p.isSpectator())))) {
            this.setTarget(null);
            cible = null;
        }

        boolean combat = cible != null;
        // The flag and the boss bar change only on a transition, so the roar and the awakening
        // message play once per engagement.
        if (combat != this.enCombat()) {
            this.entityData.set(COMBAT, combat);
            this.barre.setVisible(combat);
            if (combat) {
                this.playSound(GardienS10.RUGIT.get(), 3.0F, 1.0F);
                this.annoncer(niveau, "eveil");
            }
        }

        int phase = this.phaseVie();
        // The stored phase only climbs during combat, with an announcement at each step. It may
        // fall back after healing, but only out of combat and without an announcement.
        if (phase > this.etat()) {
            this.entityData.set(ETAT, (byte) phase);
            this.playSound(phase == DEROULE ? GardienS10.DEROULE.get() : GardienS10.RUGIT.get(), 3.0F, 1.0F);
            this.annoncer(niveau, phase == DEROULE ? "deroule" : "affame");
        } else if (phase < this.etat() && !combat) {
            this.entityData.set(ETAT, (byte) phase);
        }

        if (!combat) {
            // Out of combat it regains 4 health every 40 ticks. Example: from 500 of 560 it needs
            // 15 heals, so it is full after 600 ticks.
            if (++this.calme % 40 == 0 && this.getHealth() < this.getMaxHealth()) {
                this.heal(4.0F);
            }
            return;
        }
        this.calme = 0;
        this.getLookControl().setLookAt(cible, 30.0F, 30.0F);
        double distance = cible.distanceToSqr(this);

        // Attacks use the stored phase rather than phaseVie, so a guardian that heals during a
        // fight keeps the attacks of the phase it has reached.
        int phaseC = this.etat();
        if (--this.crachat <= 0) {
            this.cracher(cible);
            this.crachat = phaseC == LOVE ? 50 : 32;
        }
        // The decrement runs on every combat tick, even with nobody close, so the counter goes
        // negative and the whip fires as soon as something comes within 7 blocks.
        if (--this.queue <= 0 && distance < 7.0 * 7.0) {
            this.fouetter(niveau);
            this.queue = 40;
        }
        // The shard and call timers only count down from DEROULE onward and stay frozen in the
        // first phase.
        if (phaseC >= DEROULE) {
            if (--this.echardes <= 0) {
                this.echardes(cible);
                this.echardes = phaseC == AFFAME ? 70 : 100;
            }
            if (--this.appel <= 0) {
                this.appeler(niveau, cible);
                this.appel = 240;
            }
        }
        // The && short-circuits, so the drink timer does not count down before AFFAME. When it
        // fires, the timer is reset before the attempt, whether or not a block is found.
        if (phaseC == AFFAME && --this.aspiration <= 0) {
            this.aspiration = 60;
            this.aspirer(niveau);
        }
    }

    /**
     * Sends an action-bar message to every player within 48 blocks; the key suffix selects the
     * translation.
     */
    private void annoncer(ServerLevel niveau, String cle) {
        Component message = Component.translatable("message.fentetia_hole.gardien." + cle);
        for (ServerPlayer joueur : niveau.getPlayers(p -> p.distanceToSqr(this) < 48.0 * 48.0)) {
            joueur.displayClientMessage(message, true);
        }
    }

    /** Le crachat : un projectile de moelle tiré vers la cible. */
    public void cracher(LivingEntity cible) {
        CrachatMoelle crache = new CrachatMoelle(this.level(), this);
        // Launched from 85% of the hitbox height above its feet.
        crache.setPos(this.getX(), this.getY() + this.getBbHeight() * 0.85, this.getZ());
        double dx = cible.getX() - crache.getX();
        double dz = cible.getZ() - crache.getZ();
        double dy = cible.getY(0.5) - crache.getY();
        // The aim is raised by 12% of the horizontal distance, tilting longer shots upward; 20
        // blocks away adds 2.4 to dy. shoot normalizes the vector, then applies speed 1.4 and
        // spread 2.0.
        double portee = Math.sqrt(dx * dx + dz * dz);
        crache.shoot(dx, dy + portee * 0.12, dz, 1.4F, 2.0F);
        this.level().addFreshEntity(crache);
        this.playSound(GardienS10.CRACHE.get(), 2.0F, 1.0F);
    }

    /** Le fouet : blesse et repousse tout ce qui est proche. */
    public int fouetter(ServerLevel niveau) {
        int touches = 0;
        // Hits living entities within 4 blocks of its box, except guardians and scavengers.
        // Creative and spectator players are skipped and are not counted in the return value.
        for (LivingEntity victime : niveau.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(4.0),
                v -> v != this && !(v instanceof GardienMoelle) && !(v instanceof CharognardMoelle))) {
            if (victime instanceof Player p && (p.isCreative() || p.isSpectator())) {
                continue;
            }
            // Damage is 60% of the attack attribute, which is 8.4 with the base value of 14.
            victime.hurt(this.damageSources().mobAttack(this),
                    (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.6F);
            // The push direction is horizontal only. A victim exactly at the centre normalizes to
            // a zero vector and gets only the upward 0.6.
            Vec3 poussee = victime.position().subtract(this.position()).multiply(1, 0, 1).normalize();
            victime.push(poussee.x * 1.6, 0.6, poussee.z * 1.6);
            // Setting hurtMarked makes the server send the new velocity to the client.
            victime.hurtMarked = true;
            touches++;
        }
        niveau.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                net.minecraft.core.particles.ParticleTypes.BLOCK, Strate10.MOELLE_SECHEE.get().defaultBlockState()),
                this.getX(), this.getY() + 0.5, this.getZ(), 30, 3.0, 0.3, 3.0, 0.1);
        this.playSound(GardienS10.DEROULE.get(), 2.0F, 1.3F);
        return touches;
    }

    /** Le déroulé : des échardes d'os, dans une ligne qui rattrape la cible. */
    public void echardes(LivingEntity cible) {
        double dx = cible.getX() - this.getX();
        double dz = cible.getZ() - this.getZ();
        float angle = (float) Mth.atan2(dz, dx);
        double portee = Math.sqrt(dx * dx + dz * dz);
        // One fang per 1.25 blocks of horizontal distance, with at least 3; a target 10 blocks
        // away gives 8.
        int nombre = Math.max(3, (int) (portee / 1.25));
        for (int i = 0; i < nombre; i++) {
            // Positions run from 2/(n+1) to (n+1)/(n+1) of the way, so the last fang lands on the
            // target; with n=8 they go from 2/9 to 1. The index is also the warmup delay, so the
            // line erupts outward one tick per fang, all at the target's height.
            double part = (i + 2.0) / (nombre + 1.0);
            double x = this.getX() + dx * part;
            double z = this.getZ() + dz * part;
            this.level().addFreshEntity(new EvokerFangs(this.level(), x, cible.getY(), z, angle, i, this));
        }
        /* un cercle de secours autour de la cible, si elle bouge */
        for (int i = 0; i < 4; i++) {
            // Four fangs 1.5 blocks out, at right angles to each other, delayed by nombre + 2
            // ticks so they erupt just after the line reaches the target.
            float a = angle + i * (float) (Math.PI / 2.0);
            this.level().addFreshEntity(new EvokerFangs(this.level(),
                    cible.getX() + Mth.cos(a) * 1.5F, cible.getY(), cible.getZ() + Mth.sin(a) * 1.5F, a,
                    nombre + 2, this));
        }
    }

    /** L'appel : jusqu'à deux charognards de plus, sans dépasser le maximum. */
    public int appeler(ServerLevel niveau, LivingEntity cible) {
        // Counts scavengers within 24 blocks, then adds at most two without passing
        // CHAROGNARDS_MAX: 0 present adds 2, 3 present adds 1, and 4 present adds none.
        int deja = niveau.getEntitiesOfClass(CharognardMoelle.class,
                this.getBoundingBox().inflate(24.0)).size();
        int ajoutes = 0;
        for (int i = deja; i < Math.min(CHAROGNARDS_MAX, deja + 2); i++) {
            CharognardMoelle charognard = FauneS10.CHAROGNARD.get().create(niveau);
            // A failed create still uses up one pass of the loop, so fewer may be added; the
            // return value counts only the scavengers actually placed.
            if (charognard == null) {
                continue;
            }
            // A random angle over a full turn places each scavenger 5 blocks out and half a block
            // up.
            double angle = this.random.nextDouble() * 6.2831854820251465;
            charognard.moveTo(this.getX() + Math.cos(angle) * 5.0, this.getY() + 0.5,
                    this.getZ() + Math.sin(angle) * 5.0, this.random.nextFloat() * 360.0F, 0.0F);
            charognard.finalizeSpawn(niveau, niveau.getCurrentDifficultyAt(charognard.blockPosition()),
                    net.minecraft.world.entity.MobSpawnType.MOB_SUMMONED, null);
            // The target is set before the scavenger is added to the level, so it arrives already
            // hunting.
            charognard.setTarget(cible);
            niveau.addFreshEntity(charognard);
            niveau.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                    charognard.getX(), charognard.getY() + 0.5, charognard.getZ(), 10, 0.3, 0.3, 0.3, 0.02);
            ajoutes++;
        }
        return ajoutes;
    }

    // --- aspiration -------------------------------------------------------------

    /**
     * L'aspiration : il cherche au hasard un bloc de Mœlle Vive autour de lui
     * et le boit. Rend false si aucun n'a été trouvé.
     */
    public boolean aspirer(ServerLevel niveau) {
        // Makes up to 160 random probes (RAYON_MOELLE times 8) in a box 41 blocks wide on x and z,
        // from 6 blocks below to 10 above. The first Mœlle Vive block found is drunk, so each call
        // drinks at most one.
        BlockState vive = Strate10.MOELLE_VIVE.get().defaultBlockState();
        BlockPos centre = this.blockPosition();
        BlockPos.MutableBlockPos curseur = new BlockPos.MutableBlockPos();
        for (int essai = 0; essai < RAYON_MOELLE * 8; essai++) {
            curseur.set(centre.getX() + this.random.nextInt(RAYON_MOELLE * 2 + 1) - RAYON_MOELLE,
                    centre.getY() + this.random.nextInt(17) - 6,
                    centre.getZ() + this.random.nextInt(RAYON_MOELLE * 2 + 1) - RAYON_MOELLE);
            // The isLoaded check keeps probes from reading unloaded chunks.
            if (!niveau.isLoaded(curseur) || !niveau.getBlockState(curseur).is(vive.getBlock())) {
                continue;
            }
            // An immutable copy is passed because the cursor is reused between probes.
            this.boire(niveau, curseur.immutable());
            return true;
        }
        return false;
    }

    /** Un bloc avalé : la moelle devient sèche, le gardien se soigne. */
    public void boire(ServerLevel niveau, BlockPos pos) {
        // The block is dried first, so the same block cannot be drunk twice.
        niveau.setBlockAndUpdate(pos, Strate10.MOELLE_SECHEE.get().defaultBlockState());
        this.heal(SOIN_MOELLE);

        /* une traînée de particules du bloc jusqu'à la gorge du gardien */
        Vec3 depart = Vec3.atCenterOf(pos);
        Vec3 gorge = this.position().add(0.0, this.getBbHeight() * 0.8, 0.0);
        // Thirteen evenly spaced points, both ends included, from the block's centre to 80% of the
        // hitbox height.
        for (int i = 0; i <= 12; i++) {
            Vec3 point = depart.lerp(gorge, i / 12.0);
            niveau.sendParticles(net.minecraft.core.particles.ParticleTypes.DRIPPING_HONEY,
                    point.x, point.y, point.z, 1, 0.05, 0.05, 0.05, 0.0);
        }
        this.playSound(GardienS10.ASPIRE.get(), 2.0F, 1.0F);
        this.annoncer(niveau, "repu");
    }

    // --- combat ----------------------------------------------------------------

    @Override
    public boolean doHurtTarget(Entity cible) {
        // Only successful melee hits on living victims call OsFragiles.fracturer.
        boolean touche = super.doHurtTarget(cible);
        if (touche && cible instanceof LivingEntity victime) {
            OsFragiles.fracturer(victime);
        }
        return touche;
    }

    /**
     * These sources are rejected before any of the normal damage handling in super runs.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        /* insensible à ses charognards, à ses propres attaques, aux chutes et à l'étouffement */
        if (source.getEntity() instanceof CharognardMoelle
                || source.getDirectEntity() instanceof CrachatMoelle
                || source.getDirectEntity() instanceof EvokerFangs
                || source.is(DamageTypeTags.IS_FALL)
                || source.is(DamageTypes.IN_WALL)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public void tick() {
        super.tick();
        // On the client only the pose eases: toward 0 out of combat, 0.45 in LOVE and 1 in later
        // phases, closing 8% of the gap each tick. dresseAvant keeps the previous value for
        // interpolation between frames.
        if (this.level().isClientSide) {
            this.dresseAvant = this.dresse;
            float vise = this.enCombat() ? (this.etat() == LOVE ? 0.45F : 1.0F) : 0.0F;
            this.dresse += (vise - this.dresse) * 0.08F;
            return;
        }
        // Once a second (ticks 1, 21, 41 and so on), the server checks for duplicates and
        // re-registers a natural guardian. This restores its claim if the registry was cleared
        // while it was alive.
        if (this.isAlive() && this.tickCount % 20 == 1
                && this.level() instanceof ServerLevel niveau) {
            if (doublon(niveau)) {
                // discard removes it without a death. remove() still runs, but it only frees the
                // registry slot when this UUID is the one registered, which is not the case for a
                // duplicate.
                doublons++;
                this.discard();
                return;
            }
            if (this.naturel) {
                Registre.de(niveau).inscrire(this.getUUID());
            }
        }
        // Updated on every server tick, so the bar follows healing as well as damage.
        this.barre.setProgress(this.getHealth() / this.getMaxHealth());
    }

    /** Un second gardien naturel est un doublon : il s'efface. */
    public boolean doublon(ServerLevel niveau) {
        // A duplicate is a natural guardian whose UUID differs from the registered one. With
        // nothing registered there is no duplicate, and the first natural guardian to tick claims
        // the slot.
        Registre registre = Registre.de(niveau);
        return this.naturel && registre.vivant != null && !registre.vivant.equals(this.getUUID());
    }

    /** Compteur des doublons écartés. */
    public static int doublons;

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (this.level() instanceof ServerLevel niveau) {
            // The killer gets the event first, then every other player within 32 blocks; leaving
            // the killer out of the second pass avoids counting it twice.
            EvenementsS9.pour(source.getEntity(), "gardien_vaincu");
            for (Player proche : niveau.getEntitiesOfClass(Player.class,
                    this.getBoundingBox().inflate(32.0), p -> p != source.getEntity())) {
                EvenementsS9.pour(proche, "gardien_vaincu");
            }
            if (this.naturel) {
                // Records the death time, which starts the regrowth delay checked in installer.
                Registre.de(niveau).mort(this.getUUID(), niveau.getGameTime());
            }
            this.annoncer(niveau, "mort");
            // Removes every viewer so the bar disappears on death.
            this.barre.removeAllPlayers();
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        super.remove(reason);
        // Deaths are handled by die(). This branch frees the slot only for a natural guardian
        // destroyed while still alive, for example by discard. Unloading does not destroy the
        // entity, so an unloaded guardian keeps its slot.
        if (reason.shouldDestroy() && this.naturel && this.level() instanceof ServerLevel niveau
                && !this.isDeadOrDying()) {
            /* retiré sans mourir : la place se libère pour un autre */
            Registre.de(niveau).oter(this.getUUID());
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer joueur) {
        super.startSeenByPlayer(joueur);
        // Bar viewers follow entity tracking, so the bar is shown to exactly the players who can
        // see the guardian.
        this.barre.addPlayer(joueur);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer joueur) {
        super.stopSeenByPlayer(joueur);
        this.barre.removePlayer(joueur);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData groupData) {
        // Required persistence, together with removeWhenFarAway returning false, keeps it from
        // despawning. A nest not set beforehand defaults to the spawn block.
        this.setPersistenceRequired();
        if (this.nid == null) {
            this.nid = this.blockPosition();
        }
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    /** Marqué comme *le* gardien persistant, suivi par le registre. */
    public void naturel(boolean naturel) {
        this.naturel = naturel;
    }

    public boolean naturel() {
        return this.naturel;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The nest is stored as a packed long and left out when null.
        tag.putByte("Etat", (byte) this.etat());
        tag.putBoolean("Naturel", this.naturel);
        if (this.nid != null) {
            tag.putLong("Nid", this.nid.asLong());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Restoring ETAT directly keeps the reached phase across reloads, even if health would now
        // give a lower one, until the guardian next leaves combat.
        this.entityData.set(ETAT, tag.getByte("Etat"));
        this.naturel = tag.getBoolean("Naturel");
        if (tag.contains("Nid")) {
            this.nid = BlockPos.of(tag.getLong("Nid"));
        }
        // A custom name replaces the translated boss bar title.
        if (this.hasCustomName()) {
            this.barre.setName(this.getDisplayName());
        }
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return GardienS10.CRI.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 240;
    }

    @Override
    protected float getSoundVolume() {
        return 2.5F;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return GardienS10.BLESSE.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return GardienS10.MORT.get();
    }

    // =============================================================================
    // Le spawn naturel, sur le nid de l'ossuaire.
    // =============================================================================

    /** Le nid du gardien dans le terrain actuel de la strate 10, s'il est connu. */
    public static @Nullable BlockPos nidActuel() {
        // Null when no current terrain is known; otherwise the nest of the terrain's ossuary.
        TerrainStrate10 terrain = TerrainStrate10.actuel();
        return terrain == null ? null : terrain.ossuaire.nidGardien();
    }

    @SubscribeEvent
    public static void installer(LevelTickEvent.Post event) {
        // Runs after every level tick, but acts only in strate 10, once every 100 ticks at offset
        // 7, not on Peaceful, and only when the nest is loaded and a player is within 48 blocks of
        // it.
        if (!(event.getLevel() instanceof ServerLevel niveau) || !Strates.estS10(niveau)) {
            return;
        }
        if (niveau.getGameTime() % 100L != 7L) {
            return;
        }
        if (niveau.getDifficulty() == Difficulty.PEACEFUL) {
            return;
        }
        BlockPos nid = nidActuel();
        if (nid == null || !niveau.isLoaded(nid)) {
            return;
        }
        Vec3 centre = Vec3.atBottomCenterOf(nid);
        if (niveau.getNearestPlayer(centre.x, centre.y, centre.z, 48.0, false) == null) {
            return;
        }

        Registre registre = Registre.de(niveau);
        List<GardienMoelle> dejaLa = niveau.getEntitiesOfClass(GardienMoelle.class,
                new AABB(nid).inflate(16.0));
        if (registre.vivant != null) {
            // The registered guardian counts as present if it is found within 16 blocks of the
            // nest or anywhere in the level by UUID.
            boolean present = dejaLa.stream().anyMatch(g -> g.getUUID().equals(registre.vivant))
                    || niveau.getEntity(registre.vivant) != null;
            if (present) {
                registre.absent = 0;
                return;
            }
            // Each missed check adds 100, matching the check period, so the sixth miss in a row
            // reaches 600 and frees the slot. absent is not saved, so it restarts at 0 after a
            // reload.
            registre.absent += 100;
            if (registre.absent < 600) {
                /* une absence passagère (chunk en chargement) est tolérée un temps */
                return;
            }
            registre.oter(registre.vivant);
        }
        /* la repousse prend un temps : trois jours pleins après la dernière mort */
        if (niveau.getGameTime() - registre.derniereMort < REPOUSSE && registre.derniereMort > 0L) {
            // A derniereMort of 0 means no death has been recorded, so the very first placement
            // does not wait.
            return;
        }
        // An unregistered natural guardian near the nest blocks a new placement; it will claim the
        // slot on its next once-a-second check.
        if (dejaLa.stream().anyMatch(GardienMoelle::naturel)) {
            return;
        }
        installer(niveau, nid);
    }

    public static @Nullable GardienMoelle installer(ServerLevel niveau, BlockPos nid) {
        // The nest and natural flag are set before finalizeSpawn, so finalizeSpawn keeps this
        // nest. The UUID is registered at once, so the next check finds it present.
        GardienMoelle gardien = GardienS10.GARDIEN.get().create(niveau);
        if (gardien == null) {
            return null;
        }
        gardien.moveTo(nid.getX() + 0.5, nid.getY(), nid.getZ() + 0.5, niveau.random.nextFloat() * 360.0F, 0.0F);
        gardien.nid(nid);
        gardien.naturel(true);
        gardien.finalizeSpawn(niveau, niveau.getCurrentDifficultyAt(nid), MobSpawnType.EVENT, null);
        niveau.addFreshEntity(gardien);
        Registre.de(niveau).inscrire(gardien.getUUID());
        return gardien;
    }

    // =============================================================================
    // Le registre du gardien (SavedData, un par dimension) — local à S10.
    // =============================================================================

    public static final class Registre extends SavedData {

        /**
         * vivant is the UUID of the one natural guardian, derniereMort the game time of its last
         * death, and absent the ticks of consecutive missed presence checks, which is never saved.
         */
        public @Nullable UUID vivant;
        public long derniereMort;
        int absent;

        /**
         * One instance per ServerLevel's data storage under a fixed name; it is loaded with lire,
         * or created empty on first use.
         */
        public static Registre de(ServerLevel niveau) {
            return niveau.getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(Registre::new, Registre::lire, null),
                    "fentetia_hole_gardien_moelle");
        }

        static Registre lire(CompoundTag tag, HolderLookup.Provider provider) {
            Registre registre = new Registre();
            if (tag.hasUUID("Vivant")) {
                registre.vivant = tag.getUUID("Vivant");
            }
            // A missing Mort key reads as 0, which installer treats as no recorded death.
            registre.derniereMort = tag.getLong("Mort");
            return registre;
        }

        void inscrire(UUID id) {
            // Registering the same UUID again changes nothing and does not mark the data dirty.
            if (!id.equals(this.vivant)) {
                this.vivant = id;
                this.absent = 0;
                this.setDirty();
            }
        }

        public void oter(UUID id) {
            // Clears the slot only when the id matches, so a guardian that no longer holds the
            // slot cannot free another's.
            if (id.equals(this.vivant)) {
                this.vivant = null;
                this.absent = 0;
                this.setDirty();
            }
        }

        /**
         * The death time is stored even when the id no longer matches, so the death of any natural
         * guardian restarts the regrowth delay.
         */
        void mort(UUID id, long temps) {
            this.oter(id);
            this.derniereMort = temps;
            this.setDirty();
        }

        /**
         * Also resets the death time, so the next installer check may place a guardian at once.
         */
        public void vider() {
            this.vivant = null;
            this.derniereMort = 0L;
            this.absent = 0;
            this.setDirty();
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
            // vivant is left out when null, and lire treats a missing key as no guardian.
            if (this.vivant != null) {
                tag.putUUID("Vivant", this.vivant);
            }
            tag.putLong("Mort", this.derniereMort);
            return tag;
        }
    }
}
