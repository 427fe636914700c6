/*
 * Bucket item that releases an eel mob into the given fluid with the fish bucket emptying sound,
 * and adds one gray translated line to its tooltip.
 */
package com.fentetia.faune.betes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.material.Fluid;

/**
 * Seau d'anguille, avec une infobulle.
 */
public class SeauAnguille extends MobBucketItem {

    public SeauAnguille(EntityType<? extends Anguille> type, Fluid fluide, Item.Properties proprietes) {
        super(type, fluide, SoundEvents.BUCKET_EMPTY_FISH, proprietes);
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext contexte, List<Component> lignes, TooltipFlag drapeau) {
        // The line comes from a fixed translation key, so the text lives in the language files.
        lignes.add(Component.translatable("tooltip.fentetia_faune.seau_anguille_electrique").withStyle(ChatFormatting.GRAY));
    }
}
