/*
 * Creates three entity types and a spawn egg for each through the mod's deferred entity and item
 * registries. It then fills two mod-bus events: one gives each type its attribute map, and one
 * sets its spawn placement rules. The holders are resolved with get() only inside those handlers,
 * which run after the registries have been filled.
 */
package com.fentetia.hole.faune.puits;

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
 * Faune du puits : entités, œufs d'apparition, attributs et règles de placement.
 *   • {@link #HAPPEVOILE}
 *   • {@link #BOURREBOUCHE}
 *   • {@link #MIMOROCHE}
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD)
public final class FaunePuits {

    private FaunePuits() {}

    /**
     * Calling this static method loads the class, so the static register calls below run now. It
     * then hands on to ObjetsPuits.init().
     */
    public static void init() {
        ObjetsPuits.init();
    }

    // ---------- Entités ----------
    public static final DeferredHolder<EntityType<?>, EntityType<Happevoile>> HAPPEVOILE =
            FentetiaHole.ENTITES.register("hole_happevoile", () -> EntityType.Builder
                    .of(Happevoile::new, MobCategory.MONSTER)
                    .sized(Happevoile.LARGEUR, 2.2F).eyeHeight(1.3F).clientTrackingRange(12).updateInterval(2)
                    .build("hole_happevoile"));
    /**
     * The egg is given the holder, not the built type, so it can be made before HAPPEVOILE
     * resolves. The two hex values are the egg's base and spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_HAPPEVOILE =
            FentetiaHole.OBJETS.register("hole_happevoile_spawn_egg", () ->
                    new DeferredSpawnEggItem(HAPPEVOILE, 0x2A1636, 0xF2A7C3, new Item.Properties()));

    /**
     * CREATURE rather than MONSTER puts this type in a different vanilla spawn-cap group from the
     * other two. Its box is 1.5 wide by 1.4 tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Bourrebouche>> BOURREBOUCHE =
            FentetiaHole.ENTITES.register("hole_bourrebouche", () -> EntityType.Builder
                    .of(Bourrebouche::new, MobCategory.CREATURE)
                    .sized(1.5F, 1.4F).eyeHeight(0.95F).clientTrackingRange(8).updateInterval(2)
                    .build("hole_bourrebouche"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_BOURREBOUCHE =
            FentetiaHole.OBJETS.register("hole_bourrebouche_spawn_egg", () ->
                    new DeferredSpawnEggItem(BOURREBOUCHE, 0xD3B385, 0xE89AA5, new Item.Properties()));

    /**
     * A very small box of 0.45 by 0.25, with the eye set just under the top at 0.18.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Mimoroche>> MIMOROCHE =
            FentetiaHole.ENTITES.register("hole_mimoroche", () -> EntityType.Builder
                    .of(Mimoroche::new, MobCategory.MONSTER)
                    .sized(0.45F, 0.25F).eyeHeight(0.18F).clientTrackingRange(8).updateInterval(2)
                    .build("hole_mimoroche"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_MIMOROCHE =
            FentetiaHole.OBJETS.register("hole_mimoroche_spawn_egg", () ->
                    new DeferredSpawnEggItem(MIMOROCHE, 0x3E9A88, 0xF0A050, new Item.Properties()));

    /**
     * Each builder comes from the entity class's own static attributs(). Every living type
     * registered above needs its map put here.
     */
    @SubscribeEvent
    public static void attributs(EntityAttributeCreationEvent e) {
        e.put(HAPPEVOILE.get(), Happevoile.attributs().build());
        e.put(BOURREBOUCHE.get(), Bourrebouche.attributs().build());
        e.put(MIMOROCHE.get(), Mimoroche.attributs().build());
    }

    @SubscribeEvent
    public static void placements(RegisterSpawnPlacementsEvent e) {
        // The predicate always returns true, so only the placement type and heightmap limit
        // spawning. REPLACE overrides any earlier rule for the type. Bourrebouche alone uses
        // ON_GROUND.
        e.register(HAPPEVOILE.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (t, lvl, spawn, pos, rnd) -> true,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(BOURREBOUCHE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (t, lvl, spawn, pos, rnd) -> true,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(MIMOROCHE.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (t, lvl, spawn, pos, rnd) -> true,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
}
