package com.fentetia.hole.faune.s6;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s4.RampeurS4;

import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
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
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.joml.Vector3f;

/**
 * <b>DragonCristal</b> — le DRAGON DE CRISTAL : boss multi-parties, un seul
 * vivant par dimension (voir {@link Registre}). Il souffle un cone
 * d'amethyste qui blesse et ralentit, entre en furie sous mi-vie, et ne
 * reapparait naturellement que {@link #RENAISSANCE} ticks apres sa mort.
 */
public class DragonCristal extends RampeurS4 {

    /**
     * Max health. Fury starts once health falls below half of this, so below 160.
     */
    public static final float PV = 320.0f;
    public static final float DEGATS = 14.0f;

    // --- son souffle ---
    public static final double SOUFFLE = 14.0;
    /**
     * Minimum dot product between the unit aim direction and the unit direction to a victim. 0.8
     * gives a cone about 36.9 degrees either side of the aim line.
     */
    public static final double COS_CONE = 0.8;
    public static final float DEGATS_SOUFFLE = 8.0f;
    /**
     * Ticks between two breaths. Fury halves this to 60.
     */
    public static final int RECHARGE_SOUFFLE = 120;

    /** Respawn naturel (72 000 t) apres la mort du dragon inscrit. */
    public static final long RENAISSANCE = 72_000L;

