/*
 * Declares the Strate 14 creature content through deferred registers: two entity types with spawn
 * eggs, loot items, an armor material with its helmet, and two mob effects. Entities and items use
 * the shared registers from FentetiaHole, but the effect register is local and only takes effect
 * once init attaches it to the mod bus. On the mod bus, the class also supplies attribute maps for
 * both entity types and replaces their spawn placement rules.
 */
package com.fentetia.hole.faune.s14;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Armures;
import com.fentetia.hole.faune.s13.CasqueParatonnerre;
import com.fentetia.hole.strate.Strates;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * La faune de la Strate 14 : Dracs siphons et Cloches-Miroir, leur butin, le casque de plongee et
 * les effets associes.
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD)
public final class FauneS14 {
    private FauneS14() {
    }

    // --- Faune -------------------------------------------------------------------------

    public static final DeferredHolder<EntityType<?>, EntityType<DracSiphons>> DRAC = FentetiaHole.ENTITES.register(
            "hole_drac_siphons",
            () -> EntityType.Builder.of(DracSiphons::new, MobCategory.MONSTER)
                    .sized(0.9f, 0.5f).eyeHeight(0.3f).clientTrackingRange(8)
                    .build("hole_drac_siphons"));

    /**
     * The egg refers to the DRAC holder, not the resolved type, so it can be built before the
     * entity type resolves; the two hex values are the egg's base and spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_DRAC = FentetiaHole.OBJETS.register(
            "hole_drac_siphons_spawn_egg",
            () -> new DeferredSpawnEggItem(DRAC, 0x0D6D72, 0xC8FFF4, new Item.Properties()));

    // --- Butin -------------------------------------------------------------------------

    public static final DeferredItem<Item> VESSIE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_vessie_natatoire_pressurisee");
    public static final DeferredItem<Item> ECAILLES = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_ecailles_hydrofuges");

    /**
     * Stacks to 16; its use logic lives in FlasqueAir.
     */
    public static final DeferredItem<FlasqueAir> FLASQUE = FentetiaHole.OBJETS.register(
            "hole_flasque_air", () -> new FlasqueAir(new Item.Properties().stacksTo(16)));

    // --- Trouvaille : les Cloches-Miroir et leur casque --------------------------------

    public static final DeferredHolder<EntityType<?>, EntityType<ClocheMiroir>> CLOCHE = FentetiaHole.ENTITES
            .register("hole_cloche_miroir",
                    () -> EntityType.Builder.of(ClocheMiroir::new, MobCategory.MONSTER)
                            .sized(1.4f, 0.5f).eyeHeight(0.25f).clientTrackingRange(8)
                            .build("hole_cloche_miroir"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_CLOCHE = FentetiaHole.OBJETS.register(
            "hole_cloche_miroir_spawn_egg",
            () -> new DeferredSpawnEggItem(CLOCHE, 0xB8C4CC, 0x6A4C8C, new Item.Properties()));

    /**
     * Must stay declared above M_CLOCHE, because static fields initialise in order and M_CLOCHE's
     * initializer reads this field.
     */
    public static final DeferredItem<Item> MEMBRANE = FentetiaHole.OBJETS.register("hole_membrane_reflechissante",
            () -> new CasqueParatonnerre.Info("membrane_reflechissante", new Item.Properties()));

    /** Elixir de vision claire : 3 min de vision claire + vision nocturne. */
    public static final DeferredItem<ElixirVisionClaire> ELIXIR = FentetiaHole.OBJETS.register("hole_elixir_vision_claire",
            () -> new ElixirVisionClaire(new Item.Properties().stacksTo(16)));

    /**
     * Depends on MEMBRANE already being assigned; moving this line above MEMBRANE would hand it a
     * null.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_CLOCHE = Armures.materiau(
            "hole_cloche_miroir", 2, 5, 6, 3, 16, 2.5f, 0.1f, MEMBRANE);

    /**
     * Durability comes from the vanilla helmet base durability times 30, which is 11 × 30 = 330.
     */
    public static final DeferredItem<CasquePlongee.Objet> CASQUE_PLONGEE = FentetiaHole.OBJETS.register(
            "hole_casque_plongee", () -> new CasquePlongee.Objet(M_CLOCHE,
                    new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(30))));

    // --- Effets ------------------------------------------------------------------------

    public static final DeferredRegister<MobEffect> EFFETS = DeferredRegister.create(
            Registries.MOB_EFFECT, "fentetia_hole");

    /** Morsure du Drac : vitesse de nage reduite de 40 %. */
    public static final DeferredHolder<MobEffect, MobEffect> MORSURE_DRAC =
            EFFETS.register("hole_morsure_drac", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x1B9C9C) {}
                    .addAttributeModifier(NeoForgeMod.SWIM_SPEED,
                            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "effect.morsure_drac"),
                            -0.40, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /** Effet de l'elixir de vision claire. */
    public static final DeferredHolder<MobEffect, MobEffect> VISION_CLAIRE =
            EFFETS.register("hole_vision_claire", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xC8EEF6) {});

    /**
     * Must be called with the mod event bus; without it neither effect gets registered, and
     * resolving MORSURE_DRAC or VISION_CLAIRE would fail.
     */
    public static void init(IEventBus bus) {
        EFFETS.register(bus);
    }

    /**
     * Every living entity type needs its attribute map supplied here, or creating the entity
     * fails.
     */
    @SubscribeEvent
    public static void attributs(EntityAttributeCreationEvent evenement) {
        evenement.put(DRAC.get(), DracSiphons.attributs().build());
        evenement.put(CLOCHE.get(), ClocheMiroir.attributs().build());
    }

    /**
     * REPLACE discards any earlier predicate for these types. Because && binds tighter than ||,
     * any spawn reason other than NATURAL or CHUNK_GENERATION passes unchecked. Natural spawns
     * need all three checks to hold: the level is Strate 14, DracsS14.place accepts the position,
     * and fewer than 2 Dracs are within AUTOUR (96) blocks. For example, a third natural Drac near
     * two existing ones is refused, while an egg-spawned one still appears.
     */
    @SubscribeEvent
    public static void placements(RegisterSpawnPlacementsEvent evenement) {
        evenement.register(DRAC.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, niveau, raison, pos, alea) -> (raison != MobSpawnType.NATURAL
                                && raison != MobSpawnType.CHUNK_GENERATION)
                        || Strates.estS14(niveau.getLevel())
                        && DracsS14.place(niveau, pos)
                        && niveau.getEntitiesOfClass(DracSiphons.class,
                        new AABB(pos).inflate(DracsS14.AUTOUR)).size() < 2,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // Same shape as the Drac rule: natural spawns need a Strate 14 level, a non-null
        // ClochesS14.voute for the block's x and z, and fewer than 3 Cloches within 64 blocks.
        evenement.register(CLOCHE.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, niveau, raison, pos, alea) -> (raison != MobSpawnType.NATURAL
                                && raison != MobSpawnType.CHUNK_GENERATION)
                        || Strates.estS14(niveau.getLevel())
                        && ClochesS14.voute(niveau, pos.getX(), pos.getZ()) != null
                        && niveau.getEntitiesOfClass(ClocheMiroir.class,
                        new AABB(pos).inflate(64)).size() < 3,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
}
