/*
 * Bucket item that releases a shrimp mob into the given fluid, with the fish bucket emptying
 * sound.
 */
package com.fentetia.faune.betes;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.level.material.Fluid;

/**
 * Seau de crevette.
 */
public class SeauCrevette extends MobBucketItem {

    public SeauCrevette(EntityType<? extends Crevette> type, Fluid fluide, Item.Properties proprietes) {
        super(type, fluide, SoundEvents.BUCKET_EMPTY_FISH, proprietes);
    }
}
