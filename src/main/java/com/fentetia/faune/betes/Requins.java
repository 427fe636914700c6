/*
 * Registers the great white shark entity type and its spawn egg through the mod's deferred
 * registers. Once init is called, two event listeners supply RequinBlanc's attributes and an
 * in-water spawn placement, with peutApparaitre checking each candidate position.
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
 * Registre du requin blanc : type, oeuf, attributs et apparitions.
 */
public final class Requins {

    /**
     * Hitbox 2.0 wide by 1.7 high, tracked for clients within 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RequinBlanc>> TYPE =
            FentetiaFaune.ENTITES.register("requin_blanc", () -> EntityType.Builder
                    .of(RequinBlanc::new, MobCategory.WATER_CREATURE)
                    .sized(2.0f, 1.7f)
                    .eyeHeight(1.15f)
                    .clientTrackingRange(10)
                    .build("requin_blanc"));

    /** Oeuf d'apparition du requin blanc. */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF = FentetiaFaune.OBJETS.register("requin_blanc_spawn_egg",
            () -> new DeferredSpawnEggItem(TYPE, 0x2E3642, 0xF3F0E8, new Item.Properties()));

    private Requins() {
    }

    /**
     * Must be given the bus that fires the attribute-creation and spawn-placement events, or the
     * type gets no attributes and no spawn rule.
     */
    public static void init(IEventBus bus) {
        bus.addListener(Requins::attributs);
        bus.addListener(Requins::apparitions);
    }

    public static void attributs(EntityAttributeCreationEvent evenement) {
        evenement.put(TYPE.get(), RequinBlanc.attributs().build());
    }

    /** Apparition dans l'eau. */
    public static void apparitions(RegisterSpawnPlacementsEvent evenement) {
        // REPLACE overrides any existing placement registration for this type with this check.
        evenement.register(TYPE.get(), SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Requins::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    public static boolean peutApparaitre(EntityType<RequinBlanc> type, LevelAccessor niveau,
                                         MobSpawnType raison, BlockPos pos, RandomSource hasard) {
        int mer = niveau.getSeaLevel();
        // Entre mer-36 et mer-8, avec de l'eau sur quatre blocs de haut.
        if (pos.getY() > mer - 8 || pos.getY() < mer - 36) {
            return false;
        }
        // The spawn block and the three above it must hold water, so there are four blocks of
        // water in all.
        for (int dy = 0; dy <= 3; dy++) {
            if (!niveau.getFluidState(pos.above(dy)).is(FluidTags.WATER)) {
                return false;
            }
        }
        return true;
    }
}
