/*
 * A ground blade that slides horizontally over the terrain from a spawn point, breaks earth blocks
 * in its path, and hits and launches each living entity once before it despawns. create sets the
 * position, direction, block state and yaw, then adds the entity to the world. Each server tick
 * follows the ground with findSurfaceY, breaks blocks with carveBladeColumn, moves the blade and
 * then calls damageAndLaunchEntities. Clients only spawn particles. The block state and yaw are
 * synced and saved, and after a reload they are used to rebuild the start point and the direction.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.TetrasomieProgressionHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LameSismiqueEntity extends Entity {
    /**
     * Synced so the client renders the blade with the same block that the server uses for
     * particles and damage.
     */
    private static final EntityDataAccessor<BlockState> DATA_BLOCK_STATE = SynchedEntityData.defineId(LameSismiqueEntity.class, EntityDataSerializers.BLOCK_STATE);
    private static final EntityDataAccessor<Float> DATA_YAW = SynchedEntityData.defineId(LameSismiqueEntity.class, EntityDataSerializers.FLOAT);

    public static final float BASE_DAMAGE = 10.0f;
    /**
     * MAX_DISTANCE is a straight-line distance from startPos. On flat ground, 0.9 per tick passes
     * 15 blocks on tick 17 (17 × 0.9 = 15.3), so MAX_TICKS only ends blades that travel less far
     * from their start point.
     */
    public static final double MAX_DISTANCE = 15.0;
    public static final double SPEED_PER_TICK = 0.9;
    private static final int MAX_TICKS = 60;
    private static final double BLADE_HEIGHT = 2.8;
    /**
     * Limits how far the blade drops in one tick, so it steps down slopes gradually instead of
     * snapping to the ground far below.
     */
    private static final double MAX_DESCENT_PER_TICK = 0.8;

    private UUID casterUuid;
    private Vec3 startPos;
    private Vec3 moveDirection;
    /**
     * Holds entity ids, so a target standing in the box for several ticks is hurt only once by
     * this blade.
     */
    private final Set<Integer> hitEntities = new HashSet<>();

    public LameSismiqueEntity(EntityType<? extends LameSismiqueEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_BLOCK_STATE, Blocks.STONE.defaultBlockState());
        builder.define(DATA_YAW, 0.0f);
    }

    public static LameSismiqueEntity create(ServerLevel level, ServerPlayer caster, Vec3 spawnPos, Vec3 direction, BlockState state) {
        LameSismiqueEntity lame = new LameSismiqueEntity(ModRegistry.LAME_SISMIQUE.get(), level);
        lame.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
        lame.startPos = spawnPos;
        lame.casterUuid = caster.getUUID();
        // The vertical component is dropped so the blade always travels level and moves at the
        // full horizontal speed.
        lame.moveDirection = new Vec3(direction.x, 0, direction.z).normalize();
        lame.setBlockState(state);
        
        float yaw = (float)(Mth.atan2(lame.moveDirection.z, lame.moveDirection.x) * (180.0 / Math.PI)) - 90.0f;
        lame.entityData.set(DATA_YAW, yaw);
        
        level.addFreshEntity(lame);
        return lame;
    }

    public void setBlockState(BlockState state) {
        this.entityData.set(DATA_BLOCK_STATE, state);
    }

    public BlockState getBlockState() {
        return this.entityData.get(DATA_BLOCK_STATE);
    }

    public float getVisualYaw() {
        return this.entityData.get(DATA_YAW);
    }

    @Override
    public void tick() {
        super.tick();

        // startPos is not saved, so after a reload the distance is counted again from where the
        // blade stands.
        if (this.startPos == null) {
            this.startPos = this.position();
        }

        // Client side: particles
        if (this.level().isClientSide) {
            this.level().addParticle(new BlockParticleOption(ParticleTypes.BLOCK, getBlockState()),
                    getX() + (random.nextDouble() - 0.5) * 0.6,
                    getY() + 0.2,
                    getZ() + (random.nextDouble() - 0.5) * 0.6,
                    0, 0.15, 0);
            return;
        }

        ServerLevel serverLevel = (ServerLevel) this.level();
        // If the caster is offline or unknown, the faction is null. In that case no blocks are
        // broken and the damage is not adjusted for the caster.
        ServerPlayer caster = casterUuid != null ? serverLevel.getServer().getPlayerList().getPlayer(casterUuid) : null;
        PlayerFaction faction = caster != null ? caster.getData(ModAttachments.PLAYER_FACTION) : null;

        // moveDirection is not saved either; here it is rebuilt from the synced yaw. For yaw 0,
        // the angle is 90°, which gives (0,0,1).
        if (moveDirection == null) {
            float yawRad = (float) Math.toRadians(getVisualYaw() + 90.0f);
            moveDirection = new Vec3(Math.cos(yawRad), 0, Math.sin(yawRad)).normalize();
        }

        double currentY = this.getY();
        double nextX = this.getX() + moveDirection.x * SPEED_PER_TICK;
        double nextZ = this.getZ() + moveDirection.z * SPEED_PER_TICK;
        double surfaceY = findSurfaceY(serverLevel, nextX, currentY, nextZ);
        double targetY;
        // A surface more than 0.25 above the blade counts as a wall, so the blade keeps its height
        // and cuts through. Otherwise it follows the ground. Example with currentY 64: a surface
        // at 62 gives max(62, 63.2) = 63.2, and a surface at 64.2 gives 64.2.
        if (surfaceY > currentY + 0.25) {
            targetY = currentY;
        } else {
            targetY = Math.max(surfaceY, currentY - MAX_DESCENT_PER_TICK);
        }

        // Blocks are broken at the destination column before the blade moves there.
        carveBladeColumn(serverLevel, nextX, targetY, nextZ, faction);
        setPos(nextX, targetY, nextZ);

        damageAndLaunchEntities(serverLevel, caster);

        // periodic sound
        if (this.tickCount % 3 == 0) {
            serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1.4f, 0.7f);
        }

        // Despawn checks
        double distanceTraveled = this.position().distanceTo(startPos);
        if (distanceTraveled >= MAX_DISTANCE || this.tickCount > MAX_TICKS) {
            serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, getBlockState()), getX(), getY() + 1.0, getZ(), 40, 0.5, 1.0, 0.5, 0.15);
            serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS, 1.8f, 0.8f);
            this.discard();
        }
    }

    /**
     * Scans nine blocks downward, starting two above the hint, and returns the top of the first
     * block that stops motion. For hintY 64.5, it checks y = 66 down to 58. If nothing is found,
     * the hint comes back unchanged, so the blade stays level over gaps.
     */
    private double findSurfaceY(ServerLevel level, double x, double hintY, double z) {
        int ix = Mth.floor(x);
        int iz = Mth.floor(z);
        int startY = Mth.floor(hintY) + 2;
        BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos();
        for (int y = startY; y >= startY - 8; y--) {
            mut.set(ix, y, iz);
            if (level.getBlockState(mut).blocksMotion()) {
                return y + 1.0;
            }
        }
        return hintY;
    }

    private void carveBladeColumn(ServerLevel level, double x, double bladeBottomY, double z, PlayerFaction faction) {
        if (faction == null) return;
        int ix = Mth.floor(x);
        int iz = Mth.floor(z);
        int bottom = Mth.floor(bladeBottomY);
        // The small offset keeps a blade top that lands exactly on a block boundary from reaching
        // into the next block. A bottom of 64.0 gives floor(66.799) = 66, so blocks 64 to 66 are
        // affected.
        int top = Mth.floor(bladeBottomY + BLADE_HEIGHT - 0.001);
        BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos();
        for (int y = bottom; y <= top; y++) {
            mut.set(ix, y, iz);
            BlockState state = level.getBlockState(mut);
            // Only solid, non-air blocks that the helper accepts for the caster's faction are
            // broken.
            if (!state.isAir() && state.blocksMotion() && TetrasomieProgressionHelper.isManipulableEarthBlock(state, faction)) {
                // The false argument breaks the block without dropping items.
                level.destroyBlock(mut, false);
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), mut.getX() + 0.5, mut.getY() + 0.5, mut.getZ() + 0.5, 14, 0.3, 0.3, 0.3, 0.1);
            }
        }
    }

    private void damageAndLaunchEntities(ServerLevel serverLevel, ServerPlayer caster) {
        // The hit box is 1.6 blocks wide and as tall as the blade, starting at its base.
        AABB bladeBox = new AABB(getX() - 0.8, getY(), getZ() - 0.8, getX() + 0.8, getY() + BLADE_HEIGHT, getZ() + 0.8);
        List<LivingEntity> targets = serverLevel.getEntitiesOfClass(LivingEntity.class, bladeBox, e -> e.isAlive() && !e.isSpectator() && e != caster && !hitEntities.contains(e.getId()));
        BlockState state = getBlockState();
        float matMultiplier = TetrasomieProgressionHelper.getMaterialDamageMultiplier(state);
        float baseDmg = BASE_DAMAGE * matMultiplier;
        // Damage is worked out once per tick, from the material multiplier and then the caster
        // adjustment, and the same value is applied to every target.
        float finalDmg = caster != null ? TetrasomieProgressionHelper.getAdjustedDamageForCaster(caster, baseDmg) : baseDmg;
        DamageSource damageSource = serverLevel.damageSources().fallingBlock(this);
        for (LivingEntity target : targets) {
            // The id is recorded before the target is hurt, so the entity counts as hit even if it
            // dies from the damage.
            hitEntities.add(target.getId());
            target.hurt(damageSource, finalDmg);
            // The upward and forward push is added to the target's current velocity rather than
            // replacing it.
            Vec3 knockback = target.getDeltaMovement().add(0, 0.75, 0).add(moveDirection.scale(0.5));
            target.setDeltaMovement(knockback);
            // hurtMarked asks the server to sync the new velocity. Players also receive an
            // explicit motion packet, so their client applies the launch.
            target.hurtMarked = true;
            if (target instanceof ServerPlayer serverTarget) {
                serverTarget.connection.send(new ClientboundSetEntityMotionPacket(serverTarget));
            }
            serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(), target.getY() + 1.2, target.getZ(), 1, 0, 0, 0, 0);
            serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), target.getX(), target.getY() + 1.0, target.getZ(), 25, 0.4, 0.8, 0.4, 0.15);
            serverLevel.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.8f, 0.6f);
            if (caster != null) {
                // The caster gains experience for every target hit, not once per blade.
                TetrasomieProgressionHelper.grantElementXp(caster, 150.0, "terre");
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // The block state, yaw and caster are saved; the start point and direction are not.
        tag.put("BlockState", NbtUtils.writeBlockState(getBlockState()));
        tag.putFloat("Yaw", getVisualYaw());
        if (casterUuid != null) {
            tag.putUUID("Caster", casterUuid);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("BlockState")) {
            // Reading the block state needs the level's block registry lookup to resolve the saved
            // block.
            setBlockState(NbtUtils.readBlockState(this.level().holderLookup(Registries.BLOCK), tag.getCompound("BlockState")));
        }
        if (tag.contains("Yaw")) {
            this.entityData.set(DATA_YAW, tag.getFloat("Yaw"));
        }
        if (tag.hasUUID("Caster")) {
            casterUuid = tag.getUUID("Caster");
        }
    }
}
