/*
 * Carries a block-state disc for its owner in two phases, chosen by the synced launched flag.
 * Before launch, each tick eases the disc toward a point ahead of the owner's eyes while a synced
 * compression value climbs to 1. launch switches it to flight, where the disc moves by hand along
 * its velocity, clipping against blocks and sweeping for living entities each step. Each target is
 * struck at most once and at most ten in all, with damage scaled by the block's material and the
 * caster. The disc breaks on a block, on the tenth hit, or when its flight time runs out.
 */
package com.fentetia.entity;

import com.fentetia.faction.TetrasomieProgressionHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class DisqueTelluriqueEntity extends Projectile {

    /**
     * Block the disc is made of, used for its particles and its damage multiplier. It stays dirt
     * until setBlockState changes it.
     */
    private static final EntityDataAccessor<BlockState> DATA_BLOCK_STATE =
            SynchedEntityData.defineId(DisqueTelluriqueEntity.class, EntityDataSerializers.BLOCK_STATE);
    private static final EntityDataAccessor<Boolean> DATA_LAUNCHED =
            SynchedEntityData.defineId(DisqueTelluriqueEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> DATA_COMPRESSION =
            SynchedEntityData.defineId(DisqueTelluriqueEntity.class, EntityDataSerializers.FLOAT);

    public static final float BASE_DIRT_DAMAGE = 7.0F;
    public static final int MAX_PIERCED_TARGETS = 10;
    /**
     * At 2.8 per tick the disc passes GRAVITY_RANGE after eight steps (8 × 2.8 = 22.4), so gravity
     * acts from the ninth flight tick.
     */
    public static final double FLIGHT_SPEED = 2.8;
    public static final double GRAVITY_RANGE = 20.0;
    private static final double GRAVITY_PER_TICK = 0.05;
    /**
     * The disc is removed at the end of its 161st flight tick unless something stops it sooner.
     */
    private static final int MAX_FLIGHT_TICKS = 160;

    /**
     * Ids already struck this flight, excluded from later sweeps so no target is pierced twice.
     */
    private final Set<Integer> piercedEntityIds = new HashSet<>();
    private int piercedCount = 0;
    private int flightTicks = 0;
    /**
     * Null until launch; while it is null the gravity check never fires.
     */
    private Vec3 launchPos = null;
    private boolean gravityActive = false;

    public DisqueTelluriqueEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder pBuilder) {
        pBuilder.define(DATA_BLOCK_STATE, Blocks.DIRT.defaultBlockState());
        pBuilder.define(DATA_LAUNCHED, false);
        pBuilder.define(DATA_COMPRESSION, 0.0F);
    }

    public void setBlockState(BlockState state) {
        this.entityData.set(DATA_BLOCK_STATE, state);
    }

    public BlockState getBlockState() {
        return this.entityData.get(DATA_BLOCK_STATE);
    }

    public boolean isLaunched() {
        return this.entityData.get(DATA_LAUNCHED);
    }

    public float getCompression() {
        return this.entityData.get(DATA_COMPRESSION);
    }

    /**
     * The direction is normalized and rescaled to FLIGHT_SPEED, so only its heading matters.
     * Resetting the timer, launch point and gravity gives a relaunched disc a fresh range.
     * hasImpulse flags the new velocity for sending to clients.
     */
    public void launch(Vec3 direction) {
        this.entityData.set(DATA_LAUNCHED, true);
        this.flightTicks = 0;
        this.launchPos = this.position();
        this.gravityActive = false;
        this.setDeltaMovement(direction.normalize().scale(FLIGHT_SPEED));
        this.hasImpulse = true;
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.isLaunched()) {
            this.tickLevitation();
        } else {
            this.tickFlight();
        }
    }

    private void tickLevitation() {
        Entity owner = this.getOwner();
        // Only the server discards; the client skips the tick until the removal arrives.
        if (owner == null || !owner.isAlive()) {
            if (!this.level().isClientSide) this.discard();
            return;
        }
        float currentComp = getCompression();
        // Capped at 1 so float rounding on the tenth 0.1 step cannot overshoot.
        if (currentComp < 1.0F) {
            this.entityData.set(DATA_COMPRESSION, Math.min(1.0F, currentComp + 0.1F));
        }
        Vec3 look = owner.getLookAngle();
        // The disc is eased toward this point 2.2 blocks ahead. Lerp by 0.4 closes 40% of the
        // remaining gap each tick: 1 block away becomes 0.6, then 0.36.
        Vec3 targetPos = owner.getEyePosition().add(look.scale(2.2));
        // Glisse vers un point devant le regard du propriétaire
        this.setPos(this.position().lerp(targetPos, 0.4));
        if (this.level().isClientSide && tickCount % 2 == 0) {
            this.level().addParticle(
                    new BlockParticleOption(ParticleTypes.BLOCK, this.getBlockState()),
                    this.getX() + (this.random.nextDouble() - 0.5) * 0.4,
                    this.getY() + 0.1,
                    this.getZ() + (this.random.nextDouble() - 0.5) * 0.4,
                    0.0, 0.05, 0.0);
        }
    }

    private void tickFlight() {
        this.flightTicks++;

        // Once on, gravity stays on. The distance is measured in a straight line from the launch
        // point, height included.
        if (!this.gravityActive && this.launchPos != null
                && this.position().distanceTo(this.launchPos) >= GRAVITY_RANGE) {
            this.gravityActive = true;
        }

        Vec3 motion = this.getDeltaMovement();
        if (this.gravityActive) {
            // Written back into the velocity, so the fall speeds up by 0.05 per tick: three
            // gravity ticks lower motion.y by 0.15.
            motion = motion.add(0, -GRAVITY_PER_TICK, 0);
            this.setDeltaMovement(motion);
        }

        Vec3 currentPos = this.position();
        Vec3 nextPos = currentPos.add(motion);

        // Vanilla block collision check
        BlockHitResult blockHit = this.level().clip(
                new ClipContext(currentPos, nextPos,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, this));

        // Vanilla entity collision check, reaching only up to the block hit when there is one
        Vec3 reach = (blockHit.getType() != HitResult.Type.MISS)
                ? blockHit.getLocation().subtract(currentPos)
                : motion;
        // The swept box is widened by 0.5 on each side, so targets up to half a block off the path
        // are struck.
        AABB flightBox = this.getBoundingBox().expandTowards(reach).inflate(0.5);
        List<LivingEntity> targets = this.level().getEntitiesOfClass(LivingEntity.class, flightBox, e ->
                e.isAlive() && !e.isSpectator() && e != this.getOwner()
                        && !this.piercedEntityIds.contains(e.getId()));

        // Only the server applies hits. On the client hitEntity is never called, so this loop
        // changes nothing there.
        for (LivingEntity target : targets) {
            if (this.level() instanceof ServerLevel sl) this.hitEntity(sl, target);
            // At ten hits, hitEntity has already shattered the disc on the server; the rest of the
            // list is left unhit.
            if (this.piercedCount >= MAX_PIERCED_TARGETS) {
                if (!this.level().isClientSide) this.discard();
                return;
            }
        }

        // A block hit anywhere along this step ends the tick after the entity check, which stops at
        // the block, so a target behind the wall within the same step is never hit. The client
        // returns without moving, and the server discards.
        if (blockHit.getType() != HitResult.Type.MISS) {
            if (this.level() instanceof ServerLevel sl) this.shatterOnBlock(sl, blockHit.getLocation());
            return;
        }

        // Reached only when nothing blocked the step, so the disc moves by its full velocity.
        this.setPos(nextPos);

        // Client-side trailing particles
        if (this.level().isClientSide) {
            this.level().addParticle(ParticleTypes.SWEEP_ATTACK,
                    this.getX(), this.getY(), this.getZ(), 0.0, 0.0, 0.0);
            this.level().addParticle(
                    new BlockParticleOption(ParticleTypes.BLOCK, this.getBlockState()),
                    this.getX(), this.getY(), this.getZ(),
                    -motion.x * 0.15, -motion.y * 0.15, -motion.z * 0.15);
        }

        if (this.flightTicks > MAX_FLIGHT_TICKS && !this.level().isClientSide) {
            this.discard();
        }
    }

    /**
     * Records the target before damaging it so later sweeps skip it. Damage is BASE_DIRT_DAMAGE
     * times the block's material multiplier, e.g. 7 × 1.5 = 10.5, then adjusted for the caster
     * only when the owner is a server player. The thrown source names the disc as direct cause and
     * the owner as attacker.
     */
    private void hitEntity(ServerLevel serverLevel, LivingEntity target) {
        this.piercedEntityIds.add(target.getId());
        this.piercedCount++;

        ServerPlayer caster = (this.getOwner() instanceof ServerPlayer sp) ? sp : null;
        BlockState state = this.getBlockState();
        float matMultiplier = TetrasomieProgressionHelper.getMaterialDamageMultiplier(state);
        float baseDmg = BASE_DIRT_DAMAGE * matMultiplier;
        float finalDmg = (caster != null)
                ? TetrasomieProgressionHelper.getAdjustedDamageForCaster(caster, baseDmg)
                : baseDmg;

        DamageSource source = serverLevel.damageSources().thrown(this, this.getOwner());
        target.hurt(source, finalDmg);

        serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK,
                target.getX(), target.getY() + 0.8, target.getZ(), 1, 0, 0, 0, 0.0);
        serverLevel.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK, state),
                target.getX(), target.getY() + 0.8, target.getZ(), 20, 0.4, 0.4, 0.4, 0.15);

        serverLevel.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.4F, 1.2F);
        serverLevel.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.STONE_HIT, SoundSource.PLAYERS, 1.6F, 1.4F);

        // XP goes only to a player owner.
        if (caster != null) TetrasomieProgressionHelper.grantElementXp(caster, TetrasomieProgressionHelper.DISQUE_TELLURIQUE_HIT_XP, "terre");

        // The tenth hit breaks the disc at the target's position, with no block involved.
        if (this.piercedCount >= MAX_PIERCED_TARGETS) {
            this.shatterOnBlock(serverLevel, target.position());
        }
    }

    /**
     * Server-only burst of block particles and a breaking sound at pos, then removal. It is shared
     * by block impacts and the pierce limit.
     */
    private void shatterOnBlock(ServerLevel serverLevel, Vec3 pos) {
        serverLevel.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK, this.getBlockState()),
                pos.x, pos.y, pos.z, 35, 0.5, 0.3, 0.5, 0.15);
        serverLevel.playSound(null, pos.x, pos.y, pos.z,
                SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1.8F, 1.2F);
        this.discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("BlockState", NbtUtils.writeBlockState(this.getBlockState()));
        tag.putBoolean("Launched", this.isLaunched());
        tag.putFloat("Compression", this.getCompression());
        tag.putInt("PiercedCount", this.piercedCount);
        tag.putInt("FlightTicks", this.flightTicks);
        // The launch point is written only once it is set; the struck id set is never written.
        if (this.launchPos != null) {
            tag.putDouble("LaunchX", this.launchPos.x);
            tag.putDouble("LaunchY", this.launchPos.y);
            tag.putDouble("LaunchZ", this.launchPos.z);
        }
        tag.putBoolean("GravityActive", this.gravityActive);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Each key is applied only when present, so absent keys keep the constructor and
        // defineSynchedData defaults. The block state resolves through the level's block registry.
        if (tag.contains("BlockState")) {
            this.setBlockState(NbtUtils.readBlockState(
                    this.level().holderLookup(Registries.BLOCK), tag.getCompound("BlockState")));
        }
        if (tag.contains("Launched")) this.entityData.set(DATA_LAUNCHED, tag.getBoolean("Launched"));
        if (tag.contains("Compression")) this.entityData.set(DATA_COMPRESSION, tag.getFloat("Compression"));
        if (tag.contains("PiercedCount")) this.piercedCount = tag.getInt("PiercedCount");
        if (tag.contains("FlightTicks")) this.flightTicks = tag.getInt("FlightTicks");
        // Only LaunchX is checked because the writer stores all three coordinates together.
        if (tag.contains("LaunchX")) {
            this.launchPos = new Vec3(
                    tag.getDouble("LaunchX"), tag.getDouble("LaunchY"), tag.getDouble("LaunchZ"));
        }
        if (tag.contains("GravityActive")) this.gravityActive = tag.getBoolean("GravityActive");
    }
}
