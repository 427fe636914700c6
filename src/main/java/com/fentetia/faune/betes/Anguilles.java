/*
 * Declares the electric eel's entity type, spawn egg and bucket as deferred entries on the shared
 * registers; they are added as soon as the class loads. init attaches two mod-bus listeners: one
 * supplies the type's attributes, the other installs a water-only spawn rule. The egg and the
 * bucket both refer to TYPE, so they resolve only after the entity type has been registered.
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
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Les anguilles électriques du mod {@code fentetia_faune} : type d'entité, œuf
 * d'apparition, seau, attributs et règles d'apparition.
 */
public final class Anguilles {

    /**
     * Water-creature category, hitbox 1.5 wide by 0.42 tall, eyes at 0.22, and a client tracking
     * range of 8 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Anguille>> TYPE =
            FentetiaFaune.ENTITES.register("anguille_electrique",
                    () -> EntityType.Builder.of(Anguille::new, MobCategory.WATER_CREATURE)
                            .sized(1.5F, 0.42F)
                            .eyeHeight(0.22F)
                            .clientTrackingRange(8)
                            .build("anguille_electrique"));

    /** Œuf qui fait apparaître une anguille. */
    public static final DeferredItem<SpawnEggItem> OEUF = FentetiaFaune.OBJETS.register("anguille_electrique_spawn_egg",
            () -> new DeferredSpawnEggItem(TYPE, 0x2A2418, 0xE09030, new Item.Properties()));

    /** Seau contenant une anguille capturée. */
    public static final DeferredItem<SeauAnguille> SEAU =
            FentetiaFaune.OBJETS.register("seau_anguille_electrique",
                    () -> new SeauAnguille(TYPE.get(), Fluids.WATER, new Item.Properties().stacksTo(1)));

    private Anguilles() {}

    /**
     * Must run before the bus fires its attribute and spawn-placement events, or the listeners
     * miss them.
     */
    public static void init(IEventBus eventBus) {
        eventBus.addListener(Anguilles::attributs);
        eventBus.addListener(Anguilles::apparitions);
    }

    public static void attributs(EntityAttributeCreationEvent event) {
        // Attributes are Mob defaults plus 24 max health and 0.8 movement speed, taken from
        // Anguille.attributs.
        event.put(TYPE.get(), Anguille.attributs().build());
    }

    /** Règle d'apparition de l'anguille : dans l'eau seulement. */
    public static void apparitions(RegisterSpawnPlacementsEvent event) {
        // REPLACE drops any placement already set for this type instead of combining with it;
        // IN_WATER and the no-leaves heightmap decide where spawn attempts land.
        event.register(TYPE.get(), SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Anguilles::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /** Vrai si la position est dans l'eau. */
    public static boolean peutApparaitre(EntityType<Anguille> type, LevelAccessor niveau,
            MobSpawnType raison, BlockPos pos, RandomSource hasard) {
        // Checks only the fluid tag at pos, ignoring type, reason and random, so any block whose
        // fluid is in the water tag passes.
        return niveau.getFluidState(pos).is(FluidTags.WATER);
    }
}
