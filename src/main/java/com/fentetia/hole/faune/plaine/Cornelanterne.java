package com.fentetia.hole.faune.plaine;

import com.fentetia.hole.strate3.GenerateurStrate3;
import com.fentetia.hole.strate3.TerrainStrate3;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Cornelanterne — chèvre lumineuse. Docile quand on la laisse en paix, elle
 * broute de temps à autre; mais dès qu’un joueur s’approche, elle détale avec
 * toute sa harde.
 */
public class Cornelanterne extends Animal implements FauneDouceS3 {

    /**
     * Synced so clients can read the alert state for animation and ambient sound.
     */
    private static final EntityDataAccessor<Boolean> ALERTE =
            SynchedEntityData.defineId(Cornelanterne.class, EntityDataSerializers.BOOLEAN);

    /** Vue large (voir un humain debout). */
    public static final double VUE = 10.0;
    /** Vue réduite à l’accroupi — se glisser plus près sans se faire voir. */
    public static final double VUE_ACCROUPI = 4.0;
    /** Rayon dans lequel la harde est alertée. */
    public static final double HARDE = 16.0;
    /** Distance au-delà de laquelle elle oublie la peur (anti-oscillation). */
    public static final double CALME = 14.0;
    /** Vitesse de fuite. */
    public static final double VITESSE_FUITE = 2.0;
    /** Évènement d’entité : début du broutage. */
    private static final byte EV_BROUTE = 10;

    /** Le témoin sur lequel elle s’est fait effrayée. */
    @Nullable private LivingEntity danger;
    private int dureeAlerte;
    private int calme;
    /** Durée (tiques) du broutage en cours (0 = ne broute pas). */
    private int broute;
    /* Mirrors client-side : galop / effroi lissés. */
    private float galop, galopPrec;
    private float alerteC, alertePrec;

    public Cornelanterne(EntityType<? extends Cornelanterne> type, Level niveau) {
        super(type, niveau);
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.STEP_HEIGHT, 1.0)
                /* Chute sans dégâts jusqu’à 5 blocs. */
                .add(Attributes.SAFE_FALL_DISTANCE, 5.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(ALERTE, false);
    }

