/*
 * Registers the ray entity type and one spawn egg per species, each carrying entity data that
 * fixes the species, and wires the listeners through init(). Attribute and spawn-placement
 * handlers go on the bus passed to init(), and the drop handler goes on the NeoForge game bus. On
 * death, butin() rolls the loot table named after the ray's species and adds the results to the
 * drops. peutApparaitre() allows spawns in shallow river or swamp water, and elsewhere only more
 * than two blocks below sea level.
 */
package com.fentetia.faune.betes;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.FentetiaFaune;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Les raies : le type d'entité, un œuf par {@link EspeceRaie},
 * une table de butin par espèce et les règles d'apparition.
 */
public final class Raies {

    /**
     * 1.4 × 0.28 is the type's base size; Raie recomputes the width per species through
     * getDefaultDimensions().
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Raie>> TYPE =
            FentetiaFaune.ENTITES.register("raie",
                    () -> EntityType.Builder.<Raie>of(
                                    Raie::new, MobCategory.WATER_CREATURE)
                            .sized(1.4F, 0.28F)
                            .eyeHeight(0.14F)
                            .clientTrackingRange(10)
                            .build("raie"));

    /**
     * The two colours are the egg's background and spots. The species comes from the entity data,
     * not from the item.
     */
    public static final DeferredItem<SpawnEggItem> OEUF_MANTA =
            oeuf("raie_manta", EspeceRaie.MANTA, 0x1A1C22, 0xE6E8EA);
    public static final DeferredItem<SpawnEggItem> OEUF_PASTENAGUE =
            oeuf("raie_pastenague", EspeceRaie.PASTENAGUE, 0x8A7C68, 0xD4CBBE);
    public static final DeferredItem<SpawnEggItem> OEUF_AIGLE =
            oeuf("raie_aigle", EspeceRaie.AIGLE, 0x24304A, 0xF2F4F6);
    public static final DeferredItem<SpawnEggItem> OEUF_TORPILLE =
            oeuf("raie_torpille", EspeceRaie.TORPILLE, 0x6E5834, 0xE8C84A);
    public static final DeferredItem<SpawnEggItem> OEUF_SKATE =
            oeuf("raie_skate", EspeceRaie.SKATE, 0x8C6844, 0xE4D2BE);

    private Raies() {
    }

    /**
     * Un œuf par espèce : l'espèce est fixée par les données
     * d'entité portées par l'objet.
     */
    private static DeferredItem<SpawnEggItem> oeuf(String id,
            EspeceRaie espece, int fond, int tache) {
        // Each item is registered as "<id>_spawn_egg". The supplier runs at registration, when the
        // TYPE holder can be handed over unresolved.
        return FentetiaFaune.OBJETS.register(id + "_spawn_egg",
                () -> new DeferredSpawnEggItem(TYPE, fond, tache,
                        new Item.Properties().component(
                                DataComponents.ENTITY_DATA,
                                donnees(espece))));
    }

    private static CustomData donnees(EspeceRaie espece) {
        CompoundTag tag = new CompoundTag();
        // The "id" tag names the entity type, and "Espece" holds the ordinal under the same key
        // Raie.readAdditionalSaveData() reads.
        tag.putString("id", "fentetia_faune:raie");
        tag.putByte("Espece", (byte) espece.ordinal());
        return CustomData.of(tag);
    }

    public static void init(IEventBus bus) {
        bus.addListener(Raies::attributs);
        bus.addListener(Raies::apparitions);
        // Drops are a game event, so they go on the NeoForge bus rather than the bus passed in.
        NeoForge.EVENT_BUS.addListener(Raies::butin);
    }

    /** Chaque espèce a sa propre table de butin. */
    public static void butin(LivingDropsEvent evenement) {
        // Acts only on rays, and only on the server, where loot tables can be reached.
        if (!(evenement.getEntity() instanceof Raie raie)
                || !(raie.level() instanceof ServerLevel niveau)) {
            return;
        }
        // The table is chosen per species: "entities/raie_" followed by the species' id().
        ResourceKey<LootTable> cle = ResourceKey.create(
                Registries.LOOT_TABLE, FauneMod.id(
                        "entities/raie_" + raie.espece().id()));
        LootTable table = niveau.getServer().reloadableRegistries()
                .getLootTable(cle);

        LootParams.Builder parametres = new LootParams.Builder(niveau)
                .withParameter(LootContextParams.THIS_ENTITY, raie)
                .withParameter(LootContextParams.ORIGIN, raie.position())
                .withParameter(LootContextParams.DAMAGE_SOURCE,
                        evenement.getSource());
        // Attacker parameters are added only when present, so conditions that need a killer or a
        // player can test them.
        Entity attaquant = evenement.getSource().getEntity();
        if (attaquant != null) {
            parametres.withParameter(LootContextParams.ATTACKING_ENTITY,
                    attaquant);
        }
        Entity direct = evenement.getSource().getDirectEntity();
        if (direct != null) {
            parametres.withParameter(LootContextParams.DIRECT_ATTACKING_ENTITY,
                    direct);
        }
        if (attaquant instanceof Player joueur) {
            parametres.withParameter(LootContextParams.LAST_DAMAGE_PLAYER,
                    joueur);
        }

        for (ItemStack pile : table.getRandomItems(parametres.create(
                LootContextParamSets.ENTITY))) {
            // Each rolled stack becomes an item entity at the ray's position, added to the event's
            // drop list.
            evenement.getDrops().add(new ItemEntity(niveau,
                    raie.getX(), raie.getY(), raie.getZ(), pile));
        }
    }

    public static void attributs(EntityAttributeCreationEvent evenement) {
        evenement.put(TYPE.get(), Raie.attributs().build());
    }

    /** Apparition dans l'eau, selon {@link #peutApparaitre}. */
    public static void apparitions(RegisterSpawnPlacementsEvent evenement) {
        // REPLACE overrides any placement already registered for this type.
        evenement.<Raie>register(TYPE.get(),
                SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Raies::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    public static boolean peutApparaitre(EntityType<Raie> type,
            LevelAccessor niveau, MobSpawnType apparition,
            BlockPos pos, RandomSource hasard) {
        // The spawn block itself must hold water.
        if (!niveau.getFluidState(pos).is(FluidTags.WATER)) {
            return false;
        }
        // A biome without a key yields an empty path, which falls through to the sea-depth rule.
        String lieu = niveau.getBiome(pos).unwrapKey()
                .map(cle -> cle.location().getPath()).orElse("");
        if (lieu.contains("river") || lieu.contains("swamp")) {
            // Rivières et marais : de l'eau au-dessus suffit.
            return niveau.getFluidState(pos.above()).is(FluidTags.WATER);
        }
        // Ailleurs : plus de deux blocs sous le niveau de la mer.
        return pos.getY() < niveau.getSeaLevel() - 2
                && niveau.getFluidState(pos.above()).is(FluidTags.WATER);
    }
}
