/*
 * Provides one hitbox segment attached to an AeroLeviathan parent. A segment has a fixed scalable
 * size, no synced or saved data of its own, and is never saved. Damage, pick results and identity
 * checks all resolve to the parent.
 */
package com.fentetia.hole.faune.s9;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * Segment d'hitbox de l'Aéro-Léviathan. Les dégâts portés aux segments sont
 * redirigés vers l'entité principale.
 */
public class PartieLeviathan extends PartEntity<AeroLeviathan> {

  /** Rang du segment. */
  public final int rang;
  private final EntityDimensions taille;

  public PartieLeviathan(AeroLeviathan parent, int rang, float largeur, float hauteur) {
    super(parent);
    this.rang = rang;
    this.taille = EntityDimensions.scalable(largeur, hauteur);
    // Runs after taille is assigned because getDimensions returns that field, so the bounding box
    // is rebuilt from the segment's own width and height.
    refreshDimensions();
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder donnees) {
    // Aucune donnée propre.
  }

  @Override
  protected void readAdditionalSaveData(CompoundTag tag) {}

  @Override
  protected void addAdditionalSaveData(CompoundTag tag) {}

  @Override
  public boolean isPickable() {
    return true;
  }

  @Override
  public ItemStack getPickResult() {
    return getParent().getPickResult();
  }

  @Override
  public boolean hurt(DamageSource source, float quantite) {
    // The check short-circuits: a source the segment is invulnerable to never reaches the parent
    // and yields false. Otherwise the parent's own result is returned.
    return !isInvulnerableTo(source) && getParent().hurt(source, quantite);
  }

  @Override
  public boolean is(Entity autre) {
    // Counting the parent as equal lets entity comparisons treat a segment and its leviathan as
    // the same target.
    return this == autre || getParent() == autre;
  }

  @Override
  public EntityDimensions getDimensions(Pose pose) {
    return taille;
  }

  @Override
  public boolean shouldBeSaved() {
    return false;
  }
}
