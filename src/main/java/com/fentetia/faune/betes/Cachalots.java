/*
 * Registers the creature's entity type and spawn egg through the mod's deferred registers, and
 * wires the listeners for attributes and spawn placement. init must be given the mod event bus so
 * both listeners fire. Natural spawns are then limited by peutApparaitre to deep, water-filled
 * columns.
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

public final class Cachalots {

    /**
     * A 3.8 by 3.8 hitbox with eyes at 2.2, tracked by clients within 16 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Cachalot>> TYPE =
            FentetiaFaune.ENTITES.register("cachalot", () ->
                    EntityType.Builder.of(Cachalot::new, MobCategory.WATER_CREATURE)
                            .sized(3.8F, 3.8F)
                            .eyeHeight(2.2F)
                            .clientTrackingRange(16)
                            .build("cachalot"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF =
            FentetiaFaune.OBJETS.register("cachalot_spawn_egg", () ->
                    new DeferredSpawnEggItem(TYPE, 0xE6E2DA, 0x2C3136, new Item.Properties()));

    private Cachalots() {
    }

    /**
     * Without this call the type would get no attributes and no placement rule.
     */
    public static void init(IEventBus bus) {
        bus.addListener(Cachalots::attributs);
        bus.addListener(Cachalots::apparitions);
    }

    public static void attributs(EntityAttributeCreationEvent evenement) {
        evenement.put(TYPE.get(), Cachalot.attributs().build());
    }

    public static void apparitions(RegisterSpawnPlacementsEvent evenement) {
        // REPLACE overrides any placement already registered for this type.
        evenement.register(TYPE.get(),
                SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Cachalots::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    public static boolean peutApparaitre(EntityType<Cachalot> type, LevelAccessor niveau,
                                         MobSpawnType apparition, BlockPos pos, RandomSource hasard) {
        // Allows spawning only at least 12 blocks below sea level (at sea level 63, y of 51 or
        // lower), with water at the position and in each of the five blocks above.
        if (pos.getY() > niveau.getSeaLevel() - 12) {
            return false;
        }
        for (int dy = 0; dy <= 5; dy++) {
            if (!niveau.getFluidState(pos.above(dy)).is(FluidTags.WATER)) {
                return false;
            }
        }
        return true;
    }
}
