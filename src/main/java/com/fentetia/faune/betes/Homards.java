/*
 * Registers the lobster entity type and its spawn egg in the mod's deferred registries. init
 * attaches the attribute and spawn-placement listeners to the given bus, so it must run before
 * those events fire. A lobster spawns only in water below sea level, with a non-water block within
 * six blocks beneath.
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
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

public final class Homards {
    /**
     * The hitbox is 1.15 wide and 0.58 tall, and clients track the entity within 8 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Homard>> TYPE =
            FentetiaFaune.ENTITES.register("homard", () -> EntityType.Builder.of(Homard::new, MobCategory.WATER_CREATURE)
                    .sized(1.15F, 0.58F)
                    .eyeHeight(0.36F)
                    .clientTrackingRange(8)
                    .build("homard"));

    /**
     * The egg takes the holder rather than the type, so the type is resolved after registration.
     * The two numbers are the egg's base and spot colours.
     */
    public static final DeferredItem<SpawnEggItem> OEUF =
            FentetiaFaune.OBJETS.register("homard_spawn_egg", () -> new DeferredSpawnEggItem(
                    TYPE, 0x1A4658, 0xC46A32, new Item.Properties()));

    private Homards() {
    }

    public static void init(IEventBus bus) {
        bus.addListener(Homards::attributs);
        bus.addListener(Homards::apparitions);
    }

    public static void attributs(EntityAttributeCreationEvent evenement) {
        evenement.put(TYPE.get(), Homard.attributs().build());
    }

    public static void apparitions(RegisterSpawnPlacementsEvent evenement) {
        // It uses the ocean-floor heightmap, and REPLACE swaps out any placement rule registered
        // earlier for this type.
        evenement.register(TYPE.get(), SpawnPlacementTypes.IN_WATER, Heightmap.Types.OCEAN_FLOOR,
                Homards::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    public static boolean peutApparaitre(EntityType<Homard> type, LevelAccessor niveau, MobSpawnType apparition,
                                         BlockPos pos, RandomSource hasard) {
        // The spawn block itself must be water and strictly below sea level.
        if (!niveau.getFluidState(pos).is(FluidTags.WATER) || pos.getY() >= niveau.getSeaLevel()) {
            return false;
        }
        // At position y 50 with a dry block at 47, the check returns true. If y 44 to 49 are all
        // water, it returns false.
        for (int i = 1; i <= 6; i++) {
            if (!niveau.getFluidState(pos.below(i)).is(FluidTags.WATER)) {
                return true;
            }
        }
        return false;
    }
}
