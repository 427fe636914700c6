/*
 * Registers the lantern fish entity type, its spawn egg and its bucket item through the shared
 * deferred registers. It also wires the event listeners: attribute creation and spawn placement on
 * the bus passed to init, and three bucket-item handlers on the game event bus. Natural spawning
 * is gated by peutApparaitre, which admits only deep water spots.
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
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

public final class PoissonLanternes {
    /**
     * Water-ambient category, a 0.7 by 0.4 hitbox with the eye at 0.22, tracked by clients within
     * 8 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PoissonLanterne>> TYPE =
            FentetiaFaune.ENTITES.register("poisson_lanterne",
                    () -> EntityType.Builder.of(PoissonLanterne::new, MobCategory.WATER_AMBIENT)
                            .sized(0.7F, 0.4F)
                            .eyeHeight(0.22F)
                            .clientTrackingRange(8)
                            .build("poisson_lanterne"));
    /**
     * The egg takes the holder itself rather than the entity type, so the type is looked up only
     * when the egg needs it.
     */
    public static final DeferredItem<SpawnEggItem> OEUF =
            FentetiaFaune.OBJETS.register("poisson_lanterne_spawn_egg",
                    () -> new DeferredSpawnEggItem(TYPE, 0x0A1020, 0x6EF6E8, new Item.Properties()));
    /**
     * TYPE.get() sits inside the supplier, so the entity type is resolved only when the item is
     * built; each bucket holds one fish.
     */
    public static final DeferredItem<SeauPoissonLanterne> SEAU =
            FentetiaFaune.OBJETS.register("seau_poisson_lanterne",
                    () -> new SeauPoissonLanterne(TYPE.get(), Fluids.WATER, new Item.Properties().stacksTo(1)));

    private PoissonLanternes() {
    }

    /**
     * The bus passed in must be the mod bus, since the attribute and placement events fire there,
     * while the bucket handlers go on the game bus.
     */
    public static void init(IEventBus bus) {
        bus.addListener(PoissonLanternes::attributs);
        bus.addListener(PoissonLanternes::apparitions);
        NeoForge.EVENT_BUS.addListener(SeauPoissonLanterne::suivre);
        NeoForge.EVENT_BUS.addListener(SeauPoissonLanterne::partir);
        NeoForge.EVENT_BUS.addListener(SeauPoissonLanterne::changer);
    }

    public static void attributs(EntityAttributeCreationEvent evenement) {
        // Supplies the 8 health and 0.9 speed map built by PoissonLanterne.attributs for this
        // type.
        evenement.put(TYPE.get(), PoissonLanterne.attributs().build());
    }

    public static void apparitions(RegisterSpawnPlacementsEvent evenement) {
        // REPLACE discards any placement registered earlier for this type, so only this predicate
        // and the in-water rule apply.
        evenement.register(TYPE.get(), SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, PoissonLanternes::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /** Apparaît dans deux blocs d'eau superposés, plus de 8 blocs sous le niveau de la mer. */
    public static boolean peutApparaitre(EntityType<PoissonLanterne> type, LevelAccessor niveau,
                                         MobSpawnType apparition, BlockPos pos, RandomSource hasard) {
        // Both the spawn block and the one above must be water.
        if (!niveau.getFluidState(pos).is(FluidTags.WATER)
                || !niveau.getFluidState(pos.above()).is(FluidTags.WATER)) {
            return false;
        }
        // The comparison is strict: with sea level 63, Y 54 passes and Y 55 fails.
        return pos.getY() < niveau.getSeaLevel() - 8;
    }
}
