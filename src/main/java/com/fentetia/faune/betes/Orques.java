/*
 * Registers the orca entity type and its spawn egg in the mod's deferred registries. init attaches
 * the attribute and spawn-placement listeners to the given bus, so it must run before those events
 * fire. An orca spawns only in a depth band below sea level, with at least three blocks of water
 * stacked at the spot.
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

public final class Orques {
    /**
     * The hitbox is 2.8 wide and 2.4 tall, and clients track the entity within 16 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Orque>> TYPE =
            FentetiaFaune.ENTITES.register("orque", () -> EntityType.Builder.of(Orque::new, MobCategory.WATER_CREATURE)
                    .sized(2.8F, 2.4F)
                    .eyeHeight(1.5F)
                    .clientTrackingRange(16)
                    .build("orque"));

    /**
     * The egg takes the holder rather than the type, so the type is resolved after registration.
     * The two numbers are the egg's base and spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF =
            FentetiaFaune.OBJETS.register("orque_spawn_egg", () -> new DeferredSpawnEggItem(
                    TYPE, 0x101014, 0xF4F4F6, new Item.Properties()));

    private Orques() {
    }

    public static void init(IEventBus bus) {
        bus.addListener(Orques::attributs);
        bus.addListener(Orques::apparitions);
    }

    public static void attributs(EntityAttributeCreationEvent evenement) {
        evenement.put(TYPE.get(), Orque.attributs().build());
    }

    public static void apparitions(RegisterSpawnPlacementsEvent evenement) {
        // REPLACE swaps out any placement rule registered earlier for this type.
        evenement.register(TYPE.get(), SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Orques::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    public static boolean peutApparaitre(EntityType<Orque> type, LevelAccessor niveau, MobSpawnType apparition,
                                         BlockPos pos, RandomSource hasard) {
        int mer = niveau.getSeaLevel();
        // The spot must be 4 to 24 blocks below sea level. With sea level 63, only y 39 to 59
        // pass.
        if (pos.getY() > mer - 4 || pos.getY() < mer - 24) {
            return false;
        }
        // The spawn block and the two blocks above it must all be water.
        for (int dy = 0; dy <= 2; dy++) {
            if (!niveau.getFluidState(pos.above(dy)).is(FluidTags.WATER)) {
                return false;
            }
        }
        return true;
    }
}
