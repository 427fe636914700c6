/*
 * Declares nine creature entity types, their spawn eggs, and the foods, materials, armour, shield
 * and brews tied to them, then gives those types their attributes and spawn rules on the mod event
 * bus. Static fields run in declaration order when the class loads. Most of them hand a supplier
 * to the shared FentetiaHole.ENTITES or OBJETS register, so each object is built later, when that
 * register fires. Later fields, such as the armour materials and the shield's repair check, depend
 * on items declared above them. The two event handlers call get() on the entity holders, which
 * works only after the entity types have been registered.
 */
package com.fentetia.hole.faune.s6;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Armures;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * 🜂 Faune — section 6.
 *
 * <p>Regroupe les entités, œufs d'apparition, butins, armures et objets
 * de la carbuncle, du karkadann, du carco, du critter, du digger, du
 * kobold, du tsuchinoko, du shamir et du dragon de cristal, ainsi que
 * leurs attributs et règles d'apparition.
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD)
public final class FauneS6 {

    /**
     * The private constructor allows no instances, since the class only holds static registrations
     * and static event handlers.
     */
    private FauneS6() {}

    // =====================================================================
    //  🜂 Carbuncle
    // =====================================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Carbunclo>> CARBUNCLO =
            FentetiaHole.ENTITES.register("hole_carbunclo", () -> EntityType.Builder
                    .of(Carbunclo::new, MobCategory.CREATURE)
                    .sized(0.6f, 0.7f).eyeHeight(0.55f).clientTrackingRange(10)
                    .build("hole_carbunclo"));

    /**
     * The two hex ints are the egg's base and spot colours. Passing the holder rather than the
     * built type lets the egg resolve CARBUNCLO later, so the egg's supplier can run before the
     * entity type is built.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_CARBUNCLO = FentetiaHole.OBJETS
            .register("hole_carbunclo_spawn_egg", () -> new DeferredSpawnEggItem(CARBUNCLO,
                    0xF4F2F8, 0xE0201C, new Item.Properties()));

    // =====================================================================
    //  🜂 Karkadann et ses dérivés
    // =====================================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Karkadann>> KARKADANN =
            FentetiaHole.ENTITES.register("hole_karkadann", () -> EntityType.Builder
                    .of(Karkadann::new, MobCategory.MONSTER)
                    .sized(1.7f, 1.8f).eyeHeight(1.3f).clientTrackingRange(10)
                    .build("hole_karkadann"));

    /**
     * This egg is tied to a MONSTER-category type. The category decides which natural spawn cap
     * the karkadann counts against, separate from the CREATURE mobs in this class.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_KARKADANN = FentetiaHole.OBJETS
            .register("hole_karkadann_spawn_egg", () -> new DeferredSpawnEggItem(KARKADANN,
                    0x16141B, 0x7C70F0, new Item.Properties()));

    /**
     * Saturation restored is nutrition times modifier times two, so raw meat gives 4 hunger points
     * and 4 × 0.35 × 2 = 2.8 saturation.
     */
    public static final DeferredItem<Item> VIANDE_KARKADANN = FentetiaHole.OBJETS
            .registerSimpleItem("hole_viande_karkadann",
                    new Item.Properties().food(new FoodProperties.Builder()
                            .nutrition(4).saturationModifier(0.35f).build()));

