package com.fentetia.hole.faune.s4;

import com.fentetia.hole.faune.fond.OutilsFond;
import com.fentetia.hole.strate4.GenerateurStrate4;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Sporelle — flotteur de la Strate 4. Elle dérive au-dessus du sol ; chargée,
 * elle crève dès qu'une proie s'approche ou qu'on la frappe, laissant un nuage
 * de spores (poison ou confusion), puis fuit loin de la menace le temps de se
 * recharger.
 */
public class Sporelle extends Monster {

    /** Tick du dernier nuage crevé. */
    private static final EntityDataAccessor<Integer> POUF = SynchedEntityData.defineId(Sporelle.class, EntityDataSerializers.INT);

    /** Durée de recharge, en ticks. */
    public static final int RECHARGE = 20 * 10;
    /** Durée de fuite après un nuage, en ticks. */
    public static final int FUITE = 50;
    /** Rayon de détection et de décalage du nuage, en blocs. */
    static final double DECLIC = 2.5;

    /** NaN tant que le rendu ne l'a pas initialisé. */
    public float animAge = Float.NaN;
    public float animDerive;

    @Nullable
    private Vec3 but;
    private int fuite;
    private int poufs;

    public Sporelle(EntityType<? extends Sporelle> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 2;
        // Flotteur : le déplacement vertical est géré dans le tick.
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 6)
                .add(Attributes.MOVEMENT_SPEED, 0.10)
                .add(Attributes.FOLLOW_RANGE, 8);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // Loin dans le passé : chargée dès l'apparition.
        b.define(POUF, -10_000);
    }

    public int tickPouf() {
        return entityData.get(POUF);
    }

    public boolean chargee() {
        // Example: a last cloud at game time 500 means the sporelle is charged again from 700. The
        // default of -10000 makes a fresh entity charged at game time 0.
        return (int) level().getGameTime() - tickPouf() >= RECHARGE;
    }

    public int poufs() {
        return poufs;
    }

    // Insensible aux effets de ses propres spores.
    @Override
    public boolean canBeAffected(MobEffectInstance effet) {
        return !effet.is(MobEffects.POISON)
                && !effet.is(MobEffects.CONFUSION)
                && super.canBeAffected(effet);
    }

    // Flotteur : aucun dégât de chute.
    @Override
    public boolean causeFallDamage(float d, float m, DamageSource s) {
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean sol, BlockState s, BlockPos p) {
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    /** Y du dessus du premier bloc solide sous elle (huit blocs au plus), ou NaN. */
    private double sol() {
        // Scans its own block and the eight below, and returns the top of the first block with
        // collision.
        BlockPos p = blockPosition();
        for (int i = 0; i <= 8; i++) {
            BlockPos q = p.below(i);
            if (!level().getBlockState(q).getCollisionShape(level(), q).isEmpty()) {
                return q.getY() + 1;
            }
        }
        return Double.NaN;
    }

    private void choisirBut() {
        RandomSource r = getRandom();
        double s = sol();
        // With no ground within reach, it aims one block lower so it sinks. Otherwise it aims 2 to
        // 5 blocks above ground, within 6 blocks horizontally.
        double y = Double.isNaN(s) ? getY() - 1 : s + 2 + r.nextDouble() * 3;
        but = new Vec3(getX() + (r.nextDouble() - 0.5) * 12, y, getZ() + (r.nextDouble() - 0.5) * 12);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();

        if (fuite > 0) {
            fuite--;
        }

        // Dérive lente vers un but aléatoire ; fuite rapide après un nuage.
        if (but == null || fuite == 0 && (tickCount % 120 == 0 || position().distanceToSqr(but) < 0.5)) {
            choisirBut();
        }
        double v = fuite > 0 ? 0.11 : 0.025;
        Vec3 d = but.subtract(position());
        // Speed is capped at a fifth of the remaining distance, e.g. 0.1 blocks left gives 0.02,
        // easing in on the goal.
        Vec3 voulu = d.lengthSqr() > 1.0e-4
                ? d.normalize().scale(Math.min(v, d.length() * 0.2))
                : Vec3.ZERO;
        voulu = voulu.add(0, Mth.sin(tickCount * 0.08f) * 0.004, 0);
        // Velocity keeps 80% of its old value and blends in 20% of the wanted one, so a change of
        // course takes several ticks.
        setDeltaMovement(getDeltaMovement().scale(0.8).add(voulu.scale(0.2)));
        // Also re-picks while fleeing, which drops the flight goal.
        if (horizontalCollision) {
            choisirBut();
        }
        if (d.horizontalDistanceSqr() > 0.01) {
            // atan2(z, x) minus 90 gives the Minecraft yaw. Turning is limited to 2 degrees per
            // tick.
            float lacet = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90;
            setYRot(Mth.approachDegrees(getYRot(), lacet, 2));
            yBodyRot = getYRot();
        }

        // Chargée, elle crève au contact d'une proie proche.
        if (chargee() && tickCount % 4 == 0) {
            LivingEntity p = level().getNearestEntity(
                    LivingEntity.class,
                    TargetingConditions.forNonCombat()
                            .range(DECLIC).selector(OutilsFond::proieValide),
                    this, getX(), getY(), getZ(), getBoundingBox().inflate(DECLIC));
            // 7.25 is about 2.69 blocks, squared.
            if (p != null && p.distanceToSqr(this) <= 7.25) {
                crever(p);
            }
        }
    }

    @Override
    public void travel(Vec3 v) {
        // Ignores the input and applies no friction; damping happens in customServerAiStep().
        move(MoverType.SELF, getDeltaMovement());
    }

    /** Crève si chargée : nuage de spores près du sol, puis fuite loin de la menace. */
    public void crever(@Nullable LivingEntity menace) {
        // Only the server bursts. Setting POUF syncs the discharge to clients.
        if (!chargee() || !(level() instanceof ServerLevel sl)) {
            return;
        }
        entityData.set(POUF, (int) level().getGameTime());
        poufs++;

        // Nuage au sol, au plus DECLIC sous elle, qui rétrécit jusqu'à disparaître.
        double s = sol();
        // The cloud is never below the ground top, nor more than DECLIC under the body.
        double y = Double.isNaN(s) ? getY() : Math.max(s, getY() - DECLIC);
        AreaEffectCloud n = new AreaEffectCloud(sl, getX(), y, getZ());
        n.setOwner(this);
        n.addTag("fentetia_hole_nuage_spores");
        n.setRadius(2.5F);
        n.setRadiusOnUse(-0.1f);
        n.setWaitTime(0);
        n.setDuration(100);
        // -2.5 / 100 = -0.025 per tick, reaching zero as the duration ends. Each application also
        // shrinks the radius by 0.1.
        n.setRadiusPerTick(-n.getRadius() / n.getDuration());
        // Poison 5 s ou confusion 8 s.
        Holder<MobEffect> effet = getRandom().nextBoolean()
                ? MobEffects.POISON
                : MobEffects.CONFUSION;
        n.addEffect(new MobEffectInstance(effet,
                effet == MobEffects.POISON ? 100 : 160, 0));
        sl.addFreshEntity(n);

        sl.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
                getX(), getY() + 0.5, getZ(), 30, 0.6, 0.4, 0.6, 0.02);
        playSound(SoundEvents.PUFFER_FISH_BLOW_OUT, 1, 0.6f);

        // Fuite à l'opposé de la menace, ou au hasard sans menace.
        Vec3 loin = menace != null
                ? position().subtract(menace.position()).multiply(1, 0, 1) : Vec3.ZERO;
        if (loin.lengthSqr() < 1.0e-3) {
            loin = new Vec3(getRandom().nextDouble() - 0.5, 0, getRandom().nextDouble() - 0.5);
        }
        // The flight goal is seven blocks away and one block up.
        but = position().add(loin.normalize().scale(7)).add(0, 1, 0);
        fuite = FUITE;
    }

    @Override
    public boolean hurt(DamageSource source, float degats) {
        boolean ok = super.hurt(source, degats);
        // Only a sporelle that survives the hit bursts. The attacker, if living, becomes the
        // threat to flee.
        if (ok && !level().isClientSide && isAlive()) {
            // Un coup la fait crever.
            crever(source.getEntity() instanceof LivingEntity l ? l : null);
        }
        return ok;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Recharge restante, en ticks.
        tag.putInt("Recharge", Math.max(0, RECHARGE - ((int) level().getGameTime() - tickPouf())));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        int r = tag.getInt("Recharge");
        if (r > 0) {
            // Rebases on the current game time: 150 remaining at game time 0 gives POUF -50, so it
            // is charged at 150. A value of zero keeps the default, so the sporelle loads
            // charged.
            entityData.set(POUF, (int) level().getGameTime() - (RECHARGE - r));
        }
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PUFFER_FISH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PUFFER_FISH_DEATH;
    }

    /**
     * Jamais en paisible ; en apparition naturelle, seulement dans la strate 4
     * et avec moins de six voisines dans un rayon de 24 blocs.
     */
    public static boolean peutApparaitre(EntityType<Sporelle> type, ServerLevelAccessor niveau,
            MobSpawnType raison, BlockPos pos, RandomSource r) {
        if (niveau.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        // Spawn eggs, commands and other non-natural reasons skip the stratum and crowding checks;
        // only peaceful difficulty blocks them.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) {
            return true;
        }
        if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate4)) {
            return false;
        }
        return niveau.getEntitiesOfClass(Sporelle.class,
                new AABB(pos).inflate(24)).size() < 6;
    }
}
