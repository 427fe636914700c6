/*
 * A stationary blood vortex that lives for 80 ticks, widening and then shrinking, pulling living
 * entities toward its centre and hurting them at intervals before a final burst. spawnAt places it
 * and stores the caster's UUID in synced data, so both sides can read it and it goes into the save
 * tag. Each tick, getRadiusRatio turns the entity's age into the current radius. The client draws
 * a swirling particle cone at that radius, while the server pulls and damages targets and, once
 * the age reaches the duration, runs the final implosion and discards the entity. The caster is
 * looked up by UUID and left out of the pull and the damage.
 */
package com.fentetia.entity;

import com.fentetia.faction.TetrasomieProgressionHelper;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class BloodSiphonEntity extends Entity {
    /**
     * Lifetime in ticks. The radius peaks at half of it (tick 40), and the pull becomes a
     * retraction after that.
     */
    public static final int DUREE_TOTAL_TICKS = 80;
    public static final float RAYON_MAX = 2.5f;
    private static final DustParticleOptions BLOOD_PARTICLE =
        new DustParticleOptions(new Vector3f(1.0f, 0.06f, 0.12f), 1.5f);
    private static final DustParticleOptions BLOOD_PARTICLE_SMALL =
        new DustParticleOptions(new Vector3f(0.95f, 0.02f, 0.05f), 1.0f);
    /**
     * Caster UUID held as a string so it can use the string serializer; an empty string means no
     * caster.
     */
    private static final EntityDataAccessor<String> DATA_CASTER_UUID;
    /**
     * Entity ids that have already earned the caster experience from this siphon; kept in memory
     * only and not in the save tag.
     */
    private final Set<Integer> trappedEntitiesXpClaimed = new HashSet<>();

    public BloodSiphonEntity(EntityType<? extends BloodSiphonEntity> type, Level level) {
        super((EntityType<?>) type, level);
        // noPhysics and no gravity keep the vortex fixed where it was placed.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Unlike the projectile factories, this adds the entity to the level itself.
     */
    public static void spawnAt(ServerLevel level, ServerPlayer player, Vec3 pos) {
        BloodSiphonEntity siphon = new BloodSiphonEntity(com.fentetia.ModRegistry.BLOOD_SIPHON.get(), level);
        siphon.setPos(pos.x, pos.y, pos.z);
        siphon.setCasterUuid(player.getUUID());
        level.addFreshEntity(siphon);
    }

    public void setCasterUuid(java.util.UUID uuid) {
        // A null UUID is stored as an empty string because the synced value is a string.
        this.entityData.set(DATA_CASTER_UUID, uuid != null ? uuid.toString() : "");
    }

    @Override public boolean isPickable() { return false; }

    public java.util.UUID getCasterUuid() {
        // Empty or malformed strings give null instead of throwing, so callers treat null as no
        // caster.
        String raw = this.entityData.get(DATA_CASTER_UUID);
        if (raw != null && !raw.isEmpty()) {
            try { return java.util.UUID.fromString(raw); }
            catch (IllegalArgumentException e) { return null; }
        }
        return null;
    }

    /**
     * Age as a fraction of DUREE_TOTAL_TICKS, fed into a two-phase curve: the first half grows
     * linearly from 0.2 to 2.5 (0.2 plus 2.3), and the second half shrinks linearly from RAYON_MAX
     * to 0. Tick 20 gives progress 0.25 and a radius of 1.35; tick 60 gives 0.75 and 1.25; tick 80
     * gives 0. tick passes 0 as partialTick.
     */
    public float getRadiusRatio(float partialTick) {
        float progress = ((float) this.tickCount + partialTick) / (float) DUREE_TOTAL_TICKS;
        if (progress <= 0.5F) return 0.2F + (progress / 0.5F) * 2.3F;
        else return (1.0F - ((progress - 0.5F) / 0.5F)) * RAYON_MAX;
    }

    @Override
    public void tick() {
        super.tick();
        float rayonActuel = this.getRadiusRatio(0F);

        if (level().isClientSide()) {
            // Client side: four pairs of particles per tick on a cone whose height is 0.8 of the
            // radius and whose width grows with height (frac to the power 1.3). Their tangential
            // velocity makes the cloud swirl.
            float hauteurActuelle = rayonActuel * 0.8F;
            for (int i = 0; i < 4; i++) {
                double frac = random.nextDouble();
                double angle = random.nextDouble() * Math.PI * 2.0D;
                double radiusAtHeight = 0.08D + Math.pow(frac, 1.3d) * rayonActuel;
                double yPos = getY() + frac * hauteurActuelle;
                level().addParticle(BLOOD_PARTICLE,
                    getX() + Math.cos(angle) * radiusAtHeight, yPos,
                    getZ() + Math.sin(angle) * radiusAtHeight,
                    -Math.sin(angle) * 0.05D, 0.02D, Math.cos(angle) * 0.05D);
                level().addParticle(BLOOD_PARTICLE_SMALL,
                    getX() + Math.cos(angle) * radiusAtHeight, yPos,
                    getZ() + Math.sin(angle) * radiusAtHeight,
                    -Math.sin(angle) * 0.03D, 0.01D, Math.cos(angle) * 0.03D);
            }
            return;
        }

        // The server pulls and hurts first, then on the last tick bursts and removes the vortex.
        // At tick 80 the radius is 0, so that final pull reaches only half a block.
        if (level() instanceof ServerLevel serverLevel) {
            attirerEtBlesserEntites(serverLevel, rayonActuel);
            if (this.tickCount >= DUREE_TOTAL_TICKS) {
                declencherImplosionFinale(serverLevel);
                discard();
            }
        }
    }

    private void attirerEtBlesserEntites(ServerLevel level, float rayonActuel) {
        Vec3 centre = this.position();
        // Retraction starts after tick 40. Damage lands on ticks divisible by 20 (20, 40, 60 and
        // 80), so a target can take up to four hits.
        boolean estEnRetractation = this.tickCount > DUREE_TOTAL_TICKS / 2;
        boolean estTickDegats = this.tickCount % 20 == 0;
        java.util.UUID casterUuid = this.getCasterUuid();
        // The caster resolves only while online; an offline caster gives null, which turns off the
        // experience grant for that tick.
        ServerPlayer lanceur = casterUuid != null ? level.getServer().getPlayerList().getPlayer(casterUuid) : null;
        // Search box: the radius plus 0.5 horizontally and 2.5 up and down. The horizontal
        // distance check below trims it to a cylinder.
        net.minecraft.world.phys.AABB zoneHitbox = new net.minecraft.world.phys.AABB(centre, centre).inflate(rayonActuel + 0.5D, 2.5D, rayonActuel + 0.5D);

        for (LivingEntity cible : level.getEntitiesOfClass(LivingEntity.class, zoneHitbox)) {
            if (!cible.isAlive() || cible.isSpectator() || (lanceur != null && cible == lanceur)) continue;

            Vec3 posCible = cible.position();
            Vec3 vecteurVersCentre = centre.subtract(posCible);
            double distanceAuCentreHorizontal = new Vec3(vecteurVersCentre.x, 0, vecteurVersCentre.z).length();

            if (distanceAuCentreHorizontal <= rayonActuel + 0.5D) {
                if (lanceur != null) {
                    // Adding to the set returns true only the first time an id is seen, so each
                    // target grants experience once per siphon.
                    if (trappeEntityForXp(cible.getId())) {
                        TetrasomieProgressionHelper.grantElementXp(lanceur, TetrasomieProgressionHelper.SIPHON_SANG_XP_PER_TARGET, "eau");
                    }
                }

                if (estTickDegats) {
                    // The base of 10 goes to the helper with the resolved caster, which is null
                    // when the caster is offline.
                    float degatsTick = TetrasomieProgressionHelper.getAdjustedDamageForCaster(lanceur, 10.0f);
                    cible.hurt(level.damageSources().magic(), degatsTick);
                }

                Vec3 directionAttraction = new Vec3(vecteurVersCentre.x, 0, vecteurVersCentre.z);
                // A target within 0.01 blocks of the centre gets no horizontal pull, so a
                // near-zero vector is never normalized.
                if (directionAttraction.lengthSqr() > 0.0001D) {
                    directionAttraction = directionAttraction.normalize();
                } else {
                    directionAttraction = Vec3.ZERO;
                }

                double vitesseAttraction = estEnRetractation ? 0.4D : 0.18D;

                // While the vortex shrinks, a target outside the current radius is moved onto the
                // radius circle along its line to the centre, so the closing ring drags it inward.
                if (estEnRetractation && distanceAuCentreHorizontal > rayonActuel) {
                    Vec3 posBloquee = centre.subtract(directionAttraction.scale(rayonActuel));
                    cible.setPos(posBloquee.x, cible.getY(), posBloquee.z);
                }

                // Horizontal velocity is replaced by the pull rather than added to, and vertical
                // velocity is halved every tick.
                Vec3 mouvementActuel = cible.getDeltaMovement();
                cible.setDeltaMovement(
                    directionAttraction.x * vitesseAttraction,
                    mouvementActuel.y * 0.5D,
                    directionAttraction.z * vitesseAttraction
                );

                // Resetting fall distance removes any fall damage built up while pulled, and
                // hurtMarked makes the server send the new velocity to the client.
                cible.fallDistance = 0f;
                cible.hurtMarked = true;
            }
        }
    }

    private boolean trappeEntityForXp(int entityId) { return this.trappedEntitiesXpClaimed.add(entityId); }

    private void declencherImplosionFinale(ServerLevel level) {
        Vec3 centre = this.position();
        // The final zone is a fixed box 4 wide, 5 tall and 4 deep that does not depend on the
        // radius, which is 0 by this point.
        net.minecraft.world.phys.AABB zoneFinale = new net.minecraft.world.phys.AABB(centre, centre).inflate(2, 2.5D, 2);
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.HONEY_BLOCK_BREAK, SoundSource.PLAYERS, 1.2f, 0.5f);
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.SLIME_ATTACK, SoundSource.PLAYERS, 1.0f, 0.7f);

        for (int i = 0; i < 40; i++) {
            double offsetX = (random.nextDouble() - 0.5D) * 2.0;
            double offsetY = random.nextDouble() * 1.0D;
            double offsetZ = (random.nextDouble() - 0.5D) * 2.0;
            level.sendParticles(BLOOD_PARTICLE, centre.x + offsetX, centre.y + offsetY, centre.z + offsetZ, 1, 0.0D, 0.0D, 0.0D, 0.05D);
        }

        java.util.UUID casterUuid = this.getCasterUuid();
        ServerPlayer lanceur = casterUuid != null ? level.getServer().getPlayerList().getPlayer(casterUuid) : null;

        for (LivingEntity cible : level.getEntitiesOfClass(LivingEntity.class, zoneFinale)) {
            // Here the caster is skipped by comparing UUIDs, which works even when the player
            // cannot be looked up.
            if (!cible.isAlive() || cible.isSpectator() || (casterUuid != null && casterUuid.equals(cible.getUUID()))) continue;
            // The final burst deals a base of 20, scaled by the helper for the caster, which may
            // be null.
            cible.hurt(level.damageSources().magic(), TetrasomieProgressionHelper.getAdjustedDamageForCaster(lanceur, 20.0f));
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_CASTER_UUID, "");
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Restores the caster only when the tag holds it; the experience set is not restored.
        if (tag.hasUUID("CasterUuid")) this.setCasterUuid(tag.getUUID("CasterUuid"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        java.util.UUID casterUuid = this.getCasterUuid();
        if (casterUuid != null) tag.putUUID("CasterUuid", casterUuid);
    }

    static {
        DATA_CASTER_UUID = SynchedEntityData.defineId(BloodSiphonEntity.class, EntityDataSerializers.STRING);
    }
}
