/*
 * Rock projectile with two phases chosen by the synced launched flag. Before launch, each tick
 * eases it toward a slot on a ring above its owner. After launch it moves in a straight line by
 * its own motion. The server ray-casts each flight step, and on a block hit or a hit on any entity
 * except the owner it calls explode. That damages, pushes and slows every living entity in a box
 * around the impact, then removes the meteor. Block state, orbit slot and the flag are synced so
 * clients draw matching particles and positions, and they are saved together with the flight time.
 */
package com.fentetia.entity;

import com.fentetia.faction.TetrasomieProgressionHelper;

import java.util.List;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Météore de roche : flotte en orbite autour du lanceur, puis est projeté et explose en AoE à l'impact. Dégâts selon le bloc. */
public class MeteoreTelluriqueEntity extends Projectile {
    /**
     * Synced to clients: the block state picks the particle texture on both sides, the launched
     * flag selects orbit or flight in tick, and index over total sets the angular slot on the
     * ring.
     */
    private static final EntityDataAccessor<BlockState> DATA_BLOCK_STATE = SynchedEntityData.defineId(MeteoreTelluriqueEntity.class, EntityDataSerializers.BLOCK_STATE);
    private static final EntityDataAccessor<Boolean> DATA_LAUNCHED = SynchedEntityData.defineId(MeteoreTelluriqueEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_ORBIT_INDEX = SynchedEntityData.defineId(MeteoreTelluriqueEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ORBIT_TOTAL = SynchedEntityData.defineId(MeteoreTelluriqueEntity.class, EntityDataSerializers.INT);

    /**
     * Scaled first by the material multiplier of the block state, then by the caster adjustment
     * when the owner is a server player.
     */
    public static final float BASE_DAMAGE = 14.0F;
    /**
     * Inflates a zero-size box at the impact, so the area is an 8-block cube rather than a sphere,
     * and its corners reach farther than 4 blocks.
     */
    public static final double AOE_RADIUS = 4.0D;
    public static final double LAUNCH_SPEED = 1.1D;

    /**
     * Compared with flightTicks; if nothing was hit, the server discards the meteor once the count
     * exceeds this, about six seconds at 20 ticks per second.
     */
    private static final int MAX_FLIGHT_TICKS = 120;
    private static final double ORBIT_RADIUS = 2.1D;
    private static final double ORBIT_HEIGHT = 1.7D;
    /**
     * At 3.5 degrees per tick the ring completes one turn in about 103 ticks.
     */
    private static final double ORBIT_DEGREES_PER_TICK = 3.5D;

    /**
     * Incremented on both sides on each launched tick, but only the server checks it; it is saved
     * so the lifetime continues after a reload.
     */
    private int flightTicks;

    public MeteoreTelluriqueEntity(EntityType<? extends Projectile> entityType, Level level) {
        super(entityType, level);
        // Movement is done by hand in tickVol with setPos and collisions are found by ray-cast, so
        // engine physics and gravity are turned off.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_BLOCK_STATE, Blocks.STONE.defaultBlockState());
        builder.define(DATA_LAUNCHED, false);
        builder.define(DATA_ORBIT_INDEX, 0);
        // The default of 1 keeps the 360 / total division in tickOrbite defined before setOrbit
        // runs.
        builder.define(DATA_ORBIT_TOTAL, 1);
    }

    public void setBlockState(BlockState state) { this.entityData.set(DATA_BLOCK_STATE, state); }
    public BlockState getBlockState() { return this.entityData.get(DATA_BLOCK_STATE); }
    public boolean isLaunched() { return this.entityData.get(DATA_LAUNCHED); }
    public int getOrbitIndex() { return this.entityData.get(DATA_ORBIT_INDEX); }

    public void setOrbit(int index, int total) {
        this.entityData.set(DATA_ORBIT_INDEX, index);
        // Clamped to at least 1 so a total of 0 or less cannot divide by zero; index is not
        // checked against total.
        this.entityData.set(DATA_ORBIT_TOTAL, Math.max(1, total));
    }

    public void launch(Vec3 direction) {
        this.entityData.set(DATA_LAUNCHED, true);
        // Speed is fixed: a direction of length 10 and one of length 1 both give a motion of
        // length 1.1.
        Vec3 motion = direction.normalize().scale(LAUNCH_SPEED);
        this.setDeltaMovement(motion);
        // Marks the motion change so it is sent to clients, which then move the meteor with it in
        // tickVol.
        this.hasImpulse = true;
    }

    @Override
    public void tick() {
        super.tick();
        // Nothing here clears the launched flag, so once launched the meteor never goes back to
        // orbiting.
        if (!isLaunched()) {
            tickOrbite();
            return;
        }
        tickVol();
    }

    private void tickOrbite() {
        Entity owner = getOwner();
        // With no live owner the orbit has no centre; only the server discards, and the client
        // just stops updating until the removal arrives.
        if (owner == null || !owner.isAlive()) {
            if (!this.level().isClientSide) discard();
            return;
        }
        int index = this.entityData.get(DATA_ORBIT_INDEX);
        int total = this.entityData.get(DATA_ORBIT_TOTAL);
        // The angle comes from shared game time rather than a per-entity counter, so meteors of
        // one cast spin in phase and stay evenly spaced.
        double tick = this.level().getGameTime();
        // Example: with total 3, index 1 adds 120 degrees, so three meteors sit 120 degrees apart.
        double angleDeg = tick * ORBIT_DEGREES_PER_TICK + index * (360.0D / total);
        double angle = Math.toRadians(angleDeg);
        // Vertical bob of at most 0.18 blocks, phase-shifted by index so that neighbours do not
        // rise together.
        double wobble = Math.sin(tick * 0.12D + index) * 0.18D;
        Vec3 target = new Vec3(
                owner.getX() + Math.cos(angle) * ORBIT_RADIUS,
                owner.getY() + owner.getEyeHeight() + ORBIT_HEIGHT + wobble,
                owner.getZ() + Math.sin(angle) * ORBIT_RADIUS
        );
        // Covers 40% of the remaining gap each tick, so the meteor trails its slot smoothly and
        // catches up after the owner moves instead of snapping.
        this.setPos(this.position().lerp(target, 0.4D));
    }

    private void tickVol() {
        Vec3 motion = this.getDeltaMovement();
        flightTicks++;

        // Clients only predict the movement and draw the trail; hit detection and removal stay on
        // the server.
        if (this.level().isClientSide) {
            this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);
            spawnTraineeClient(motion);
            return;
        }

        // The ray-cast covers this tick's motion before the move, so an impact is found before the
        // meteor passes through a wall or a target; on a hit the meteor does not move this tick.
        HitResult hitResult = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity, ClipContext.Block.COLLIDER);
        if (hitResult.getType() != HitResult.Type.MISS) {
            this.onHit(hitResult);
            return;
        }

        this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);

        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, getBlockState()),
                    this.getX(), this.getY(), this.getZ(), 4, 0.35D, 0.35D, 0.35D, 0.02D);
        }

        // Checked after moving, so the meteor still takes its 121st step before removal.
        if (flightTicks > MAX_FLIGHT_TICKS) discard();
    }

    private void spawnTraineeClient(Vec3 motion) {
        BlockState state = getBlockState();
        // Three block particles per tick, scattered within 0.4 blocks of the centre and drifting
        // backward at 15% of the motion to form a trail.
        for (int i = 0; i < 3; i++) {
            this.level().addParticle(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    this.getX() + (this.random.nextDouble() - 0.5D) * 0.8D,
                    this.getY() + (this.random.nextDouble() - 0.5D) * 0.8D,
                    this.getZ() + (this.random.nextDouble() - 0.5D) * 0.8D,
                    -motion.x * 0.15D, -motion.y * 0.15D, -motion.z * 0.15D);
        }
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Excludes the owner so that a meteor launched from the ring above them cannot strike
        // them.
        if (entity == this.getOwner()) return false;
        return super.canHitEntity(entity);
    }

    @Override
    protected void onHit(HitResult result) {
        // Explosion and removal run only on the server, at the hit location, for block and entity
        // hits alike.
        super.onHit(result);
        if (this.level() instanceof ServerLevel serverLevel) {
            explode(serverLevel, result.getLocation());
            discard();
        }
    }

    private void explode(ServerLevel serverLevel, Vec3 hitPos) {
        BlockState state = getBlockState();
        float matMultiplier = TetrasomieProgressionHelper.getMaterialDamageMultiplier(state);
        ServerPlayer caster = this.getOwner() instanceof ServerPlayer sp ? sp : null;

        // Example: a multiplier of 1.5 gives 14 × 1.5 = 21 before the caster adjustment; a
        // non-player owner gets the unadjusted value and no XP.
        float baseDmg = BASE_DAMAGE * matMultiplier;
        float finalDamage = caster != null
                ? TetrasomieProgressionHelper.getAdjustedDamageForCaster(caster, baseDmg) : baseDmg;

        serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                hitPos.x, hitPos.y, hitPos.z, 70, 1.1D, 1.1D, 1.1D, 0.2D);
        serverLevel.sendParticles(ParticleTypes.EXPLOSION, hitPos.x, hitPos.y, hitPos.z, 3, 0.4D, 0.4D, 0.4D, 0.0D);
        serverLevel.playSound(null, hitPos.x, hitPos.y, hitPos.z,
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.4F, 0.9F);
        serverLevel.playSound(null, hitPos.x, hitPos.y, hitPos.z,
                SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 2.0F, 0.6F);

        AABB aoe = new AABB(hitPos, hitPos).inflate(AOE_RADIUS);
        // Only a caster player is excluded; when caster is null the filter keeps every living
        // entity, including a non-player owner.
        List<LivingEntity> targets = serverLevel.getEntitiesOfClass(LivingEntity.class, aoe,
                e -> e.isAlive() && e != caster);

        DamageSource source = serverLevel.damageSources().fallingBlock(this);

        for (LivingEntity target : targets) {
            // The shield is disabled before hurt is called on a blocking player.
            if (target instanceof Player playerTarget && playerTarget.isBlocking())
                playerTarget.disableShield();

            // Détection d'abattage pour XP élémentaire si un joueur était le lanceur
            boolean mortAvant = target.isDeadOrDying();
            // The dead-or-dying state is read before hurt, so XP is granted only when this hit
            // turns a living target dead, not for a target that was already dying.
            target.hurt(source, finalDamage);
            if (caster != null && !mortAvant && target.isDeadOrDying()) {
                TetrasomieProgressionHelper.grantElementXp(caster, TetrasomieProgressionHelper.METEORE_TELLURIQUE_KILL_XP, "terre");
            }

            Vec3 knockback = target.position().subtract(hitPos);
            // The full 3D offset is normalized to 1.2 and then only x and z are used, so a target
            // above or below gets less horizontal push; one 3 blocks straight up gets none. A
            // target exactly at the hit point is pushed 1.0 along +Z.
            knockback = knockback.lengthSqr() > 1.0E-6D ? knockback.normalize().scale(1.2D) : new Vec3(0.0D, 0.0D, 1.0D);
            target.setDeltaMovement(target.getDeltaMovement().add(knockback.x, 0.45D, knockback.z));
            // Forces the new velocity to be sent to the target's client, which is what makes a
            // player actually feel the push.
            target.hurtMarked = true;

            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saved so that a reloaded meteor keeps its material, slot, phase and remaining lifetime.
        tag.put("BlockState", net.minecraft.nbt.NbtUtils.writeBlockState(getBlockState()));
        tag.putBoolean("Launched", isLaunched());
        tag.putInt("OrbitIndex", this.entityData.get(DATA_ORBIT_INDEX));
        tag.putInt("OrbitTotal", this.entityData.get(DATA_ORBIT_TOTAL));
        tag.putInt("FlightTicks", flightTicks);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Each key is optional and a missing one keeps the defined default; the block state needs
        // the level's block registry lookup to be decoded.
        if (tag.contains("BlockState"))
            setBlockState(net.minecraft.nbt.NbtUtils.readBlockState(
                    this.level().holderLookup(net.minecraft.core.registries.Registries.BLOCK),
                    tag.getCompound("BlockState")));
        if (tag.contains("Launched")) this.entityData.set(DATA_LAUNCHED, tag.getBoolean("Launched"));
        if (tag.contains("OrbitIndex")) this.entityData.set(DATA_ORBIT_INDEX, tag.getInt("OrbitIndex"));
        if (tag.contains("OrbitTotal")) this.entityData.set(DATA_ORBIT_TOTAL, tag.getInt("OrbitTotal"));
        // A missing FlightTicks key reads as 0, which restarts the lifetime.
        flightTicks = tag.getInt("FlightTicks");
    }
}
