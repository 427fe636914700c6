/*
 * A short-lived, physics-free entity stages an eruption at a point. jaillir spawns it for a player
 * and plays the opening sounds. On clients, each tick only emits particles: warning smoke and lava
 * before tick 10, a burst at tick 10, then falling lava until tick 24. On the server at tick 10,
 * it strikes every living entity in a box above it once, through VolcanCoup.frapper, and grants
 * earth XP to the caster for each target other than themselves. aFrappe is saved, so a reloaded
 * eruption whose tick count restarts does not strike again.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.TetrasomieProgressionHelper;
import com.fentetia.faction.VolcanCoup;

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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Colonne d'éruption. Fumée et lave annoncent le jaillissement pendant
 * 10 ticks, puis la zone autour est frappée d'un coup.
 */
public class EruptionEntity extends Entity {
    /**
     * DUREE is the lifetime in ticks, DEGATS is the damage per target, and RAYON is the horizontal
     * half-width of the strike box.
     */
    public static final int DUREE = 28;
    public static final float DEGATS = 14.0F;
    public static final double RAYON = 3.4D;

    private UUID lanceur;
    private boolean aFrappe;

    public EruptionEntity(EntityType<? extends EruptionEntity> type, Level niveau) {
        super(type, niveau);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static void jaillir(ServerLevel niveau, ServerPlayer joueur, Vec3 point) {
        EruptionEntity eruption = new EruptionEntity(ModRegistry.ERUPTION.get(), niveau);
        eruption.setPos(point.x, point.y, point.z);
        eruption.lanceur = joueur.getUUID();
        niveau.addFreshEntity(eruption);
        niveau.playSound(null, point.x, point.y, point.z, SoundEvents.GENERIC_EXPLODE.value(),
            SoundSource.PLAYERS, 0.7F, 0.6F);
        niveau.playSound(null, point.x, point.y, point.z, SoundEvents.LAVA_POP,
            SoundSource.PLAYERS, 1.4F, 0.5F);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder constructeur) {}

    /**
     * The culling box is widened, 2 blocks on each horizontal side and 1 vertically, so the
     * eruption stays drawn when its own small box is off-screen.
     */
    @Override public AABB getBoundingBoxForCulling() {
        return this.getBoundingBox().inflate(2.0D, 1.0D, 2.0D);
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only run the particle effects and never reach the strike logic.
        if (this.level().isClientSide()) { jaillissement(); return; }
        if (!(this.level() instanceof ServerLevel niveau)) return;

        // Le coup n'est porté qu'une fois, au tick du jaillissement.
        if (this.tickCount == 10 && !aFrappe) {
            aFrappe = true;
            // joueur can be null, which the XP check below accounts for.
            ServerPlayer joueur = VolcanCoup.joueur(niveau, this.lanceur);
            // The box is 6.8 blocks square, centered on the entity, and spans 5 blocks upward from
            // its feet, with nothing below.
            AABB zone = new AABB(this.getX() - RAYON, this.getY(), this.getZ() - RAYON,
                this.getX() + RAYON, this.getY() + 5.0D, this.getZ() + RAYON);
            for (LivingEntity cible : niveau.getEntitiesOfClass(LivingEntity.class, zone, LivingEntity::isAlive)) {
                // Each target receives 14 damage and an upward push of 1.05, along with the value
                // 120, all handled by frapper.
                VolcanCoup.frapper(niveau, joueur, cible, DEGATS, 120, new Vec3(0.0D, 1.05D, 0.0D));
                // XP is granted per target, so three targets other than the caster give 3 × 35 =
                // 105 earth XP.
                if (joueur != null && cible != joueur) {
                    TetrasomieProgressionHelper.grantElementXp(joueur, 35.0D, "terre");
                }
            }
            niveau.playSound(null, this.blockPosition(), SoundEvents.GENERIC_BURN,
                SoundSource.PLAYERS, 1.2F, 0.7F);
            niveau.playSound(null, this.blockPosition(), SoundEvents.LAVA_POP,
                SoundSource.PLAYERS, 1.5F, 0.6F);
        }
        // The entity lives until tickCount passes 28, which leaves room for the falling-lava
        // particles that stop at tick 24.
        if (this.tickCount > DUREE) this.discard();
    }

    private void jaillissement() {
        Level niveau = this.level();
        if (this.tickCount < 10) {
            for (int i = 0; i < 2; i++) {
                // a is a random angle and d a random distance up to 2.4, so the smoke appears at a
                // random point within a disc of radius 2.4 around the base.
                double a = this.random.nextDouble() * Math.PI * 2.0D, d = this.random.nextDouble() * 2.4D;
                niveau.addParticle(ParticleTypes.SMOKE, this.getX() + Math.cos(a) * d, this.getY() + 0.1D,
                    this.getZ() + Math.sin(a) * d, 0, 0.05D, 0);
            }
            if (this.random.nextInt(2) == 0) niveau.addParticle(ParticleTypes.LAVA,
                this.getX() + (this.random.nextDouble() - 0.5D) * 1.6D, this.getY() + 0.1D,
                this.getZ() + (this.random.nextDouble() - 0.5D) * 1.6D, 0, 0, 0);
            return;
        }
        // This burst runs on a single tick: 30 lava, 40 upward flames, 12 large smoke, 4 signal
        // smoke puffs at height 5.5, and one explosion.
        if (this.tickCount == 10) {
            for (int i = 0; i < 30; i++) niveau.addParticle(ParticleTypes.LAVA, this.getX(),
                this.getY() + 1.5D + this.random.nextDouble() * 3.0D, this.getZ(), 0, 0, 0);
            for (int i = 0; i < 40; i++) {
                double a = this.random.nextDouble() * Math.PI * 2.0D, v = this.random.nextDouble() * 0.15D;
                niveau.addParticle(ParticleTypes.FLAME, this.getX(), this.getY() + 0.5D, this.getZ(),
                    Math.cos(a) * v, 0.45D + this.random.nextDouble() * 0.5D, Math.sin(a) * v);
            }
            for (int i = 0; i < 12; i++) niveau.addParticle(ParticleTypes.LARGE_SMOKE,
                this.getX() + (this.random.nextDouble() - 0.5D) * 2.0D, this.getY() + 0.3D,
                this.getZ() + (this.random.nextDouble() - 0.5D) * 2.0D, 0, 0.08D, 0);
            for (int i = 0; i < 4; i++) niveau.addParticle(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE,
                this.getX() + (this.random.nextDouble() - 0.5D), this.getY() + 5.5D,
                this.getZ() + (this.random.nextDouble() - 0.5D), 0, 0.08D, 0);
            niveau.addParticle(ParticleTypes.EXPLOSION, this.getX(), this.getY() + 0.5D, this.getZ(), 0, 0, 0);
        }
        // From tick 10 through 23, lava falls from height 5 in a ring 0.4 to 1.8 blocks out, with
        // a flame and, half the time, smoke at the top.
        if (this.tickCount < 24) {
            for (int i = 0; i < 2; i++) {
                double a = this.random.nextDouble() * Math.PI * 2.0D, d = 0.4D + this.random.nextDouble() * 1.4D;
                niveau.addParticle(ParticleTypes.FALLING_LAVA, this.getX() + Math.cos(a) * d, this.getY() + 5.0D,
                    this.getZ() + Math.sin(a) * d, 0, 0, 0);
            }
            niveau.addParticle(ParticleTypes.FLAME, this.getX() + (this.random.nextDouble() - 0.5D) * 0.6D,
                this.getY() + this.random.nextDouble() * 4.0D, this.getZ() + (this.random.nextDouble() - 0.5D) * 0.6D, 0, 0.15D, 0);
            if (this.random.nextInt(2) == 0) niveau.addParticle(ParticleTypes.LARGE_SMOKE, this.getX(), this.getY() + 5.6D, this.getZ(), 0, 0.06D, 0);
        }
    }

    @Override protected void readAdditionalSaveData(CompoundTag compound) {
        if (compound.hasUUID("Lanceur")) this.lanceur = compound.getUUID("Lanceur");
        // A missing key reads as false, so an eruption without saved data can still strike.
        this.aFrappe = compound.getBoolean("AFrappe");
    }
    @Override protected void addAdditionalSaveData(CompoundTag compound) {
        if (this.lanceur != null) compound.putUUID("Lanceur", this.lanceur);
        compound.putBoolean("AFrappe", this.aFrappe);
    }
}
