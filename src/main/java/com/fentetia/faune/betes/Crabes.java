/*
 * Registers the crab entity type and its spawn egg, and wires listeners for attributes and spawn
 * placement on the bus passed to init, plus a drop listener on the game bus. The drop listener
 * runs only for a crab dying on the server: it marks raw crab meat with the game time of death and
 * marks cooked crab meat as cooked on time, both through ChairCrabe. The spawn rule keeps crabs in
 * water from sea level down to ten blocks below it, above a floor no more than four blocks down.
 */
package com.fentetia.faune.betes;

import com.fentetia.faune.FentetiaFaune;
import com.fentetia.faune.viande.ChairCrabe;
import com.fentetia.faune.viande.Viandes;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Crabes : enregistrement, attributs, règles d'apparition et butin.
 */
public final class Crabes {
    private Crabes() {}

    public static final DeferredHolder<EntityType<?>, EntityType<Crabe>> TYPE = FentetiaFaune.ENTITES
            .register("crabe", () -> EntityType.Builder.of(Crabe::new, MobCategory.WATER_AMBIENT)
                    .sized(0.95f, 0.42f)
                    .eyeHeight(0.26f)
                    .clientTrackingRange(8)
                    .build("crabe"));

    public static final DeferredItem<SpawnEggItem> OEUF = FentetiaFaune.OBJETS.register("crabe_spawn_egg",
            () -> new DeferredSpawnEggItem(Crabes.TYPE, 0x6A4030, 0xC45A32, new Item.Properties()));

    public static void init(IEventBus bus) {
        bus.addListener(Crabes::attributs);
        bus.addListener(Crabes::apparitions);
        // Drop events are posted on the game bus, unlike the two registration events above.
        NeoForge.EVENT_BUS.addListener(Crabes::butin);
    }

    /** Marque la chair tombée du crabe : crue, datée de la mort ; cuite, comme cuite à temps. */
    public static void butin(LivingDropsEvent evenement) {
        // Only drops of a Crabe in a ServerLevel are touched; other entities and client-side
        // levels leave the drops unchanged.
        if (!(evenement.getEntity() instanceof Crabe crabe) || !(crabe.level() instanceof ServerLevel niveau)) {
            return;
        }
        // Read once, so every raw stack from the same death gets the same time stamp.
        long temps = niveau.getGameTime();
        for (ItemEntity entite : evenement.getDrops()) {
            ItemStack pile = entite.getItem();
            if (pile.is(Viandes.CRABE_CRU.get())) {
                ChairCrabe.marquerMort(pile, temps);
            } else if (pile.is(Viandes.CRABE.get())) {
                ChairCrabe.marquerCuiteATemps(pile);
            }
            // Puts the marked stack back into the dropped item entity.
            entite.setItem(pile);
        }
    }

    public static void attributs(EntityAttributeCreationEvent evenement) {
        evenement.put(TYPE.get(), Crabe.attributs().build());
    }

    public static void apparitions(RegisterSpawnPlacementsEvent evenement) {
        // OCEAN_FLOOR ignores water, so candidate positions sit near the seabed.
        evenement.register(TYPE.get(), SpawnPlacementTypes.IN_WATER, Heightmap.Types.OCEAN_FLOOR,
                Crabes::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    public static boolean peutApparaitre(EntityType<Crabe> type, LevelAccessor niveau, MobSpawnType apparition,
            BlockPos pos, RandomSource hasard) {
        if (!niveau.getFluidState(pos).is(FluidTags.WATER)) {
            return false;
        }
        // Jusqu'à dix blocs sous le niveau de la mer, avec un fond à quatre blocs au plus.
        int mer = niveau.getSeaLevel();
        // With sea level 63, y from 53 to 62 passes; y 63 and y 52 are rejected.
        if (pos.getY() >= mer || pos.getY() < mer - 10) {
            return false;
        }
        // Looks one to four blocks down for a floor: water at y 59 and 58 but stone at 57 under y
        // 60 returns true at i equal to 3, while four water blocks fall through to false.
        for (int i = 1; i <= 4; i++) {
            if (!niveau.getFluidState(pos.below(i)).is(FluidTags.WATER)) {
                return true;
            }
        }
        return false;
    }
}
