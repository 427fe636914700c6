/*
 * Registers five creatures as deferred entity types, each paired with a spawn egg. It then answers
 * two mod-bus events: one puts attribute maps for those five plus the guardian type held by
 * GardienS10, and the other gives the five their spawn placement rules. The registrations are
 * static fields, so they are added when the class initialises, and init must run early. The
 * builder lambdas run only when the registers fire, and every .get() in the handlers relies on
 * that having happened.
 */
package com.fentetia.hole.faune.s10;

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
 * Faune S10 : enregistre les entités, leurs œufs d'apparition,
 * leurs attributs et leurs règles d'apparition.
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD)
public final class FauneS10 {

    /**
     * Holds only static members and is never instantiated.
     */
    private FauneS10() {
    }

    // ------------------------------------------------------------------
    // charognard de moelle
    // ------------------------------------------------------------------

    public static final DeferredHolder<EntityType<?>, EntityType<CharognardMoelle>> CHAROGNARD =
            FentetiaHole.ENTITES.register("hole_charognard_moelle",
                    () -> EntityType.Builder.of(CharognardMoelle::new, MobCategory.MONSTER)
                            .sized(0.8F, 1.1F)
                            .eyeHeight(0.9F)
                            .clientTrackingRange(10)
                            .build("hole_charognard_moelle"));

    /**
     * In the builder above, sized takes hitbox width then height in blocks, and
     * clientTrackingRange is in chunks. The egg takes the holder rather than its value, so the
     * entity type can be resolved after items register. The two ints are the egg's base and spot
     * colours as RGB.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_CHAROGNARD =
            FentetiaHole.OBJETS.register("hole_charognard_moelle_spawn_egg",
                    () -> new DeferredSpawnEggItem(CHAROGNARD, 0x5E5650, 0xE8DEC4,
                            new Item.Properties()));

    // ------------------------------------------------------------------
    // crabe vertèbre
    // ------------------------------------------------------------------

    public static final DeferredHolder<EntityType<?>, EntityType<CrabeVertebre>> CRABE =
            FentetiaHole.ENTITES.register("hole_crabe_vertebre",
                    () -> EntityType.Builder.of(CrabeVertebre::new, MobCategory.CREATURE)
                            .sized(0.6F, 0.55F)
                            .eyeHeight(0.3F)
                            .clientTrackingRange(10)
                            .build("hole_crabe_vertebre"));

    /**
     * Shares its base colour with the raptor egg; only the spot colour differs.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_CRABE =
            FentetiaHole.OBJETS.register("hole_crabe_vertebre_spawn_egg",
                    () -> new DeferredSpawnEggItem(CRABE, 0xECE4CC, 0xA8402A,
                            new Item.Properties()));

    // ------------------------------------------------------------------
    // ver perce-os
    // ------------------------------------------------------------------

    public static final DeferredHolder<EntityType<?>, EntityType<VerPerceOs>> VER =
            FentetiaHole.ENTITES.register("hole_ver_perce_os",
                    () -> EntityType.Builder.of(VerPerceOs::new, MobCategory.AMBIENT)
                            .sized(0.35F, 0.25F)
                            .eyeHeight(0.15F)
                            .clientTrackingRange(8)
                            .build("hole_ver_perce_os"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_VER =
            FentetiaHole.OBJETS.register("hole_ver_perce_os_spawn_egg",
                    () -> new DeferredSpawnEggItem(VER, 0xE0A030, 0x6A1E14,
                            new Item.Properties()));

    // ------------------------------------------------------------------
    // raptor ossuaire
    // ------------------------------------------------------------------

    public static final DeferredHolder<EntityType<?>, EntityType<RaptorOssuaire>> RAPTOR =
            FentetiaHole.ENTITES.register("hole_raptor_ossuaire",
                    () -> EntityType.Builder.of(RaptorOssuaire::new, MobCategory.MONSTER)
                            .sized(2.0F, 1.1F)
                            .eyeHeight(0.7F)
                            .clientTrackingRange(10)
                            .build("hole_raptor_ossuaire"));

    /**
     * The raptor's hitbox is the widest here at 2.0 blocks, yet only 1.1 high.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_RAPTOR =
            FentetiaHole.OBJETS.register("hole_raptor_ossuaire_spawn_egg",
                    () -> new DeferredSpawnEggItem(RAPTOR, 0xECE4CC, 0x6A3438,
                            new Item.Properties()));

    // ------------------------------------------------------------------
    // oiseau épine
    // ------------------------------------------------------------------

    public static final DeferredHolder<EntityType<?>, EntityType<OiseauEpine>> OISEAU =
            FentetiaHole.ENTITES.register("hole_oiseau_epine",
                    () -> EntityType.Builder.of(OiseauEpine::new, MobCategory.AMBIENT)
                            .sized(0.6F, 0.6F)
                            .eyeHeight(0.4F)
                            .clientTrackingRange(8)
                            .build("hole_oiseau_epine"));

    /**
     * The bird and the worm are AMBIENT with a tracking range of 8 chunks rather than 10.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_OISEAU =
            FentetiaHole.OBJETS.register("hole_oiseau_epine_spawn_egg",
                    () -> new DeferredSpawnEggItem(OISEAU, 0x7A6E58, 0xFBF6E8,
                            new Item.Properties()));

    // ------------------------------------------------------------------
    // init
    // ------------------------------------------------------------------

    /** Force le chargement des classes dont les champs statiques s'enregistrent. */
    public static void init() {
        // Touching these classes runs their static initialisers, which is what adds their registry
        // entries. This must happen before the deferred registers submit, or those entries never
        // appear.
        ButinS10.charger();
        GardienS10.charger();
    }

    // ------------------------------------------------------------------
    // enregistrement
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void attributs(EntityAttributeCreationEvent evenement) {
        // A living type left out of this list has no attribute map. The .get() calls work because
        // entity types are already registered when this event fires.
        evenement.put(CHAROGNARD.get(), CharognardMoelle.attributs().build());
        evenement.put(CRABE.get(), CrabeVertebre.attributs().build());
        evenement.put(VER.get(), VerPerceOs.attributs().build());
        evenement.put(RAPTOR.get(), RaptorOssuaire.attributs().build());
        evenement.put(OISEAU.get(), OiseauEpine.attributs().build());
        // The guardian's type lives in GardienS10, but its attributes are put here with the rest.
        // It gets no spawn placement in the next handler.
        evenement.put(GardienS10.GARDIEN.get(), GardienMoelle.attributs().build());
    }

    @SubscribeEvent
    public static void placements(RegisterSpawnPlacementsEvent evenement) {
        // ON_GROUND needs a valid block beneath the position. MOTION_BLOCKING_NO_LEAVES is the
        // heightmap used when a spawn height is taken from the surface, ignoring leaves.
        // peutApparaitre then accepts or rejects each position. REPLACE discards any placement
        // already registered for the type instead of combining with it.
        evenement.register(CHAROGNARD.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                CharognardMoelle::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        evenement.register(CRABE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                CrabeVertebre::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        evenement.register(VER.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                VerPerceOs::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // NO_RESTRICTIONS drops the ground check, so raptor positions are limited only by its
        // peutApparaitre predicate.
        evenement.register(RAPTOR.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                RaptorOssuaire::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The same as the raptor: no ground check, only the predicate.
        evenement.register(OISEAU.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                OiseauEpine::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
}
