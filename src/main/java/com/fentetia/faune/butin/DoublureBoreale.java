package com.fentetia.faune.butin;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * DOUBLURE BORÉALE — plastron de cuir pâle. Portée sur le torse, elle entretient en continu
 * l’effet ISOLATION.
 */
public class DoublureBoreale extends ArmorItem {

    public DoublureBoreale() {
        super(ArmorMaterials.LEATHER, ArmorItem.Type.CHESTPLATE,
                new Properties().durability(192));
    }

    @Override
    public void inventoryTick(ItemStack pile, Level niveau, Entity entite, int slot, boolean choisi) {
        // Server only. Holders that are not living entities are ignored.
        if (niveau.isClientSide || !(entite instanceof LivingEntity vivant)) {
            return;
        }
        // Isolation tant qu’on la porte : renouvelée par courtes fenêtres, sans jamais user l’armure.
        if (vivant.getItemBySlot(EquipmentSlot.CHEST) != pile) {
            return;
        }
        // Topped back up to 60 ticks whenever under 30 remain, so it never runs out while worn and
        // lapses within 3 s of removal. It is ambient, has no particles, and keeps its icon.
        if (vivant.getEffect(ButinBaleine.ISOLATION) == null
                || vivant.getEffect(ButinBaleine.ISOLATION).getDuration() < 30) {
            vivant.addEffect(new MobEffectInstance(ButinBaleine.ISOLATION, 60, 0, true, false, true));
        }
    }
}
