/*
 * Registers the "habitant_des_nues" entity type in this mod's entity-type register and supplies
 * its attribute set when the attribute-creation event fires. HABITANT.get() in the handler only
 * resolves once the register has run, so the register must be hooked up before that event arrives.
 */
package com.fentetia.karman.habitant;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Les habitants des Nues : leur type d'entité et ses attributs. */
public final class HabitantsDesNues {
    private HabitantsDesNues() {}

    /**
     * Entries registered here exist only once this register is attached to the mod event bus;
     * until then HABITANT has nothing to return.
     */
    public static final DeferredRegister<EntityType<?>> ENTITES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "fentetia_karman");

    /** La taille et la hauteur des yeux d'un villageois. */
    public static final DeferredHolder<EntityType<?>, EntityType<HabitantDesNues>> HABITANT =
            ENTITES.register("habitant_des_nues", () -> EntityType.Builder
                    .<HabitantDesNues>of(HabitantDesNues::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F).eyeHeight(1.62F).clientTrackingRange(10)
                    .build("habitant_des_nues"));

    /**
     * Builds the supplier from HabitantDesNues.attributs() and pairs it with the type; without
     * this the entity type has no registered attributes.
     */
    public static void attributs(EntityAttributeCreationEvent evenement) {
        evenement.put(HABITANT.get(), HabitantDesNues.attributs().build());
    }
}
