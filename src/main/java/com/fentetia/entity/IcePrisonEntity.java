/*
 * Holds a living target in place for a fixed time, then breaks with sound and particles.
 * emprisonner spawns the prison at the target's feet, records the target's UUID and plays the
 * closing effects. On each server tick the prison looks the target up again by UUID, teleports it
 * back to the prison's position and clears its motion. Once the target is missing or dead, or
 * tickCount reaches DUREE_TICKS, briser removes the prison. The UUID is kept in save data under
 * "Target".
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Prison de glace : un bloc de glace se referme sur la cible, qui reste figée sur place pendant
 * {@link #DUREE_TICKS}, puis la prison vole en éclats.
 */
public class IcePrisonEntity extends Entity {

    /** Durée de l'emprisonnement : 4 s. */
    public static final int DUREE_TICKS = 80;

    /**
     * Null until emprisonner sets it; a prison loaded without a "Target" tag breaks on its first
     * server tick.
     */
    private UUID targetUuid;

    public IcePrisonEntity(EntityType<? extends IcePrisonEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Enferme {@code cible} dans une prison de glace posée à ses pieds. */
    public static void emprisonner(ServerLevel level, ServerPlayer lanceur, LivingEntity cible) {
        IcePrisonEntity prison = new IcePrisonEntity(ModRegistry.ICE_PRISON.get(), level);
        prison.targetUuid = cible.getUUID();
        prison.setPos(cible.getX(), cible.getY(), cible.getZ());
        // The prison takes the caster's yaw, not the target's.
        prison.setYRot(lanceur.getYRot());
        level.addFreshEntity(prison);
        level.playSound(null, cible.getX(), cible.getY(), cible.getZ(),
                SoundEvents.GLASS_PLACE, SoundSource.PLAYERS, 1.5F, 0.6F);
        level.sendParticles(ParticleTypes.SNOWFLAKE, cible.getX(), cible.getY() + 1.0D, cible.getZ(),
                30, 0.6D, 1.0D, 0.6D, 0.05D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        // Client copies do nothing here; only the server moves the target and decides when the
        // prison breaks.
        if (!(this.level() instanceof ServerLevel niveau)) {
            return;
        }
        Entity entite = this.targetUuid == null ? null : niveau.getEntity(this.targetUuid);
        if (!(entite instanceof LivingEntity cible) || !cible.isAlive() || this.tickCount >= DUREE_TICKS) {
            this.briser(niveau);
            return;
        }
        // The prisoner is held at the prison's centre with no motion.
        cible.teleportTo(this.getX(), this.getY(), this.getZ());
        cible.setDeltaMovement(Vec3.ZERO);
        // Marks the velocity as changed so the zeroed motion is sent to the client.
        cible.hurtMarked = true;
        // Reset each tick so a target held in mid-air builds up no fall distance while frozen.
        cible.fallDistance = 0.0F;
    }

    private void briser(ServerLevel niveau) {
        niveau.playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.5F, 0.8F);
        niveau.sendParticles(ParticleTypes.SNOWFLAKE, this.getX(), this.getY() + 1.0D, this.getZ(),
                40, 0.6D, 1.0D, 0.6D, 0.1D);
        this.discard();
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Target")) {
            this.targetUuid = tag.getUUID("Target");
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.targetUuid != null) {
            tag.putUUID("Target", this.targetUuid);
        }
    }
}
