/*
 * A water animal that walks the seabed and pinches nearby players, monsters or whoever last hurt
 * it. Every behaviour comes from its own overrides, because registerGoals adds no goals. Each tick
 * aiStep counts down its timers and advances the synced pincer gesture; the damage lands when that
 * gesture reaches 6. It then picks a heading, either toward a threat or a random wander, and turns
 * toward it a few degrees per tick. travel moves it along that yaw and eases its feet toward
 * profondeurVisee, which suivreLeFond derives from the floor below and ahead. Its air is refilled
 * every tick, so it never drowns on land.
 */
package com.fentetia.faune.betes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Homard extends WaterAnimal {
    /**
     * Synced pincer gesture, counted down on the server from 12 to 0. geste() maps it to 0..1 for
     * rendering.
     */
    private static final EntityDataAccessor<Byte> PINCE =
            SynchedEntityData.defineId(Homard.class, EntityDataSerializers.BYTE);

    /**
     * Grace ticks after leaving water, so nage() stays true for 8 ticks once it is out.
     */
    private int memoireEau;
    /**
     * Ticks left before the next random wander heading. It starts at 24 and is then reset to
     * 30..69.
     */
    private int capStable = 24;
    /**
     * Ticks left of the fast tail-flip speed in travel.
     */
    private int coupDeQueue;
    /**
     * Cooldown of 16 ticks before another tail flip may start.
     */
    private int reposQueue;
    /**
     * Cooldown of 26 ticks between pinches.
     */
    private int reposPince;
    /**
     * Ticks left to keep chasing cible, set to 160 by hurt and spent one per menace() call.
     */
    private int memoireCible;
    /**
     * Y that the feet steer toward in water.
     */
    private double profondeurVisee;
    /**
     * NaN until the first steering tick copies the real yaw.
     */
    private float capVise = Float.NaN;
    /**
     * True while suivreLeFond sees a reachable step ahead, which stops a wall from forcing a new
     * heading.
     */
    private boolean grimpe;
    /**
     * The last living, non-lobster entity that hurt it, or null.
     */
    private LivingEntity cible;

    public Homard(EntityType<? extends Homard> type, Level niveau) {
        super(type, niveau);
        this.profondeurVisee = getY();
    }

    /**
     * A step height of 1.1 lets it walk up full-block ledges on land.
     */
    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 16)
                .add(Attributes.MOVEMENT_SPEED, 0.60)
                .add(Attributes.STEP_HEIGHT, 1.1);
    }

    public int coupDeQueue() {
        return coupDeQueue;
    }

    /**
     * The value 12 gives 1.0 at the start of a pinch, 6 gives 0.5 at the moment of the hit, and 0
     * means idle.
     */
    public float geste() {
        return entityData.get(PINCE) / 12.0F;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PINCE, (byte) 0);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean touche = super.hurt(source, amount);
        // It only targets an entity when the damage actually landed and the attacker is alive, so
        // lobsters never target each other.
        if (touche && source.getEntity() instanceof LivingEntity vivant && !(vivant instanceof Homard) && vivant.isAlive()) {
            this.cible = vivant;
            this.memoireCible = 160;
        }
        return touche;
    }

    public boolean nage() {
        return isInWater() || memoireEau > 0;
    }

    public boolean marche() {
        // A squared horizontal speed of 0.0003 means about 0.017 blocks per tick.
        return getDeltaMovement().horizontalDistanceSqr() > 0.0003;
    }

    @Override
    protected void handleAirSupply(int air) {
        // Air is reset to the maximum on every call, so it never runs out of air in or out of
        // water.
        setAirSupply(getMaxAirSupply());
    }

    @Override
    protected void registerGoals() {
    }

    @Override
    protected float tickHeadTurn(float yRot, float pas) {
        // Body and head are locked to the yaw, and the pas input is returned unchanged.
        yBodyRot = getYRot();
        yHeadRot = getYRot();
        return pas;
    }

    @Override
    public void aiStep() {
        if (isInWater()) {
            memoireEau = 8;
        } else if (memoireEau > 0) {
            memoireEau--;
        }

        if (coupDeQueue > 0) {
            coupDeQueue--;
        }
        if (reposQueue > 0) {
            reposQueue--;
        }
        if (reposPince > 0) {
            reposPince--;
        }

        // Only the server advances the gesture, and clients get it through sync. A pinch set to 12
        // on one tick reads 6 on the seventh aiStep after, and that is when the hit lands.
        if (!level().isClientSide) {
            int geste = entityData.get(PINCE);
            if (geste > 0) {
                if (geste == 6) {
                    fermerLesPinces();
                }
                entityData.set(PINCE, (byte) (geste - 1));
            }
        }

        // It steers only when this side runs the AI and it is in water, just out of it, or
        // grounded. In mid-air on land it keeps its last heading.
        if (isEffectiveAi() && (nage() || onGround())) {
            if (isInWater()) {
                suivreLeFond();
            }
            // The target heading is taken from the real yaw on the first steering tick.
            if (Float.isNaN(capVise)) {
                capVise = getYRot();
            }

            // A threat overrides wandering. It faces the threat and pinches when within about 2.3
            // blocks (squared distance 5.3), with no gesture running and the cooldown spent.
            LivingEntity menace = menace();
            if (menace != null) {
                double dx = menace.getX() - getX();
                double dz = menace.getZ() - getZ();
                // Subtracting 90 turns the math angle into Minecraft yaw. A threat straight at +Z
                // gives atan2 = 90°, which becomes yaw 0.
                capVise = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
                if (distanceToSqr(menace) < 5.3 && entityData.get(PINCE) == 0 && reposPince <= 0) {
                    entityData.set(PINCE, (byte) 12);
                    reposPince = 26;
                }
            } else if (--capStable <= 0 || (bloque() && !grimpe)) {
                capVise = getYRot() + (random.nextFloat() - 0.5F) * 100.0F;
                capStable = 30 + random.nextInt(40);
            }

            // It turns faster (8° per tick instead of 5°) while it holds a target.
            float virage = cible != null ? 8.0F : 5.0F;
            appliquerCap(virage);
        }

        // super.aiStep runs travel. Pitch, body and head are reset afterwards so vanilla rotation
        // cannot linger.
        super.aiStep();
        setXRot(0.0F);
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    @Override
    public void travel(Vec3 demande) {
        // In water, or just out of it, the velocity is replaced each tick rather than built from
        // input.
        if (isEffectiveAi() && nage()) {
            // Vanilla travel runs while it is hurt, so this code does not overwrite the knockback.
            if (hurtTime > 0) {
                super.travel(demande);
                return;
            }

            float cap = getYRot() * Mth.DEG_TO_RAD;
            double ecart = profondeurVisee - getY();
            // The speed per tick is 0.16 during a tail flip and 0.08 during the first half of a
            // pinch (gesture 12 to 8). Otherwise it is 0.035.
            double allure = coupDeQueue > 0 ? 0.16 : entityData.get(PINCE) > 7 ? 0.08 : 0.035;
            // There is a 0.08 dead zone, then the climb is 45% of the gap, clamped. A gap of 0.5
            // gives 0.225, clamped to 0.12; a gap of -1 gives -0.45, clamped to -0.2.
            double montee = Math.abs(ecart) < 0.08 ? 0.0 : Mth.clamp(ecart * 0.45, -0.2, 0.12);
            // -sin and cos of the yaw give the forward vector in Minecraft's yaw convention.
            setDeltaMovement(-Mth.sin(cap) * allure, montee, Mth.cos(cap) * allure);
            setXRot(0.0F);
            move(MoverType.SELF, getDeltaMovement());
            // The false argument builds the walk animation from horizontal motion only.
            calculateEntityAnimation(false);
        } else if (isEffectiveAi() && onGround()) {
            if (hurtTime > 0) {
                super.travel(demande);
                return;
            }
            // On land it always walks forward at full input and ignores the requested input.
            // Vanilla travel scales it by the speed field, which only a move control sets: the
            // lobster sets its own, its pace on the bottom.
            setSpeed(0.035f);
            super.travel(new Vec3(0.0, 0.0, 1.0));
        } else {
            super.travel(demande);
        }
    }

    /**
     * By default this aims the feet at the top of the floor below. A reachable step ahead raises
     * the target and sets grimpe, and a drop ahead lowers the target and may start a tail flip.
     */
    private void suivreLeFond() {
        int sol = solSous(getX(), getY(), getZ());
        // When there is no floor within 8 blocks, the previous depth target is kept.
        if (sol == Integer.MIN_VALUE) {
            grimpe = false;
            return;
        }

        double pied = sol + 1.0;
        float cap = getYRot() * Mth.DEG_TO_RAD;
        // This probes 0.9 blocks ahead along the yaw, starting 2.2 blocks up, so a floor up to
        // about two blocks higher is found.
        double ax = getX() - Mth.sin(cap) * 0.9;
        double az = getZ() + Mth.cos(cap) * 0.9;
        int devant = solSous(ax, getY() + 2.2, az);
        grimpe = false;
        if (devant != Integer.MIN_VALUE) {
            double marche = devant + 1.0;
            // Example: with the floor block at 59, pied is 60. A floor block ahead at 61 gives
            // marche 62, which is above 60.4 and no higher than 62.05, so it climbs.
            if (marche > pied + 0.4 && marche <= pied + 2.05 && solMarchable(ax, marche, az)) {
                profondeurVisee = marche;
                grimpe = true;
                return;
            }
            if (marche < pied - 0.45 && solMarchable(ax, marche, az)) {
                profondeurVisee = marche;
                // It only kicks when it sits more than 0.55 above the lower floor and both tail
                // timers are at zero.
                if (coupDeQueue <= 0 && reposQueue <= 0 && getY() - marche > 0.55) {
                    coupDeQueue = 7;
                    reposQueue = 16;
                    playSound(SoundEvents.PLAYER_SWIM, 0.35F, 1.35F);
                }
                return;
            }
        }

        profondeurVisee = pied;
    }

    /**
     * Scans down from the given point for at most 8 blocks. It returns the Y of the first block
     * without water, which is the start block itself when that block is dry, or Integer.MIN_VALUE
     * when all 8 are water.
     */
    private int solSous(double x, double y, double z) {
        BlockPos.MutableBlockPos m = BlockPos.containing(x, y, z).mutable();
        for (int i = 0; i < 8; i++) {
            if (!level().getFluidState(m).is(FluidTags.WATER)) {
                return m.getY();
            }
            m.move(0, -1, 0);
        }
        return Integer.MIN_VALUE;
    }

    /**
     * A spot counts as walkable when it is water, or when it has no fluid and the block below has
     * a collision shape.
     */
    private boolean solMarchable(double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y + 0.05, z);
        if (level().getFluidState(pos).is(FluidTags.WATER)) {
            return true;
        }
        BlockPos dessous = pos.below();
        return level().getFluidState(pos).isEmpty()
                && !level().getBlockState(dessous).getCollisionShape(level(), dessous).isEmpty();
    }

    private LivingEntity menace() {
        if (cible != null) {
            // The target is dropped once it dies, once the memory runs out, or once it is more
            // than 8 blocks away (64 is 8 squared).
            if (!cible.isAlive() || --memoireCible <= 0 || distanceToSqr(cible) > 64.0) {
                cible = null;
            } else {
                return cible;
            }
        }

        // Otherwise it picks the nearest eligible entity in front of it, within squared distance 4
        // (2 blocks).
        AABB zone = getBoundingBox().inflate(1.6, 0.8, 1.6);
        List<LivingEntity> proches = level().getEntitiesOfClass(LivingEntity.class, zone, this::peutPincer);
        LivingEntity choisi = null;
        double mieux = 4.0;
        for (LivingEntity vivant : proches) {
            double distance = distanceToSqr(vivant);
            if (distance < mieux && devant(vivant)) {
                mieux = distance;
                choisi = vivant;
            }
        }
        return choisi;
    }

    private boolean peutPincer(LivingEntity vivant) {
        // Eligible entities are its current target, players and monsters, but never itself or
        // another lobster.
        return vivant != this && vivant.isAlive() && !(vivant instanceof Homard)
                && (vivant == cible || vivant instanceof Player || vivant instanceof Monster);
    }

    private boolean devant(LivingEntity vivant) {
        double dx = vivant.getX() - getX();
        double dz = vivant.getZ() - getZ();
        // Anything within about 1.1 blocks horizontally counts as in front, whatever its angle.
        if (dx * dx + dz * dz < 1.2) {
            return true;
        }
        float vers = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        // Beyond that, the entity must lie within 70° either side of the yaw, a 140° cone.
        return Math.abs(Mth.wrapDegrees(vers - getYRot())) < 70.0F;
    }

    private void fermerLesPinces() {
        AABB zone = getBoundingBox().inflate(1.35, 0.6, 1.35);
        boolean touche = false;
        for (LivingEntity vivant : level().getEntitiesOfClass(LivingEntity.class, zone, this::peutPincer)) {
            if (!devant(vivant)) {
                continue;
            }
            // Every eligible entity in front and inside the box takes 5 damage and a push of 0.28
            // forward and 0.06 up.
            vivant.hurt(damageSources().mobAttack(this), 5.0F);
            Vec3 avant = getLookAngle();
            vivant.push(avant.x * 0.28, 0.06, avant.z * 0.28);
            touche = true;
        }
        playSound(touche ? SoundEvents.PLAYER_ATTACK_STRONG : SoundEvents.PLAYER_ATTACK_WEAK, 0.55F, 0.72F);
    }

    private void appliquerCap(float maxVirage) {
        // wrapDegrees picks the shorter way round. With yaw 170 and target -170 the gap is 20, so
        // a limit of 5 turns it to 175.
        float ecart = Mth.wrapDegrees(capVise - getYRot());
        float cap = getYRot() + Mth.clamp(ecart, -maxVirage, maxVirage);
        setYRot(cap);
        setXRot(0.0F);
        yBodyRot = cap;
        yHeadRot = cap;
    }

    private boolean bloque() {
        Vec3 regard = getLookAngle();
        BlockPos pied = BlockPos.containing(getX() + regard.x * 0.7, getY(), getZ() + regard.z * 0.7);
        BlockPos tete = pied.above();
        // Both the foot block and the block above it must be solid, so a one-block step does not
        // count as blocked.
        return !level().getBlockState(pied).getCollisionShape(level(), pied).isEmpty()
                && !level().getBlockState(tete).getCollisionShape(level(), tete).isEmpty();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.TROPICAL_FISH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.TROPICAL_FISH_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState bloc) {
    }
}
