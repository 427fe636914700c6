/*
 * A leather chestplate that, while worn, keeps the ISOLATION effect from ButinBaleine running on
 * its wearer, refreshing it from the server-side inventory tick.
 */
package com.fentetia.faune.butin;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Fourrure de morse portée au torse : entretient en continu l'effet d'isolation.
 */
public class ManteauMorse extends ArmorItem {

    public ManteauMorse() {
        super(ArmorMaterials.LEATHER, ArmorItem.Type.CHESTPLATE,
                new Properties().durability(210));
    }

    @Override
    public void inventoryTick(ItemStack pile, Level niveau, Entity entite, int slot, boolean choisi) {
        if (niveau.isClientSide || !(entite instanceof LivingEntity vivant)) {
            return;
        }
        // This is a reference comparison. The tick runs for every slot holding the item, and only
        // the very stack in the chest slot proceeds, so a carried spare does nothing.
        if (vivant.getItemBySlot(EquipmentSlot.CHEST) != pile) {
            return;
        }
        MobEffectInstance encours = vivant.getEffect(ButinBaleine.ISOLATION);
        // Topping up to 60 ticks whenever fewer than 30 remain keeps the effect unbroken while
        // worn, and lets it run out within three seconds of taking the coat off.
        if (encours == null || encours.getDuration() < 30) {
            // Ambient, with no particles, icon shown.
            vivant.addEffect(new MobEffectInstance(ButinBaleine.ISOLATION, 60, 0, true, false, true));
        }
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext contexte, List<Component> texte,
                                TooltipFlag drapeau) {
        texte.add(Component.translatable("tooltip.fentetia_faune.manteau_morse")
                .withStyle(ChatFormatting.GRAY));
    }
}
