/*
 * Registers the fourteen Desire Egg tiers, 0 to 13, each as a block paired with an item of the
 * same registry name. It also registers the shelter membrane block, the Echo entity with its spawn
 * egg, and the world-generation feature, all through deferred registers held by FentetiaHole. Each
 * block gets a method reference to a private accessor that fetches its own item, and each item
 * gets its block holder and its palier, so the two refer to each other. Tiers 0 to 7 use existing
 * Palier constants, while tiers 8 to 13 chain a new palier from the one before. init is called
 * with the mod event bus to give the Echo its attributes, start the other egg subsystems and hook
 * cache resets.
 */
package com.fentetia.hole.oeuf;

import com.fentetia.hole.FentetiaHole;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Les Œufs du Désir, des Strates 0 à 13 : pour chacun un bloc et l'objet qui le pose. Ici sont aussi
 * enregistrés la membrane de l'abri, l'Écho de l'Orgueil et le trait des salles d'Œuf.
 */
public final class OeufsDesir {
    /**
     * Only static registrations live here, so the class is never instantiated; reading any field
     * or calling init loads the class and runs every register call below in textual order.
     */
    private OeufsDesir() {}

    // --- Strate 0 ---
    public static final DeferredBlock<BlocOeufDesir> BLOC_0 = FentetiaHole.BLOCS.registerBlock(
            "hole_oeuf_desir",
            p -> new BlocOeufDesir(OeufsDesir::oeuf0, p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_BROWN)
                    .strength(0.6f)
                    .noOcclusion()
                    .sound(SoundType.DECORATED_POT)
                    .pushReaction(PushReaction.DESTROY));
    /**
     * The item reuses the block's registry name, which does not collide because blocks and items
     * live in separate registries; every egg stacks to 16, and this first tier alone is UNCOMMON.
     */
    public static final DeferredItem<ObjetOeufDesir> OEUF_0 = FentetiaHole.OBJETS.register(
            "hole_oeuf_desir",
            () -> new ObjetOeufDesir(Palier.STRATE_0, BLOC_0,
                    new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON)));

    // --- Strate 1 ---
    public static final DeferredBlock<BlocOeufDesir> BLOC_1 = FentetiaHole.BLOCS.registerBlock(
            "hole_oeuf_desir_s1",
            p -> new BlocOeufDesir(OeufsDesir::oeuf1, p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WARPED_NYLIUM)
                    .strength(0.6f)
                    .noOcclusion()
                    .lightLevel(s -> 3)
                    .sound(SoundType.DECORATED_POT)
                    .pushReaction(PushReaction.DESTROY));
    /**
     * Tier 1 is RARE and is the first block to emit light, at level 3; the level then rises to 5,
     * 7, 9, 10, 11 and 12 through tier 7.
     */
    public static final DeferredItem<ObjetOeufDesir> OEUF_1 = FentetiaHole.OBJETS.register(
            "hole_oeuf_desir_s1",
            () -> new ObjetOeufDesir(Palier.STRATE_1, BLOC_1,
                    new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));

    // --- Strate 2 ---
    public static final DeferredBlock<BlocOeufDesir> BLOC_2 = FentetiaHole.BLOCS.registerBlock(
            "hole_oeuf_desir_s2",
            p -> new BlocOeufDesir(OeufsDesir::oeuf2, p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(0.6f)
                    .noOcclusion()
                    .lightLevel(s -> 5)
                    .sound(SoundType.DECORATED_POT)
                    .pushReaction(PushReaction.DESTROY));
    /**
     * From tier 2 every item is EPIC, up to tier 13.
     */
    public static final DeferredItem<ObjetOeufDesir> OEUF_2 = FentetiaHole.OBJETS.register(
            "hole_oeuf_desir_s2",
            () -> new ObjetOeufDesir(Palier.STRATE_2, BLOC_2,
                    new Item.Properties().stacksTo(16).rarity(Rarity.EPIC)));

    // --- Strate 3 ---
    public static final DeferredBlock<BlocOeufDesir> BLOC_3 = FentetiaHole.BLOCS.registerBlock(
            "hole_oeuf_desir_s3",
            p -> new BlocOeufDesir(OeufsDesir::oeuf3, p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(0.6f)
                    .noOcclusion()
                    .lightLevel(s -> 7)
                    .sound(SoundType.DECORATED_POT)
                    .pushReaction(PushReaction.DESTROY));
    /**
     * Tiers 0 to 7 pass a ready-made Palier constant directly; only tiers 8 to 13 build their
     * palier in this class.
     */
    public static final DeferredItem<ObjetOeufDesir> OEUF_3 = FentetiaHole.OBJETS.register(
            "hole_oeuf_desir_s3",
            () -> new ObjetOeufDesir(Palier.STRATE_3, BLOC_3,
                    new Item.Properties().stacksTo(16).rarity(Rarity.EPIC)));

    // --- Strate 4 ---
    public static final DeferredBlock<BlocOeufDesir> BLOC_4 = FentetiaHole.BLOCS.registerBlock(
            "hole_oeuf_desir_s4",
            p -> new BlocOeufDesir(OeufsDesir::oeuf4, p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN)
                    .strength(0.6f)
                    .noOcclusion()
                    .lightLevel(s -> 9)
                    .sound(SoundType.DECORATED_POT)
                    .pushReaction(PushReaction.DESTROY));
    /**
     * Light level 9 here; blocks of tiers 0 to 9 all use strength 0.6.
     */
    public static final DeferredItem<ObjetOeufDesir> OEUF_4 = FentetiaHole.OBJETS.register(
            "hole_oeuf_desir_s4",
            () -> new ObjetOeufDesir(Palier.STRATE_4, BLOC_4,
                    new Item.Properties().stacksTo(16).rarity(Rarity.EPIC)));

    // --- Strate 5 ---
    public static final DeferredBlock<BlocOeufDesir> BLOC_5 = FentetiaHole.BLOCS.registerBlock(
            "hole_oeuf_desir_s5",
            p -> new BlocOeufDesir(OeufsDesir::oeuf5, p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_GREEN)
                    .strength(0.6f)
                    .noOcclusion()
                    .lightLevel(s -> 10)
                    .sound(SoundType.DECORATED_POT)
                    .pushReaction(PushReaction.DESTROY));
    public static final DeferredItem<ObjetOeufDesir> OEUF_5 = FentetiaHole.OBJETS.register(
            "hole_oeuf_desir_s5",
            () -> new ObjetOeufDesir(Palier.STRATE_5, BLOC_5,
                    new Item.Properties().stacksTo(16).rarity(Rarity.EPIC)));

    /**
     * The accessor calls get() on the item holder only when the block invokes it. This lets a
     * block built during block registration name an item that the item register creates
     * afterwards.
     */
    private static Item oeuf5() {
        return OEUF_5.get();
    }

    // --- Strate 6 ---
    public static final DeferredBlock<BlocOeufDesir> BLOC_6 = FentetiaHole.BLOCS.registerBlock(
            "hole_oeuf_desir_s6",
            p -> new BlocOeufDesir(OeufsDesir::oeuf6, p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DIAMOND)
                    .strength(0.6f)
                    .noOcclusion()
                    .lightLevel(s -> 11)
                    .sound(SoundType.AMETHYST)
                    .pushReaction(PushReaction.DESTROY));
    /**
     * Tier 6 swaps the decorated-pot sound for the amethyst one, as tier 8 does too; every other
     * tier keeps the pot sound.
     */
    public static final DeferredItem<ObjetOeufDesir> OEUF_6 = FentetiaHole.OBJETS.register(
            "hole_oeuf_desir_s6",
            () -> new ObjetOeufDesir(Palier.STRATE_6, BLOC_6,
                    new Item.Properties().stacksTo(16).rarity(Rarity.EPIC)));

    private static Item oeuf6() {
        return OEUF_6.get();
    }

    // --- Strate 7 ---
    public static final DeferredBlock<BlocOeufDesir> BLOC_7 = FentetiaHole.BLOCS.registerBlock(
            "hole_oeuf_desir_s7",
            p -> new BlocOeufDesir(OeufsDesir::oeuf7, p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE)
                    .strength(0.6f)
                    .noOcclusion()
                    .lightLevel(s -> 12)
                    .sound(SoundType.DECORATED_POT)
                    .pushReaction(PushReaction.DESTROY));
    /**
     * fireResistant starts at tier 7 and stays on every item through tier 13, so these eggs are
     * not destroyed by fire or lava as dropped items.
     */
    public static final DeferredItem<ObjetOeufDesir> OEUF_7 = FentetiaHole.OBJETS.register(
            "hole_oeuf_desir_s7",
            () -> new ObjetOeufDesir(Palier.STRATE_7, BLOC_7,
                    new Item.Properties().stacksTo(16).rarity(Rarity.EPIC).fireResistant()));

    /**
     * The method is private, so only the tier 7 block's method reference reaches it.
     */
    private static Item oeuf7() {
        return OEUF_7.get();
    }

    // --- Strate 8 ---
    public static final Palier PALIER_8 = Palier.STRATE_7.suivant(128, 2, java.util.Set.of());
    /**
     * Each PALIER_N field reads the one before it while the class initialises, so PALIER_8 to
     * PALIER_13 must keep this order. PALIER_8 starts from Palier.STRATE_7.
     */
    public static final DeferredBlock<BlocOeufDesir> BLOC_8 = FentetiaHole.BLOCS.registerBlock(
            "hole_oeuf_desir_s8",
            p -> new BlocOeufDesir(OeufsDesir::oeuf8, p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.ICE)
                    .strength(0.6f)
                    .noOcclusion()
                    .lightLevel(s -> 10)
                    .sound(SoundType.AMETHYST)
                    .pushReaction(PushReaction.DESTROY));
    /**
     * The supplier reads PALIER_8 only when the item register runs, by which time class
     * initialisation has finished and the field is set.
     */
    public static final DeferredItem<ObjetOeufDesir> OEUF_8 = FentetiaHole.OBJETS.register(
            "hole_oeuf_desir_s8",
            () -> new ObjetOeufDesir(PALIER_8, BLOC_8,
                    new Item.Properties().stacksTo(16).rarity(Rarity.EPIC).fireResistant()));

    /**
     * This is the first accessor whose item carries a palier built in this class rather than a
     * Palier constant.
     */
    private static Item oeuf8() {
        return OEUF_8.get();
    }

    // --- Strate 9 ---
    public static final Palier PALIER_9 = PALIER_8.suivant(192, 2, java.util.Set.of());
    /**
     * The first argument to suivant grows by 64 per tier: 128 for tier 8, 192 here, then 256, 320
     * and 384, reaching 128 + 5 × 64 = 448 at tier 13. The second argument is always 2 and the set
     * always empty.
     */
    public static final DeferredBlock<BlocOeufDesir> BLOC_9 = FentetiaHole.BLOCS.registerBlock(
            "hole_oeuf_desir_s9",
            p -> new BlocOeufDesir(OeufsDesir::oeuf9, p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.QUARTZ)
                    .strength(0.6f)
                    .noOcclusion()
                    .lightLevel(s -> 11)
                    .sound(SoundType.DECORATED_POT)
                    .pushReaction(PushReaction.DESTROY));
    /**
     * Tier 9's item carries PALIER_9, which is PALIER_7's chain extended twice:
     * STRATE_7.suivant(128, …).suivant(192, …).
     */
    public static final DeferredItem<ObjetOeufDesir> OEUF_9 = FentetiaHole.OBJETS.register(
            "hole_oeuf_desir_s9",
            () -> new ObjetOeufDesir(PALIER_9, BLOC_9,
                    new Item.Properties().stacksTo(16).rarity(Rarity.EPIC).fireResistant()));

    private static Item oeuf9() {
        return OEUF_9.get();
    }

    // --- Strate 10 ---
    public static final Palier PALIER_10 = PALIER_9.suivant(256, 2, java.util.Set.of());
    /**
     * From tier 10 the block strength rises from 0.6 to 0.8, so these eggs take longer to break by
     * hand.
     */
    public static final DeferredBlock<BlocOeufDesir> BLOC_10 = FentetiaHole.BLOCS.registerBlock(
            "hole_oeuf_desir_s10",
            p -> new BlocOeufDesir(OeufsDesir::oeuf10, p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE)
                    .strength(0.8f)
                    .noOcclusion()
                    .lightLevel(s -> 12)
                    .sound(SoundType.DECORATED_POT)
                    .pushReaction(PushReaction.DESTROY));
    /**
     * Tier 10's palier is the third link of the chain begun at tier 8.
     */
    public static final DeferredItem<ObjetOeufDesir> OEUF_10 = FentetiaHole.OBJETS.register(
            "hole_oeuf_desir_s10",
            () -> new ObjetOeufDesir(PALIER_10, BLOC_10,
                    new Item.Properties().stacksTo(16).rarity(Rarity.EPIC).fireResistant()));

    private static Item oeuf10() {
        return OEUF_10.get();
    }

    // --- Strate 11 ---
    public static final Palier PALIER_11 = PALIER_10.suivant(320, 2, java.util.Set.of());
    /**
     * Light reaches 13 at tier 11 and stays at 13 for tiers 12 and 13, so tier 8's level 10 is the
     * only drop in the climb.
     */
    public static final DeferredBlock<BlocOeufDesir> BLOC_11 = FentetiaHole.BLOCS.registerBlock(
            "hole_oeuf_desir_s11",
            p -> new BlocOeufDesir(OeufsDesir::oeuf11, p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(0.8f)
                    .noOcclusion()
                    .lightLevel(s -> 13)
                    .sound(SoundType.DECORATED_POT)
                    .pushReaction(PushReaction.DESTROY));
    /**
     * Apart from the palier, tiers 10 to 13 build their items identically: 16 per stack, EPIC,
     * fire resistant.
     */
    public static final DeferredItem<ObjetOeufDesir> OEUF_11 = FentetiaHole.OBJETS.register(
            "hole_oeuf_desir_s11",
            () -> new ObjetOeufDesir(PALIER_11, BLOC_11,
                    new Item.Properties().stacksTo(16).rarity(Rarity.EPIC).fireResistant()));

    private static Item oeuf11() {
        return OEUF_11.get();
    }

    // --- Strate 12 ---
    public static final Palier PALIER_12 = PALIER_11.suivant(384, 2, java.util.Set.of());
    /**
     * Tier 12 shares its map colour with tier 5; the colour only affects how the block shows on
     * maps.
     */
    public static final DeferredBlock<BlocOeufDesir> BLOC_12 = FentetiaHole.BLOCS.registerBlock(
            "hole_oeuf_desir_s12",
            p -> new BlocOeufDesir(OeufsDesir::oeuf12, p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_GREEN)
                    .strength(0.8f)
                    .noOcclusion()
                    .lightLevel(s -> 13)
                    .sound(SoundType.DECORATED_POT)
                    .pushReaction(PushReaction.DESTROY));
    public static final DeferredItem<ObjetOeufDesir> OEUF_12 = FentetiaHole.OBJETS.register(
            "hole_oeuf_desir_s12",
            () -> new ObjetOeufDesir(PALIER_12, BLOC_12,
                    new Item.Properties().stacksTo(16).rarity(Rarity.EPIC).fireResistant()));

    private static Item oeuf12() {
        return OEUF_12.get();
    }

    // --- Strate 13 ---
    public static final Palier PALIER_13 = PALIER_12.suivant(448, 2, java.util.Set.of());
    /**
     * The last tier keeps tier 10's strength of 0.8 and tier 11's light of 13; only colour and
     * palier differ.
     */
    public static final DeferredBlock<BlocOeufDesir> BLOC_13 = FentetiaHole.BLOCS.registerBlock(
            "hole_oeuf_desir_s13",
            p -> new BlocOeufDesir(OeufsDesir::oeuf13, p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .strength(0.8f)
                    .noOcclusion()
                    .lightLevel(s -> 13)
                    .sound(SoundType.DECORATED_POT)
                    .pushReaction(PushReaction.DESTROY));
    public static final DeferredItem<ObjetOeufDesir> OEUF_13 = FentetiaHole.OBJETS.register(
            "hole_oeuf_desir_s13",
            () -> new ObjetOeufDesir(PALIER_13, BLOC_13,
                    new Item.Properties().stacksTo(16).rarity(Rarity.EPIC).fireResistant()));

    /**
     * oeuf13 is the last tier accessor in field order. oeuf0 to oeuf4 sit further down, and their
     * position does not matter because methods, unlike static fields, have no initialisation
     * order.
     */
    private static Item oeuf13() {
        return OEUF_13.get();
    }

    /** Membrane de l'abri : ni opaque, ni étouffante, ni conductrice. */
    public static final DeferredBlock<BlocMembrane> MEMBRANE = FentetiaHole.BLOCS.registerBlock(
            "hole_membrane_abri",
            BlocMembrane::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PINK)
                    .strength(0.8f, 0.5f)
                    .noOcclusion()
                    .lightLevel(s -> 4)
                    .sound(BlocMembrane.SON)
                    .isViewBlocking((e, n, p) -> false)
                    .isSuffocating((e, n, p) -> false)
                    .isRedstoneConductor((e, n, p) -> false)
                    .pushReaction(PushReaction.DESTROY));

    /** L'Écho de l'Orgueil. */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.entity.EntityType<?>, net.minecraft.world.entity.EntityType<EchoOrgueil>> ECHO =
            FentetiaHole.ENTITES.register("hole_echo_orgueil",
                    () -> net.minecraft.world.entity.EntityType.Builder.of(EchoOrgueil::new,
                                    net.minecraft.world.entity.MobCategory.MONSTER)
                            .sized(0.6f, 1.95f)
                            .eyeHeight(1.62f)
                            .clientTrackingRange(10)
                            .fireImmune()
                            .build("hole_echo_orgueil"));

    /** Œuf d'apparition de l'Écho de l'Orgueil. */
    public static final DeferredItem<net.neoforged.neoforge.common.DeferredSpawnEggItem> OEUF_ECHO =
            FentetiaHole.OBJETS.register("hole_echo_orgueil_spawn_egg",
                    () -> new net.neoforged.neoforge.common.DeferredSpawnEggItem(
                            ECHO, 0x1A1026, 0xE6B03C, new Item.Properties()));

    /**
     * These five accessors follow the same pattern as oeuf5 to oeuf13, each tied to exactly one
     * block's method reference.
     */
    private static Item oeuf4() {
        return OEUF_4.get();
    }

    private static Item oeuf3() {
        return OEUF_3.get();
    }

    private static Item oeuf2() {
        return OEUF_2.get();
    }

    private static Item oeuf1() {
        return OEUF_1.get();
    }

    /**
     * oeuf0 serves the tier 0 block, the only egg block with no light level set.
     */
    private static Item oeuf0() {
        return OEUF_0.get();
    }

    /** Trait des salles d'Œuf. */
    public static final DeferredHolder<Feature<?>, TraitOeufDesir> TRAIT =
            FentetiaHole.TRAITS.register(
                    "hole_oeuf_desir", () -> new TraitOeufDesir(NoneFeatureConfiguration.CODEC));

    /**
     * Expects the mod event bus, since EntityAttributeCreationEvent is posted there. The
     * tag-update and server-start listeners are attached to the game bus, NeoForge.EVENT_BUS,
     * instead.
     */
    public static void init(net.neoforged.bus.api.IEventBus bus) {
        // A living entity type needs a registered attribute set before it can be created. The set
        // built by EchoOrgueil.attributs() is bound to ECHO here, and ECHO.get() resolves because
        // this event fires after entity types are registered.
        bus.addListener((net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent e) ->
                e.put(ECHO.get(), EchoOrgueil.attributs().build()));
        // The four subsystem init calls run once, in this order, after the attribute listener is
        // attached and before either game-bus listener is added.
        RegistreOeufs.init();
        // TempeteDesir is the only subsystem that receives the mod bus; the other three take no
        // argument.
        TempeteDesir.init(bus);
        EffetsDesir.init();
        AbriDesir.init();
        // TagsUpdatedEvent is posted each time tags are loaded or synced. AnalyseDesir.oublier
        // runs every time, so nothing it clears can outlive a tag change.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.TagsUpdatedEvent e) -> AnalyseDesir.oublier());
        // Au démarrage du serveur, les caches de l'analyse et du trait repartent à vide.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.server.ServerStartingEvent e) -> {
                    // The analysis is cleared both here and on tag updates, while the trait's
                    // cache is cleared only at server start.
                    AnalyseDesir.oublier();
                    com.fentetia.hole.oeuf.TraitOeufDesir.oublier();
                });
    }
}
