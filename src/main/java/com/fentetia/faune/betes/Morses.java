/*
 * Registers the walrus entity type and its spawn egg in the mod's deferred registries. init
 * attaches the attribute and spawn-placement listeners to the given bus, so it must run before
 * those events fire. A walrus spawns in any water block at least two blocks below sea level, with
 * no limit on depth.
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

public final class Morses {
    /**
     * The hitbox is 1.55 wide and 1.15 tall, and clients track the entity within 16 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Morse>> TYPE =
            FentetiaFaune.ENTITES.register("morse", () -> EntityType.Builder.of(Morse::new, MobCategory.WATER_CREATURE)
                    .sized(1.55F, 1.15F)
                    .eyeHeight(0.82F)
                    .clientTrackingRange(16)
                    .build("morse"));

    /**
     * The egg takes the holder rather than the type, so the type is resolved after registration.
     * The two numbers are the egg's base and spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF =
            FentetiaFaune.OBJETS.register("morse_spawn_egg", () -> new DeferredSpawnEggItem(
                    TYPE, 0x8A4E32, 0xE6D2A8, new Item.Properties()));

    private Morses() {
    }

    public static void init(IEventBus bus) {
        bus.addListener(Morses::attributs);
        bus.addListener(Morses::apparitions);
    }

    public static void attributs(EntityAttributeCreationEvent evenement) {
        evenement.put(TYPE.get(), Morse.attributs().build());
    }

    public static void apparitions(RegisterSpawnPlacementsEvent evenement) {
        // REPLACE swaps out any placement rule registered earlier for this type.
        evenement.register(TYPE.get(), SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Morses::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    public static boolean peutApparaitre(EntityType<Morse> type, LevelAccessor niveau, MobSpawnType apparition,
                                         BlockPos pos, RandomSource hasard) {
        // With sea level 63, y must be 61 or lower and the block must hold water.
        return pos.getY() < niveau.getSeaLevel() - 1 && niveau.getFluidState(pos).is(FluidTags.WATER);
    }
}
