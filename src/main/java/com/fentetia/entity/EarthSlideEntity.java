package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.SurfTerreHelper;

import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Planche de terre du Surf Terre : suit le joueur sous ses pieds tant que le surf est actif
 * ({@link SurfTerreHelper#isSurfActive}) et disparaît avec lui.
 */
public class EarthSlideEntity extends Entity {

    /** Joueur qui surfe. Null tant que la planche n'est pas activée. */
    private UUID targetUuid;

    public EarthSlideEntity(EntityType<? extends EarthSlideEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Démarre le surf : modificateurs du surf et planche neuve sous le joueur. */
    public static void activate(ServerLevel level, ServerPlayer player) {
        retirerPlanches(level, player);
        SurfTerreHelper.applySurfModifiers(player);
        EarthSlideEntity slide = new EarthSlideEntity(ModRegistry.EARTH_SLIDE.get(), level);
        slide.targetUuid = player.getUUID();
        slide.setPos(player.getX(), player.getY(), player.getZ());
        slide.setYRot(player.getYRot());
        level.addFreshEntity(slide);
    }

    /** Arrête le surf du joueur et retire sa planche. */
    public static void deactivate(ServerLevel level, ServerPlayer player) {
        SurfTerreHelper.removeSurfModifiers(player);
        retirerPlanches(level, player);
    }

    private static void retirerPlanches(ServerLevel level, ServerPlayer player) {
        for (EarthSlideEntity planche : level.getEntitiesOfClass(EarthSlideEntity.class,
                player.getBoundingBox().inflate(6.0D),
                slide -> player.getUUID().equals(slide.targetUuid))) {
            planche.discard();
        }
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
        if (cible == null || !cible.isAlive() || !SurfTerreHelper.isSurfActive(cible)) {
            this.discard();
            return;
        }
        // Water ends the surf on the server too; the client only stops its own movement there.
        if (SurfTerreHelper.shouldInterruptSurf(cible)) {
            SurfTerreHelper.removeSurfModifiers(cible);
            this.discard();
            return;
        }
        this.setPos(cible.getX(), cible.getY(), cible.getZ());
        this.setYRot(cible.getYRot());
        if (this.tickCount % 3 == 0) {
            BlockState sol = niveau.getBlockState(cible.getOnPos());
            if (!sol.isAir()) {
                niveau.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, sol),
                        cible.getX(), cible.getY(), cible.getZ(), 3, 0.4D, 0.05D, 0.4D, 0.05D);
            }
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
