/*
 * Registers the hammerhead shark entity type and its spawn egg in the mod's deferred registries.
 * init attaches the attribute and spawn-placement listeners to the given bus, so it must run
 * before those events fire. A shark spawns only in a depth band below sea level, with at least
 * three blocks of water stacked at the spot.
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

public final class Marteaux {
    /**
     * The hitbox is 2.0 wide and 1.8 tall, and clients track the entity within 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RequinMarteau>> TYPE =
            FentetiaFaune.ENTITES.register("requin_marteau", () -> EntityType.Builder.of(RequinMarteau::new, MobCategory.WATER_CREATURE)
                    .sized(2.0F, 1.8F)
                    .eyeHeight(1.15F)
                    .clientTrackingRange(10)
                    .build("requin_marteau"));

    /**
     * The egg takes the holder rather than the type, so the type is resolved after registration.
     * The two numbers are the egg's base and spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF =
            FentetiaFaune.OBJETS.register("requin_marteau_spawn_egg", () -> new DeferredSpawnEggItem(
                    TYPE, 0x564E34, 0xE6E0CE, new Item.Properties()));

    private Marteaux() {
    }

    public static void init(IEventBus bus) {
        bus.addListener(Marteaux::attributs);
        bus.addListener(Marteaux::apparitions);
    }

    public static void attributs(EntityAttributeCreationEvent evenement) {
        evenement.put(TYPE.get(), RequinMarteau.attributs().build());
    }

    public static void apparitions(RegisterSpawnPlacementsEvent evenement) {
        // REPLACE swaps out any placement rule registered earlier for this type.
        evenement.register(TYPE.get(), SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Marteaux::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    public static boolean peutApparaitre(EntityType<RequinMarteau> type, LevelAccessor niveau, MobSpawnType apparition,
                                         BlockPos pos, RandomSource hasard) {
        int mer = niveau.getSeaLevel();
        // The spot must be 3 to 20 blocks below sea level. With sea level 63, only y 43 to 60
        // pass.
        if (pos.getY() > mer - 3 || pos.getY() < mer - 20) {
            return false;
        }
        // The spawn block and the two blocks above it must all be water, to fit the 1.8-tall body.
        for (int dy = 0; dy <= 2; dy++) {
            if (!niveau.getFluidState(pos.above(dy)).is(FluidTags.WATER)) {
                return false;
            }
        }
        return true;
    }
}
