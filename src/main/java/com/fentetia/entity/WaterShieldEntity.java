/*
 * Holds a water wall in front of its owner and makes it take hits in the owner's place until its
 * reserve runs out. Each server tick finds the owner by UUID, drops the shield if the owner is
 * offline or dead, and moves it back in front of the eyes. It then removes nearby projectiles not
 * owned by the owner, at 4 reserve each. Hits from others reach hurt and remove their own amount.
 * Every absorption goes through absorber, which grants XP. At zero or below, absorber applies the
 * slot's break cooldown and discards the shield. With 20 reserve, five projectiles break it.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.TetrasomieProgressionHelper;
import com.fentetia.faction.WaterShieldChannelHelper;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Bouclier d'eau canalisé : une paroi d'eau tenue devant le lanceur tant qu'il maintient le sort.
 * Elle arrête les projectiles et encaisse les coups ; chaque absorption rapporte de l'XP d'eau.
 * Rompue (réserve épuisée), elle disparaît et met le sort en recharge
 * ({@link WaterShieldChannelHelper#applyBreakCooldown}).
 */
public class WaterShieldEntity extends Entity {

    /** Dégâts que le bouclier encaisse avant de rompre. */
    public static final float RESERVE_MAX = 20.0F;
    /** Distance du bouclier devant les yeux du lanceur. */
    private static final double DISTANCE_DEVANT = 1.5D;
    /** Coût d'un projectile arrêté sur la réserve. */
    private static final float COUT_PROJECTILE = 4.0F;

    /**
     * The owner is looked up among online players on every tick and in hurt; only the UUID is
     * stored.
     */
    private UUID ownerUuid;
    /** Emplacement du sort (secondaire ou principal) qui a lancé le bouclier. */
    private boolean secondary;
    /**
     * Starts full and only goes down; a single large hit can push it below zero.
     */
    private float reserve = RESERVE_MAX;

    public WaterShieldEntity(EntityType<? extends WaterShieldEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static void spawn(ServerLevel level, ServerPlayer player, boolean secondary) {
        WaterShieldEntity shield = new WaterShieldEntity(ModRegistry.WATER_SHIELD.get(), level);
        shield.ownerUuid = player.getUUID();
        shield.secondary = secondary;
        // Placed before addFreshEntity, so the shield appears in front of the player from its
        // first sync.
        shield.suivre(player);
        level.addFreshEntity(shield);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BUCKET_EMPTY, SoundSource.PLAYERS, 1.0F, 1.1F);
    }

    public UUID getOwnerUuid() {
        return this.ownerUuid;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /**
     * Example: eyes at (0, 65.6, 0) looking along +X put the shield at (1.5, 65.1, 0); it also
     * copies the yaw and pitch to face where the owner looks.
     */
    private void suivre(Player owner) {
        Vec3 pos = owner.getEyePosition().add(owner.getLookAngle().scale(DISTANCE_DEVANT));
        this.setPos(pos.x, pos.y - 0.5D, pos.z);
        this.setYRot(owner.getYRot());
        this.setXRot(owner.getXRot());
    }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel niveau)) {
            return;
        }
        // getPlayerByUUID gives null for an offline owner, so the instanceof test also covers a
        // missing or non-server player.
        Player owner = this.ownerUuid == null ? null : niveau.getPlayerByUUID(this.ownerUuid);
        if (!(owner instanceof ServerPlayer lanceur) || !lanceur.isAlive()) {
            this.discard();
            return;
        }
        this.suivre(lanceur);

        // Projectiles not fired by the owner are stopped on the water wall.
        for (Projectile projectile : niveau.getEntitiesOfClass(Projectile.class,
                this.getBoundingBox().inflate(0.5D),
                p -> p.isAlive() && p.getOwner() != lanceur)) {
            projectile.discard();
            niveau.sendParticles(ParticleTypes.SPLASH, projectile.getX(), projectile.getY(), projectile.getZ(),
                    10, 0.2D, 0.2D, 0.2D, 0.1D);
            // Once the shield breaks it is discarded, and the tick ends: later projectiles in this
            // list are left as they are and the drip particles are skipped.
            if (this.absorber(lanceur, COUT_PROJECTILE)) {
                return;
            }
        }

        if (this.tickCount % 4 == 0) {
            niveau.sendParticles(ParticleTypes.DRIPPING_WATER, this.getX(), this.getY() + 0.5D, this.getZ(),
                    3, 0.4D, 0.4D, 0.4D, 0.0D);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage is handled only on the server; the client reports no hit.
        if (this.isInvulnerableTo(source) || !(this.level() instanceof ServerLevel niveau)) {
            return false;
        }
        // The owner cannot break their own shield.
        if (this.ownerUuid != null && source.getEntity() != null
                && this.ownerUuid.equals(source.getEntity().getUUID())) {
            // Returning false tells the caller that the owner's own hit was not taken.
            return false;
        }
        // With the owner offline there is no one to charge a cooldown, so the shield is simply
        // removed.
        if (niveau.getPlayerByUUID(this.ownerUuid) instanceof ServerPlayer lanceur) {
            this.absorber(lanceur, amount);
        } else {
            this.discard();
        }
        return true;
    }

    /**
     * Retire {@code amount} de la réserve et rapporte l'XP d'absorption. Retourne {@code true} si
     * le bouclier a rompu.
     */
    private boolean absorber(ServerPlayer lanceur, float amount) {
        // Example: a 7-damage hit takes 20 to 13; three projectiles take it to 1; the next one
        // reaches -3 and breaks it.
        this.reserve -= amount;
        // XP is granted on every absorption, including the one that breaks the shield.
        TetrasomieProgressionHelper.grantWaterShieldAbsorbXp(lanceur);
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 0.8F, 1.2F);
        // The test is strictly greater than zero, so a reserve of exactly 0 also breaks.
        if (this.reserve > 0.0F) {
            return false;
        }
        PlayerFaction faction = lanceur.getData(ModAttachments.PLAYER_FACTION);
        // The saved slot flag sends the cooldown to the slot, main or secondary, that cast the
        // shield.
        WaterShieldChannelHelper.applyBreakCooldown(lanceur, faction, this.secondary);
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.PLAYERS, 1.0F, 0.8F);
        this.discard();
        return true;
    }

    @Override
    public boolean isPickable() {
        // Pickable and collidable, so attacks and collisions can reach the shield and go through
        // hurt.
        return true;
    }

    @Override
    public boolean canBeCollidedWith() {
        return true;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            this.ownerUuid = tag.getUUID("Owner");
        }
        // A missing Secondary reads as false; a missing Reserve leaves the field at RESERVE_MAX.
        this.secondary = tag.getBoolean("Secondary");
        if (tag.contains("Reserve")) {
            this.reserve = tag.getFloat("Reserve");
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerUuid != null) {
            tag.putUUID("Owner", this.ownerUuid);
        }
        tag.putBoolean("Secondary", this.secondary);
        tag.putFloat("Reserve", this.reserve);
    }
}
