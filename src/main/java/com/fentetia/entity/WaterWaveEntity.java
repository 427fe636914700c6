/*
 * Sends a broad, ground-hugging water wave along the player's facing; it shoves living entities
 * away without damaging them. The cast yaw is stored in synced data. It keeps the entity's
 * rotation fixed on both sides, orients the client crest particles, and on the server rebuilds the
 * travel direction when it is missing. Each server tick moves the wave at SPEED, eases its height
 * toward the ground or water below and pushes each entity once. It is discarded after MAX_RANGE
 * blocks, or when its owner is removed or its chunk is not loaded. Each pushed entity grants the
 * owning server player water XP.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.TetrasomieProgressionHelper;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.windcharge.AbstractWindCharge;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class WaterWaveEntity extends AbstractWindCharge {

    public static final double SPEED        = 0.8;
    public static final double MAX_RANGE    = 20.0;
    public static final double WAVE_WIDTH   = 5.0;
    public static final double WAVE_HEIGHT  = 2.5;

    private Vec3 flightDirection = Vec3.ZERO;
    private double distanceTraveled = 0.0;

    private static final EntityDataAccessor<Float> DATA_YAW =
            SynchedEntityData.defineId(WaterWaveEntity.class, EntityDataSerializers.FLOAT);

    /**
     * IDs of entities already pushed by this wave, so each one is pushed only once.
     */
    private final Set<Integer> hitEntities = new HashSet<>();

    public WaterWaveEntity(EntityType<? extends WaterWaveEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        // With physics off the wave passes through blocks; ajusterHauteurAuSol keeps it on the
        // terrain instead.
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_YAW, 0.0f);
    }

    public float getFixedYaw() {
        return this.entityData.get(DATA_YAW);
    }

    /**
     * Only the horizontal facing is used and pitch is ignored: yaw 0 points toward +Z and yaw 90
     * toward -X. The wave starts 1.2 blocks ahead at foot level and is moved toward the ground
     * once. It is returned without being added to the level.
     */
    public static WaterWaveEntity shoot(ServerPlayer player) {
        float yawDegrees = player.getYRot();
        float yawRad = yawDegrees * Mth.DEG_TO_RAD;
        Vec3 horizontal = new Vec3(-Mth.sin(yawRad), 0, Mth.cos(yawRad)).normalize();
        Vec3 spawn = player.position().add(horizontal.scale(1.2));

        WaterWaveEntity wave = new WaterWaveEntity(ModRegistry.WATER_WAVE.get(), player.serverLevel());
        wave.setOwner(player);
        wave.setPos(spawn.x, spawn.y, spawn.z);
        wave.flightDirection = horizontal;
        wave.setDeltaMovement(horizontal.scale(SPEED));

        wave.entityData.set(DATA_YAW, yawDegrees);
        wave.setYRot(yawDegrees);
        wave.yRotO = yawDegrees;

        wave.ajusterHauteurAuSol();

        return wave;
    }

    @Override
    protected double getDefaultGravity() { return 0.0; }

    @Override
    protected ParticleOptions getTrailParticle() { return null; }

    @Override
    protected void onHit(HitResult result) {}

    @Override
    protected void explode(Vec3 pos) {
        if (!this.level().isClientSide()) {
            this.discard();
        }
    }

    @Override
    public void tick() {
        super.tick();

        // Rotation is pinned to the synced cast yaw on both sides every tick, so the wave never
        // turns.
        float yawFixed = this.getFixedYaw();
        this.setYRot(yawFixed);
        this.yRotO = yawFixed;

        if (this.level().isClientSide()) {
            float rad = yawFixed * Mth.DEG_TO_RAD;
            Vec3 forward = new Vec3(-Mth.sin(rad), 0, Mth.cos(rad));

            // Each tick draws eight crest points. spreadX spans the 5-block width, spreadZ places
            // them 0.45 to 1.95 blocks ahead, and crestY puts them 1.6 to 2.0 blocks up. offsetX
            // and offsetZ rotate (spreadX, spreadZ) into world space using forward and its
            // perpendicular (-forward.z, forward.x).
            for (int i = 0; i < 8; i++) {
                double spreadX = (this.random.nextDouble() - 0.5) * WAVE_WIDTH;
                double spreadZ = (this.random.nextDouble() - 0.5) * 1.5 + 1.2;
                double crestY  = 1.8 + (this.random.nextDouble() - 0.5) * 0.4;
                double offsetX = forward.x * spreadZ - forward.z * spreadX;
                double offsetZ = forward.z * spreadZ + forward.x * spreadX;

                this.level().addParticle(ParticleTypes.CLOUD,
                        this.getX() + offsetX, this.getY() + crestY, this.getZ() + offsetZ,
                        forward.x * 0.10, 0.02, forward.z * 0.10);

                this.level().addParticle(ParticleTypes.SPLASH,
                        this.getX() + offsetX, this.getY() + crestY, this.getZ() + offsetZ,
                        forward.x * 0.20, 0.1, forward.z * 0.20);
            }
            return;
        }

        // Disparaît si le lanceur n'existe plus ou si le chunk n'est pas chargé
        Entity owner = this.getOwner();
        if ((owner != null && owner.isRemoved()) || !this.level().hasChunkAt(this.blockPosition())) {
            this.discard();
            return;
        }

        this.tickCount++;

        // Recalcule la direction depuis le yaw synchronisé si elle est absente
        if (this.flightDirection.lengthSqr() < 1.0e-6) {
            float yaw = this.getFixedYaw();
            float rad = yaw * Mth.DEG_TO_RAD;
            this.flightDirection = new Vec3(-Mth.sin(rad), 0, Mth.cos(rad)).normalize();
        }

        Vec3 motion = this.flightDirection.scale(SPEED);
        this.setDeltaMovement(motion);

        // Range counts nominal speed: 20 / 0.8 gives 25 server ticks of travel.
        this.distanceTraveled += SPEED;

        this.ajusterHauteurAuSol();
        this.repousserEntitesDansVague();

        if (this.distanceTraveled >= MAX_RANGE) {
            this.discard();
        }
    }

    /**
     * Scans up to 8 cells down, starting at the block at Y + 1.5. It stops at the first cell whose
     * block below has a collision shape or holds water, and takes that cell's bottom as ground.
     * Each call moves the wave 35% of the way there, so it can climb about one block and descend
     * several. Example: at Y 64.0 with the highest solid block at 62, the probe starts at 65 and
     * stops at 63, giving 64 + 0.35 × (63 − 64) = 63.65. With no ground within reach the height
     * stays unchanged.
     */
    private void ajusterHauteurAuSol() {
        Level level = this.level();
        double currentX = this.getX();
        double currentZ = this.getZ();
        double currentY = this.getY();

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(Mth.floor(currentX), Mth.floor(currentY + 1.5), Mth.floor(currentZ));
        double targetGroundY = currentY;
        boolean foundGround = false;

        for (int i = 0; i < 8; i++) {
            BlockPos below = pos.below();
            BlockState stateBelow = level.getBlockState(below);
            if (!stateBelow.getCollisionShape(level, below).isEmpty() || stateBelow.getFluidState().is(FluidTags.WATER)) {
                targetGroundY = pos.getY();
                foundGround = true;
                break;
            }
            pos.move(Direction.DOWN);
        }

        if (foundGround) {
            double newY = Mth.lerp(0.35, currentY, targetGroundY);
            this.setPos(currentX, newY, currentZ);
        }
    }

    private void repousserEntitesDansVague() {
        // The box extends 2.5 blocks to each side horizontally and 1 block vertically.
        AABB zoneVague = this.getBoundingBox().inflate(WAVE_WIDTH / 2.0, 1.0, WAVE_WIDTH / 2.0);
        Entity owner = this.getOwner();

        for (LivingEntity cible : this.level().getEntitiesOfClass(LivingEntity.class, zoneVague)) {
            if (cible == owner) continue;
            if (!cible.isAlive() || cible.isSpectator()) continue;
            if (this.hitEntities.contains(cible.getId())) continue;

            // The ID is recorded before the push, so an entity that stays inside the wave still
            // gets only one impulse.
            this.hitEntities.add(cible.getId());

            double pouss = 1.8;
            // Adds 1.8 along the travel direction and 0.35 upward to the target's current
            // velocity; the wave deals no damage.
            Vec3 impulsion = this.flightDirection.scale(pouss).add(0.0, 0.35, 0.0);

            cible.setDeltaMovement(cible.getDeltaMovement().add(impulsion));
            cible.hurtMarked = true;

            if (owner instanceof ServerPlayer player) {
                TetrasomieProgressionHelper.grantElementXp(player, 100.0, "eau");
            }
        }
    }
}
