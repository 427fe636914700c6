/*
 * Declares eleven creatures and their drops: each creature gets a deferred entity type plus a
 * spawn egg, followed by a run of fuel, food and material items. The static fields hold only
 * suppliers, and class initialization, which calling init() forces, hands them to FentetiaHole's
 * registers; the actual types and items are built later, when the registries fire. The class is
 * subscribed to the mod event bus, so its two handlers run during startup, after registration. One
 * attaches an attribute set to every entity type, and the other installs every type's spawn
 * placement rule.
 */
package com.fentetia.hole.faune.s7;

import com.fentetia.hole.FentetiaHole;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/** Les 11 créatures de la S7, regroupées et déclarées d'un bloc. */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD)
public final class FauneS7 {

    /**
     * Only static members live here; the private constructor keeps the class from being
     * instantiated.
     */
    private FauneS7() {}

    // --- Types d'entité ---
    public static final DeferredHolder<EntityType<?>, EntityType<Braisillon>> BRAISILLON = FentetiaHole.ENTITES.register(
        "hole_braisillon", () -> EntityType.Builder.of(Braisillon::new, MobCategory.MONSTER)
            .sized(0.6F, 1.2F).eyeHeight(1.0F).fireImmune().clientTrackingRange(8).build("hole_braisillon"));
    /**
     * The egg receives the holder rather than the built type, so it can be constructed before the
     * entity type exists. The two hex values are its base and spot colours, and each creature
     * below repeats this egg pattern.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_BRAISILLON = FentetiaHole.OBJETS.register("hole_braisillon_spawn_egg",
        () -> new DeferredSpawnEggItem(BRAISILLON, 0x2A1A14, 0xFF7A1C, new Item.Properties()));

    /**
     * sized takes hitbox width then height in blocks, so this creature is 0.75 wide and 0.42 tall,
     * with eyes at 0.3. fireImmune stops fire and lava damage, and 8 is the range in chunks within
     * which clients receive its updates. The string passed to build matches the registry name.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Axolave>> AXOLAVE = FentetiaHole.ENTITES.register(
        "hole_axolave", () -> EntityType.Builder.of(Axolave::new, MobCategory.CREATURE)
            .sized(0.75F, 0.42F).eyeHeight(0.3F).fireImmune().clientTrackingRange(8).build("hole_axolave"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_AXOLAVE = FentetiaHole.OBJETS.register("hole_axolave_spawn_egg",
        () -> new DeferredSpawnEggItem(AXOLAVE, 0x1A1414, 0xFF5A10, new Item.Properties()));

    /**
     * MONSTER or CREATURE decides which natural spawn cap the type counts against; this weasel
     * counts as a monster even though it lives in lava.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeletteLave>> BELETTE = FentetiaHole.ENTITES.register(
        "hole_belette_lave", () -> EntityType.Builder.of(BeletteLave::new, MobCategory.MONSTER)
            .sized(0.7F, 0.6F).eyeHeight(0.45F).fireImmune().clientTrackingRange(8).build("hole_belette_lave"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_BELETTE = FentetiaHole.OBJETS.register("hole_belette_lave_spawn_egg",
        () -> new DeferredSpawnEggItem(BELETTE, 0x141010, 0xFF6A18, new Item.Properties()));

    /**
     * A larger tracking range of 10 chunks keeps this bigger mob visible to clients from further
     * away than the 8-chunk creatures.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RenardFeu>> RENARD = FentetiaHole.ENTITES.register(
        "hole_renard_feu", () -> EntityType.Builder.of(RenardFeu::new, MobCategory.MONSTER)
            .sized(0.9F, 0.95F).eyeHeight(0.8F).fireImmune().clientTrackingRange(10).build("hole_renard_feu"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_RENARD = FentetiaHole.OBJETS.register("hole_renard_feu_spawn_egg",
        () -> new DeferredSpawnEggItem(RENARD, 0xC2361A, 0xFFB020, new Item.Properties()));

    public static final DeferredHolder<EntityType<?>, EntityType<PhenixNain>> PHENIX = FentetiaHole.ENTITES.register(
        "hole_phenix_nain", () -> EntityType.Builder.of(PhenixNain::new, MobCategory.CREATURE)
            .sized(0.4F, 0.45F).eyeHeight(0.35F).fireImmune().clientTrackingRange(8).build("hole_phenix_nain"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_PHENIX = FentetiaHole.OBJETS.register("hole_phenix_nain_spawn_egg",
        () -> new DeferredSpawnEggItem(PHENIX, 0xD8281C, 0xFFD040, new Item.Properties()));

    public static final DeferredHolder<EntityType<?>, EntityType<ElementaireFeu>> ELEMENTAIRE = FentetiaHole.ENTITES.register(
        "hole_elementaire_feu", () -> EntityType.Builder.of(ElementaireFeu::new, MobCategory.MONSTER)
            .sized(0.7F, 1.1F).eyeHeight(0.8F).fireImmune().clientTrackingRange(10).build("hole_elementaire_feu"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_ELEMENTAIRE = FentetiaHole.OBJETS.register("hole_elementaire_feu_spawn_egg",
        () -> new DeferredSpawnEggItem(ELEMENTAIRE, 0xFF6010, 0xFFE070, new Item.Properties()));

    /**
     * At 1.2 by 1.9 blocks this is the bulkiest passive creature, so it needs a two-block-high
     * clearing to fit.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CerfFeu>> CERF = FentetiaHole.ENTITES.register(
        "hole_cerf_feu", () -> EntityType.Builder.of(CerfFeu::new, MobCategory.CREATURE)
            .sized(1.2F, 1.9F).eyeHeight(1.7F).fireImmune().clientTrackingRange(10).build("hole_cerf_feu"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_CERF = FentetiaHole.OBJETS.register("hole_cerf_feu_spawn_egg",
        () -> new DeferredSpawnEggItem(CERF, 0x2A201C, 0xFF8020, new Item.Properties()));

    public static final DeferredHolder<EntityType<?>, EntityType<ScorpionLave>> SCORPION = FentetiaHole.ENTITES.register(
        "hole_scorpion_lave", () -> EntityType.Builder.of(ScorpionLave::new, MobCategory.MONSTER)
            .sized(1.4F, 0.8F).eyeHeight(0.5F).fireImmune().clientTrackingRange(10).build("hole_scorpion_lave"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_SCORPION = FentetiaHole.OBJETS.register("hole_scorpion_lave_spawn_egg",
        () -> new DeferredSpawnEggItem(SCORPION, 0x18141A, 0xFF5010, new Item.Properties()));

    public static final DeferredHolder<EntityType<?>, EntityType<Salamandre>> SALAMANDRE = FentetiaHole.ENTITES.register(
        "hole_salamandre", () -> EntityType.Builder.of(Salamandre::new, MobCategory.CREATURE)
            .sized(0.6F, 0.35F).eyeHeight(0.25F).fireImmune().clientTrackingRange(8).build("hole_salamandre"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_SALAMANDRE = FentetiaHole.OBJETS.register("hole_salamandre_spawn_egg",
        () -> new DeferredSpawnEggItem(SALAMANDRE, 0xE04018, 0x281410, new Item.Properties()));

    /**
     * At 2.3 blocks this is the tallest creature, and its 12-chunk tracking range is the largest
     * of the eleven.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Ifrit>> IFRIT = FentetiaHole.ENTITES.register(
        "hole_ifrit", () -> EntityType.Builder.of(Ifrit::new, MobCategory.MONSTER)
            .sized(0.8F, 2.3F).eyeHeight(2.0F).fireImmune().clientTrackingRange(12).build("hole_ifrit"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_IFRIT = FentetiaHole.OBJETS.register("hole_ifrit_spawn_egg",
        () -> new DeferredSpawnEggItem(IFRIT, 0x3A2420, 0xFF9030, new Item.Properties()));

    public static final DeferredHolder<EntityType<?>, EntityType<Kasha>> KASHA = FentetiaHole.ENTITES.register(
        "hole_kasha", () -> EntityType.Builder.of(Kasha::new, MobCategory.MONSTER)
            .sized(0.8F, 0.9F).eyeHeight(0.75F).fireImmune().clientTrackingRange(10).build("hole_kasha"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_KASHA = FentetiaHole.OBJETS.register("hole_kasha_spawn_egg",
        () -> new DeferredSpawnEggItem(KASHA, 0x201820, 0xFF6828, new Item.Properties()));

    // --- Objets ---
    public static final DeferredItem<Item> BRAISE_VIVE = FentetiaHole.OBJETS.register("hole_braise_vive",
        () -> new Item(new Item.Properties().fireResistant()) {
            // Burn time is in ticks: 3200 is twice the 1600 of a coal item and, at the standard
            // 200 ticks per smelt, lasts sixteen operations. The recipe type argument is ignored,
            // so every furnace kind gets the same value.
            @Override
            public int getBurnTime(ItemStack stack, RecipeType<?> type) { return 3200; }
        });

    /**
     * With only a name, registerSimpleItem gives a plain item with default properties; the
     * overloads below add food, rarity or fire resistance.
     */
    public static final DeferredItem<Item> BRANCHIE = FentetiaHole.OBJETS.registerSimpleItem("hole_branchie_axolave");
    public static final DeferredItem<Item> FOURRURE_BELETTE = FentetiaHole.OBJETS.registerSimpleItem("hole_fourrure_belette");
    /**
     * Saturation is nutrition × modifier × 2, so raw weasel meat restores 3 hunger points and 1.8
     * saturation.
     */
    public static final DeferredItem<Item> VIANDE_BELETTE = FentetiaHole.OBJETS.registerSimpleItem("hole_viande_belette",
        new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3F).build()));
    /**
     * The grilled version restores 7 hunger and 7 × 0.7 × 2 = 9.8 saturation.
     */
    public static final DeferredItem<Item> BELETTE_GRILLEE = FentetiaHole.OBJETS.registerSimpleItem("hole_belette_grillee",
        new Item.Properties().food(new FoodProperties.Builder().nutrition(7).saturationModifier(0.7F).build()));
    public static final DeferredItem<Item> FOURRURE_RENARD = FentetiaHole.OBJETS.registerSimpleItem("hole_fourrure_renard_feu");
    /**
     * UNCOMMON colours the item name; fireResistant lets the dropped item survive fire and lava.
     */
    public static final DeferredItem<Item> QUEUE_RENARD = FentetiaHole.OBJETS.registerSimpleItem("hole_queue_renard_feu",
        new Item.Properties().rarity(Rarity.UNCOMMON).fireResistant());
    public static final DeferredItem<Item> PLUME_PHENIX = FentetiaHole.OBJETS.registerSimpleItem("hole_plume_phenix",
        new Item.Properties().rarity(Rarity.RARE).fireResistant());
    public static final DeferredItem<Item> COEUR_ELEMENTAIRE = FentetiaHole.OBJETS.registerSimpleItem("hole_coeur_elementaire",
        new Item.Properties().rarity(Rarity.UNCOMMON).fireResistant());
    /**
     * The raw venison restores 4 hunger and 4 × 0.35 × 2 = 2.8 saturation.
     */
    public static final DeferredItem<Item> VENAISON = FentetiaHole.OBJETS.registerSimpleItem("hole_venaison_ardente",
        new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.35F).build()));
    /**
     * The roasted venison restores 9 hunger and 9 × 0.85 × 2 = 15.3 saturation, the most of the
     * foods here.
     */
    public static final DeferredItem<Item> VENAISON_ROTIE = FentetiaHole.OBJETS.registerSimpleItem("hole_venaison_rotie",
        new Item.Properties().food(new FoodProperties.Builder().nutrition(9).saturationModifier(0.85F).build()));
    public static final DeferredItem<Item> BOIS_CERF = FentetiaHole.OBJETS.registerSimpleItem("hole_bois_cerf_feu",
        new Item.Properties().fireResistant());
    public static final DeferredItem<Item> CUIR_CERF = FentetiaHole.OBJETS.registerSimpleItem("hole_cuir_cerf_feu",
        new Item.Properties().fireResistant());
    public static final DeferredItem<Item> PLAQUE_SCORPION = FentetiaHole.OBJETS.registerSimpleItem("hole_plaque_scorpion",
        new Item.Properties().fireResistant());
    public static final DeferredItem<Item> DARD_SCORPION = FentetiaHole.OBJETS.registerSimpleItem("hole_dard_scorpion",
        new Item.Properties().rarity(Rarity.UNCOMMON).fireResistant());
    public static final DeferredItem<Item> PEAU_SALAMANDRE = FentetiaHole.OBJETS.registerSimpleItem("hole_peau_salamandre",
        new Item.Properties().fireResistant());
    public static final DeferredItem<Item> ESSENCE_IFRIT = FentetiaHole.OBJETS.registerSimpleItem("hole_essence_ifrit",
        new Item.Properties().rarity(Rarity.RARE).fireResistant());
    /**
     * Created without properties, so a dropped claw burns in lava.
     */
    public static final DeferredItem<Item> GRIFFE_KASHA = FentetiaHole.OBJETS.registerSimpleItem("hole_griffe_kasha");

    /** Déclenche l'enregistrement statique en chargeant la classe. */
    public static void init() { }

    /**
     * Runs once on the mod bus after registration, which is why get() can resolve the holders
     * here. Each type builds its own attributs() set. A living entity type without an entry cannot
     * be created, so a new creature needs a line here as well as its holder.
     */
    @SubscribeEvent
    public static void attributs(EntityAttributeCreationEvent e) {
        e.put(BRAISILLON.get(), Braisillon.attributs().build());
        e.put(AXOLAVE.get(), Axolave.attributs().build());
        e.put(BELETTE.get(), BeletteLave.attributs().build());
        e.put(RENARD.get(), RenardFeu.attributs().build());
        e.put(PHENIX.get(), PhenixNain.attributs().build());
        e.put(ELEMENTAIRE.get(), ElementaireFeu.attributs().build());
        e.put(CERF.get(), CerfFeu.attributs().build());
        e.put(SCORPION.get(), ScorpionLave.attributs().build());
        e.put(SALAMANDRE.get(), Salamandre.attributs().build());
        e.put(IFRIT.get(), Ifrit.attributs().build());
        e.put(KASHA.get(), Kasha.attributs().build());
    }

    // Règles d'apparition de chaque créature, remplaçant celles déjà déclarées.
    @SubscribeEvent
    public static void placements(RegisterSpawnPlacementsEvent e) {
        // ON_GROUND with the MOTION_BLOCKING_NO_LEAVES heightmap puts the candidate on the top
        // solid surface, ignoring leaves. The creature's own peutApparaitre then accepts or
        // rejects it, and REPLACE overrides any earlier rule for the same type.
        e.register(BRAISILLON.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Braisillon::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // IN_LAVA requires lava at the spawn block. OCEAN_FLOOR ignores fluids, so the candidate
        // height is the bottom under the lava rather than its surface.
        e.register(AXOLAVE.get(), SpawnPlacementTypes.IN_LAVA, Heightmap.Types.OCEAN_FLOOR, Axolave::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // Same lava placement as the one above, so the lava weasel also spawns on the bottom under
        // lava.
        e.register(BELETTE.get(), SpawnPlacementTypes.IN_LAVA, Heightmap.Types.OCEAN_FLOOR, BeletteLave::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(RENARD.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, RenardFeu::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(PHENIX.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, PhenixNain::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(ELEMENTAIRE.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ElementaireFeu::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(CERF.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, CerfFeu::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(SCORPION.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ScorpionLave::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(SALAMANDRE.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Salamandre::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(IFRIT.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Ifrit::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // Every type declared above has both an attribute entry and a placement rule; both lists
        // must grow together.
        e.register(KASHA.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Kasha::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
}
