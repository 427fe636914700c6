/*
 * Planted by planter at a point with its thrower's UUID, the spike does all its work on the
 * server, keyed on tickCount. On tick 8 it strikes each living entity in a narrow column through
 * VolcanCoup.frapper. On tick 22 it shows shatter particles and a sound, and after tick 26 it
 * removes itself. The thrower is resolved from the UUID only at strike time, and the frappe flag
 * limits the strike to one pass.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.TetrasomieProgressionHelper;
import com.fentetia.faction.VolcanCoup;

import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Pic d'obsidienne planté à une position cible : au tick 8, il frappe toutes les entités vivantes
 * dans son emprise, puis se brise et disparaît.
 */
public class PicObsidienneEntity extends Entity {
    /** Durée de vie du pic (en ticks, 1,3 s). */
    public static final int DUREE = 26;

    /**
     * Null when planted without a player; the strike then runs with a null player and grants no
     * XP.
     */
    private UUID lanceur;
    private boolean frappe;

    public PicObsidienneEntity(EntityType<? extends PicObsidienneEntity> type, Level niveau) {
        super(type, niveau);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static void planter(ServerLevel niveau, ServerPlayer joueur, Vec3 point) {
        PicObsidienneEntity pic = new PicObsidienneEntity(ModRegistry.PIC_OBSIDIENNE.get(), niveau);
        pic.setPos(point.x, point.y, point.z);
        pic.lanceur = joueur == null ? null : joueur.getUUID();
        niveau.addFreshEntity(pic);
        niveau.playSound(null, point.x, point.y, point.z, SoundEvents.DEEPSLATE_BREAK, SoundSource.PLAYERS, 1.1F, 0.6F);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    /**
     * The culling box is widened so that the spike is still drawn when its base is just outside
     * the view.
     */
    @Override public AABB getBoundingBoxForCulling() { return this.getBoundingBox().inflate(2.0D, 0.5D, 2.0D); }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel niveau)) return;

        if (tickCount == 8 && !frappe) {
            frappe = true;
            ServerPlayer joueur = VolcanCoup.joueur(niveau, lanceur);
            // A column 1.6 blocks wide and 2.6 blocks tall, rising from the spike's base.
            AABB zone = new AABB(getX() - 0.8D, getY(), getZ() - 0.8D, getX() + 0.8D, getY() + 2.6D, getZ() + 0.8D);
            for (LivingEntity cible : niveau.getEntitiesOfClass(LivingEntity.class, zone, LivingEntity::isAlive)) {
                // The thrower is not filtered out of the targets, but earns 20 terre XP for each
                // other entity struck, whether or not it dies.
                VolcanCoup.frapper(niveau, joueur, cible, 8.0F, 40, new Vec3(0.0D, 0.35D, 0.0D));
                if (joueur != null && cible != joueur)
                    TetrasomieProgressionHelper.grantElementXp(joueur, 20.0, "terre");
            }
        }
        if (tickCount == 22) {
            niveau.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.OBSIDIAN.defaultBlockState()),
                    getX(), getY() + 1.2D, getZ(), 24, 0.3D, 0.8D, 0.3D, 0.12D);
            niveau.playSound(null, this.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 0.8F, 0.5F);
        }
        // Removed on the first tick past 26, which is tick 27.
        if (tickCount > DUREE) this.discard();
    }

    /**
     * Nothing is saved, so the thrower and the strike flag do not survive a reload.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
