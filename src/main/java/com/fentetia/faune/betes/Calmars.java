/*
 * Registers the giant squid entity type and its spawn egg through the mod's deferred registers,
 * then lets init hook two listeners on the given bus that supply the squid's attributes and its
 * spawn rule. The rule accepts a spawn only where the block, the block above and the block below
 * are all water, and the block lies more than 24 blocks under sea level.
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

/** Calmars géants, enregistrement et attributs. */
public final class Calmars {
    private Calmars() {}

    /**
     * Hitbox is 3.2 wide by 2.3 tall with eyes at 1.25; the tracking range of 16 is counted in
     * chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CalmarGeant>> TYPE = FentetiaFaune.ENTITES
            .register("calmar_geant", () -> EntityType.Builder.of(CalmarGeant::new, MobCategory.WATER_CREATURE)
                    .sized(3.2F, 2.3F)
                    .eyeHeight(1.25F)
                    .clientTrackingRange(16)
                    .build("calmar_geant"));

    /**
     * The egg takes the holder rather than the built type, so the entity type is only looked up
     * once registries are filled.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF = FentetiaFaune.OBJETS.register("calmar_geant_spawn_egg",
            () -> new DeferredSpawnEggItem(Calmars.TYPE, 0xE8D2CC, 0x5C1022, new Item.Properties()));

    public static void init(IEventBus bus) {
        bus.addListener(Calmars::attributs);
        bus.addListener(Calmars::apparitions);
    }

    public static void attributs(EntityAttributeCreationEvent evenement) {
        evenement.put(TYPE.get(), CalmarGeant.attributs().build());
    }

    public static void apparitions(RegisterSpawnPlacementsEvent evenement) {
        // REPLACE overrides any placement rule already registered for this type.
        evenement.register(TYPE.get(), SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Calmars::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    public static boolean peutApparaitre(EntityType<CalmarGeant> type, LevelAccessor niveau, MobSpawnType apparition,
            BlockPos pos, RandomSource hasard) {
        // Rejects first unless both the spawn block and the block above it are water, leaving room
        // for the tall body.
        if (!niveau.getFluidState(pos).is(FluidTags.WATER) || !niveau.getFluidState(pos.above()).is(FluidTags.WATER)) {
            return false;
        }
        // With sea level 63, y 38 passes and y 39 fails; the block below must also be water, so
        // the squid never spawns resting on the floor.
        return pos.getY() < niveau.getSeaLevel() - 24 && niveau.getFluidState(pos.below()).is(FluidTags.WATER);
    }
}