    /**
     * The cooked form gives 9 hunger points and 9 × 0.85 × 2 = 15.3 saturation, against 2.8 for
     * the raw meat above.
     */
    public static final DeferredItem<Item> KARKADANN_ROTIE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_karkadann_rotie",
                    new Item.Properties().food(new FoodProperties.Builder()
                            .nutrition(9).saturationModifier(0.85f).build()));

    /**
     * This has no properties beyond the defaults, so it stacks to 64 and has common rarity.
     */
    public static final DeferredItem<Item> TOISON_KARKADANN = FentetiaHole.OBJETS
            .registerSimpleItem("hole_toison_karkadann");

    /**
     * Rarity only changes how the name is coloured; the item otherwise keeps default properties.
     */
    public static final DeferredItem<Item> CORNE_KARKADANN = FentetiaHole.OBJETS
            .registerSimpleItem("hole_corne_karkadann",
                    new Item.Properties().rarity(Rarity.RARE));

    /**
     * RemedeKarkadann is its own item class, so its use behaviour lives there. Here it only gets a
     * stack limit of 16 and uncommon rarity.
     */
    public static final DeferredItem<RemedeKarkadann> REMEDE_KARKADANN = FentetiaHole.OBJETS
            .register("hole_remede_karkadann", () -> new RemedeKarkadann(new Item.Properties()
                    .stacksTo(16).rarity(Rarity.UNCOMMON)));

    /**
     * There is no durability or stack size set here, so anything beyond rarity comes from
     * LanceKarkadann itself.
     */
    public static final DeferredItem<LanceKarkadann> LANCE_KARKADANN = FentetiaHole.OBJETS
            .register("hole_lance_karkadann", () -> new LanceKarkadann(new Item.Properties()
                    .rarity(Rarity.RARE)));

    // =====================================================================
    //  🜂 Carco — armure + bouclier tirés de sa carapace
    // =====================================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Carco>> CARCO =
            FentetiaHole.ENTITES.register("hole_carco", () -> EntityType.Builder
                    .of(Carco::new, MobCategory.MONSTER)
                    .sized(5f, 8f).eyeHeight(3f).clientTrackingRange(14)
                    .build("hole_carco"));

    /**
     * Carco is sized 5 blocks wide and 8 tall, with a 14-chunk tracking range, so clients keep it
     * in view farther away than the 8 to 10 chunks used for the smaller mobs.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_CARCO = FentetiaHole.OBJETS
            .register("hole_carco_spawn_egg", () -> new DeferredSpawnEggItem(CARCO,
                    0x3C2450, 0x7CD4E0, new Item.Properties()));

    /**
     * Raw flesh gives 3 hunger points and 3 × 0.3 × 2 = 1.8 saturation.
     */
    public static final DeferredItem<Item> CHAIR_CARCO = FentetiaHole.OBJETS
            .registerSimpleItem("hole_chair_carco",
                    new Item.Properties().food(new FoodProperties.Builder()
                            .nutrition(3).saturationModifier(0.3f).build()));

    /**
     * Grilled flesh gives 7 hunger points and 7 × 0.8 × 2 = 11.2 saturation.
     */
    public static final DeferredItem<Item> CARCO_GRILLE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_carco_grille",
                    new Item.Properties().food(new FoodProperties.Builder()
                            .nutrition(7).saturationModifier(0.8f).build()));

    /**
     * Both MATERIAU_CARCO and the shield's repair check refer to this item, so it must stay
     * declared above them. A forward reference by simple name in a static initializer does not
     * compile.
     */
    public static final DeferredItem<Item> CARAPACE_CARCO = FentetiaHole.OBJETS
            .registerSimpleItem("hole_carapace_carco");

    /**
     * The only property set is uncommon rarity; nothing in this class reads the item.
     */
    public static final DeferredItem<Item> PRISME_CARCO = FentetiaHole.OBJETS
            .registerSimpleItem("hole_prisme_carco",
                    new Item.Properties().rarity(Rarity.UNCOMMON));

    /** Bave : antipoison. */
    public static final DeferredItem<BreuvageS6> BAVE_CARCO = FentetiaHole.OBJETS
            .register("hole_bave_carco", () -> new BreuvageS6(new Item.Properties()
                            .stacksTo(16), false, true,
                    () -> List.of(new MobEffectInstance(EffetsS6.ANTIPOISON, 20 * 180, 0))));

    /** Élixir : vision nocturne + anti-hypnose. */
    public static final DeferredItem<BreuvageS6> ELIXIR_CARCO = FentetiaHole.OBJETS
            .register("hole_elixir_carco", () -> new BreuvageS6(new Item.Properties()
                            .stacksTo(16).rarity(Rarity.UNCOMMON), true, false,
                    () -> List.of(
                            new MobEffectInstance(MobEffects.NIGHT_VISION, 20 * 300, 0),
                            new MobEffectInstance(EffetsS6.ANTI_HYPNOSE, 20 * 300, 0))));

    /**
     * This uses a nine-argument form of Armures.materiau, while the critter and kobold materials
     * below pass eight. The last argument names CARAPACE_CARCO, the same item the shield accepts
     * for repair.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MATERIAU_CARCO =
            Armures.materiau("hole_carco", 2, 5, 7, 2, 12, 2.0f, 0.05f, CARAPACE_CARCO);

    /**
     * Only the chestplate is built from this material. The trailing 30 is passed to Armures.piece
     * as is, and the critter boots and kobold helmet use their own values there.
     */
    public static final DeferredItem<ArmorItem> PLASTRON_CARCO =
            Armures.piece("hole_plastron_carco", MATERIAU_CARCO, ArmorItem.Type.CHESTPLATE, 30);

    /** Bouclier : durable, réparable à la carapace. */
    public static final DeferredItem<ShieldItem> BOUCLIER_CARCO = FentetiaHole.OBJETS
            .register("hole_bouclier_carco", () -> new ShieldItem(new Item.Properties()
                    .durability(420)) {

                // The anonymous ShieldItem subclass exists only to override this repair check;
                // everything else is the vanilla shield with 420 durability.
                @Override
                public boolean isValidRepairItem(ItemStack piece, ItemStack dispo) {
                    // The first stack is the shield being repaired and the second is the offered
                    // material. Only carapace is accepted, and the holder is resolved at call
                    // time, when registration is long done.
                    return dispo.is(CARAPACE_CARCO.get());
                }
            });

    // =====================================================================
    //  🜂 Critter
    // =====================================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Critter>> CRITTER =
            FentetiaHole.ENTITES.register("hole_critter", () -> EntityType.Builder
                    .of(Critter::new, MobCategory.CREATURE)
                    .sized(0.5f, 0.6f).eyeHeight(0.45f).clientTrackingRange(8)
                    .build("hole_critter"));

    /**
     * The critter spawns as a CREATURE with an 8-chunk tracking range, the smallest range used in
     * this class.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_CRITTER = FentetiaHole.OBJETS
            .register("hole_critter_spawn_egg", () -> new DeferredSpawnEggItem(CRITTER,
                    0x8C7488, 0xEEF4FA, new Item.Properties()));

    /**
     * Raw critter meat gives 2 hunger points and 2 × 0.3 × 2 = 1.2 saturation.
     */
    public static final DeferredItem<Item> VIANDE_CRITTER = FentetiaHole.OBJETS
            .registerSimpleItem("hole_viande_critter",
                    new Item.Properties().food(new FoodProperties.Builder()
                            .nutrition(2).saturationModifier(0.3f).build()));

    /**
     * Roasted critter meat gives 5 hunger points and 5 × 0.6 × 2 = 6.0 saturation.
     */
    public static final DeferredItem<Item> CRITTER_ROTI = FentetiaHole.OBJETS
            .registerSimpleItem("hole_critter_roti",
                    new Item.Properties().food(new FoodProperties.Builder()
                            .nutrition(5).saturationModifier(0.6f).build()));

    /**
     * MATERIAU_CRITTER below names this item, so it must be declared first.
     */
    public static final DeferredItem<Item> FOURRURE_CRITTER = FentetiaHole.OBJETS
            .registerSimpleItem("hole_fourrure_critter");

    /**
     * The field name and the registry id differ: data files, loot tables and commands must use
     * hole_sel_cristal.
     */
    public static final DeferredItem<Item> SEL_CRITTER = FentetiaHole.OBJETS
            .registerSimpleItem("hole_sel_cristal");

    /**
     * Nutrition 10 with modifier 1 gives 10 × 1 × 2 = 20 saturation, the highest saturation among
     * this class's plain foods.
     */
    public static final DeferredItem<Item> BROCHETTE_SALEE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_brochette_salee",
                    new Item.Properties().food(new FoodProperties.Builder()
                            .nutrition(10).saturationModifier(1f).build()));

    /**
     * This is the eight-argument form of Armures.materiau, ending with the critter fur item.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MATERIAU_CRITTER =
            Armures.materiau("hole_critter", 2, 3, 4, 2, 15, 0f, FOURRURE_CRITTER);

    /**
     * Only boots are made from this material; 17 is the value passed through to Armures.piece.
     */
    public static final DeferredItem<ArmorItem> BOTTES_CRITTER =
            Armures.piece("hole_bottes_critter", MATERIAU_CRITTER, ArmorItem.Type.BOOTS, 17);

    // =====================================================================
    //  🜂 Digger
    // =====================================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Digger>> DIGGER =
            FentetiaHole.ENTITES.register("hole_digger", () -> EntityType.Builder
                    .of(Digger::new, MobCategory.MONSTER)
                    .sized(0.7f, 0.5f).eyeHeight(0.35f).clientTrackingRange(8)
                    .build("hole_digger"));

    /**
     * The digger is sized wider (0.7) than it is tall (0.5), with the eye height set below that
     * height at 0.35.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_DIGGER = FentetiaHole.OBJETS
            .register("hole_digger_spawn_egg", () -> new DeferredSpawnEggItem(DIGGER,
                    0xA0726C, 0x7CD4E0, new Item.Properties()));

    /**
     * Raw digger meat matches raw critter meat: 2 hunger points and 1.2 saturation.
     */
    public static final DeferredItem<Item> VIANDE_DIGGER = FentetiaHole.OBJETS
            .registerSimpleItem("hole_viande_digger",
                    new Item.Properties().food(new FoodProperties.Builder()
                            .nutrition(2).saturationModifier(0.3f).build()));

    /**
     * Roasted digger meat gives 6 hunger points and 6 × 0.6 × 2 = 7.2 saturation.
     */
    public static final DeferredItem<Item> DIGGER_ROTI = FentetiaHole.OBJETS
            .registerSimpleItem("hole_digger_roti",
                    new Item.Properties().food(new FoodProperties.Builder()
                            .nutrition(6).saturationModifier(0.6f).build()));

    /**
     * This is a plain item with default properties; nothing else in this class reads it.
     */
    public static final DeferredItem<Item> ECLAT_DIGGER = FentetiaHole.OBJETS
            .registerSimpleItem("hole_eclat_digger");

    // =====================================================================
    //  🜂 Kobold
    // =====================================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Kobold>> KOBOLD =
            FentetiaHole.ENTITES.register("hole_kobold", () -> EntityType.Builder
                    .of(Kobold::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.3f).eyeHeight(1.1f).clientTrackingRange(8)
                    .build("hole_kobold"));

    /**
     * The kobold's type is 1.3 blocks tall with eyes at 1.1, and it spawns as a MONSTER.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_KOBOLD = FentetiaHole.OBJETS
            .register("hole_kobold_spawn_egg", () -> new DeferredSpawnEggItem(KOBOLD,
                    0x9A6C3A, 0x7CD4E0, new Item.Properties()));

    /**
     * MATERIAU_KOBOLD below names this item, so it must be declared first.
     */
    public static final DeferredItem<Item> ECAILLE_KOBOLD = FentetiaHole.OBJETS
            .registerSimpleItem("hole_ecaille_kobold");

    /**
     * This uses the same eight-argument form as the critter material, with the kobold scale item
     * as its last argument.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MATERIAU_KOBOLD =
            Armures.materiau("hole_kobold", 1, 2, 3, 2, 12, 0f, ECAILLE_KOBOLD);

    /**
     * The kobold material yields only a helmet, passing 26 to Armures.piece.
     */
    public static final DeferredItem<ArmorItem> CASQUE_KOBOLD =
            Armures.piece("hole_casque_kobold", MATERIAU_KOBOLD, ArmorItem.Type.HELMET, 26);

    // =====================================================================
    //  🜂 Tsuchinoko
    // =====================================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Tsuchinoko>> TSUCHINOKO =
            FentetiaHole.ENTITES.register("hole_tsuchinoko", () -> EntityType.Builder
                    .of(Tsuchinoko::new, MobCategory.CREATURE)
                    .sized(0.6f, 0.5f).eyeHeight(0.35f).clientTrackingRange(8)
                    .build("hole_tsuchinoko"));

    /**
     * The tsuchinoko is a CREATURE, sized 0.6 wide and 0.5 tall.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_TSUCHINOKO = FentetiaHole.OBJETS
            .register("hole_tsuchinoko_spawn_egg", () -> new DeferredSpawnEggItem(TSUCHINOKO,
                    0x6E6236, 0xE0A030, new Item.Properties()));

    /**
     * Raw meat gives 3 hunger points and 3 × 0.3 × 2 = 1.8 saturation.
     */
    public static final DeferredItem<Item> VIANDE_TSUCHINOKO = FentetiaHole.OBJETS
            .registerSimpleItem("hole_viande_tsuchinoko",
                    new Item.Properties().food(new FoodProperties.Builder()
                            .nutrition(3).saturationModifier(0.3f).build()));

    /**
     * Grilled meat gives 7 hunger points and 7 × 0.7 × 2 = 9.8 saturation.
     */
    public static final DeferredItem<Item> TSUCHINOKO_GRILLE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_tsuchinoko_grille",
                    new Item.Properties().food(new FoodProperties.Builder()
                            .nutrition(7).saturationModifier(0.7f).build()));

    /**
     * This is a plain item with default properties.
     */
    public static final DeferredItem<Item> PEAU_TSUCHINOKO = FentetiaHole.OBJETS
            .registerSimpleItem("hole_peau_tsuchinoko");

    /**
     * This is a plain item with default properties; no recipe or material in this class uses it.
     */
    public static final DeferredItem<Item> CROC_TSUCHINOKO = FentetiaHole.OBJETS
            .registerSimpleItem("hole_croc_tsuchinoko");

    // =====================================================================
    //  🜂 Shamir
    // =====================================================================

    public static final DeferredHolder<EntityType<?>, EntityType<Shamir>> SHAMIR =
            FentetiaHole.ENTITES.register("hole_shamir", () -> EntityType.Builder
                    .of(Shamir::new, MobCategory.CREATURE)
                    .sized(0.6f, 0.6f).eyeHeight(0.4f).clientTrackingRange(8)
                    .build("hole_shamir"));

    /**
     * The shamir's hitbox is a 0.6 cube, with eyes at 0.4, and it spawns as a CREATURE.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_SHAMIR = FentetiaHole.OBJETS
            .register("hole_shamir_spawn_egg", () -> new DeferredSpawnEggItem(SHAMIR,
                    0x5A4A66, 0xA8E0F0, new Item.Properties()));

    /**
     * The ring is registered as a plain item, so it has no behaviour of its own here.
     */
    public static final DeferredItem<Item> ANNEAU_SHAMIR = FentetiaHole.OBJETS
            .registerSimpleItem("hole_anneau_shamir");

    /**
     * This is a plain item with default properties.
     */
    public static final DeferredItem<Item> POUSSIERE_SHAMIR = FentetiaHole.OBJETS
            .registerSimpleItem("hole_poussiere_shamir");

    // =====================================================================
    //  🜂 Dragon de cristal
    // =====================================================================

    public static final DeferredHolder<EntityType<?>, EntityType<DragonCristal>> DRAGON =
            FentetiaHole.ENTITES.register("hole_dragon_cristal", () -> EntityType.Builder
                    .of(DragonCristal::new, MobCategory.MONSTER)
                    .sized(3.6f, 2.6f).eyeHeight(2f).fireImmune().clientTrackingRange(16)
                    .build("hole_dragon_cristal"));

    /**
     * The dragon's type is fire-immune and has a 16-chunk tracking range, the largest in this
     * class, so clients see it from the farthest away.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_DRAGON = FentetiaHole.OBJETS
            .register("hole_dragon_cristal_spawn_egg", () -> new DeferredSpawnEggItem(DRAGON,
                    0x1E1838, 0xB060C8, new Item.Properties()));

    /** Le cœur : repas copieux (toujours comestible) + buffs longs
     *  (régénération II, absorption II, résistance, vision nocturne). */
    public static final DeferredItem<Item> COEUR_DRAGON = FentetiaHole.OBJETS
            .registerSimpleItem("hole_coeur_dragon_cristal",
                    new Item.Properties().rarity(Rarity.EPIC).stacksTo(16).fireResistant()
                            .food(new FoodProperties.Builder().nutrition(10).saturationModifier(1.2f).alwaysEdible()
                                    .effect(() -> new MobEffectInstance(MobEffects.REGENERATION, 600, 1), 1f)
                                    .effect(() -> new MobEffectInstance(MobEffects.ABSORPTION, 20 * 120, 1), 1f)
                                    .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 20 * 120, 0), 1f)
                                    .effect(() -> new MobEffectInstance(MobEffects.NIGHT_VISION, 6000, 0), 1f)
                                    .build()));

    /**
     * fireResistant keeps the dropped scale from burning in fire or lava, matching the dragon
     * heart above.
     */
    public static final DeferredItem<Item> ECAILLE_DRAGON = FentetiaHole.OBJETS
            .registerSimpleItem("hole_ecaille_dragon_cristal",
                    new Item.Properties().rarity(Rarity.RARE).fireResistant());

    // =====================================================================
    //                    ENREGISTREMENTS (bus mod)
    // =====================================================================

    /** Force le chargement de la classe, donc de ses enregistrements statiques. */
    public static void init() {
    }

    /**
     * NeoForge runs this on the mod bus for every type that needs attributes. Each of the nine
     * types declared above gets exactly one entry; a type left out would have no attribute map
     * when it spawns.
     */
    @SubscribeEvent
    public static void attributs(EntityAttributeCreationEvent e) {
        // get() is safe here because the attribute event fires after the entity registry has been
        // filled.
        e.put(CARBUNCLO.get(), Carbunclo.attributs().build());
        // Each attributs() builder comes from the entity's own class, so health, damage and speed
        // are tuned there, not here.
        e.put(KARKADANN.get(), Karkadann.attributs().build());
        // The order of these puts does not matter; each call keys the map by its own entity type.
        e.put(CARCO.get(), Carco.attributs().build());
        e.put(CRITTER.get(), Critter.attributs().build());
        e.put(DIGGER.get(), Digger.attributs().build());
        e.put(SHAMIR.get(), Shamir.attributs().build());
        e.put(TSUCHINOKO.get(), Tsuchinoko.attributs().build());
        e.put(KOBOLD.get(), Kobold.attributs().build());
        // The dragon's entry closes the list, so all nine types from the ENTITES register above
        // have attributes.
        e.put(DRAGON.get(), DragonCristal.attributs().build());
    }

    /**
     * This sets how natural spawning places each of the nine types. Each type gets the same
     * placement type and heightmap, and differs only in its peutApparaitre predicate.
     */
    @SubscribeEvent
    public static void placements(RegisterSpawnPlacementsEvent e) {
        // ON_GROUND requires a solid block under the spawn position, and MOTION_BLOCKING_NO_LEAVES
        // picks the surface height while ignoring leaves, so mobs are not placed on treetops.
        // REPLACE discards any placement already registered for the type instead of combining with
        // it.
        e.register(CARBUNCLO.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Carbunclo::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The karkadann uses its own peutApparaitre predicate; the surrounding ground and
        // heightmap rules are the same as for the carbuncle.
        e.register(KARKADANN.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Karkadann::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The same ground rule applies here even though the carco is 8 blocks tall; any check for
        // headroom would have to sit in Carco.peutApparaitre.
        e.register(CARCO.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Carco::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // Like every entry here, this uses REPLACE, so running the registration again keeps a
        // single rule per type instead of stacking them.
        e.register(CRITTER.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Critter::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The digger is a monster but still spawns on the ground, with its own predicate.
        e.register(DIGGER.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Digger::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The shamir is registered with the same pattern, and its extra conditions live in
        // Shamir.peutApparaitre.
        e.register(SHAMIR.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Shamir::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The tsuchinoko uses its own predicate with the shared ground and heightmap rule.
        e.register(TSUCHINOKO.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Tsuchinoko::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The kobold uses its own predicate with the shared ground and heightmap rule.
        e.register(KOBOLD.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Kobold::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The dragon, despite being fire-immune and large, spawns by the same ground placement.
        // Only DragonCristal.peutApparaitre tells its rules apart from the others.
        e.register(DRAGON.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, DragonCristal::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
}
