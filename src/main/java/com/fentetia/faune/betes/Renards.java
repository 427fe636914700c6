/*
 * Registers the thresher shark entity type, its spawn egg, its attributes and its spawn placement
 * on the mod bus given to init(). peutApparaitre() accepts only positions in a fixed band below
 * sea level, with water in the spawn block and the two above.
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
 * Le requin-renard : le type d'entité, son œuf et ses règles
 * d'apparition.
 */
public final class Renards {

    /**
     * Fixed hitbox of 1.7 × 1.15, with eye height 0.72.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RequinRenard>> TYPE =
            FentetiaFaune.ENTITES.register("requin_renard",
                    () -> EntityType.Builder.<RequinRenard>of(
                                    RequinRenard::new, MobCategory.WATER_CREATURE)
                            .sized(1.7F, 1.15F)
                            .eyeHeight(0.72F)
                            .clientTrackingRange(10)
                            .build("requin_renard"));

    /**
     * The egg carries no entity data, so each shark spawns with defaults.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF =
            FentetiaFaune.OBJETS.register("requin_renard_spawn_egg",
                    () -> new DeferredSpawnEggItem(TYPE, 0x1A2C52,
                            0xF7F8FA, new Item.Properties()));

    private Renards() {
    }

    public static void init(IEventBus bus) {
        bus.addListener(Renards::attributs);
        bus.addListener(Renards::apparitions);
    }

    public static void attributs(EntityAttributeCreationEvent evenement) {
        evenement.put(TYPE.get(), RequinRenard.attributs().build());
    }

    /**
     * Apparition entre 4 et 22 blocs sous le niveau de la mer,
     * avec trois blocs d'eau à partir de la position.
     */
    public static void apparitions(RegisterSpawnPlacementsEvent evenement) {
        // REPLACE overrides any placement already registered for the type.
        evenement.<RequinRenard>register(TYPE.get(),
                SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Renards::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    public static boolean peutApparaitre(EntityType<RequinRenard> type,
            LevelAccessor niveau, MobSpawnType apparition,
            BlockPos pos, RandomSource hasard) {
        int mer = niveau.getSeaLevel();
        // With sea level 63, y from 41 to 59 passes; 60 and above or 40 and below fail.
        if (pos.getY() > mer - 4 || pos.getY() < mer - 22) {
            return false;
        }
        // Checks the spawn block and the two above it, three blocks of water in all.
        for (int dy = 0; dy <= 2; dy++) {
            if (!niveau.getFluidState(pos.above(dy)).is(FluidTags.WATER)) {
                return false;
            }
        }
        return true;
    }
}
