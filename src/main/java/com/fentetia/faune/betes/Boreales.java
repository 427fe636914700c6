/*
 * Registers a bowhead whale entity type and its spawn egg in the mod's deferred registers, and
 * hooks two listeners that supply its attributes and a deep-water spawn rule. The egg is given the
 * TYPE holder instead of a built type, so the entity is resolved only when the egg needs it. Both
 * listeners call TYPE.get() and so depend on the entity registration being done. init has to be
 * called with the bus on which these events fire.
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
 * La baleine boréale — enregistrement du type d'entité, de son œuf, de ses attributs
 * et de son apparition (eaux profondes).
 */
public final class Boreales {

    /**
     * The hitbox is 4.8 blocks wide and 4.0 tall, with the eyes at 2.4, and the client tracking
     * range of 16 is measured in chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BaleineBoreale>> TYPE =
        FentetiaFaune.ENTITES.register("baleine_boreale", () ->
            EntityType.Builder.<BaleineBoreale>of(BaleineBoreale::new, MobCategory.WATER_CREATURE)
                .sized(4.8F, 4.0F).eyeHeight(2.4F)
                .clientTrackingRange(16)
                .build("baleine_boreale"));

    /** Œuf d'apparition. */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF =
        FentetiaFaune.OBJETS.register("baleine_boreale_spawn_egg", () ->
            new DeferredSpawnEggItem(TYPE, 0xF4F7F8, 0x141820, new Item.Properties()));

    private Boreales() {}

    public static void init(IEventBus bus) {
        bus.addListener(Boreales::attributs);
        bus.addListener(Boreales::apparitions);
    }

    public static void attributs(EntityAttributeCreationEvent evenement) {
        // The attributes come from BaleineBoreale.attributs() and are built when this event fires.
        evenement.put(TYPE.get(), BaleineBoreale.attributs().build());
    }

    /** Apparition dans l'eau, remplace toute règle existante. */
    public static void apparitions(RegisterSpawnPlacementsEvent evenement) {
        // REPLACE discards any placement rule registered earlier for this type.
        evenement.register(TYPE.get(), SpawnPlacementTypes.IN_WATER,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Boreales::peutApparaitre,
            RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /** Au moins 6 blocs sous le niveau de la mer, avec 6 blocs d'eau à partir de la position. */
    public static boolean peutApparaitre(EntityType<BaleineBoreale> type, LevelAccessor accessor,
                                         MobSpawnType spawn, BlockPos pos, RandomSource random) {
        // With the sea level at 63, the highest accepted y is 57, and anything from 58 upward
        // fails.
        if (pos.getY() > accessor.getSeaLevel() - 6) return false;
        // Walks six blocks upward, from dy 0 to 5, and stops with false as soon as one of them
        // holds no water.
        for (int dy = 0; dy <= 5; dy++) {
            if (!accessor.getFluidState(pos.above(dy)).is(FluidTags.WATER)) return false;
        }
        return true;
    }
}
