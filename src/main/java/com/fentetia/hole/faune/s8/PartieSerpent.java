/*
 * Provides one hitbox segment of a snake whose parent is a SerpentNeige: the segment has fixed
 * dimensions and no state of its own, and every hit or pick on it is passed to the parent, so
 * damage on any segment lands on the whole snake.
 */
package com.fentetia.hole.faune.s8;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * Un segment du serpent-des-neiges. Une hitbox simple qui RENVOIE ses degats (et son
 * objet) a son parent : un coup sur N'IMPORTE quel segment blesse donc tout le serpent.
 */
public class PartieSerpent extends PartEntity<SerpentNeige> {

    public final int rang;
    private final EntityDimensions taille;

    public PartieSerpent(SerpentNeige parent, int rang, float largeur, float hauteur) {
        super(parent);
        this.rang = rang;
        // The size must be stored before refreshDimensions runs, because that call reads
        // getDimensions, which returns this field.
        this.taille = EntityDimensions.scalable(largeur, hauteur);
        this.refreshDimensions();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag t) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag t) {
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public ItemStack getPickResult() {
        return this.getParent().getPickResult();
    }

    @Override
    public boolean hurt(DamageSource s, float degats) {
        // The segment's own invulnerability is checked first; only then does the parent's hurt
        // decide the result.
        return !this.isInvulnerableTo(s) && this.getParent().hurt(s, degats);
    }

    @Override
    public boolean is(Entity e) {
        // Counting the parent as equal lets identity checks against the parent also match this
        // segment.
        return this == e || this.getParent() == e;
    }

    @Override
    public EntityDimensions getDimensions(Pose p) {
        return this.taille;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
