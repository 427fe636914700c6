/*
 * Registers the plumobulle's entity type and spawn egg through FentetiaHole's deferred registers.
 * It supplies the entity's attributes when the mod bus fires EntityAttributeCreationEvent. The
 * type is a creature with a 4.5 by 3.2 hitbox and a 1.8 eye height. It is fire immune, tracked
 * within 16 chunks, and updated every 2 ticks. The egg takes the TYPE holder itself, so the type
 * is looked up later rather than at item construction. ORBE registers no item of its own; it holds
 * the same reference as Butins.ORBE.
 */
package com.fentetia.hole.faune.plumobulle;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Butins;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/** Enregistrement du plumobulle : type d'entité, œuf d'apparition et attributs. */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD)
public final class Plumobulles {

    /**
     * The private constructor blocks instances; every member is static.
     */
    private Plumobulles() {}

    /** Le type d'entité du plumobulle. */
    public static final DeferredHolder<EntityType<?>, EntityType<Plumobulle>> TYPE =
            FentetiaHole.ENTITES.register("hole_plumobulle", () -> EntityType.Builder
                    .of(Plumobulle::new, MobCategory.CREATURE)
                    .sized(4.5f, 3.2f)
                    .eyeHeight(1.8f)
                    .clientTrackingRange(16)
                    .updateInterval(2)
                    .fireImmune()
                    .build("hole_plumobulle"));

    /** Œuf d'apparition du plumobulle. */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF = FentetiaHole.OBJETS.register(
            "hole_plumobulle_spawn_egg",
            () -> new DeferredSpawnEggItem(TYPE, 0x8CC6E8, 0xFFE07D, new Item.Properties()));

    /** Orbe de butin, partagé avec {@link Butins}. */
    public static final DeferredItem<Item> ORBE = Butins.ORBE;

    /**
     * The body is empty. Calling it still triggers class initialization, which runs the static
     * registrations above.
     */
    public static void init() {
    }

    @SubscribeEvent
    public static void attributs(EntityAttributeCreationEvent e) {
        // TYPE.get() resolves the holder, so this relies on the event firing after the entity type
        // is registered.
        e.put(TYPE.get(), Plumobulle.attributs().build());
    }
}
