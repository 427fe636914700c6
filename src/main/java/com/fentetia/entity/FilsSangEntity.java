/*
 * A purely visual link ties a caster to a living target, storing both as entity ids in synced data
 * so clients can resolve them. The server moves the link onto the target each tick and discards it
 * when either end is missing or dead, or when its duration has passed. Clients draw droplets along
 * a sagging line from source to target and on the target's body. Nothing is written to save data.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

/**
 * Fil de sang visuel entre le lanceur et sa cible.
 * Il n'applique pas de dégâts : il suit la cible et disparaît quand l'un des
 * deux meurt ou que sa durée est écoulée.
 */
public class FilsSangEntity extends Entity {
    /**
     * Dark red dust particles, at size 0.9, are used for every droplet.
     */
    private static final DustParticleOptions GOUTTE = new DustParticleOptions(new Vector3f(0.55F, 0.0F, 0.03F), 0.9F);
    /**
     * These are runtime entity ids, not UUIDs. They default to -1 until lier sets them.
     */
    private static final EntityDataAccessor<Integer> CIBLE = SynchedEntityData.defineId(FilsSangEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SOURCE = SynchedEntityData.defineId(FilsSangEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DUREE = SynchedEntityData.defineId(FilsSangEntity.class, EntityDataSerializers.INT);

    public FilsSangEntity(EntityType<? extends FilsSangEntity> type, Level niveau) {
        super(type, niveau);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * The link starts at the target's position. It is returned so the caller can keep a handle on
     * it.
     */
    public static FilsSangEntity lier(ServerLevel niveau, ServerPlayer lanceur, LivingEntity cible, int duree) {
        FilsSangEntity fils = new FilsSangEntity(ModRegistry.FILS_SANG.get(), niveau);
        fils.setPos(cible.getX(), cible.getY(), cible.getZ());
        fils.entityData.set(CIBLE, cible.getId());
        fils.entityData.set(SOURCE, lanceur.getId());
        fils.entityData.set(DUREE, duree);
        niveau.addFreshEntity(fils);
        return fils;
    }

    public int cible() { return this.entityData.get(CIBLE); }
    public int source() { return this.entityData.get(SOURCE); }
    public int duree() { return this.entityData.get(DUREE); }

    /**
     * The culling box is stretched to include the source's box, so the line stays drawn when only
     * the caster's end is on screen.
     */
    @Override public AABB getBoundingBoxForCulling() {
        Entity source = this.level().getEntity(this.source());
        AABB boite = this.getBoundingBox().inflate(1.5D);
        return source == null ? boite : boite.minmax(source.getBoundingBox().inflate(1.0D));
    }
    @Override protected void defineSynchedData(SynchedEntityData.Builder constructeur) {
        constructeur.define(CIBLE, -1); constructeur.define(SOURCE, -1); constructeur.define(DUREE, 100);
    }

    @Override public void tick() {
        super.tick();
        Entity cible = this.level().getEntity(this.cible()), source = this.level().getEntity(this.source());
        if (this.level().isClientSide()) {
            // Clients stop drawing once tickCount reaches the duration.
            if (cible instanceof LivingEntity vivant && source != null && this.tickCount < this.duree()) goutter(vivant, source);
            return;
        }
        // The server keeps the link for one tick past the duration, since its check is strict.
        if (!(cible instanceof LivingEntity vivant) || !vivant.isAlive() || source == null || !source.isAlive() || this.tickCount > this.duree()) {
            this.discard(); return;
        }
        this.setPos(vivant.getX(), vivant.getY(), vivant.getZ());
    }

    private void goutter(LivingEntity cible, Entity source) {
        // t picks a random point along the line, from about 72 % of the source's height to 60 % of
        // the target's height.
        double t = this.random.nextDouble(), sx = source.getX(), sy = source.getY() + source.getBbHeight() * 0.72D, sz = source.getZ();
        double cx = cible.getX(), cy = cible.getY() + cible.getBbHeight() * 0.60D, cz = cible.getZ();
        // The sag is 0.3 × sin(πt): 0 at both ends, 0.3 at t = 0.5, and about 0.21 at t = 0.25.
        this.level().addParticle(GOUTTE, sx + (cx - sx) * t, sy + (cy - sy) * t - Math.sin(Math.PI * t) * 0.3D, sz + (cz - sz) * t, 0, 0, 0);
        // On every third tick, one extra droplet appears at a random point inside the target's
        // bounding box.
        if (this.tickCount % 3 == 0) this.level().addParticle(GOUTTE, cible.getX() + (this.random.nextDouble() - 0.5D) * cible.getBbWidth(),
            cible.getY() + this.random.nextDouble() * cible.getBbHeight(), cible.getZ() + (this.random.nextDouble() - 0.5D) * cible.getBbWidth(), 0, 0, 0);
    }
    @Override protected void readAdditionalSaveData(CompoundTag compound) {}
    @Override protected void addAdditionalSaveData(CompoundTag compound) {}
}
