/*
 * Registers the tiger shark entity type, a plain spawn egg, its attributes and a spawn rule
 * limited to a depth band below sea level. init must be given the mod event bus, where both
 * listeners are attached.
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

public final class Tigres {

    /**
     * Hitbox of 2.0 by 1.25; clients track it within 12 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RequinTigre>> TYPE =
            FentetiaFaune.ENTITES.register("requin_tigre", () -> EntityType.Builder.of(RequinTigre::new, MobCategory.WATER_CREATURE)
                    .sized(2.0F, 1.25F).eyeHeight(0.78F).clientTrackingRange(12).build("requin_tigre"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF = FentetiaFaune.OBJETS.register("requin_tigre_spawn_egg",
            () -> new DeferredSpawnEggItem(TYPE, 0x5C5644, 0xE8E2D4, new Item.Properties()));

    private Tigres() {
    }

    public static void init(IEventBus bus) {
        bus.addListener(Tigres::attributs);
        bus.addListener(Tigres::apparitions);
    }

    public static void attributs(EntityAttributeCreationEvent evenement) {
        evenement.put(TYPE.get(), RequinTigre.attributs().build());
    }

    public static void apparitions(RegisterSpawnPlacementsEvent evenement) {
        // REPLACE makes peutApparaitre take the place of any predicate registered earlier for this
        // type.
        evenement.register(TYPE.get(), SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Tigres::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    public static boolean peutApparaitre(EntityType<RequinTigre> type, LevelAccessor niveau,
                                         MobSpawnType apparition, BlockPos pos, RandomSource hasard) {
        int mer = niveau.getSeaLevel();
        // The allowed Y runs from 18 to 3 blocks below sea level, both ends included. With sea
        // level at 63, that is 45 to 60.
        if (pos.getY() > mer - 3 || pos.getY() < mer - 18) return false;
        // Trois blocs d'eau de hauteur au-dessus du point d'apparition.
        for (int dy = 0; dy <= 2; dy++) {
            if (!niveau.getFluidState(pos.above(dy)).is(FluidTags.WATER)) return false;
        }
        // Reached only when the spot and the two blocks above it are all water.
        return true;
    }
}
