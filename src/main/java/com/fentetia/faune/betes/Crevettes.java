/*
 * Registers the shrimp entity type, its spawn egg, bucket and raw and cooked food items through
 * the mod's deferred registers, then hooks two mod-bus listeners: one supplying the entity's
 * attributes, one registering its spawn placement. The holders resolve lazily, so the TYPE.get()
 * calls inside SEAU and the listeners run only after registration. init must be called with the
 * mod event bus, or the type gets no attributes and no spawn rule.
 */
package com.fentetia.faune.betes;

import com.fentetia.faune.FentetiaFaune;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Enregistrement de la crevette : entité aquatique minuscule, œuf
 * d'apparition, seau et nourriture.
 *
 * @see Crevette pour le comportement d'essaim
 */
public final class Crevettes {

    /**
     * A very small hitbox, a quarter block wide, in the water-ambient category, so natural spawns
     * count against that category's cap.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Crevette>> TYPE =
            FentetiaFaune.ENTITES.register("shrimp",
                    () -> EntityType.Builder.of(Crevette::new, MobCategory.WATER_AMBIENT)
                            .sized(0.25f, 0.15f)
                            .eyeHeight(0.08f)
                            .clientTrackingRange(6)
                            .build("shrimp"));

    /**
     * The egg takes the holder itself rather than TYPE.get(), so the entity type is looked up only
     * when the egg is used.
     */
    public static final DeferredItem<SpawnEggItem> OEUF =
            FentetiaFaune.OBJETS.register("shrimp_spawn_egg",
                    () -> new DeferredSpawnEggItem(
                            TYPE, 0xF4C6C8, 0xC45262, new Item.Properties()));

    /** Seau de crevette. */
    public static final DeferredItem<SeauCrevette> SEAU = FentetiaFaune.OBJETS.register("shrimp_bucket",
            () -> new SeauCrevette(TYPE.get(), Fluids.WATER, new Item.Properties().stacksTo(1)));

    /** Crue : 1 point de faim, se mange vite. */
    public static final DeferredItem<Item> CRUE = FentetiaFaune.OBJETS.registerSimpleItem("raw_shrimp",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(1).saturationModifier(0.1F).fast().build()));

    /** Grillée : 2 points de faim, se mange vite. */
    public static final DeferredItem<Item> GRILLEE = FentetiaFaune.OBJETS.registerSimpleItem("cooked_shrimp",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(2).saturationModifier(0.4F).fast().build()));

    private Crevettes() {
    }

    /**
     * Both listeners must be added before the attribute and spawn placement events fire.
     */
    public static void init(IEventBus bus) {
        bus.addListener(Crevettes::attributs);
        bus.addListener(Crevettes::apparitions);
    }

    /**
     * Builds the attributes from Crevette's builder: 2 health and 0.55 movement speed.
     */
    public static void attributs(EntityAttributeCreationEvent evenement) {
        evenement.put(TYPE.get(), Crevette.attributs().build());
    }

    /**
     * Apparition dans l'eau, sur le fond ; le leader qui apparaît amène
     * lui-même son banc (voir {@link Crevette#finalizeSpawn}).
     */
    public static void apparitions(RegisterSpawnPlacementsEvent evenement) {
        // REPLACE overwrites any placement already registered for this type, so only
        // peutApparaitre decides where spawns go.
        evenement.register(TYPE.get(), SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.OCEAN_FLOOR, Crevettes::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /** Deux blocs d'eau superposés, sous le niveau de la mer. */
    public static boolean peutApparaitre(EntityType<Crevette> type, LevelAccessor niveau,
            MobSpawnType apparition, BlockPos pos, RandomSource hasard) {
        // With a sea level of 63, a position at y 62 with water at 62 and 63 passes; a position at
        // y 63 fails even in water.
        return niveau.getFluidState(pos).is(FluidTags.WATER)
                && niveau.getFluidState(pos.above()).is(FluidTags.WATER)
                && pos.getY() < niveau.getSeaLevel();
    }
}
