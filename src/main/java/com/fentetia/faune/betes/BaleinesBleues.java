/*
 * Registers a blue whale entity type and its spawn egg in the mod's deferred registers, then adds
 * two listeners that give the type its attributes and a deep-water spawn rule. The egg receives
 * the TYPE holder rather than a built type, so the entity is looked up only when the egg needs it.
 * Both listeners call TYPE.get(), so they rely on the entity registration having completed. init
 * must be called with the bus that fires these events.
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
 * La baleine bleue — enregistrement du type d'entité, de son œuf, de ses attributs
 * et de son apparition (eaux profondes).
 */
public final class BaleinesBleues {

    /**
     * The hitbox is 4.6 blocks wide and 4.0 tall, with the eyes at 2.4, and the client tracking
     * range of 16 is counted in chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BaleineBleue>> TYPE =
        FentetiaFaune.ENTITES.register("baleine_bleue", () ->
            EntityType.Builder.<BaleineBleue>of(BaleineBleue::new, MobCategory.WATER_CREATURE)
                .sized(4.6F, 4.0F).eyeHeight(2.4F)
                .clientTrackingRange(16)
                .build("baleine_bleue"));

    /** Œuf d'apparition. */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF =
        FentetiaFaune.OBJETS.register("baleine_bleue_spawn_egg", () ->
            new DeferredSpawnEggItem(TYPE, 0xC5D4E4, 0x1A3E6E, new Item.Properties()));

    private BaleinesBleues() {}

    public static void init(IEventBus bus) {
        bus.addListener(BaleinesBleues::attributs);
        bus.addListener(BaleinesBleues::apparitions);
    }

    public static void attributs(EntityAttributeCreationEvent evenement) {
        // The attribute set is built from BaleineBleue.attributs() each time this event fires.
        evenement.put(TYPE.get(), BaleineBleue.attributs().build());
    }

    /** Apparition dans l'eau, remplace toute règle existante. */
    public static void apparitions(RegisterSpawnPlacementsEvent evenement) {
        // REPLACE overwrites any placement rule already registered for this type by other code.
        evenement.register(TYPE.get(), SpawnPlacementTypes.IN_WATER,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BaleinesBleues::peutApparaitre,
            RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /** Au moins 6 blocs sous le niveau de la mer, avec 6 blocs d'eau à partir de la position. */
    public static boolean peutApparaitre(EntityType<BaleineBleue> type, LevelAccessor accessor,
                                         MobSpawnType spawn, BlockPos pos, RandomSource random) {
        // With a sea level of 63, the position must be at y 57 or lower, so y 58 is rejected.
        if (pos.getY() > accessor.getSeaLevel() - 6) return false;
        // Checks six blocks, from pos up to pos.above(5), and returns false at the first one whose
        // fluid is not water.
        for (int dy = 0; dy <= 5; dy++) {
            if (!accessor.getFluidState(pos.above(dy)).is(FluidTags.WATER)) return false;
        }
        return true;
    }
}
