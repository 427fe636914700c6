/*
 * Heals a chosen creature while it stays wrapped in water, entirely on the server. A spawn method
 * stores the target's UUID, and every tick looks that UUID up again in the level. While the target
 * lives, the cocoon follows it, puts out fire, refills its air, heals it every 20 ticks and adds
 * bubbles every 3 ticks. It discards itself when the target is missing or dead, or once tickCount
 * passes DUREE_TICKS. The age is saved with the target so a reload resumes the same lifetime.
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

/**
 * Cocon d'eau : enveloppe une créature (le lanceur, ou un allié pour le soin allié) et la soigne
 * par impulsions pendant {@link #DUREE_TICKS}. Le cocon éteint le feu et rend l'air.
 */
public class WaterCocoonEntity extends Entity {

    /** Durée du cocon : 5 s. */
    public static final int DUREE_TICKS = 100;
    /** Une impulsion de soin par seconde. */
    private static final int INTERVALLE_SOIN_TICKS = 20;
    /** PV rendus par impulsion. */
    private static final float SOIN_PAR_IMPULSION = 2.0F;

    /** Créature enveloppée. */
    private UUID targetUuid;

    public WaterCocoonEntity(EntityType<? extends WaterCocoonEntity> type, Level level) {
        super(type, level);
        // Neither physics nor gravity move the cocoon; each tick sets its position onto the
        // target.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Cocon sur le lanceur lui-même. */
    public static void spawn(ServerLevel level, ServerPlayer player) {
        // The caster is both the one who casts and the one who is wrapped.
        spawnOnAlly(level, player, player);
    }

    /** Cocon sur {@code target}, lancé par {@code player}. */
    public static void spawnOnAlly(ServerLevel level, ServerPlayer player, LivingEntity target) {
        WaterCocoonEntity cocon = new WaterCocoonEntity(ModRegistry.WATER_COCOON.get(), level);
        // Only the UUID is kept, so the link survives a save; it is turned back into an entity on
        // each tick.
        cocon.targetUuid = target.getUUID();
        cocon.setPos(target.getX(), target.getY(), target.getZ());
        level.addFreshEntity(cocon);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel niveau)) {
            return;
        }
        Entity entite = this.targetUuid == null ? null : niveau.getEntity(this.targetUuid);
        // The test is strictly greater, so a tick with tickCount exactly 100 still runs and can
        // heal; a target that leaves this level is no longer found, which also ends the cocoon.
        if (!(entite instanceof LivingEntity cible) || !cible.isAlive() || this.tickCount > DUREE_TICKS) {
            this.discard();
            return;
        }
        // The cocoon is moved before the effects, so particles and sounds centre on where the
        // target is now.
        this.setPos(cible.getX(), cible.getY(), cible.getZ());
        cible.clearFire();
        cible.setAirSupply(cible.getMaxAirSupply());
        // Pulses land on multiples of 20, for example 20, 40, 60, 80 and 100, each healing 2 HP.
        if (this.tickCount % INTERVALLE_SOIN_TICKS == 0) {
            cible.heal(SOIN_PAR_IMPULSION);
            niveau.sendParticles(ParticleTypes.HEART, cible.getX(), cible.getY() + cible.getBbHeight(), cible.getZ(),
                    1, 0.2D, 0.1D, 0.2D, 0.0D);
            niveau.playSound(null, cible.getX(), cible.getY(), cible.getZ(),
                    SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, SoundSource.PLAYERS, 0.8F, 1.0F);
        }
        if (this.tickCount % 3 == 0) {
            niveau.sendParticles(ParticleTypes.BUBBLE, cible.getX(), cible.getY() + cible.getBbHeight() * 0.5D, cible.getZ(),
                    4, 0.4D, 0.6D, 0.4D, 0.02D);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Target")) {
            this.targetUuid = tag.getUUID("Target");
        }
        // Restoring tickCount keeps a reload from restarting the 5-second lifetime; a missing Age
        // reads as 0.
        this.tickCount = tag.getInt("Age");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.targetUuid != null) {
            tag.putUUID("Target", this.targetUuid);
        }
        tag.putInt("Age", this.tickCount);
    }
}
