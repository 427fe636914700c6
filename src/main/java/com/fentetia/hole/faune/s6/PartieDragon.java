package com.fentetia.hole.faune.s6;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * Une zone touchable d'un {@link DragonCristal}.
 * <p>
 * Chaque partie est une vraie boîte de collision, mais jamais une créature à part : les coups
 * reçus retombent sur le dragon parent, et elle n'est jamais sauvegardée.
 */
public class PartieDragon extends PartEntity<DragonCristal> {

    /** Nom court de la zone. */
    public final String nom;

    private final EntityDimensions taille;

    public PartieDragon(DragonCristal dragon, String nom, float largeur, float hauteur) {
        super(dragon);
        this.nom = nom;
        this.taille = EntityDimensions.scalable(largeur, hauteur);
        // Called after taille is set so the bounding box uses the given width and height.
        refreshDimensions();
    }

    /**
     * Nothing is synced; the state lives on the parent dragon.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder donnees) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag nbt) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag nbt) {}

    @Override
    public boolean isPickable() {
        // Lets the crosshair and attacks select this part.
        return true;
    }

    /** Viser une partie donne le même résultat que viser le dragon. */
    @Override
    public ItemStack getPickResult() {
        return getParent().getPickResult();
    }

    /** Un coup reçu sur une partie atteint toujours le corps. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // An invulnerable part blocks the hit; otherwise the parent's own hurt decides and its
        // result is returned.
        return !isInvulnerableTo(source) && getParent().hurt(source, amount);
    }

    @Override
    public boolean is(Entity entite) {
        // Makes same-entity checks treat the part as its dragon.
        return this == entite || getParent() == entite;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return this.taille;
    }

    /** Jamais de persistance : le parent est le seul propriétaire des données. */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
