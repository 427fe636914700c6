/*
 * Whenever a managed mob's equipment changes, reads the stack now in the changed slot and hands it
 * to OrganicEquipment.protect.
 */
package com.fentetia.organic;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;

/**
 * Protège l'objet qui vient d'être placé dans un emplacement d'équipement
 * d'un mob géré.
 */
@EventBusSubscriber(modid = "fentetia")
public final class OrganicEquipmentEvents {

    private OrganicEquipmentEvents() {}

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        // Non-mobs and mobs outside OrganicMobRules' management keep their equipment untouched.
        if (!(event.getEntity() instanceof Mob mob) || !OrganicMobRules.isManaged(mob)) {
            return;
        }
        ItemStack equipped = mob.getItemBySlot(event.getSlot());
        OrganicEquipment.protect(equipped);
    }
}
