/*
 * Registers the whale entity type "baleine_bosse", its spawn egg, its attributes and its spawn
 * rule. init hooks attributs and apparitions onto the mod event bus, where they run when those
 * events fire. peutApparaitre accepts a position only deep enough below sea level and surrounded
 * by water.
 */
package com.fentetia.faune.betes;

import com.fentetia.faune.FentetiaFaune;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Registre de la baleine : type d'entité, œuf d'apparition, attributs et règles d'apparition.
 */
public final class Baleines {

    /**
     * Registered as a water creature with a 2.8 × 2.4 hitbox and a tracking range of 16.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Baleine>> TYPE =
            FentetiaFaune.ENTITES.register("baleine_bosse", () -> EntityType.Builder
                    .of(Baleine::new, MobCategory.WATER_CREATURE)
                    .sized(2.8f, 2.4f)
                    .eyeHeight(1.5f)
                    .clientTrackingRange(16)
                    .build("baleine_bosse"));

    public static final DeferredItem<net.neoforged.neoforge.common.DeferredSpawnEggItem> OEUF =
            FentetiaFaune.OBJETS.register("baleine_bosse_spawn_egg", () -> new net.neoforged.neoforge.common.DeferredSpawnEggItem(
                    TYPE, 15133679, 1713200, new net.minecraft.world.item.Item.Properties()));

    private Baleines() {
    }

    public static void init(final IEventBus busModBus) {
        busModBus.addListener(Baleines::attributs);
        busModBus.addListener(Baleines::apparitions);
    }

    public static void attributs(final EntityAttributeCreationEvent evenement) {
        evenement.put(TYPE.get(), Baleine.attributs().build());
    }

    public static void apparitions(final RegisterSpawnPlacementsEvent evenement) {
        // REPLACE overrides any placement already registered for this type.
        evenement.register(TYPE.get(), SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Baleines::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /**
     * Apparition : en pleine eau (de un bloc dessous à deux blocs dessus), au moins
     * 3 blocs sous le niveau de la mer.
     */
    public static boolean peutApparaitre(
            final EntityType<Baleine> type, final LevelAccessor niveau, final MobSpawnType raison,
            final net.minecraft.core.BlockPos pos, final net.minecraft.util.RandomSource hasard) {
        // Example: with sea level 63, y 60 and above is rejected, so the highest accepted spawn is
        // y 59.
        if (pos.getY() >= niveau.getSeaLevel() - 3) {
            return false;
        }
        // Four blocks, from one below through two above, must all hold water.
        for (int dy = -1; dy <= 2; dy++) {
            if (!niveau.getFluidState(pos.above(dy)).is(FluidTags.WATER)) {
                return false;
            }
        }
        return true;
    }

}