    /** True tant qu’elle fuit un danger. */
    public boolean alerte() {
        return this.entityData.get(ALERTE);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new Detaler());
        this.goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        this.goalSelector.addGoal(3, new TemptGoal(this, 1.0, this::isFood, false));
        this.goalSelector.addGoal(4, new FollowParentGoal(this, 1.1));
        /* 5. broutage rare au repos. */
        this.goalSelector.addGoal(5, new Brouter());
        /* 6. flânerie. */
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    public boolean isFood(ItemStack s) {
        return s.is(Items.APPLE) || s.is(Items.SWEET_BERRIES) || s.is(Items.GLOW_BERRIES);
    }

    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel niveau, AgeableMob autre) {
        return FaunePlaine.CORNELANTERNE.get().create(niveau);
    }

    /* =================== ALERTE / FUITE =================== */

    /** Fait détaler la harde alentour face au danger. */
    public void alerterHarde(LivingEntity d) {
        // The inflated box also covers this animal, so the caller flees too.
        for (Cornelanterne c : level().getEntitiesOfClass(Cornelanterne.class,
                getBoundingBox().inflate(HARDE))) {
            c.detaler(d);
        }
    }

    private void detaler(LivingEntity d) {
        this.danger = d;
        this.calme = 0;
        // Only the calm-to-alert switch resets dureeAlerte and plays the scream. Repeat alerts
        // from herd members just swap the danger and reset calme, so they do not restart the
        // 100-tick minimum.
        if (!alerte()) {
            entityData.set(ALERTE, true);
            this.dureeAlerte = 0;
            /* Bêlement d’effroi (haut, court) à la rupture. */
            this.playSound(SoundEvents.GOAT_SCREAMING_AMBIENT, 0.5f,
                    1.8f + random.nextFloat() * 0.2f);
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        /* Détection d’un humain à portée (modérée, accroupi réduit la portée)
         * : c’est elle qui détale en premier, avant même d’être agressée. */
        if (this.tickCount % 4 == 0 && !alerte()) {
            Player p = level().getNearestPlayer(getX(), getY(), getZ(), VUE, e ->
                    e instanceof Player j && !j.isCreative() && !j.isSpectator()
                            && (!j.isCrouching() || j.distanceToSqr(this) < VUE_ACCROUPI * VUE_ACCROUPI));
            if (p != null) {
                alerterHarde(p);
            }
        }
        /* Retour au calme quand le danger s’éloigne assez longtemps. */
        if (alerte()) {
            this.dureeAlerte++;
            // A null or dead danger counts as far, so the alert can wind down after the aggressor
            // dies.
            boolean loin = danger == null || !danger.isAlive()
                    || distanceToSqr(danger) > CALME * CALME;
            this.calme = loin ? calme + 1 : 0;
            // The alert lasts at least 100 ticks, then ends only after more than 40 consecutive
            // ticks with the danger beyond CALME. Any nearer tick resets calme to 0, so the count
            // starts over.
            if (dureeAlerte > 100 && calme > 40) {
                entityData.set(ALERTE, false);
                this.danger = null;
                getNavigation().stop();
            }
        }
    }

    /** Touchée : alerte la harde contre l’agresseur. */
    @Override
    public boolean hurt(DamageSource s, float d) {
        boolean r = super.hurt(s, d);
        // Server only, and only when the hit landed. The a != this check keeps self-inflicted
        // damage from making it flee itself.
        if (r && !level().isClientSide && s.getEntity() instanceof LivingEntity a && a != this) {
            alerterHarde(a);
        }
        return r;
    }

    /* =================== ANIMATION (côté client) =================== */

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            this.galopPrec = this.galop;
            this.alertePrec = this.alerteC;
            double v = getDeltaMovement().horizontalDistance();
            /* Le galop monte pendant la fuite rapide. */
            this.galop = Mth.clamp(galop + (alerte() && v > 0.15 ? 0.15f : -0.10f), 0f, 1f);
            /* L’effroi se cale sur l’état de fuite. */
            this.alerteC = Mth.clamp(alerteC + (alerte() ? 0.25f : -0.05f), 0f, 1f);
            // The countdown runs only on the client, started by EV_BROUTE at the same 60 ticks as
            // Brouter.
            if (broute > 0) {
                this.broute--;
            }
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EV_BROUTE) {
            this.broute = 60;
        } else {
            super.handleEntityEvent(id);
        }
    }

    /* Lectures lissées pour le rendu (client). */
    public float galop(float pt) { return Mth.lerp(pt, galopPrec, galop); }
    public float alerte(float pt) { return Mth.lerp(pt, alertePrec, alerteC); }
    /** 0→1→0 le long du broutage. */
    public float broute(float pt) {
        // This ramps over 8 ticks at each end. With b = 4 it gives 0.5, with b = 30 it gives 1,
        // and with b = 56 it gives 0.5 again.
        float b = broute - pt;
        return b <= 0 ? 0f : Mth.clamp(Math.min(b, 60f - b) / 8f, 0f, 1f);
    }

    /**
     * Lueur propre (0..1) : plus forte dans l’obscurité, pulse doucement au
     * repos et clignote vivement quand elle est en alerte.
     */
    public float lueur(float pt) {
        int l = level().getMaxLocalRawBrightness(blockPosition());
        // Light 15 gives 0 and light 0 gives 1.
        float obscur = 1f - l / 15f;
        float t = tickCount + pt;
        // Adding getId offsets the phase so a herd does not pulse in step. In full darkness base
        // can reach 0.98.
        float base = 0.18f + 0.72f * obscur + 0.08f * Mth.sin(t * 0.05f + getId());
        float a = alerte(pt);
        float flash = 0.5f + 0.5f * Mth.sin(t * 1.3f);
        // Since flash squared is in 0..1, the alert target is 0.55 to 1.0, blended in by the
        // smoothed alert level.
        return Mth.clamp(Mth.lerp(a, base, 0.55f + 0.45f * flash * flash), 0f, 1f);
    }

    /* =================== SONS =================== */

    @Override
    protected SoundEvent getAmbientSound() {
        /* Silencieuse quand elle fuit. */
        return alerte() ? null : SoundEvents.GOAT_AMBIENT;
    }

    /* Voix plus aiguë que celle de la chèvre. */
    @Override
    public float getVoicePitch() {
        // Pitch is 1.5 times the usual voice pitch.
        return super.getVoicePitch() * 1.5f;
    }

    @Override
    protected float getSoundVolume() {
        return 0.45f;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) {
        return SoundEvents.GOAT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.GOAT_DEATH;
    }

    /* =================== GOALS =================== */

    /** Fuite rapide loin du danger : recalcule la cible à mesure qu’il s’approche. */
    private class Detaler extends Goal {
        private int recalcul;

        Detaler() {
            // MOVE and LOOK keep lower-priority goals with these flags from steering it while it
            // flees.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return alerte();
        }

        @Override
        public void start() {
            this.recalcul = 0;
        }

        @Override
        public void tick() {
            boolean loin = Cornelanterne.this.danger == null || !Cornelanterne.this.danger.isAlive()
                    || Cornelanterne.this.distanceToSqr(Cornelanterne.this.danger) > CALME * CALME;
            // Once the danger is far and the minimum has passed, no new path is issued. The goal
            // ends when customServerAiStep clears ALERTE and canUse turns false.
            if (loin && Cornelanterne.this.dureeAlerte > 100) {
                return; // la fuite s’éteint, le goal s’arrêtera au prochain tour
            }
            /* Fuit dans le sens opposé au danger (recalcul toutes les 20 tiques ou à l’arrivée). */
            if (--recalcul <= 0 || Cornelanterne.this.getNavigation().isDone()) {
                recalcul = 20;
                // The target is up to 16 blocks away horizontally and 6 vertically, away from the
                // danger. It falls back to a random spot when no such point is found or there is
                // no danger.
                Vec3 c = Cornelanterne.this.danger != null
                        ? DefaultRandomPos.getPosAway(Cornelanterne.this, 16, 6,
                                Cornelanterne.this.danger.position())
                        : null;
                if (c == null) {
                    c = DefaultRandomPos.getPos(Cornelanterne.this, 16, 6);
                }
                if (c != null) {
                    Cornelanterne.this.getNavigation().moveTo(c.x, c.y, c.z, VITESSE_FUITE);
                }
            }
        }

        @Override
        public void stop() {
            Cornelanterne.this.getNavigation().stop();
        }
    }

    /** Broutage rare au repos. */
    private class Brouter extends Goal {
        private int t;

        Brouter() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // This is about one chance in 400 per check while calm and on the ground.
            return !alerte() && Cornelanterne.this.onGround()
                    && Cornelanterne.this.getRandom().nextInt(400) == 0;
        }

        @Override
        public void start() {
            this.t = 60;
            Cornelanterne.this.getNavigation().stop();
            // Broadcasting lets clients play the grazing animation, which the server never counts.
            Cornelanterne.this.level().broadcastEntityEvent(Cornelanterne.this, EV_BROUTE);
        }

        @Override
        public boolean canContinueToUse() {
            // An alert interrupts grazing right away.
            return t > 0 && !alerte();
        }

        @Override
        public void tick() {
            this.t--;
        }
    }

    /** Spawn (strate 3) : naturelle dans les Bois-Clairs et la Forêt, rare. */
    public static boolean peutApparaitre(EntityType<Cornelanterne> type, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos pos,
                                         RandomSource r) {
        if (raison == MobSpawnType.NATURAL
                || raison == MobSpawnType.CHUNK_GENERATION) {
            // Natural and chunk-generation spawns happen only in chunks made by GenerateurStrate3.
            if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate3)) {
                return false;
            }
            TerrainStrate3 t = TerrainStrate3.actuel();
            if (t == null || niveau.getFluidState(pos).is(FluidTags.WATER)
                    || !niveau.getBlockState(pos.below()).isSolid()) {
                return false;
            }
            TerrainStrate3.Colonne c = t.colonne(pos.getX(), pos.getZ());
            /* Pas dans l’eau ni sur les rives. */
            if (c.eau || c.rive) {
                return false;
            }
            /* Bois-Clairs & Forêt uniquement. */
            if (c.zone != TerrainStrate3.Zone.BOIS_CLAIR
                    && c.zone != TerrainStrate3.Zone.FORET) {
                return false;
            }
            // Spawning is refused once 5 or more are within 40 blocks of the spawn position.
            return niveau.getEntitiesOfClass(Cornelanterne.class,
                    new AABB(pos).inflate(40.0)).size() < 5;
        }
        // Every other spawn reason is always allowed.
        return true; // œufs / commandes
    }
}
