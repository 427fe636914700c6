/*
 * Registers the grey whale as a water-creature entity type, 3.5 wide and 3.2 tall, plus its spawn
 * egg, through the shared entity and item deferred registers. Calling init with a bus attaches two
 * listeners: one supplies the attribute set from BaleineGrise, the other installs an in-water
 * spawn rule that replaces any earlier rule for this type. That rule, peutApparaitre, accepts a
 * position only inside a fixed depth band below sea level and under a column of water.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Enregistrement de la baleine grise : attributs et règle d'apparition en eau
 * profonde, sous la surface.
 */
public final class Grises {

    /**
     * TYPE.get() resolves only once the registry has been filled, so both listeners read it inside
     * their events and not at class load.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BaleineGrise>> TYPE =
            FentetiaFaune.ENTITES.register("baleine_grise", () -> EntityType.Builder.of(BaleineGrise::new, MobCategory.WATER_CREATURE)
                    .sized(3.5f, 3.2f)
                    .eyeHeight(2.0f)
                    .clientTrackingRange(12)
                    .build("baleine_grise"));

    /** Œuf d'apparition de la baleine grise. */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF = FentetiaFaune.OBJETS.register(
            "baleine_grise_spawn_egg",
            () -> new DeferredSpawnEggItem(TYPE, 0xE6D7A8, 0x5C656C, new Item.Properties()));

    private Grises() {
    }

    // Enregistre les écouteurs sur le bus donné.
    public static void init(IEventBus bus) {
        bus.addListener(Grises::attributs);
        bus.addListener(Grises::apparitions);
    }

    public static void attributs(EntityAttributeCreationEvent evenement) {
        // Without this entry the entity type would have no attribute map.
        evenement.put(TYPE.get(), BaleineGrise.attributs().build());
    }

    public static void apparitions(RegisterSpawnPlacementsEvent evenement) {
        // REPLACE overrides any placement predicate already registered for this type.
        evenement.register(TYPE.get(), SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Grises::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    // Entre 4 et 22 blocs sous le niveau de la mer, avec de l'eau sur cinq blocs de haut.
    public static boolean peutApparaitre(EntityType<BaleineGrise> type, LevelAccessor niveau, MobSpawnType apparition, BlockPos pos, RandomSource hasard) {
        int mer = niveau.getSeaLevel();
        // Both bounds are inclusive; with sea level 63 this allows Y from 41 to 59.
        if (pos.getY() > mer - 4 || pos.getY() < mer - 22) return false;
        // Checks pos and the four blocks above it, five in all, and rejects on the first one that
        // is not water.
        for (int dy = 0; dy <= 4; dy++) {
            if (!niveau.getFluidState(pos.above(dy)).is(FluidTags.WATER)) return false;
        }
        return true;
    }
}
