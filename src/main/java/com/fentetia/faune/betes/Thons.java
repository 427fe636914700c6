/*
 * Registers the tuna entity type, one spawn egg per species, the tuna's attributes, its spawn rule
 * and its species-specific drops. Each egg carries entity data that names the tuna type and holds
 * a species byte under the key Thon reads back. init must be given the mod event bus, where
 * attributes and spawn placements are hooked; drops are hooked on the NeoForge game bus.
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
 * Cinq espèces sur une seule entité : chaque oeuf porte l'espèce dans ses données
 * d'entité, et le butin dépend de l'espèce.
 */
public final class Thons {

    /**
     * Base hitbox of 1.15 by 0.72, which Thon.getScale multiplies per species. Clients track it
     * within 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Thon>> TYPE =
            FentetiaFaune.ENTITES.register("thon", () -> EntityType.Builder.of(Thon::new, MobCategory.WATER_CREATURE)
                    .sized(1.15F, 0.72F).eyeHeight(0.46F).clientTrackingRange(10).build("thon"));

    /**
     * Every egg spawns the same type; only the species byte in its entity data differs. The two
     * ints are the egg's base and spot colours.
     */
    public static final DeferredItem<SpawnEggItem> OEUF_LISTAO = oeuf("thon_listao", EspeceThon.LISTAO, 0x1A2744, 0xC9D2DC);
    public static final DeferredItem<SpawnEggItem> OEUF_ALBACORE = oeuf("thon_albacore", EspeceThon.ALBACORE, 0x123052, 0xE2B423);
    public static final DeferredItem<SpawnEggItem> OEUF_OBESE = oeuf("thon_obese", EspeceThon.OBESE, 0x0C1828, 0xC4A15A);
    public static final DeferredItem<SpawnEggItem> OEUF_GERMON = oeuf("thon_germon", EspeceThon.GERMON, 0x1C3A66, 0xE6EEF2);
    public static final DeferredItem<SpawnEggItem> OEUF_ROUGE = oeuf("thon_rouge", EspeceThon.ROUGE, 0x081018, 0x8C3A3A);

    private Thons() {}

    /**
     * Registered as id plus "_spawn_egg", so "thon_listao" becomes "thon_listao_spawn_egg".
     */
    private static DeferredItem<SpawnEggItem> oeuf(String id, EspeceThon espece, int fond, int tache) {
        return FentetiaFaune.OBJETS.register(id + "_spawn_egg", () -> new DeferredSpawnEggItem(TYPE,
                fond, tache, new Item.Properties().component(DataComponents.ENTITY_DATA, donnees(espece))));
    }

    private static CustomData donnees(EspeceThon espece) {
        CompoundTag donnees = new CompoundTag();
        // The id ties this data to the tuna entity type.
        donnees.putString("id", "fentetia_faune:thon");
        // Species stored as its ordinal byte, the same encoding Thon saves.
        donnees.putByte("Espece", (byte) espece.ordinal());
        return CustomData.of(donnees);
    }

    public static void init(IEventBus bus) {
        bus.addListener(Thons::attributs);
        bus.addListener(Thons::apparitions);
        // LivingDropsEvent is a game event, so it goes on the NeoForge bus rather than on the mod
        // bus passed in.
        NeoForge.EVENT_BUS.addListener(Thons::butin);
    }

    public static void butin(LivingDropsEvent evenement) {
        // Only tuna on the server side are handled; any other entity is left untouched.
        if (!(evenement.getEntity() instanceof Thon thon) || !(thon.level() instanceof ServerLevel niveau)) return;
        // Each species has its own table, entities/thon_ plus the species id in the mod namespace.
        // It is looked up through the server's reloadable registries.
        ResourceKey<LootTable> cle = ResourceKey.create(Registries.LOOT_TABLE,
                FauneMod.id("entities/thon_" + thon.espece().id()));
        LootTable table = niveau.getServer().reloadableRegistries().getLootTable(cle);
        LootParams.Builder parametres = new LootParams.Builder(niveau)
                .withParameter(LootContextParams.THIS_ENTITY, thon)
                .withParameter(LootContextParams.ORIGIN, thon.position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, evenement.getSource());
        // Optional context is added only when present: the killer, the direct entity such as a
        // projectile, and the player credited with the kill when the killer is a player.
        Entity attaquant = evenement.getSource().getEntity();
        if (attaquant != null) parametres.withParameter(LootContextParams.ATTACKING_ENTITY, attaquant);
        Entity direct = evenement.getSource().getDirectEntity();
        if (direct != null) parametres.withParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, direct);
        if (attaquant instanceof Player joueur) {
            parametres.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, joueur);
        }
        // Rolled items are dropped at the tuna's position, appended to whatever drops the event
        // already holds.
        for (ItemStack pile : table.getRandomItems(parametres.create(LootContextParamSets.ENTITY))) {
            evenement.getDrops().add(new ItemEntity(niveau, thon.getX(), thon.getY(), thon.getZ(), pile));
        }
    }

    public static void attributs(EntityAttributeCreationEvent evenement) {
        evenement.put(TYPE.get(), Thon.attributs().build());
    }

    public static void apparitions(RegisterSpawnPlacementsEvent evenement) {
        // REPLACE overrides any placement rule registered earlier for this type.
        evenement.register(TYPE.get(), SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Thons::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    public static boolean peutApparaitre(EntityType<Thon> type, LevelAccessor niveau,
            MobSpawnType apparition, BlockPos pos, RandomSource hasard) {
        // Spawning needs water at the spot, above it and below it, with a Y more than 4 below sea
        // level. With sea level at 63, the highest allowed spot is 58.
        if (!niveau.getFluidState(pos).is(FluidTags.WATER) || !niveau.getFluidState(pos.above()).is(FluidTags.WATER)) return false;
        return pos.getY() < niveau.getSeaLevel() - 4 && niveau.getFluidState(pos.below()).is(FluidTags.WATER);
    }
}
