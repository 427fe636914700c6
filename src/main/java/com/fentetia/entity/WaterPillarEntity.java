package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.MuretEauCastHelper;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Pilier d'eau : colonne d'eau jaillissante. En rang, les piliers font le Muret d'eau ; un pilier
 * arrête les projectiles qui ne viennent pas de son lanceur et repousse les autres créatures.
 * La variante lourde (Grand Mur d'Eau) dure deux fois plus longtemps et repousse plus fort.
 */
public class WaterPillarEntity extends Entity {

    /** Durée d'un pilier ordinaire : 10 s. */
    public static final int DUREE_TICKS = 200;
    /** Durée d'un pilier lourd : 20 s. */
    public static final int DUREE_LOURD_TICKS = 400;

    /** Décalage perpendiculaire des piliers du muret, en blocs, par rapport au centre. */
    private static final double[] PERP_OFFSETS = {-1.5, -0.5, 0.5, 1.5};

    /** Synchronisé pour que le rendu montre la variante lourde. */
    private static final EntityDataAccessor<Boolean> DATA_LOURD =
            SynchedEntityData.defineId(WaterPillarEntity.class, EntityDataSerializers.BOOLEAN);

    private UUID ownerUuid;
    /** Tick de game-time de l'apparition ; -1 tant que le pilier n'est pas posé. */
    private long spawnGameTime = -1L;

    public WaterPillarEntity(EntityType<? extends WaterPillarEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_LOURD, false);
    }

    public void setOwner(UUID ownerUuid) {
        this.ownerUuid = ownerUuid;
    }

    public void setHeavyVariant() {
        this.entityData.set(DATA_LOURD, true);
    }

    public boolean isHeavyVariant() {
        return this.entityData.get(DATA_LOURD);
    }

    /** Note l'heure d'apparition (la durée de vie en part) et fait jaillir l'eau. */
    public void markSpawned(ServerLevel level) {
        this.spawnGameTime = level.getGameTime();
        level.sendParticles(ParticleTypes.SPLASH, this.getX(), this.getY() + 0.2D, this.getZ(),
                30, 0.5D, 0.2D, 0.5D, 0.3D);
        level.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, this.getX(), this.getY() + 0.5D, this.getZ(),
                20, 0.4D, 1.0D, 0.4D, 0.1D);
    }

    /** Muret d'eau : un rang de piliers à +2.5 blocs devant le joueur, perpendiculaire au regard. */
    public static void spawnRow(ServerLevel level, ServerPlayer caster) {
        Vec3 look = caster.getLookAngle();
        Vec3 lookHorizontal = new Vec3(look.x, 0.0, look.z);
        // Looking straight up or down leaves no horizontal part; the yaw gives the facing instead.
        if (lookHorizontal.lengthSqr() < 1.0e-6) {
            float yawRad = caster.getYRot() * Mth.DEG_TO_RAD;
            lookHorizontal = new Vec3(-Mth.sin(yawRad), 0.0, Mth.cos(yawRad));
        } else {
            lookHorizontal = lookHorizontal.normalize();
        }
        Vec3 perp = new Vec3(-lookHorizontal.z, 0.0, lookHorizontal.x).normalize();
        Vec3 base = caster.position().add(lookHorizontal.scale(2.5));
        for (double offset : PERP_OFFSETS) {
            Vec3 position = MuretEauCastHelper.ancrerAuSolLocal(level, caster, base.add(perp.scale(offset)));
            WaterPillarEntity pilier = new WaterPillarEntity(ModRegistry.WATER_PILLAR.get(), level);
            pilier.setPos(position.x, position.y, position.z);
            pilier.setYRot(caster.getYRot());
            pilier.setOwner(caster.getUUID());
            pilier.markSpawned(level);
            level.addFreshEntity(pilier);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel niveau)) {
            return;
        }
        long duree = this.isHeavyVariant() ? DUREE_LOURD_TICKS : DUREE_TICKS;
        long age = this.spawnGameTime < 0L ? this.tickCount : niveau.getGameTime() - this.spawnGameTime;
        if (age >= duree) {
            niveau.sendParticles(ParticleTypes.SPLASH, this.getX(), this.getY() + 1.0D, this.getZ(),
                    20, 0.5D, 1.0D, 0.5D, 0.2D);
            this.discard();
            return;
        }

        for (Projectile projectile : niveau.getEntitiesOfClass(Projectile.class, this.getBoundingBox(),
                p -> p.isAlive() && (p.getOwner() == null || !p.getOwner().getUUID().equals(this.ownerUuid)))) {
            projectile.discard();
            niveau.sendParticles(ParticleTypes.SPLASH, projectile.getX(), projectile.getY(), projectile.getZ(),
                    8, 0.2D, 0.2D, 0.2D, 0.1D);
        }

        double poussee = this.isHeavyVariant() ? 0.6D : 0.35D;
        for (LivingEntity vivant : niveau.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox(),
                v -> v.isAlive() && !v.getUUID().equals(this.ownerUuid)
                        // A creature already thrown (by the geyser) keeps its own flight.
                        && v.getDeltaMovement().lengthSqr() < 0.5D)) {
            Vec3 ecart = new Vec3(vivant.getX() - this.getX(), 0.0D, vivant.getZ() - this.getZ());
            Vec3 direction = ecart.lengthSqr() < 1.0e-6 ? new Vec3(0.0D, 0.0D, 1.0D) : ecart.normalize();
            vivant.setDeltaMovement(direction.x * poussee, 0.2D, direction.z * poussee);
            vivant.hurtMarked = true;
        }

        if (this.tickCount % 4 == 0) {
            niveau.sendParticles(ParticleTypes.FALLING_WATER, this.getX(), this.getY() + this.getBbHeight(), this.getZ(),
                    4, 0.5D, 0.1D, 0.5D, 0.0D);
        }
        if (this.tickCount % 40 == 0) {
            niveau.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundSource.PLAYERS, 0.6F, 1.0F);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            this.ownerUuid = tag.getUUID("Owner");
        }
        if (tag.contains("SpawnGameTime")) {
            this.spawnGameTime = tag.getLong("SpawnGameTime");
        }
        if (tag.getBoolean("Lourd")) {
            this.setHeavyVariant();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerUuid != null) {
            tag.putUUID("Owner", this.ownerUuid);
        }
        tag.putLong("SpawnGameTime", this.spawnGameTime);
        tag.putBoolean("Lourd", this.isHeavyVariant());
    }
}
