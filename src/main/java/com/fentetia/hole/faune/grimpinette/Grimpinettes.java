/*
 * Declares the grimpinette entity type and its spawn egg as deferred registrations. It also
 * attaches the attribute map from Grimpinette.attributs when the MOD bus fires attribute creation.
 */
package com.fentetia.hole.faune.grimpinette;

import com.fentetia.hole.FentetiaHole;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Enregistrement de la grimpinette (entite + oeuf d'apparition) et de ses
 * attributs. Bus MOD (EntityType, attributs).
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD)
public final class Grimpinettes {

    /**
     * The hitbox is 0.45 wide and 0.4 tall with eyes at 0.3. Position updates go out every tick to
     * clients tracking within 8 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Grimpinette>> TYPE =
        FentetiaHole.ENTITES.register("hole_grimpinette", () -> EntityType.Builder
            .of(Grimpinette::new, MobCategory.CREATURE)
            .sized(0.45F, 0.4F)
            .eyeHeight(0.3F)
            .clientTrackingRange(8)
            .updateInterval(1)
            .build("hole_grimpinette"));

    /**
     * Takes the holder rather than the resolved type, so the egg can be built before the type
     * exists. The two colours are the egg's base and spots.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF =
        FentetiaHole.OBJETS.register("hole_grimpinette_spawn_egg", () -> new DeferredSpawnEggItem(
            Grimpinettes.TYPE, 0x7FA65A, 0xF2D6A2, new Item.Properties()));

    private Grimpinettes() { }

    /**
     * Calling it loads the class, which runs both static registrations above.
     */
    public static void init() { }

    @SubscribeEvent
    public static void attributs(EntityAttributeCreationEvent e) {
        // Without this entry the type has no attribute map; health 6 and speed 0.2 come from here.
        e.put(TYPE.get(), Grimpinette.attributs().build());
    }
}
