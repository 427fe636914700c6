/*
 * A sub-hitbox of a BaleineGeante that forwards damage, interaction and the pick result to its
 * parent. Its size is its base width and height times a scale. It defines no synced data and is
 * never saved, so it carries no state of its own across saves.
 */
package com.fentetia.faune.betes;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.entity.PartEntity;

public class PartieBaleine extends PartEntity<BaleineGeante> {
    private final float largeur;
    private final float hauteur;
    /**
     * The scale multiplies both base dimensions, and 1 means the base size.
     */
    private float echelle = 1.0F;

    public PartieBaleine(BaleineGeante parent, float largeur, float hauteur) {
        super(parent);
        this.largeur = largeur;
        this.hauteur = hauteur;
        refreshDimensions();
    }

    /**
     * Dimensions are refreshed only when the scale really changes.
     */
    public void redimensionner(float echelle) {
        if (echelle != this.echelle) {
            this.echelle = echelle;
            refreshDimensions();
        }
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // A 4 by 2 part at scale 0.5 gets a 2 by 1 box.
        return EntityDimensions.scalable(largeur * echelle, hauteur * echelle);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Nullable
    @Override
    public ItemStack getPickResult() {
        return getParent().getPickResult();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The part's own invulnerability is checked first, and only then is the damage passed to
        // the parent.
        return !isInvulnerableTo(source) && getParent().hurt(source, amount);
    }

    @Override
    public InteractionResult interact(Player joueur, InteractionHand main) {
        return getParent().interact(joueur, main);
    }

    @Override
    public boolean is(Entity entite) {
        // A check against the parent also matches this part, so the part and its whale count as
        // the same entity.
        return this == entite || getParent() == entite;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
