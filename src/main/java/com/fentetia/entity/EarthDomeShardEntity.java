/*
 * A physics-free entity carries a block state from a start point to the center of a target block
 * along a low arc, then sets that block in place if the spot can be replaced, and removes itself.
 * launch fills the synced block state so clients know which block the shard holds, sizes the
 * flight from the distance, and adds the shard to the level. Each server tick advances the elapsed
 * count, interpolates the position and lifts it by a sine arc. Once the flight is done or the
 * safety limit passes, poserBloc places the block and discards the shard.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Éclat de terre lancé vers une position cible.
 *
 * Il suit une courbe courte vers la cible, puis y pose son bloc, seulement si
 * le bloc en place peut être remplacé.
 */
public class EarthDomeShardEntity extends Entity {
    private static final EntityDataAccessor<BlockState> DATA_BLOCK_STATE =
        SynchedEntityData.defineId(EarthDomeShardEntity.class, EntityDataSerializers.BLOCK_STATE);
    private static final int MIN_FLIGHT_TICKS = 4;
    private static final int MAX_FLIGHT_TICKS = 12;
    private static final int SECURITY_TICKS = 60;
    private static final double ARC_HEIGHT = 0.9;

    private Vec3 startPos = Vec3.ZERO;
    private BlockPos targetPos = BlockPos.ZERO;
    private int flightTicks = MIN_FLIGHT_TICKS;
    private int elapsed;

    public EarthDomeShardEntity(EntityType<? extends EarthDomeShardEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static void launch(ServerLevel level, Vec3 from, BlockPos target, BlockState state) {
        EarthDomeShardEntity shard = new EarthDomeShardEntity(ModRegistry.EARTH_DOME_SHARD.get(), level);
        shard.setBlockState(state);
        shard.startPos = from;
        shard.targetPos = target.immutable();
        Vec3 to = Vec3.atCenterOf(target);
        // Flight length is about half the distance in blocks, kept within 4 to 12 ticks. A
        // distance of 10 gives round(5.0) = 5 ticks. A distance of 3 gives 2, which is raised to
        // 4. A distance of 30 gives 15, which is capped at 12.
        shard.flightTicks = Mth.clamp((int) Math.round(from.distanceTo(to) / 2.0), MIN_FLIGHT_TICKS, MAX_FLIGHT_TICKS);
        shard.setPos(from.x, from.y, from.z);
        level.addFreshEntity(shard);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_BLOCK_STATE, Blocks.DIRT.defaultBlockState());
    }

    public BlockState getBlockState() {
        return this.entityData.get(DATA_BLOCK_STATE);
    }

    public void setBlockState(BlockState state) {
        this.entityData.set(DATA_BLOCK_STATE, state);
    }

    @Override
    public void tick() {
        super.tick();
        // Clients return here, so only the server moves the shard and places the block.
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        this.elapsed++;
        // The ratio is capped at 1 so the lerp never overshoots the target. With flightTicks 5 and
        // elapsed 3, progress is 0.6.
        float progress = Math.min(1.0F, (float) this.elapsed / this.flightTicks);
        Vec3 trajectoire = this.startPos.lerp(Vec3.atCenterOf(this.targetPos), progress);
        // The sine is 0 at progress 0 and about 0 at progress 1, with a peak of 0.9 at 0.5, so the
        // shard rises mid-flight and lands on the block center.
        double arc = Math.sin(progress * Math.PI) * ARC_HEIGHT;
        this.setPos(trajectoire.x, trajectoire.y + arc, trajectoire.z);
        // SECURITY_TICKS (60) is well above the largest flight (12), so the progress check
        // normally triggers the landing first.
        if (progress >= 1.0F || this.elapsed > SECURITY_TICKS) {
            poserBloc(serverLevel);
        }
    }

    private void poserBloc(ServerLevel level) {
        BlockState state = this.getBlockState();
        // If a solid block occupies the target, nothing is placed, but the shard is still
        // discarded below and its block is lost.
        if (level.getBlockState(this.targetPos).canBeReplaced()) {
            level.setBlock(this.targetPos, state, Block.UPDATE_ALL);
        }
        // Only about one landing in four emits the small burst of block particles.
        if (level.random.nextInt(4) == 0) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                this.targetPos.getX() + 0.5, this.targetPos.getY() + 0.5, this.targetPos.getZ() + 0.5,
                3, 0.2, 0.2, 0.2, 0.02);
        }
        // Discarding here ends the shard, so poserBloc runs only once per shard.
        this.discard();
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
