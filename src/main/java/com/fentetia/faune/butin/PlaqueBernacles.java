package com.fentetia.faune.butin;

import com.fentetia.faune.betes.BaleineGrise;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Plaque de bernacles — un plastron de fer. Les bernacles renvoient les
 * coups : ce qui frappe le porteur s'y écorche.
 */
public class PlaqueBernacles extends ArmorItem {

    /**
     * Iron material with its own durability of 240.
     */
    public PlaqueBernacles() {
        super(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE,
                new Item.Properties().durability(240));
    }

    /**
     * Les épines : à chaque coup reçu par le porteur de cette plaque,
     * l'agresseur vivant subit des dégâts d'épines.
     */
    public static void epines(LivingIncomingDamageEvent evenement) {
        LivingEntity porteur = evenement.getEntity();
        // Acts only while this plate is in the chest slot.
        if (!porteur.getItemBySlot(EquipmentSlot.CHEST).is(ButinGrise.PLAQUE.get())) return;
        // Des épines ne renvoient pas d'épines : deux porteurs se renverraient les coups sans fin.
        if (evenement.getSource().is(DamageTypes.THORNS)) return;
        // The source's entity is the one behind the damage. Non-living sources are ignored, and so
        // is damage the wearer deals to themself.
        if (!(evenement.getSource().getEntity() instanceof LivingEntity agresseur)
                || agresseur == porteur) return;
        // Les agresseurs protégés sont épargnés.
        if (BaleineGrise.estProtege(agresseur)) return;
        // Always a fixed 3 thorns damage, whatever the size of the incoming hit.
        agresseur.hurt(porteur.damageSources().thorns(porteur), 3.0F);
    }
}
