/*
 * Spawns a stationary water vortex that lives for DUREE_TOTAL_TICKS ticks and pulls, damages and
 * then crushes nearby living entities. Its radius comes from getRadiusRatio. Both the client
 * particle loop and the server pull logic in tick read it each tick, and it grows over the first
 * half of the lifetime and shrinks to zero over the second. The caster UUID is kept in synced
 * entity data as a string and is read back on each server tick to find the online caster for XP
 * and damage scaling. When the lifetime is reached, a final implosion hits everything nearby and
 * the entity removes itself.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.TetrasomieProgressionHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class WaterSiphonEntity extends Entity {

    public static final float     RAYON_MAX        = 2.5f;
    public static final int       DUREE_TOTAL_TICKS = 80;

    private static final EntityDataAccessor<String> DATA_CASTER_UUID =
            SynchedEntityData.defineId(WaterSiphonEntity.class, EntityDataSerializers.STRING);
    /**
     * Entity IDs that have already earned the caster XP. Set.add returns false for a repeat ID, so
     * each target pays out only once per siphon.
     */
    private final Set<Integer> trappedEntitiesXpClaimed = new HashSet<>();

    public WaterSiphonEntity(EntityType<? extends WaterSiphonEntity> type, Level level) {
        super(type, level);
        // Physics and gravity are off so the vortex stays exactly where it was placed.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static void spawnAt(ServerLevel level, ServerPlayer player, Vec3 pos) {
        WaterSiphonEntity siphon = new WaterSiphonEntity(ModRegistry.WATER_SIPHON.get(), level);
        siphon.setPos(pos.x, pos.y, pos.z);
        // The caster is set before addFreshEntity, so the UUID is already in place when the siphon
        // joins the level.
        siphon.setCasterUuid(player.getUUID());
        level.addFreshEntity(siphon);
    }

    public void setCasterUuid(UUID uuid) {
        // A null UUID is stored as the empty string, which getCasterUuid reads back as null.
        this.entityData.set(DATA_CASTER_UUID, uuid != null ? uuid.toString() : "");
    }

    public UUID getCasterUuid() {
        String raw = this.entityData.get(DATA_CASTER_UUID);
        // Empty or malformed strings yield null instead of throwing, and callers treat null as
        // having no caster.
        if (raw != null && !raw.isEmpty()) {
            try {
                return UUID.fromString(raw);
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the current radius in blocks. It rises linearly from 0.2 to RAYON_MAX by the halfway
     * point, then falls linearly to 0. With 80 ticks: tick 20 gives 0.2 + 0.5 × 2.3 = 1.35, tick
     * 40 gives 2.5, tick 60 gives 1.25 and tick 80 gives 0. partialTick adds a fraction of a tick;
     * tick passes 0.
     */
    public float getRadiusRatio(float partialTick) {
        float progress = ((float) this.tickCount + partialTick) / DUREE_TOTAL_TICKS;
        if (progress <= 0.5f) {
            return 0.2f + (progress / 0.5f) * (RAYON_MAX - 0.2f);
        } else {
            return RAYON_MAX * (1.0f - ((progress - 0.5f) / 0.5f));
        }
    }

    @Override
    public void tick() {
        super.tick();
        float rayonActuel = getRadiusRatio(0.0f);

        if (this.level().isClientSide()) {
            // Four particles per tick form a funnel. frac picks a height up to 0.8 times the
            // radius, and frac^1.3 widens the ring from 0.08 at the bottom to the full radius at
            // the top. Their velocity is tangent to the ring, so they swirl around the centre.
            float hauteurActuelle = rayonActuel * 0.8f;
            for (int i = 0; i < 4; ++i) {
                double frac = this.random.nextDouble();
                double angle = this.random.nextDouble() * Math.PI * 2.0;
                double radiusAtHeight = 0.08 + Math.pow(frac, 1.3) * rayonActuel;
                double yPos = this.getY() + frac * hauteurActuelle;
                this.level().addParticle(
                        ParticleTypes.SPLASH,
                        this.getX() + Math.cos(angle) * radiusAtHeight,
                        yPos,
                        this.getZ() + Math.sin(angle) * radiusAtHeight,
                        -Math.sin(angle) * 0.05,
                        0.02,
                        Math.cos(angle) * 0.05
                );
            }
            return;
        }

        if (this.level() instanceof ServerLevel serverLevel) {
            attirerEtBlesserEntites(serverLevel, rayonActuel);

            // Pulling runs before this check, so the last tick still applies pull and damage
            // before the implosion and discard.
            if (this.tickCount >= DUREE_TOTAL_TICKS) {
                declencherImplosionFinale(serverLevel);
                this.discard();
            }
        }
    }

    private void attirerEtBlesserEntites(ServerLevel level, float rayonActuel) {
        Vec3 centre = this.position();
        // Retraction starts after tick 40, while the radius is shrinking. It switches to a
        // stronger pull and also clamps targets inside the circle.
        boolean estEnRetractation = this.tickCount > (DUREE_TOTAL_TICKS / 2);
        // Damage lands only on ticks that are multiples of 20.
        boolean estTickDegats = this.tickCount % 20 == 0;
        UUID casterUuid = getCasterUuid();
        // The caster is null when no UUID is stored or the player is not online. In that case no
        // XP is granted and the damage scaling receives null.
        ServerPlayer lanceur = casterUuid != null
                ? level.getServer().getPlayerList().getPlayer(casterUuid)
                : null;

        // The box reaches rayonActuel + 0.5 horizontally and 2.5 up and down. The horizontal
        // distance check below trims its corners to a circle.
        AABB zoneHitbox = new AABB(centre, centre).inflate(rayonActuel + 0.5, 2.5, rayonActuel + 0.5);
        for (LivingEntity cible : level.getEntitiesOfClass(LivingEntity.class, zoneHitbox)) {
            if (!cible.isAlive() || cible.isSpectator() || (lanceur != null && cible == lanceur)) continue;

            Vec3 posCible = cible.position();
            Vec3 vecteurVersCentre = centre.subtract(posCible);
            double distanceAuCentreHorizontal = new Vec3(vecteurVersCentre.x, 0, vecteurVersCentre.z).length();

            // Vertical offset is ignored here, so anything within the box height counts.
            if (distanceAuCentreHorizontal <= rayonActuel + 0.5) {
                if (lanceur != null && trappeEntityForXp(cible.getId())) {
                    TetrasomieProgressionHelper.grantElementXp(lanceur, TetrasomieProgressionHelper.SIPHON_EAU_XP_PER_TARGET, "eau");
                }

                if (estTickDegats) {
                    float degatsTick = TetrasomieProgressionHelper.getAdjustedDamageForCaster(lanceur, 5.0f);
                    cible.hurt(level.damageSources().magic(), degatsTick);
                }

                Vec3 directionAttraction = new Vec3(vecteurVersCentre.x, 0.0, vecteurVersCentre.z);
                // Pull is horizontal only. A target almost exactly on the centre gets a zero
                // direction, which avoids normalizing a near-zero length.
                if (directionAttraction.lengthSqr() > 0.0001) {
                    directionAttraction = directionAttraction.normalize();
                } else {
                    directionAttraction = Vec3.ZERO;
                }

                double vitesseAttraction = estEnRetractation ? 0.40 : 0.18;

                // While the vortex shrinks, a target left outside the current radius is snapped
                // onto the circle on its own side and keeps its Y. Example: with radius 1.0, a
                // target 1.4 blocks east is moved to 1.0 block east.
                if (estEnRetractation && distanceAuCentreHorizontal > rayonActuel) {
                    Vec3 posBloquee = centre.subtract(directionAttraction.scale(rayonActuel));
                    cible.setPos(posBloquee.x, cible.getY(), posBloquee.z);
                }

                Vec3 mouvementActuel = cible.getDeltaMovement();
                // Horizontal velocity is replaced rather than added, so targets cannot outrun the
                // pull. Vertical speed is halved each tick, which damps jumps and falls.
                cible.setDeltaMovement(
                        directionAttraction.x * vitesseAttraction,
                        mouvementActuel.y * 0.5,
                        directionAttraction.z * vitesseAttraction
                );
                // Clearing fallDistance stops fall damage from piling up while the target is held.
                // hurtMarked sends the new velocity to clients.
                cible.fallDistance = 0;
                cible.hurtMarked = true;
            }
        }
    }

    private boolean trappeEntityForXp(int entityId) {
        return trappedEntitiesXpClaimed.add(entityId);
    }

    /**
     * Unlike the pull, the implosion uses a fixed box 2 blocks wide and 2.5 blocks high each way,
     * with no circular check. It deals 10 base damage once, adjusted for the caster. The caster is
     * skipped by UUID.
     */
    private void declencherImplosionFinale(ServerLevel level) {
        Vec3 centre = this.position();
        AABB zoneFinale = new AABB(centre, centre).inflate(2.0, 2.5, 2.0);

        level.playSound(null, centre.x, centre.y, centre.z,
                SoundEvents.GENERIC_EXPLODE,
                SoundSource.PLAYERS,
                0.8f, 1.4f);

        level.sendParticles(ParticleTypes.SPLASH, centre.x, centre.y + 0.5, centre.z, 40, 1.0, 0.5, 1.0, 0.2);

        for (LivingEntity cible : level.getEntitiesOfClass(LivingEntity.class, zoneFinale)) {
            if (cible.isAlive() && !cible.isSpectator()) {
                UUID casterUuid = getCasterUuid();
                if (casterUuid != null && casterUuid.equals(cible.getUUID())) continue;

                cible.hurt(level.damageSources().magic(),
                        TetrasomieProgressionHelper.getAdjustedDamageForCaster(
                                level.getServer().getPlayerList().getPlayer(casterUuid),
                                10.0f));
            }
        }
    }

    /**
     * The empty default means no caster until setCasterUuid runs.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_CASTER_UUID, ""); }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Without the tag the empty default stays, so a loaded siphon still pulls and damages but
        // grants no XP.
        if (tag.hasUUID("CasterUuid")) {
            setCasterUuid(tag.getUUID("CasterUuid"));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        UUID casterUuid = getCasterUuid();
        if (casterUuid != null) {
            tag.putUUID("CasterUuid", casterUuid);
        }
    }

    @Override public boolean isPickable() { return false; }
}
