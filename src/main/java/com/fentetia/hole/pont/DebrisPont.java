/*
 * Falling debris from a bridge. It carries an item and a heading, both synced to clients, and
 * moves under its own gravity with 0.98 drag. On the server it settles when it lands, enters
 * liquid, hits a wall or outlives VIE. If it was paid for, holds an item and is not below the
 * minimum build height, a copy of that item goes to ActionsPont.poser. It is then discarded;
 * falling 32 blocks under the build limit discards it with no drop at all.
 */
package com.fentetia.hole.pont;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Débris d'un pont : un objet qui tombe, puis est déposé là où il se pose
 * s'il avait été payé. Il ne peut pas être visé.
 */
public class DebrisPont extends Entity {
    /**
     * The item and the heading are synced data so the client side can read objet() and cap().
     */
    private static final EntityDataAccessor<ItemStack> OBJET = SynchedEntityData.defineId(DebrisPont.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Float> CAP = SynchedEntityData.defineId(DebrisPont.class, EntityDataSerializers.FLOAT);
    /**
     * Once tickCount exceeds this, the debris settles wherever it is, even in mid-air.
     */
    public static final int VIE = 200; // dix secondes avant le repos forcé

    /** Vrai si l'objet doit être déposé en se posant. */
    private boolean paye = true;
    private boolean pose;
    /** Rotation aléatoire pendant la chute. */
    public float spin;

    public DebrisPont(EntityType<? extends DebrisPont> type, Level niveau) {
        super(type, niveau);
        // This is set in the base constructor, so every instance, including client copies created
        // from the type, rolls its own spin. It is neither saved nor synced.
        spin = (float) (niveau.random.nextGaussian() * 8.0);
    }

    public DebrisPont(Level niveau, Vec3 origine, ItemStack objet, boolean paye, double cap) {
        this(Ponts.DEBRIS.get(), niveau);
        // Starts 0.1 below the given origin.
        setPos(origine.x, origine.y - 0.1, origine.z);
        entityData.set(OBJET, objet);
        entityData.set(CAP, (float) cap);
        this.paye = paye;
    }

    public ItemStack objet() {
        return entityData.get(OBJET);
    }

    public float cap() {
        return entityData.get(CAP);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder constructeur) {
        constructeur.define(OBJET, ItemStack.EMPTY);
        constructeur.define(CAP, 0f);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        super.tick();
        // Motion runs on both sides before the server check, so clients move the entity locally.
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (!(level() instanceof ServerLevel serveur)) return;
        // The guard stops a debris that is already settled, or loaded in that state, from dropping
        // again.
        if (pose) return;
        if (getY() < serveur.getMinBuildHeight() - 32) {
            // Tombé sans fond : rien ne se récupère dans le vide.
            pose = true;
            discard();
            return;
        }
        // Any one of these conditions settles it; a horizontal collision counts even while still
        // falling.
        if (onGround() || isInLiquid() || tickCount > VIE || horizontalCollision) {
            pose = true;
            // Posé : l'objet payé est déposé sur place.
            if (paye && !objet().isEmpty() && getY() >= serveur.getMinBuildHeight()) {
                ActionsPont.poser(serveur, position(), objet().copy());
            }
            discard();
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag etiquette) {
        // A missing key reads as false, so a save without "paye" drops nothing; only a fresh
        // instance defaults to true.
        paye = etiquette.getBoolean("paye");
        pose = etiquette.getBoolean("pose");
        if (etiquette.contains("objet")) {
            // An empty item is never written (see the save below), so it stays at the defined
            // EMPTY default.
            entityData.set(OBJET, ItemStack.parseOptional(registryAccess(), etiquette.getCompound("objet")));
        }
        entityData.set(CAP, etiquette.getFloat("cap"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag etiquette) {
        etiquette.putBoolean("paye", paye);
        etiquette.putBoolean("pose", pose);
        if (!objet().isEmpty()) etiquette.put("objet", objet().save(registryAccess()));
        etiquette.putFloat("cap", cap());
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
