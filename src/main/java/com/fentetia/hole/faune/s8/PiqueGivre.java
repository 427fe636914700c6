package com.fentetia.hole.faune.s8;

import com.fentetia.hole.strate8.GenerateurStrate8;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

/**
 * Pique-givre - créature de la strate 8.
 *
 * Un hérisson qui S'ENROULE en boule épineuse quand un joueur s'approche ou qu'on le
 * frappe, et qui perd parfois un piquant-givre (qui tombe au sol) en s'enroulant, au
 * plus une fois par mue. En boule il reste immobile et encaisse moitié moins ; qui le
 * frappe au corps-à-corps se pique et gèle.
 */
public class PiqueGivre extends PathfinderMob {

    /** Durée de la boule défensive (ticks), quand on l'approche. */
    public static final int BOULE = 100;
    /** Intervalle minimal entre deux mues (ticks). */
    public static final int MUE = 600;
    /** Dégâts (par-dessus l'effet de gel) que se prend l'attaquant au corps-à-corps. */
    public static final float EPINES = 2.0f;

    public static int roulades;
    public static int epines;
    public static int mues;

    /** Ticks restants en boule (0 = déroulé). */
    private static final EntityDataAccessor<Integer> ROULE =
            SynchedEntityData.defineId(PiqueGivre.class, EntityDataSerializers.INT);

    /**
     * Shedding cooldown in ticks, saved as "Mue"; 0 means a quill can drop.
     */
    private int mue;

    public PiqueGivre(EntityType<? extends PiqueGivre> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 2;
    }

    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.FOLLOW_RANGE, 10.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(ROULE, 0);
    }

    @Override
    protected void registerGoals() {
        // Flottaison et errance ; l'errance est neutralisée quand il est en boule,
        // pour que l'immobilité défensive tienne.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8) {
            @Override
            public boolean canUse() {
                // Wandering is refused while rolled, so the ball stays put.
                return !PiqueGivre.this.roule() && super.canUse();
            }
        });
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    public boolean roule() {
        return this.entityData.get(ROULE) > 0;
    }

    /** S'enroule en boule une durée, et peut alors perdre un piquant si la mue est prête. */
    public void enrouler() {
        // Counter, sound and shedding only on the change from unrolled to rolled; a repeat call
        // only resets the timer to BOULE.
        if (!this.roule()) {
            roulades++;
            this.playSound(SoundEvents.ARMADILLO_ROLL, 0.8f, 1.3f);
            // se démuer en se roulant, seulement si la mue est prête (les enroulements
            // répétés ne déversent pas de piquants à volonté).
            if (this.mue <= 0 && this.random.nextInt(4) == 0) {
                this.perdrePiquant();
            }
        }
        this.entityData.set(ROULE, BOULE);
        this.getNavigation().stop();
    }

    /** Dépose un piquant-givre au sol et relance le délai de mue. */
    public ItemEntity perdrePiquant() {
        ItemEntity tombe = null;
        // The item drops only on the server, but the cooldown and the counter are updated on
        // whichever side calls.
        if (this.level() instanceof ServerLevel s) {
            tombe = this.spawnAtLocation(new ItemStack(FauneS8.PIQUANT_GIVRE.get()));
            s.sendParticles(ParticleTypes.SNOWFLAKE, this.getX(), this.getY() + 0.4, this.getZ(),
                    5, 0.2, 0.2, 0.2, 0.02);
        }
        this.mue = MUE;
        mues++;
        return tombe;
    }

    /** Boucle pilotée par les tests : force le tick serveur de la routine. */
    public void essaiTic() {
        this.customServerAiStep();
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (this.mue > 0) this.mue--;

        int r = this.entityData.get(ROULE);
        if (r > 0) {
            // en boule : tenu immobile.
            this.setDeltaMovement(0, this.getDeltaMovement().y, 0);
            this.getNavigation().stop();
        }

        // Approche d'un joueur (non accroupi, ni spectateur, ni créatif) -> s'enrouler.
        Player j = this.level().getNearestPlayer(this, 2.5);
        // Unlike the butterfly, creative players are ignored here.
        boolean danger = j != null && !j.isShiftKeyDown() && !j.isSpectator() && !j.isCreative();
        // As long as a player stays close the timer is held at BOULE; it counts down only once the
        // danger is gone.
        if (danger) {
            this.enrouler();
        } else if (r > 0) {
            this.entityData.set(ROULE, r - 1);
        }
    }

    @Override
    public boolean hurt(DamageSource s, float d) {
        // Client side or immune source: plain handling, with no thorns and no rolling.
        if (this.level().isClientSide || this.isInvulnerableTo(s)) return super.hurt(s, d);

        boolean deja = this.roule();
        // Épines : seulement contre un attaquant vivant qui frappe directement (pas les
        // projectiles) ; en boule à chaque coup, sinon si le coup porte des dégâts.
        if (s.getDirectEntity() instanceof LivingEntity a
                && s.getEntity() == a && a != (LivingEntity) this && (deja || d > 0.0f)) {
            if (a.hurt(this.damageSources().thorns(this), EPINES)) {
                // Pushes the attacker's freeze 40 ticks past its threshold without ever lowering a
                // stronger freeze.
                a.setTicksFrozen(Math.max(a.getTicksFrozen(), a.getTicksRequiredToFreeze() + 40));
                epines++;
            }
        }
        // En boule, les coups sont absorbés en partie ; et ça l'enroule (il se défend).
        boolean res = super.hurt(s, deja ? d * 0.5f : d);
        // Rolling happens after damage, so the hit that starts the ball is not reduced.
        if (this.isAlive()) this.enrouler();
        return res;
    }

    @Override
    public boolean isPushable() {
        return !this.roule() && super.isPushable();
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return this.roule() ? null : SoundEvents.ARMADILLO_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) {
        return this.roule() ? SoundEvents.ARMADILLO_HURT_REDUCED : SoundEvents.ARMADILLO_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ARMADILLO_DEATH;
    }

    @Override
    public boolean removeWhenFarAway(double d) {
        return false;
    }

    // ---- spawn naturel : au sol, sur strate 8, rangé ----

    public static boolean peutApparaitre(EntityType<PiqueGivre> t, ServerLevelAccessor n,
                                         MobSpawnType r, BlockPos p, RandomSource a) {
        if (r != MobSpawnType.NATURAL && r != MobSpawnType.CHUNK_GENERATION) return true;
        if (!(n.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate8)) return false;
        // Needs a sturdy top face below, a spot with no collision shape, and fewer than 4 others
        // within a 49-block cube.
        return n.getBlockState(p.below()).isFaceSturdy(n, p.below(), Direction.UP)
                && n.getBlockState(p).getCollisionShape(n, p).isEmpty()
                && n.getEntitiesOfClass(PiqueGivre.class, new AABB(p).inflate(24.0)).size() < 4;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Mue", this.mue);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag reads as 0, so the cooldown starts ready.
        this.mue = tag.getInt("Mue");
    }
}
