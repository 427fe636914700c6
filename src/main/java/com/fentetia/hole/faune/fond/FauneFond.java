/*
 * Declares the three monster entity types and their spawn eggs through the shared deferred
 * registers, then fills in the data that the mod event bus asks for. Each `EntityType` is built
 * lazily inside its register supplier. The egg suppliers take the holder rather than the built
 * type. Once the types exist, `attributs` takes each attribute set from the creature's own class,
 * and `placements` attaches that class's spawn predicate. `init` only starts the sound
 * registration.
 */
package com.fentetia.hole.faune.fond;

import com.fentetia.hole.FentetiaHole;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * La faune de S1 : Piquemite, Guettemare et Stalagmime, avec leurs œufs d'apparition, leurs attributs et leurs
 * règles de placement.
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD)
public final class FauneFond {

    private FauneFond() {}

    /**
     * The hitbox is 0.6 wide and 0.45 tall, with eyes at 0.3. Fire immunity is set on the type
     * itself, apart from the damage filtering in the creature classes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Piquemite>> PIQUEMITE =
            FentetiaHole.ENTITES.register("hole_piquemite", () -> EntityType.Builder
                    .of(Piquemite::new, MobCategory.MONSTER)
                    .sized(0.6f, 0.45f).eyeHeight(0.3f)
                    .clientTrackingRange(8).updateInterval(2)
                    .fireImmune()
                    .build("hole_piquemite"));

    /**
     * The egg gets the deferred holder, not `PIQUEMITE.get()`, so it can be created before the
     * entity type is resolved. The two ints are the egg's base and spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_PIQUEMITE = FentetiaHole.OBJETS.register("hole_piquemite_spawn_egg",
            () -> new DeferredSpawnEggItem(PIQUEMITE, 0x634A47, 0xD8C9A6, new Item.Properties()));

    public static final DeferredHolder<EntityType<?>, EntityType<Guettemare>> GUETTEMARE =
            FentetiaHole.ENTITES.register("hole_guettemare", () -> EntityType.Builder
                    .of(Guettemare::new, MobCategory.MONSTER)
                    .sized(0.95f, 0.7f).eyeHeight(0.6f)
                    .clientTrackingRange(10).updateInterval(2)
                    .fireImmune()
                    .build("hole_guettemare"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_GUETTEMARE =
            FentetiaHole.OBJETS.register("hole_guettemare_spawn_egg",
                    () -> new DeferredSpawnEggItem(GUETTEMARE, 0x2E2C33, 0xE8641C, new Item.Properties()));

    /**
     * This is the tallest of the three at 1.9 blocks, with eyes at 1.5.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Stalagmime>> STALAGMIME =
            FentetiaHole.ENTITES.register("hole_stalagmime", () -> EntityType.Builder
                    .of(Stalagmime::new, MobCategory.MONSTER)
                    .sized(0.95f, 1.9f).eyeHeight(1.5f)
                    .clientTrackingRange(10).updateInterval(2)
                    .fireImmune()
                    .build("hole_stalagmime"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_STALAGMIME =
            FentetiaHole.OBJETS.register("hole_stalagmime_spawn_egg",
                    () -> new DeferredSpawnEggItem(STALAGMIME, 0x8C6B5A, 0xE0A040, new Item.Properties()));

    /** Initialise les sons de la faune. */
    public static void init() {
        // Only the sounds are set up here. The entity and item entries register through the static
        // fields above once the class loads.
        SonsFond.init();
    }

    @SubscribeEvent
    public static void attributs(EntityAttributeCreationEvent evenement) {
        // Every type registered above needs an entry here, or the game has no attribute map to
        // give it when it spawns.
        evenement.put(PIQUEMITE.get(), Piquemite.attributs().build());
        evenement.put(GUETTEMARE.get(), Guettemare.attributs().build());
        evenement.put(STALAGMIME.get(), Stalagmime.attributs().build());
    }

    /**
     * `REPLACE` discards any predicate already registered for the type instead of combining with
     * it.
     */
    @SubscribeEvent
    public static void placements(RegisterSpawnPlacementsEvent evenement) {
        evenement.register(PIQUEMITE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Piquemite::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // Unlike the other two, the Guettemare has no ground requirement. Its height comes from
        // the ocean-floor heightmap, which ignores water, so a spawn spot can sit under liquid.
        evenement.register(GUETTEMARE.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.OCEAN_FLOOR, Guettemare::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        evenement.register(STALAGMIME.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Stalagmime::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
}
