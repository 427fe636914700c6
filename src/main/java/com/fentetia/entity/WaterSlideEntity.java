package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.WaterSlideHelper;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Toboggan d'eau de la Glissade : une nappe d'eau qui suit le joueur sous ses pieds pendant
 * {@link #DUREE_TICKS}. Tant qu'elle existe, {@link WaterSlideHelper} garde la glissade active ;
 * à sa disparition la glissade s'arrête.
 */
public class WaterSlideEntity extends Entity {

    /** Durée de la glissade : 30 s. */
    public static final int DUREE_TICKS = 600;

    /** Joueur porté par le toboggan. Null tant qu'il n'est pas activé. */
    private UUID targetUuid;

    public WaterSlideEntity(EntityType<? extends WaterSlideEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Démarre la glissade du joueur : l'éventuel toboggan précédent est remplacé, la vitesse est
     * appliquée et un toboggan neuf est posé sous ses pieds.
     */
    public static void activate(ServerLevel level, ServerPlayer player) {
        for (WaterSlideEntity ancien : level.getEntitiesOfClass(WaterSlideEntity.class,
                player.getBoundingBox().inflate(4.0D),
                slide -> player.getUUID().equals(slide.getTargetUuid()))) {
            ancien.discard();
        }
        WaterSlideHelper.applySpeed(player);
        WaterSlideEntity slide = new WaterSlideEntity(ModRegistry.WATER_SLIDE.get(), level);
        slide.targetUuid = player.getUUID();
        slide.setPos(player.getX(), player.getY(), player.getZ());
        slide.setYRot(player.getYRot());
        level.addFreshEntity(slide);
    }

    public UUID getTargetUuid() {
        return this.targetUuid;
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
        Player cible = this.targetUuid == null ? null : niveau.getPlayerByUUID(this.targetUuid);
        // The slide ends with its rider: offline, dead, or no longer sliding.
        if (cible == null || !cible.isAlive() || !WaterSlideHelper.isSlideActive(cible)) {
            this.discard();
            return;
        }
        if (this.tickCount >= DUREE_TICKS) {
            WaterSlideHelper.removeSpeed(cible);
            this.discard();
            return;
        }
        this.setPos(cible.getX(), cible.getY(), cible.getZ());
        this.setYRot(cible.getYRot());
        if (WaterSlideHelper.isHydroplaningOnSurface(cible) && this.tickCount % 2 == 0) {
            niveau.sendParticles(ParticleTypes.SPLASH, cible.getX(), cible.getY() + 0.1D, cible.getZ(),
                    4, 0.4D, 0.05D, 0.4D, 0.05D);
        }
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
