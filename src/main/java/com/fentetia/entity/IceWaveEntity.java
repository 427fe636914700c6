/*
 * Horizontal ice wave that a player sends along their facing yaw, sweeping a wide box over the
 * ground and shoving the living entities it meets. shoot fixes the yaw in synced data so clients
 * draw the same heading. Each server tick sets a constant velocity that the parent tick applies,
 * eases the height toward the ground below, and damages and knocks back the entities inside the
 * wave box, each at most once, until 20 blocks are covered. Clients only spawn crest particles,
 * and block and entity impacts are ignored.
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

/**
 * Vague de glace aquatique : horizontale, visuelle, sans pickup de joueur.
 */
public class IceWaveEntity extends AbstractWindCharge {

    /**
     * Blocks per tick, set again as a constant velocity on every server tick.
     */
    public static final double SPEED = 0.8;
    public static final double MAX_RANGE = 20.0;
    /** Largeur effective de la vague pour collision/répulsion. */
    public static final double WAVE_WIDTH = 5.0;
    /**
     * Only 40% of it is used, as the vertical growth of the hit box: 2.5 × 0.4 gives 1.0 block
     * above and below.
     */
    public static final double WAVE_HEIGHT = 2.5;

    /**
     * Launch yaw, synced so clients orient the wave and its particles the same way as the server.
     */
    private static final EntityDataAccessor<Float> DATA_YAW =
            SynchedEntityData.defineId(IceWaveEntity.class, EntityDataSerializers.FLOAT);

    private Vec3 flightDirection = Vec3.ZERO;
    private double distanceTraveled = 0;
    /**
     * Entity ids already struck; none are ever removed, which limits each entity to one hit per
     * wave.
     */
    private final Set<Integer> hitEntities = new HashSet<>();