    /** Compteurs de debug. */
    public static int souffles, touches, dissipes;
    /**
     * The bar is shown only to players currently tracking the dragon (see startSeenByPlayer /
     * stopSeenByPlayer). Its progress is refreshed on every server AI step.
     */
    private final ServerBossEvent barre = new ServerBossEvent(
            Component.translatable("entity.fentetia_hole.hole_dragon_cristal"),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * Delay before the first breath. It is not saved, so every load restarts the countdown from
     * 60.
     */
    private int rechargeSouffle = 60;
    private boolean furie;
    /**
     * Model-to-world scale: one model unit is 2.6 / 16 = 0.1625 blocks.
     */
    public static final float ECHELLE = 2.6F;

    public DragonCristal(EntityType<? extends DragonCristal> type, Level niveau) {
        super(type, niveau);
        // Part i is built from row i of PARTIES. placerParties reads the offsets by the same
        // index, so the two arrays must stay in the same order.
        this.parties = new PartieDragon[PARTIES.length];
        for (int i = 0; i < PARTIES.length; i++) {
            Object[] q = PARTIES[i];
            this.parties[i] = new PartieDragon(this, (String) q[0], (float) q[1], (float) q[2]);
        }
        this.xpReward = 500;
        // A persistent boss is never despawned. removeWhenFarAway also returns false.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, PV)
                .add(Attributes.ARMOR, 14.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0)
                .add(Attributes.ATTACK_DAMAGE, DEGATS)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 7.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 16.0f));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Target scan every 10 ticks, requiring sight but not reachability.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true,
                false, null) {
            @Override
            protected AABB getTargetSearchArea(double d) {
                // The vertical reach is a fixed 24 blocks, whatever the follow range, so a dragon
                // clinging to a wall or ceiling still finds players above or below it.
                return mob.getBoundingBox().inflate(d, 24.0, d);
            }
        });
    }

    /** Duree d'un pas : lent au repos (6), plus vif en chasse (3), encore plus en furie (2). */
    @Override
    protected int dureePas(boolean chasse) {
        return !chasse ? 6 : (furie ? 2 : 3);
    }

    public boolean furie() {
        return furie;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        ramper();
        LivingEntity c = getTarget();
        setAggressive(c != null);

        // --- furie sous mi-vie ---
        if (!furie && getHealth() < getMaxHealth() * 0.5f) {
            furie = true;
            annoncer("dragon_rage", 48.0);
            playSound(SoundEvents.ENDER_DRAGON_GROWL, 2.0f, 1.4f);
        }

        // --- souffle d'amethyste : cone ---
        if (rechargeSouffle > 0) {
            rechargeSouffle--;
        } else if (c != null && c.isAlive()
                && distanceTo(c) <= SOUFFLE && hasLineOfSight(c)) {
            souffler(c);
            // 120 ticks normally, 60 in fury.
            rechargeSouffle = furie ? RECHARGE_SOUFFLE / 2 : RECHARGE_SOUFFLE;
        }

        barre.setProgress(getHealth() / getMaxHealth());
    }

    /**
     * Souffle vers la cible : les entites vivantes dans le cone (hors autres
     * dragons) et en ligne de vue recoivent les degats et un ralentissement.
     * Les particules tracent le cone. Renvoie le nombre d'entites touchees.
     */
    public int souffler(LivingEntity cible) {
        // On the client nothing happens and the debug counters stay unchanged.
        if (!(level() instanceof ServerLevel serveur)) {
            return 0;
        }
        souffles++;
        Vec3 oeil = getEyePosition();
        Vec3 dir = cible.getEyePosition().subtract(oeil).normalize();
        int touchees = 0;
        // 8 damage normally, 8 x 1.4 = 11.2 in fury.
        float deg = furie ? DEGATS_SOUFFLE * 1.4f : DEGATS_SOUFFLE;
        // The inflated box is a cube. The distance test below trims it to a sphere of radius
        // SOUFFLE. Other dragons, and this one, are never hit.
        for (LivingEntity v : serveur.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(SOUFFLE),
                vivant -> vivant != this && vivant.isAlive() && !(vivant instanceof DragonCristal))) {
            Vec3 d = v.getEyePosition().subtract(oeil);
            double longueur = d.length();
            // Victims closer than 0.001 are skipped so the division by the length never uses a
            // near-zero value.
            if (longueur > SOUFFLE || longueur < 0.001
                    || d.scale(1.0 / longueur).dot(dir) < COS_CONE
                    || !hasLineOfSight(v)) {
                continue;
            }
            // Slowness II for 80 ticks (4 s) is given only when hurt returns true. An invulnerable
            // victim, or a hit that is refused, is neither slowed nor counted.
            if (v.hurt(damageSources().mobAttack(this), deg)) {
                v.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1), this);
                touchees++;
            }
        }
        touches += touchees;

        // le cone, materialise : end_rod + poussiere violette, elargi avec la distance
        DustParticleOptions violet =
                new DustParticleOptions(new Vector3f(0.8f, 0.5f, 1.0f), 1.4f);
        // Particle samples run at t = 1, 1.7, ... 13.6, which is 19 points. The spread grows from
        // 0.25 to 3.4 blocks. The spread is only visual; hits use COS_CONE.
        for (double t = 1.0; t <= SOUFFLE; t += 0.7) {
            Vec3 p = oeil.add(dir.scale(t));
            double rayon = t * 0.25;
            serveur.sendParticles(ParticleTypes.END_ROD,
                    p.x, p.y, p.z, 2, rayon, rayon, rayon, 0.02);
            serveur.sendParticles(violet, p.x, p.y, p.z, 2, rayon, rayon, rayon, 0.0);
        }
        playSound(SoundEvents.ENDER_DRAGON_SHOOT, 2.0f, 1.3f);
        playSound(SoundEvents.AMETHYST_CLUSTER_BREAK, 2.0f, 0.6f);
        return touchees;
    }

    /** Il est MULTI-PART : les {@link PartieDragon} portent les degats. */
    private final PartieDragon[] parties;

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return parties;
    }

    public PartieDragon[] parties() {
        return parties;
    }

    /** Ids des parties : id parent + 1 .. + n. */
    @Override
    public void setId(int id) {
        // Parts take consecutive ids after the parent. A parent with id 100 and seven parts gives
        // ids 101 to 107.
        super.setId(id);
        for (int i = 0; i < parties.length; i++) {
            parties[i].setId(id + i + 1);
        }
    }

    /** Les parties : nom, largeur, hauteur, puis decalage local (droite, haut, avant). */
    static final Object[][] PARTIES = {
            { "tete", 2.2f, 2.0f, 0.0, 1.6, 7.0 },
            { "cou", 2.0f, 2.0f, 0.0, 1.6, 4.2 },
            { "aile_d", 6.0f, 0.8f, 9.5, 2.6, 0.0 },
            { "aile_g", 6.0f, 0.8f, -9.5, 2.6, 0.0 },
            { "queue0", 2.0f, 1.8f, 0.0, 1.0, -4.0 },
            { "queue1", 1.6f, 1.4f, 0.0, 0.8, -6.8 },
            { "queue2", 1.2f, 1.2f, 0.0, 0.6, -9.4 } };

    public static final String[] PATTES = { "patte_avd", "patte_avg", "patte_ard", "patte_arg" };
    /** Les 4 hanches en coordonnees du modele (x, z). */
    public static final float[][] HANCHES = { { 6, -8 }, { -6, -8 }, { 6, 8 }, { -6, 8 } };
    /** Longueur de patte, en unites du modele. */
    public static final float LONGUEUR_PATTE = 12.0f;
    /** Ecart maximal vers le bas (patte allongee). */
    public static final float ALLONGE = 5.0f;
    /** Ecart maximal vers le haut (patte pliee). */
    public static final float PLI = 8.0f;
    public final float[] ikVue = new float[4];

    /** Ecart de chaque patte par rapport a sa longueur neutre, d'apres un raycast
     *  depuis la hanche vers la surface d'appui, borne a [-PLI, ALLONGE]. */
    public static float[] ecartsPattes(DragonCristal e) {
        // One gap per leg, in the order of HANCHES and PATTES.
        float[] r = new float[4];
        // 2.6 / 16 = 0.1625 blocks per model unit.
        double ech = ECHELLE / 16.0;
        // repere local : normale (n), avant (f)
        double nx = 0, ny = 1, nz = 0;
        double fx, fy = 0, fz;
        if (e.accroche()) {
            Direction d = e.appui();
            Direction h = e.cap();
            // If the heading is parallel to the support normal, the cross product below would be
            // zero. A perpendicular heading is chosen instead: north on a floor or ceiling, up on
            // a wall.
            if (h.getAxis() == d.getAxis()) {
                h = d.getAxis() == Direction.Axis.Y ? Direction.NORTH : Direction.UP;
            }
            nx = -d.getStepX();
            ny = -d.getStepY();
            nz = -d.getStepZ();
            fx = h.getStepX();
            fy = h.getStepY();
            fz = h.getStepZ();
        } else {
            float a = e.yBodyRot * Mth.DEG_TO_RAD;          // le corps tourne, pas la tete
            fx = -Mth.sin(a);
            fz = Mth.cos(a);
        }
        // right = forward x normal. On the ground facing +Z, (0,0,1) x (0,1,0) gives (-1,0,0).
        double rx = fy * nz - fz * ny;
        double ry = fz * nx - fx * nz;
        double rz = fx * ny - fy * nx;
        Vec3 b = e.position();
        // accroche a une paroi : base au milieu de la face collee ; au plafond : base en haut
        if (e.accroche() && Math.abs(ny) < 0.5) {
            b = b.add(-nx * e.getBbWidth() / 2, e.getBbHeight() / 2, -nz * e.getBbWidth() / 2);
        } else if (ny < -0.5) {
            b = b.add(0, e.getBbHeight(), 0);
        }
        for (int i = 0; i < 4; i++) {
            double mx = -HANCHES[i][0] * ech;                 // x MC inverse
            double mz = -HANCHES[i][1] * ech;                 // z MC inverse
            // The hip sits one neutral leg length from the base along the normal: 12 x 0.1625 =
            // 1.95 blocks.
            double hy = LONGUEUR_PATTE * ech;
            Vec3 hanche = b.add(
                    rx * mx + fx * mz + nx * hy,
                    ry * mx + fy * mz + ny * hy,
                    rz * mx + fz * mz + nz * hy);
            // The cast reaches 21 model units (3.41 blocks) from the hip toward the surface.
            double portee = 21.0 * ech;
            Vec3 bout = hanche.add(-nx * portee, -ny * portee, -nz * portee);
            BlockHitResult t = e.level().clip(
                    new ClipContext(hanche, bout,
                            ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, e));
            // This array is shared by every dragon, so it holds the hips of whichever dragon was
            // computed last.
            DERNIERES[i] = hanche;
            // A miss counts as full reach: 21 - 12 = 9, clamped to ALLONGE = 5. A hit 1.3 blocks
            // from the hip gives 8 - 12 = -4.
            double dist = t.getType() == HitResult.Type.MISS
                    ? portee : t.getLocation().distanceTo(hanche);
            // ecart vs la longueur neutre : positif = allonger, negatif = plier
            r[i] = Mth.clamp((float) (dist / ech - LONGUEUR_PATTE), -PLI, ALLONGE);
        }
        return r;
    }

    /** Debug : position de chaque hanche au dernier calcul. */
    public static final Vec3[] DERNIERES = new Vec3[4];

    void placerParties() {
        double nx = 0, ny = 1, nz = 0, fx, fy = 0, fz;
        double cy = getBbHeight() / 2.0;
        if (accroche()) {
            Direction d = appui();
            Direction h = cap();
            if (h.getAxis() == d.getAxis()) {
                h = d.getAxis() == Direction.Axis.Y ? Direction.NORTH : Direction.UP;
            }
            nx = -d.getStepX();                       // surface -> air
            ny = -d.getStepY();
            nz = -d.getStepZ();
            fx = h.getStepX();                        // direction de la tete
            fy = h.getStepY();
            fz = h.getStepZ();
        } else {
            // Parts follow getYRot, while the legs use yBodyRot.
            float a = getYRot() * Mth.DEG_TO_RAD;     // yaw vanilla : 0 = +Z
            fx = -Mth.sin(a);
            fz = Mth.cos(a);
        }
        // droite = avant x haut
        double rx = fy * nz - fz * ny;
        double ry = fz * nx - fx * nz;
        double rz = fx * ny - fy * nx;
        // origine : centre de la boite, decale vers la surface d'appui
        double dn = getBbWidth() / 2.0;
        double ox = getX() - nx * dn;
        double oy = getY() + cy - ny * cy;
        double oz = getZ() - nz * dn;
        for (int i = 0; i < parties.length; i++) {
            Object[] q = PARTIES[i];
            double offX = (double) q[3], offY = (double) q[4], offZ = (double) q[5];
            var p = parties[i];
            double x = ox + rx * offX + nx * offY + fx * offZ;
            // setPos places the bottom of the part, so half its height is removed to centre it on
            // the offset.
            double y = oy + ry * offX + ny * offY + fy * offZ - p.getBbHeight() / 2.0;
            double z = oz + rz * offX + nz * offY + fz * offZ;
            // The position the part had before this move is kept as the old position, so drawing
            // between ticks starts from where the part really was.
            p.xo = p.getX();
            p.yo = p.getY();
            p.zo = p.getZ();
            p.xOld = p.xo;
            p.yOld = p.yo;
            p.zOld = p.zo;
            p.setPos(x, y, z);
        }
    }

    /** Les parties sont placees apres la physique du tick. */
    @Override
    public void aiStep() {
        // Parts are placed after super.aiStep, so they follow this tick's movement, not the
        // previous one.
        super.aiStep();
        placerParties();
    }

    /**
     * Un seul dragon par dimension : chaque dragon verifie le {@link Registre}.
     * Si un autre dragon inscrit est encore vivant, celui-ci se dissipe ;
     * sinon il s'inscrit a sa place.
     */
    @Override
    public void tick() {
        super.tick();
        // The check runs once a second on ticks 1, 21, 41 and so on, so a new dragon is checked on
        // its first tick.
        if (!level().isClientSide && isAlive() && tickCount % 20 == 1
                && level() instanceof ServerLevel serveur) {
            Registre registre = Registre.de(serveur);
            // If the registered dragon is not loaded, or not alive, this one takes its place. If
            // the old dragon loads again later, it is the one that finds a live rival and is
            // discarded.
            if (!getUUID().equals(registre.vivant)) {
                Entity autre = registre.vivant == null
                        ? null : serveur.getEntity(registre.vivant);
                if (autre instanceof DragonCristal d && d.isAlive()) {
                    dissipes++;
                    HoleMod.LOGGER.info("[Hole] dragon de cristal en double dissipe ({})", getUUID());
                    discard();
                    // Return right after discard so nothing more runs on a removed entity this
                    // tick.
                    return;
                }
                registre.inscrire(getUUID());
            }
        }
    }

    /** La mort du dragon inscrit arme le respawn naturel. */
    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (level() instanceof ServerLevel serveur) {
            Registre registre = Registre.de(serveur);
            // Only the registered dragon's death starts the respawn delay. A duplicate dying
            // leaves the registry untouched.
            if (getUUID().equals(registre.vivant)) {
                registre.mort(serveur.getGameTime());
            }
            // The death message is sent for any dragon, to players within 96 blocks.
            annoncer("dragon_mort", 96.0);
        }
    }

    private void annoncer(String cle, double r) {
        for (Player j : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(r))) {
            // true shows the message above the hotbar instead of in chat.
            j.displayClientMessage(Component.translatable("message.fentetia_hole.hole." + cle), true);
        }
    }

    /** Le registre de la dimension : le dragon vivant + l'instant de sa derniere mort. */
    public static final class Registre extends SavedData {
        @Nullable
        public UUID vivant;
        /**
         * Long.MIN_VALUE means "never died". libre tests it before subtracting, because the game
         * time minus MIN_VALUE would overflow to a negative number.
         */
        public long mortAu = Long.MIN_VALUE;

        public static Registre de(ServerLevel serveur) {
            // Data storage belongs to each ServerLevel, so there is one registry per dimension.
            return serveur.getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(Registre::new, Registre::lire, null),
                    "fentetia_hole_dragon_cristal");
        }

        static Registre lire(CompoundTag t, HolderLookup.Provider p) {
            Registre r = new Registre();
            // Missing tags keep the defaults: no living dragon, and no death recorded.
            if (t.hasUUID("Vivant")) {
                r.vivant = t.getUUID("Vivant");
            }
            if (t.contains("MortAu")) {
                r.mortAu = t.getLong("MortAu");
            }
            return r;
        }

        @Override
        public CompoundTag save(CompoundTag t, HolderLookup.Provider p) {
            if (vivant != null) {
                t.putUUID("Vivant", vivant);
            }
            t.putLong("MortAu", mortAu);
            return t;
        }

        public void inscrire(UUID u) {
            vivant = u;
            // Marks the data dirty so it is written on the next save.
            setDirty();
        }

        public void mort(long quand) {
            vivant = null;
            mortAu = quand;
            setDirty();
        }

        public boolean libre(ServerLevel serveur) {
            if (vivant != null) {
                return false;
            }
            // Example: a death at game time 100 000 frees the slot from 172 000.
            return mortAu == Long.MIN_VALUE
                    || serveur.getGameTime() - mortAu >= RENAISSANCE;
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer j) {
        super.startSeenByPlayer(j);
        barre.addPlayer(j);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer j) {
        super.stopSeenByPlayer(j);
        barre.removePlayer(j);
    }

    @Override
    public boolean removeWhenFarAway(double d) {
        return false;
    }

    @Override
    public boolean causeFallDamage(float distance, float mult, DamageSource source) {
        return false;
    }

    @Override
    public boolean canBeAffected(MobEffectInstance e) {
        // insensible au poison, au wither et au ralentissement
        return !e.is(MobEffects.POISON) && !e.is(MobEffects.WITHER)
                && !e.is(MobEffects.MOVEMENT_SLOWDOWN)
                && super.canBeAffected(e);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag t) {
        super.addAdditionalSaveData(t);
        // Only fury is saved. The breath countdown is not.
        t.putBoolean("Furie", furie);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag t) {
        super.readAdditionalSaveData(t);
        furie = t.getBoolean("Furie");
        // The bar name is updated only on load. It otherwise keeps the translated default.
        if (hasCustomName()) {
            barre.setName(getDisplayName());
        }
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau, DifficultyInstance diff,
            MobSpawnType raison, @Nullable SpawnGroupData donnees) {
        SpawnGroupData d = super.finalizeSpawn(niveau, diff, raison, donnees);
        // Eggs, commands and spawners cling to the block below and are not registered here. They
        // register on their first check if no registered dragon is alive.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) {
            accrocherIci(blockPosition(), Direction.DOWN);
        } else {
            // apparition naturelle : pose sur la surface, puis inscription au registre
            placerSurFace(blockPosition(), 0.5f, 0.3f);
            // A natural spawn registers at once and replaces any previous entry.
            Registre.de(niveau.getLevel()).inscrire(getUUID());
        }
        return d;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.AMETHYST_BLOCK_RESONATE;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ENDER_DRAGON_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ENDER_DRAGON_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        return 2.0f;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState s) {
        playSound(SoundEvents.AMETHYST_BLOCK_STEP, 0.6f, 0.6f);
    }

    /**
     * Regles d'apparition : celles de {@link S6#apparition} ; en apparition
     * naturelle, il faut en plus que le registre soit libre et qu'aucun
     * dragon ne soit vivant dans la dimension.
     */
    public static boolean peutApparaitre(EntityType<DragonCristal> type, ServerLevelAccessor niveau,
            MobSpawnType raison, BlockPos pos, RandomSource r) {
        if (!S6.apparition(niveau, raison, pos, DragonCristal.class, 1, true, true, 128.0)) {
            return false;
        }
        // Only natural and chunk-generation spawns are limited by the registry. Other spawns rely
        // on the tick check to remove duplicates.
        if (raison == MobSpawnType.NATURAL || raison == MobSpawnType.CHUNK_GENERATION) {
            ServerLevel serveur = niveau.getLevel();
            if (!Registre.de(serveur).libre(serveur)) {
                return false;
            }
            // le registre ne sait pas tout : on verifie aussi les dragons presents
            if (!serveur.getEntities(type, (Predicate<DragonCristal>) e -> e.isAlive()).isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
