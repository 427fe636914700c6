/*
 * Turns a block of earth into a thrown projectile. createLevitating spawns it just above a source
 * block and binds it to a player, and tick keeps it hovering ahead of that player's eyes until
 * launch gives it a direction. It then flies straight at a fixed speed until its range is used up,
 * after which it falls. A hit, the inherited explode hook and the float timeout all end in
 * exploserEtDisparaitre, which damages nearby living entities and discards the block. The block
 * state and launched flag live in synced entity data so clients can render them, while range,
 * distance and drop state are server fields saved to NBT.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.TetrasomieProgressionHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.windcharge.AbstractWindCharge;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class EarthBlockEntity extends AbstractWindCharge {

    /**
     * Blocks per tick while flying; launch and each straight-flight tick use it both as the
     * velocity scale and as the distance step.
     */
    public static final double SPEED = 1.4;
    public static final float BASE_DAMAGE = 6.0f;
    /**
     * Lifetime of an unlaunched block in ticks, which at 20 ticks per second is the ten seconds
     * noted in tick.
     */
    public static final int MAX_FLOAT_TICKS = 200;

    private static final EntityDataAccessor<BlockState> DATA_BLOCK_STATE =
            SynchedEntityData.defineId(EarthBlockEntity.class, EntityDataSerializers.BLOCK_STATE);
    private static final EntityDataAccessor<Boolean> DATA_LAUNCHED =
            SynchedEntityData.defineId(EarthBlockEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Unit vector of the launch. It stays zero until launch and is not saved, so tick rebuilds it
     * from the current motion when it is zero.
     */
    private Vec3 flightDirection = Vec3.ZERO;
    /**
     * Sum of SPEED over the straight-flight ticks, compared against maxRange to decide when the
     * block starts to fall.
     */
    private double distanceTraveled = 0.0;
    /**
     * Straight-flight distance before dropping; it is 5.0 unless createLevitating replaces it from
     * the owner's faction data.
     */
    private double maxRange = 5.0;
    private boolean isDropping = false;

    public EarthBlockEntity(EntityType<? extends EarthBlockEntity> type, Level level) {
        super((EntityType) type, level);
        // Gravity and block collision are off so the hovering block can follow the player through
        // terrain; launch turns collision back on.
        this.setNoGravity(true);
        this.noPhysics = true;
    }

    public static EarthBlockEntity createLevitating(ServerPlayer player, BlockState state, BlockPos sourcePos) {
        ServerLevel level = player.serverLevel();
        EarthBlockEntity earthBlock = new EarthBlockEntity(ModRegistry.EARTH_BLOCK.get(), level);
        earthBlock.setOwner(player);
        earthBlock.setBlockState(state);
        earthBlock.setLaunched(false);
        earthBlock.maxRange = TetrasomieProgressionHelper.getEarthBlockMaxRange(player.getData(ModAttachments.PLAYER_FACTION));
        // positionné au centre-haut de la colonne d'origine
        earthBlock.setPos(sourcePos.getX() + 0.5, sourcePos.getY() + 1.5, sourcePos.getZ() + 0.5);
        return earthBlock;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Dirt is the fallback shown until setBlockState syncs the real block.
        builder.define(DATA_BLOCK_STATE, Blocks.DIRT.defaultBlockState());
        builder.define(DATA_LAUNCHED, false);
    }

    public BlockState getBlockState() {
        return this.entityData.get(DATA_BLOCK_STATE);
    }

    public void setBlockState(BlockState state) {
        this.entityData.set(DATA_BLOCK_STATE, state);
    }

    public boolean isLaunched() {
        return this.entityData.get(DATA_LAUNCHED);
    }

    public void setLaunched(boolean launched) {
        this.entityData.set(DATA_LAUNCHED, launched);
    }

    public void launch(Vec3 direction) {
        this.setLaunched(true);
        // Re-enabling collision is what lets the flying block reach onHit.
        this.noPhysics = false;
        // The direction is normalized so SPEED alone sets the distance per tick, e.g. a look
        // vector of any length gives 1.4 blocks per tick.
        this.flightDirection = direction.normalize();
        this.setDeltaMovement(flightDirection.scale(SPEED));
    }

    @Override
    public void tick() {
        super.tick();
        // All movement and damage decisions run on the server only; clients just see the synced
        // state and position.
        if (this.level().isClientSide()) return;

        Entity owner = this.getOwner();
        // A block whose owner is gone, or which sits in an unloaded chunk, is removed without the
        // damage burst.
        if (owner == null || owner.isRemoved() || !this.level().hasChunkAt(this.blockPosition())) {
            this.discard();
            return;
        }

        if (!this.isLaunched()) {
            // Mode Lévitation : reste devant le joueur en continu
            if (owner instanceof ServerPlayer player) {
                Vec3 look = player.getLookAngle().normalize();
                Vec3 targetPos = player.getEyePosition().add(look.scale(2.2));

                Vec3 current = this.position();
                // Moving a quarter of the remaining gap each tick eases the block toward the point
                // 2.2 blocks ahead of the eyes instead of snapping it there.
                Vec3 nextPos = current.lerp(targetPos, 0.25);
                this.setPos(nextPos.x, nextPos.y, nextPos.z);
            }
            // Le bloc expire définitivement après 10 secondes
            if (this.tickCount >= MAX_FLOAT_TICKS) {
                // Timing out still runs the damage burst at the current spot, with flightDirection
                // still zero.
                exploserEtDisparaitre(this.position());
            }
            return;
        }

        // Phase de tir / chute
        if (distanceTraveled >= maxRange && !isDropping) {
            // The check runs before this tick's step, so with the default range of 5.0 the block
            // flies four ticks (1.4, 2.8, 4.2, 5.6) and starts dropping on the fifth.
            isDropping = true;
            this.setNoGravity(false);
        }

        Vec3 motion;
        if (isDropping) {
            // Once dropping, the velocity is no longer reset each tick, so the downward pull
            // builds on the last flight velocity.
            motion = this.getDeltaMovement().add(0, -0.06, 0); // Gravité naturelle
            this.setDeltaMovement(motion);
        } else {
            // Covers a launched block loaded from disk, whose direction was not saved; the saved
            // motion gives it back.
            if (flightDirection.lengthSqr() < 1.0E-6) {
                flightDirection = this.getDeltaMovement().normalize();
            }
            motion = flightDirection.scale(SPEED);
            // Rewriting the velocity every tick keeps the flight straight and at constant speed
            // until the drop begins.
            this.setDeltaMovement(motion);
            distanceTraveled += SPEED;
        }
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Keeps the block from exploding on the player who threw it.
        if (target == this.getOwner()) return false;
        return super.canHitEntity(target);
    }

    @Override
    protected void onHit(HitResult result) {
        if (!this.level().isClientSide()) {
            exploserEtDisparaitre(result.getLocation());
        }
    }

    private void exploserEtDisparaitre(Vec3 pos) {
        if (this.level() instanceof ServerLevel serverLevel) {
            
            // ANIMATION / SON : Son de terre / roche pulvérisée
            BlockState state = this.getBlockState();
            // Damage scales with the carried material, e.g. a multiplier of 1.5 gives 6.0 × 1.5 =
            // 9.0 before caster adjustment.
            float materialMultiplier = TetrasomieProgressionHelper.getMaterialDamageMultiplier(state);
            float baseDamage = BASE_DAMAGE * materialMultiplier;

            serverLevel.playSound(null, pos.x, pos.y, pos.z, SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 1.2f, 0.8f);
            serverLevel.sendParticles(
                    new BlockParticleOption(net.minecraft.core.particles.ParticleTypes.BLOCK, state),
                    pos.x, pos.y, pos.z, 35, 0.4, 0.4, 0.4, 0.15
            );

            Entity owner = this.getOwner();
            // A zero-size box grown by 1.5 on every side gives a 3-block cube centred on the
            // impact.
            AABB area = new AABB(pos, pos).inflate(1.5);
            
            for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
                if (target == owner) continue;

                float damage = baseDamage;
                if (owner instanceof ServerPlayer player) {
                    damage = TetrasomieProgressionHelper.getAdjustedDamageForCaster(player, baseDamage);
                }

                // Experience is granted per target actually hurt, so hurting three entities gives
                // 15.
                if (target.hurt(this.damageSources().fallingBlock(this), damage)) {
                    if (owner instanceof ServerPlayer player) {
                        TetrasomieProgressionHelper.grantElementXp(player, 5.0D, "terre");
                    }
                }

                // Knockback vertical et horizontal naturel basé sur le vecteur direction résiduel
                target.knockback(0.6, -flightDirection.x, -flightDirection.z);
                // Flags the velocity change so the knockback is sent to clients.
                target.hurtMarked = true;
            }
            this.discard();
        } else {
            this.discard();
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("BlockState")) {
            // Reading the block state needs the level's block lookup to resolve the saved name and
            // properties.
            this.setBlockState(NbtUtils.readBlockState(this.level().holderLookup(Registries.BLOCK), tag.getCompound("BlockState")));
        }
        this.setLaunched(tag.getBoolean("Launched"));
        this.isDropping = tag.getBoolean("IsDropping");
        this.distanceTraveled = tag.getDouble("DistanceTraveled");
        // Missing keys read as false or 0, so a save without MaxRange yields a range of 0, and a
        // launched block drops at once.
        this.maxRange = tag.getDouble("MaxRange");
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("BlockState", NbtUtils.writeBlockState(this.getBlockState()));
        tag.putBoolean("Launched", this.isLaunched());
        tag.putBoolean("IsDropping", this.isDropping);
        tag.putDouble("DistanceTraveled", this.distanceTraveled);
        tag.putDouble("MaxRange", this.maxRange);
    }

    @Override
    protected double getDefaultGravity() {
        // Follows isDropping, so the inherited gravity is zero while hovering and in straight
        // flight.
        return isDropping ? 0.06 : 0.0;
    }

    @Override
    protected ParticleOptions getTrailParticle() { return null; }

    /**
     * Sends the inherited explode hook down the same damage-and-discard path as a hit.
     */
    @Override
    protected void explode(Vec3 pos) {
        if (!this.level().isClientSide()) {
            exploserEtDisparaitre(pos);
        }
    }
}
