/*
 * Registers the seahorse as a water-ambient entity type, 0.6 wide and 1.25 tall with eyes at 0.95,
 * plus its spawn egg. Calling init with a bus attaches two listeners: one gives the type the
 * attributes built by Hippocampe, the other installs an in-water spawn rule that replaces any
 * earlier rule. That rule accepts a water block in a shallow band just under sea level.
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
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Enregistrement de l'hippocampe : l'animal, ses attributs et son œuf
 * d'apparition. Pose : eau peu profonde, juste sous la surface.
 */
public final class Hippocampes {

    /**
     * Read only inside the listeners below, after registration has filled the holder.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Hippocampe>> TYPE =
            FentetiaFaune.ENTITES.register("hippocampe", () -> EntityType.Builder.of(Hippocampe::new, MobCategory.WATER_AMBIENT)
                    .sized(0.6F, 1.25F)
                    .eyeHeight(0.95F)
                    .clientTrackingRange(8)
                    .build("hippocampe"));

    /** Œuf d'apparition de l'hippocampe. */
    public static final DeferredItem<SpawnEggItem> OEUF = FentetiaFaune.OBJETS.register(
            "hippocampe_spawn_egg",
            () -> new DeferredSpawnEggItem(TYPE, 0xE0A030, 0x6A4018, new Item.Properties()));

    private Hippocampes() {
    }

    // Enregistre les écouteurs sur le bus donné.
    public static void init(IEventBus bus) {
        bus.addListener(Hippocampes::attributs);
        bus.addListener(Hippocampes::apparitions);
    }

    public static void attributs(EntityAttributeCreationEvent evenement) {
        evenement.put(TYPE.get(), Hippocampe.attributs().build());
    }

    public static void apparitions(RegisterSpawnPlacementsEvent evenement) {
        // REPLACE overrides any placement predicate already registered for this type.
        evenement.register(TYPE.get(), SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Hippocampes::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    // Dans l'eau, moins de 12 blocs sous le niveau de la mer.
    public static boolean peutApparaitre(EntityType<Hippocampe> type, LevelAccessor niveau, MobSpawnType apparition, BlockPos pos, RandomSource hasard) {
        // Only the spawn block itself must be water; nothing above it is checked.
        if (!niveau.getFluidState(pos).is(FluidTags.WATER)) return false;
        int mer = niveau.getSeaLevel();
        // Both bounds are strict; with sea level 63 this allows Y from 52 to 62, eleven layers.
        return pos.getY() < mer && pos.getY() > mer - 12;
    }
}