    public IceWaveEntity(EntityType<? extends IceWaveEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_YAW, 0f);
    }

    public float getFixedYaw() {
        return this.entityData.get(DATA_YAW);
    }

    /**
     * The direction is (-sin yaw, 0, cos yaw): yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0),
     * so the player's pitch is ignored. The wave is eased toward the ground at once and returned
     * without being added to the level, so the caller must add it.
     */
    public static IceWaveEntity shoot(ServerPlayer player) {
        float yawDegrees = player.getYRot();
        float yawRad = yawDegrees * Mth.DEG_TO_RAD;
        Vec3 horizontal = new Vec3(-Mth.sin(yawRad), 0, Mth.cos(yawRad)).normalize();

        // Apparition à 1,2 bloc devant le joueur.
        Vec3 spawn = player.position().add(horizontal.scale(1.2));

        IceWaveEntity wave = new IceWaveEntity(ModRegistry.ICE_WAVE.get(), player.serverLevel());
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
    public void tick() {
        super.tick();

        // Re-applied on both sides each tick so that any rotation the parent tick derives is
        // replaced by the launch yaw.
        float yawFixed = getFixedYaw();
        this.setYRot(yawFixed);
        this.yRotO = yawFixed;

        if (this.level().isClientSide()) {
            float rad = yawFixed * Mth.DEG_TO_RAD;
            Vec3 forward = new Vec3(-Mth.sin(rad), 0, Mth.cos(rad));
            // Eight snowflake and effect pairs per tick, scattered up to 2.5 blocks either side
            // across the width, 0.45 to 1.95 blocks ahead and 1.6 to 2.0 blocks up; (-forward.z,
            // forward.x) is the sideways axis.
            for (int i = 0; i < 8; i++) {
                double side = (random.nextDouble() - 0.5) * WAVE_WIDTH;
                double ahead = (random.nextDouble() - 0.5) * 1.5 + 1.2;
                double spreadX = -forward.z * side + forward.x * ahead;
                double spreadZ = forward.x * side + forward.z * ahead;
                double crestY  = 1.8 + (random.nextDouble() - 0.5) * 0.4;
                this.level().addParticle(ParticleTypes.SNOWFLAKE,
                        this.getX() + spreadX, this.getY() + crestY, this.getZ() + spreadZ,
                        forward.x * 0.1, 0.02, forward.z * 0.1);
                this.level().addParticle(ParticleTypes.INSTANT_EFFECT,
                        this.getX() + spreadX, this.getY() + crestY, this.getZ() + spreadZ,
                        forward.x * 0.2, 0.1, forward.z * 0.2);
            }
            return;
        }

        Entity owner = this.getOwner();
        // && binds tighter than ||: the wave goes when an owner exists but was removed, or when
        // its chunk is not loaded; a wave with no owner is kept.
        if (owner != null && owner.isRemoved() || !this.level().hasChunkAt(this.blockPosition())) {
            this.discard();
            return;
        }

        ++this.tickCount;

        // The direction is zero for waves not made by shoot, so it is rebuilt from the synced yaw.
        if (this.flightDirection.lengthSqr() < 1.0E-6) {
            // Yaw Minecraft -> direction monde : (-sinθ, 0, cosθ)
            float yaw = this.getFixedYaw();
            float rad = yaw * (float)(Math.PI / 180.0);
            this.flightDirection = new Vec3(-Mth.sin(rad), 0, Mth.cos(rad)).normalize();
        }

        Vec3 motion = this.flightDirection.scale(SPEED);
        this.setDeltaMovement(motion);
        // super.tick() applies this motion to the position on the next tick.
        // At 0.8 blocks per tick, MAX_RANGE 20 is reached after 25 ticks.
        this.distanceTraveled += SPEED;

        this.ajusterHauteurAuSol();
        this.blesserEtRepousserEntitesDansVague();

        if (this.distanceTraveled >= MAX_RANGE) {
            this.discard();
        }
    }

    /**
     * La vague est horizontale : on suit le sol sous elle avec un petit lerp pour éviter les à-coups.
     */
    private void ajusterHauteurAuSol() {
        Level level = this.level();
        double currentX = this.getX();
        double currentZ = this.getZ();
        double currentY = this.getY();
        // The scan starts 1.5 blocks above the wave so it can climb steps: the first block tested
        // is the one containing y + 0.5, and the last is seven blocks below that.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(Mth.floor(currentX), Mth.floor(currentY + 1.5), Mth.floor(currentZ));

        double targetGroundY = currentY;
        boolean foundGround = false;
        for (int i = 0; i < 8; i++) {
            BlockPos below = pos.below();
            BlockState stateBelow = level.getBlockState(below);
            // Any block with a collision shape, or water, counts as ground; the target is the top
            // face of that block, so the wave also rides on water surfaces.
            if (!stateBelow.getCollisionShape(level, below).isEmpty() || stateBelow.getFluidState().is(FluidTags.WATER)) {
                targetGroundY = pos.getY();
                foundGround = true;
                break;
            }
            pos.move(Direction.DOWN);
        }

        // With no ground within eight blocks the height is left unchanged. Otherwise it moves 35%
        // of the way per tick: from y 64 toward ground 62 it goes to 63.3, then 62.845.
        if (foundGround) {
            double newY = Mth.lerp(0.35, currentY, targetGroundY);
            this.setPos(currentX, newY, currentZ);
        }
    }

    /**
     * Inflige les dégâts et applique une forte répulsion dans la direction de la vague.
     * Chaque entité n'est touchée qu'une fois.
     */
    private void blesserEtRepousserEntitesDansVague() {
        // Zone de collision : boîte de l'entité agrandie de la demi-largeur de la vague en horizontal
        AABB zoneVague = this.getBoundingBox().inflate(WAVE_WIDTH * 0.5, WAVE_HEIGHT * 0.4, WAVE_WIDTH * 0.5);
        Entity owner = this.getOwner();
        for (LivingEntity cible : this.level().getEntitiesOfClass(LivingEntity.class, zoneVague)) {
            if (cible == owner || !cible.isAlive() || cible.isSpectator() || hitEntities.contains(cible.getId())) {
                continue;
            }
            // The id is recorded before hurt, so a target that ignores the damage is still never
            // retried on later ticks.
            hitEntities.add(cible.getId());
            // Dégâts de base.
            float degats = 10.0F;
            if (owner instanceof ServerPlayer player) {
                // Base damage 10 is adjusted only for a server player owner.
                degats = TetrasomieProgressionHelper.getAdjustedDamageForCaster(player, degats);
            }
            boolean blesse = cible.hurt(this.damageSources().magic(), degats);

            // Répulsion dans la direction de la vague, avec une légère poussée vers le haut.
            double pouss = 1.8;
            // Knockback is added even when hurt returned false: 1.8 blocks per tick along the wave
            // plus 0.35 upward.
            Vec3 impulsion = this.flightDirection.scale(pouss).add(0, 0.35, 0);
            cible.setDeltaMovement(cible.getDeltaMovement().add(impulsion));
            // Marks the velocity as changed so the server sends the new motion to clients.
            cible.hurtMarked = true;

            // Gain d'affinité eau au contact (uniquement si dégâts effectifs).
            if (blesse && owner instanceof ServerPlayer joueurXp) {
                TetrasomieProgressionHelper.grantElementXp(joueurXp, TetrasomieProgressionHelper.VAGUE_GLACE_XP_PER_HIT, "eau");
            }
        }
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0;
    }

    @Override
    protected ParticleOptions getTrailParticle() {
        return null;
    }

    @Override
    protected void onHit(HitResult hit) {
        // Impacts ignorés : les dégâts passent par la zone de la vague.
    }

    @Override
    protected void explode(Vec3 pos) {
        // Removal only, with no damage or effects.
        if (!this.level().isClientSide()) {
            this.discard();
        }
    }
}
