/*
 * Registers the Rodeur entity type and its spawn egg through the deferred registers in
 * FentetiaHole. It then answers three mod-bus events: attribute creation, spawn placement and
 * common setup. Every handler reads TYPE through get(), which works only once the registries have
 * been filled, so the handlers rely on registration having run first. Calling init forces the
 * class to load, so the two static fields reach their registers in time.
 */
package com.fentetia.hole.faune.rodeur;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate1.Strate1;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Enregistrement du rôdeur : type d'entité, œuf, attributs et placement d'apparition.
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD)
public final class Rodeurs {
    /**
     * Hitbox 0.95 wide and 0.9 tall with eyes at 0.6; clients track it within 10 chunks, and
     * position updates go out every 2 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Rodeur>> TYPE =
            FentetiaHole.ENTITES.register("hole_rodeur", () -> EntityType.Builder
                    .of(Rodeur::new, MobCategory.MONSTER)
                    .sized(0.95F, 0.9F)
                    .eyeHeight(0.6F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("hole_rodeur"));

    /**
     * The egg is bound to the holder rather than the resolved type, with the two colours as the
     * egg's base and spot tints.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF =
            FentetiaHole.OBJETS.register("hole_rodeur_spawn_egg", () -> new DeferredSpawnEggItem(TYPE,
                    0x3E3A48, 0x2E6E68, new Item.Properties()));

    private Rodeurs() {
    }

    /**
     * The empty body is enough: the call loads the class, which runs the two static register calls
     * above.
     */
    public static void init() {
        // Déclenche les classes statiques.
    }

    @SubscribeEvent
    public static void attributs(EntityAttributeCreationEvent e) {
        // Every living entity type needs an attribute map here or it can't be created; the values
        // come from Rodeur.attributs.
        e.put(TYPE.get(), Rodeur.attributs().build());
    }

    /**
     * REPLACE overrides any placement already registered for this type; the heightmap ignores
     * leaves when finding the ground.
     */
    @SubscribeEvent
    public static void placements(RegisterSpawnPlacementsEvent e) {
        // Apparition au sol ; les conditions sont dans Rodeur.peutApparaitre.
        e.register(TYPE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Rodeur::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /** À l'installation : autorise le rôdeur sur les aiguilles de la strate 1. */
    @SubscribeEvent
    public static void installation(FMLCommonSetupEvent e) {
        // enqueueWork defers the call to the main thread, since common setup handlers can run in
        // parallel with other mods.
        e.enqueueWork(() -> {
            Strate1.autoriserSurAiguilles(TYPE.get());
        });
    }
}
