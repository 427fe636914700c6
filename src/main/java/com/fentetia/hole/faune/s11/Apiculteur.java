/*
 * The Apiculteur is a hostile mob that holds a grudge against one player, stored by UUID, for
 * COLERE ticks. facher starts the grudge and can be reached three ways: from the static colere,
 * which angers every Apiculteur around a position; from hurt when a player lands a hit; and
 * indirectly through aiStep timing. facher also calls appeler, which turns nearby MoucheLarme
 * flies on the player and spawns more until two are present. The targeting goal uses enColere, so
 * the mob only seeks out the grudge player. aiStep counts the grudge down, and the save methods
 * keep it across reloads while it is active.
 */
package com.fentetia.hole.faune.s11;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class Apiculteur extends Monster implements GeoEntity {

    public static final double GARDE = 24.0;
    public static final int COLERE = 1200;   // 1 min de colère
    /**
     * Static counters shared by all instances: new grudges started, and appeler calls.
     */
    public static int coleres = 0;
    public static int appels = 0;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * UUID of the grudge player, null when there is none; cleared when the timer expires.
     */
    private java.util.UUID ennemi;
    /**
     * Remaining grudge ticks; 0 means calm.
     */
    private int colere;

    public Apiculteur(EntityType<? extends Apiculteur> type, Level level) {
        super(type, level);
        this.xpReward = 12;
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /**
     * Used as the target predicate: true only while the timer runs and the UUID matches.
     */
    public boolean enColere(LivingEntity e) {
        return colere > 0 && e.getUUID().equals(ennemi);
    }

    /**
     * Met en colère contre le joueur tous les Apiculteurs dans {@link #GARDE}
     * blocs autour de la position ; renvoie leur nombre.
     */
    public static int colere(Level level, BlockPos pos, Player joueur) {
        // Null, creative or spectator players anger no one, and the method returns 0.
        if (joueur == null || joueur.isCreative() || joueur.isSpectator()) return 0;
        int n = 0;
        // The search box is the block's 1x1x1 box grown by 24 on every side, so a cube 49 blocks
        // wide rather than a sphere.
        for (Apiculteur a : level.getEntitiesOfClass(Apiculteur.class, new AABB(pos).inflate(GARDE))) {
            a.facher(joueur);
            n++;
        }
        if (n > 0 && joueur != null) {
            // The message goes to the action bar (overlay flag true) and is sent only when at
            // least one Apiculteur was angered.
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.apiculteur.colere"), true);
        }
        return n;
    }

    /** Pose la colère sur ce joueur et appelle les Mouches contre lui. */
    public void facher(Player joueur) {
        // The sound and the coleres counter fire only for a new grudge. Repeat calls for the same
        // player just reset the timer to COLERE and call the flies again.
        if (!enColere(joueur)) {
            coleres++;
            playSound(FauneS11.API_COLERE.get(), 1.5F, 1.0F);
        }
        this.ennemi = joueur.getUUID();
        this.colere = COLERE;
        setTarget(joueur);
        appeler(joueur);
    }

    /** Lance les Mouches proches sur la cible et en fait venir jusqu'à en avoir deux. */
    public void appeler(Player cible) {
        // Nothing happens on the client, and appels is not counted there.
        if (!(level() instanceof ServerLevel sl)) return;
        List<MoucheLarme> autour = sl.getEntitiesOfClass(MoucheLarme.class, getBoundingBox().inflate(GARDE));
        autour.forEach(m -> m.setTarget(cible));
        // Every existing fly is retargeted, and the loop tops the count up to two: 0 nearby spawns
        // 2, 1 nearby spawns 1, 2 or more spawn none.
        for (int i = autour.size(); i < 2; i++) {
            MoucheLarme m = FauneS11.MOUCHE.get().create(sl);
            // If create fails, that slot is skipped, so fewer than two flies may result.
            if (m == null) continue;
            // New flies appear 2.5 blocks up, with a Gaussian horizontal offset and a random yaw.
            m.moveTo(getX() + random.nextGaussian(), getY() + 2.5, getZ() + random.nextGaussian(),
                    random.nextFloat() * 360.0F, 0.0F);
            // finalizeSpawn runs before the fly is added to the world and is tagged as a
            // reinforcement.
            m.finalizeSpawn(sl, sl.getCurrentDifficultyAt(blockPosition()), MobSpawnType.REINFORCEMENT, null);
            m.setTarget(cible);
            sl.addFreshEntity(m);
        }
        appels++;
    }

    @Override
    protected void registerGoals() {
        // Melee at 1.3x speed; true keeps chasing the target even when it cannot be seen.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.3, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Retaliates against attackers other than Apiculteurs, and setAlertOthers rallies nearby
        // Apiculteurs to the same target.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, Apiculteur.class).setAlertOthers());
        // Checks at random about once every 10 ticks and needs line of sight; only a player
        // matching enColere qualifies.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, this::enColere));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide) return;
        // When the timer reaches 0, the UUID is cleared and a player target is dropped, unless
        // that player was the last to hurt this mob, so retaliation continues.
        if (colere > 0 && --colere == 0) {
            ennemi = null;
            if (getTarget() instanceof Player && getLastHurtByMob() != getTarget()) setTarget(null);
        }
    }

    /** Frappé par un joueur, l'Apiculteur se met en colère contre lui. */
    @Override
    public boolean hurt(DamageSource source, float dmg) {
        boolean res = super.hurt(source, dmg);
        // Only damage that succeeds and comes from a player source angers the mob, and only on the
        // server; the hit itself also triggers appeler through facher.
        if (res && source.getEntity() instanceof Player p && !level().isClientSide) facher(p);
        return res;
    }

    @Override
    public boolean doHurtTarget(Entity e) {
        // frappe runs on every attack attempt, before it is known whether the attack landed.
        BeteS11.frappe(this);
        boolean res = super.doHurtTarget(e);
        // Poison at amplifier 1 for 80 ticks (4 s), added only when the attack succeeded.
        if (res && e instanceof LivingEntity l) l.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 1));
        return res;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // An expired or absent grudge writes nothing, so a reload starts calm.
        if (ennemi != null && colere > 0) { tag.putUUID("Ennemi", ennemi); tag.putInt("Colere", colere); }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Colere is read only next to a stored UUID; the two are always written together.
        if (tag.hasUUID("Ennemi")) { ennemi = tag.getUUID("Ennemi"); colere = tag.getInt("Colere"); }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return FauneS11.API_AMBIANT.get();
    }
    @Override
    protected SoundEvent getHurtSound(DamageSource s) {
        return FauneS11.API_BLESSE.get();
    }
    @Override
    protected SoundEvent getDeathSound() {
        return FauneS11.API_MORT.get();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar r) {
        r.add(BeteS11.controleur(this, "apiculteur", "idle", "walk", "attack"));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
