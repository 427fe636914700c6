/*
 * Registers, through the deferred registers held by FentetiaHole and the armor helpers in Armures,
 * sixteen entity types together with fifteen spawn eggs, drop items, raw and cooked foods, eight
 * armor materials with four pieces each, two milk items and one block. Every registration is a
 * static field, so all of them run in declaration order the first time the class is initialized,
 * and each field keeps a holder that resolves only once the game has processed the registers. Two
 * handlers on the mod event bus then read those holders: attributs gives each mob type its
 * attribute map, and placements gives each its natural spawn rule. Both call get() on the holders,
 * so they depend on firing after registration has finished.
 */
package com.fentetia.hole.faune.s8;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Armures;

import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorItem.Type;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Faune hivernale : entités, œufs d'apparition, butins, nourritures et armures.
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD)
public final class FauneS8 {

    /**
     * Private and empty because the class only carries static registrations and nothing ever
     * creates an instance of it.
     */
    private FauneS8() {}

    /**
     * The empty body is enough: calling any static method initializes this class, and that runs
     * every register call in the static field initializers below. Those calls only count if this
     * happens before the deferred registers in FentetiaHole hand their entries to the game, so
     * init() must be called before they fire.
     */
    public static void init() {}

    /**
     * Pairs each of the fifteen mob types with the attribute map built from that entity class's
     * own attributs() builder. The game reads these maps whenever a living entity is created, so a
     * living type with no entry here fails as soon as one of its entities is made.
     * FLECHE_GIVRE_ENTITE is the only type registered in this class that gets no entry. Calling
     * get() is safe here because this event fires only after the registries are filled.
     */
    @SubscribeEvent
    public static void attributs(EntityAttributeCreationEvent e) {
        // Each builder is turned into a finished map once, at this point, and that map becomes the
        // default attribute set for the paired type.
        e.put(LOUP.get(), LoupGivre.attributs().build());
        e.put(BISOURCORNE.get(), Bisourcorne.attributs().build());
        e.put(SQUAMEGIVRE.get(), Squamegivre.attributs().build());
        e.put(LEZARD.get(), LezardCristal.attributs().build());
        e.put(LAPIN.get(), LapinAile.attributs().build());
        e.put(RENARDE.get(), RenardeGlacee.attributs().build());
        e.put(CORNEDRUE.get(), Cornedrue.attributs().build());
        e.put(HIRONDELLE.get(), HirondelleGlace.attributs().build());
        e.put(MEDUSE.get(), MeduseGivre.attributs().build());
        e.put(CHOUETTE.get(), ChouetteNeiges.attributs().build());
        e.put(PAPILLON.get(), PapillonCristal.attributs().build());
        e.put(MOUSSE.get(), Mousserelle.attributs().build());
        e.put(PIQUE.get(), PiqueGivre.attributs().build());
        e.put(TIGRE.get(), TigreGivre.attributs().build());
        // This is the last of fifteen entries, one for each type that also gets a spawn placement
        // below.
        e.put(SERPENT.get(), SerpentNeige.attributs().build());
    }

    /**
     * Sets the natural spawn rule for the same fifteen mob types. For each type, the placement
     * type decides what the chosen position must be, the heightmap decides how the surface height
     * is found, and the type's own peutApparaitre predicate makes the final decision.
     */
    @SubscribeEvent
    public static void placements(RegisterSpawnPlacementsEvent e) {
        // ON_GROUND asks for a position standing on a block, and MOTION_BLOCKING_NO_LEAVES
        // measures the surface while ignoring leaves, so attempts can land under tree cover rather
        // than on top of it. REPLACE discards any placement registered earlier for this type
        // instead of combining with it.
        e.register(LOUP.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, LoupGivre::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(BISOURCORNE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Bisourcorne::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(SQUAMEGIVRE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Squamegivre::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(LEZARD.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, LezardCristal::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(LAPIN.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, LapinAile::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(RENARDE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, RenardeGlacee::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(CORNEDRUE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Cornedrue::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // NO_RESTRICTIONS skips the ground test. It is used for exactly four types here (this one,
        // MEDUSE, CHOUETTE and PAPILLON), so for them the position check rests on their
        // peutApparaitre predicate alone.
        e.register(HIRONDELLE.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, HirondelleGlace::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(MEDUSE.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, MeduseGivre::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(CHOUETTE.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ChouetteNeiges::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(PAPILLON.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, PapillonCristal::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The remaining four types go back to ON_GROUND, with the same heightmap and REPLACE as
        // the rest.
        e.register(MOUSSE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mousserelle::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(PIQUE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, PiqueGivre::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(TIGRE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, TigreGivre::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(SERPENT.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, SerpentNeige::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    // ==================== 1. LOUP-GIVRÉ ====================

    public static final DeferredHolder<EntityType<?>, EntityType<LoupGivre>> LOUP = FentetiaHole.ENTITES.register(
            "hole_loup_givre", () -> EntityType.Builder.of(LoupGivre::new, MobCategory.MONSTER)
                    .sized(0.85f, 0.95f).eyeHeight(0.8f).clientTrackingRange(10).build("hole_loup_givre"));

    /**
     * The egg receives the LOUP holder itself rather than LOUP.get(), so the entity type is looked
     * up only when the egg is used, not while items are being built. The two hex values are the
     * egg's base and spot colors.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_LOUP = FentetiaHole.OBJETS.register(
            "hole_loup_givre_spawn_egg",
            () -> new DeferredSpawnEggItem(LOUP, 0x0C1220, 0x60E8FF, new Item.Properties()));

    /**
     * Built with default item properties. This field is also the last argument of M_LOUP, which
     * reads it directly during static initialization, so it has to stay declared above that
     * material.
     */
    public static final DeferredItem<Item> FOURRURE = FentetiaHole.OBJETS.registerSimpleItem("hole_fourrure_loup_givre");
    /**
     * Rarity only changes the color of the item name: UNCOMMON here, and RARE for COEUR just
     * below.
     */
    public static final DeferredItem<Item> CROC = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_croc_loup_givre", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> COEUR = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_coeur_loup_givre", new Item.Properties().rarity(Rarity.RARE));

    /**
     * Armures.materiau gets the FOURRURE holder, not a resolved item, so the material can refer to
     * it before items exist. Every material in this class passes a name, seven numbers and one
     * holder in the same order.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_LOUP = Armures.materiau(
            "hole_loup_givre", 3, 6, 8, 3, 15, 2, 0, FOURRURE);
    /**
     * All four pieces share the same material holder and the same trailing number, 20 for this
     * set. M_LOUP must stay declared above them for the same initialization-order reason as
     * FOURRURE.
     */
    public static final DeferredItem<ArmorItem> CASQUE_LOUP = Armures.piece("hole_casque_loup_givre", M_LOUP, Type.HELMET, 20);
    public static final DeferredItem<ArmorItem> PLASTRON_LOUP = Armures.piece("hole_plastron_loup_givre", M_LOUP, Type.CHESTPLATE, 20);
    public static final DeferredItem<ArmorItem> JAMBIERES_LOUP = Armures.piece("hole_jambieres_loup_givre", M_LOUP, Type.LEGGINGS, 20);
    public static final DeferredItem<ArmorItem> BOTTES_LOUP = Armures.piece("hole_bottes_loup_givre", M_LOUP, Type.BOOTS, 20);

    // ==================== 2. BISOURCORNE ====================

    public static final DeferredHolder<EntityType<?>, EntityType<Bisourcorne>> BISOURCORNE = FentetiaHole.ENTITES.register(
            "hole_bisourcorne", () -> EntityType.Builder.of(Bisourcorne::new, MobCategory.MONSTER)
                    .sized(2.6f, 3.4f).eyeHeight(2.5f).clientTrackingRange(10).build("hole_bisourcorne"));

    /**
     * Same deferred pattern as the other eggs. The color pair is what tells this egg apart in the
     * inventory.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_BISOURCORNE = FentetiaHole.OBJETS.register(
            "hole_bisourcorne_spawn_egg",
            () -> new DeferredSpawnEggItem(BISOURCORNE, 0xE8EEF4, 0xA89E88, new Item.Properties()));

    /**
     * TOISON is the last argument of M_BISOURCORNE, so it has to stay declared above that
     * material.
     */
    public static final DeferredItem<Item> TOISON = FentetiaHole.OBJETS.registerSimpleItem("hole_toison_bisourcorne");
    /**
     * The saturation a food gives is nutrition × modifier × 2. This raw meat therefore restores 4
     * hunger points and 4 × 0.4 × 2 = 3.2 saturation, before the game caps saturation at the
     * current hunger level.
     */
    public static final DeferredItem<Item> VIANDE_BISOURCORNE = FentetiaHole.OBJETS.registerSimpleItem("hole_viande_bisourcorne",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.4f).build()));
    /**
     * Gives 10 × 1 × 2 = 20 saturation. The effect chance is 1f, so Resistance is applied every
     * time it is eaten: 400 ticks is 20 seconds at 20 ticks per second, and amplifier 0 means
     * level I.
     */
    public static final DeferredItem<Item> VIANDE_BISOURCORNE_CUITE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_viande_bisourcorne_cuite",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(10).saturationModifier(1f)
                    .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 0), 1f).build()));
    /**
     * UNCOMMON, like CROC. It is not used as the repair item of any material here.
     */
    public static final DeferredItem<Item> CORNE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_corne_bisourcorne", new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * The two values before TOISON are fractional here, 2.5f and 0.1f, which compiles only because
     * those parameters of materiau are floating-point.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_BISOURCORNE = Armures.materiau(
            "hole_bisourcorne", 3, 7, 8, 3, 12, 2.5f, 0.1f, TOISON);
    /**
     * The trailing 24 is shared by all four pieces of this set.
     */
    public static final DeferredItem<ArmorItem> CASQUE_BISOURCORNE = Armures.piece("hole_casque_bisourcorne", M_BISOURCORNE, Type.HELMET, 24);
    public static final DeferredItem<ArmorItem> PLASTRON_BISOURCORNE = Armures.piece("hole_plastron_bisourcorne", M_BISOURCORNE, Type.CHESTPLATE, 24);
    public static final DeferredItem<ArmorItem> JAMBIERES_BISOURCORNE = Armures.piece("hole_jambieres_bisourcorne", M_BISOURCORNE, Type.LEGGINGS, 24);
    public static final DeferredItem<ArmorItem> BOTTES_BISOURCORNE = Armures.piece("hole_bottes_bisourcorne", M_BISOURCORNE, Type.BOOTS, 24);

    // ==================== 3. SQUAMÉGIVRÉ ====================

    public static final DeferredHolder<EntityType<?>, EntityType<Squamegivre>> SQUAMEGIVRE = FentetiaHole.ENTITES.register(
            "hole_squamegivre", () -> EntityType.Builder.of(Squamegivre::new, MobCategory.MONSTER)
                    .sized(0.9f, 0.75f).eyeHeight(0.55f).clientTrackingRange(10).build("hole_squamegivre"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_SQUAMEGIVRE = FentetiaHole.OBJETS.register(
            "hole_squamegivre_spawn_egg",
            () -> new DeferredSpawnEggItem(SQUAMEGIVRE, 0x8EA4B6, 0xB8642E, new Item.Properties()));

    /**
     * Declared before M_SQUAMEGIVRE because that material takes this holder as its last argument.
     */
    public static final DeferredItem<Item> ECAILLE_SQUAMEGIVRE = FentetiaHole.OBJETS.registerSimpleItem("hole_ecaille_squamegivre");
    /**
     * 3 × 0.3 × 2 = 1.8 saturation, with no effect on the raw meat.
     */
    public static final DeferredItem<Item> VIANDE_SQUAMEGIVRE = FentetiaHole.OBJETS.registerSimpleItem("hole_viande_squamegivre",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3f).build()));
    /**
     * Gives 7 × 0.8 × 2 = 11.2 saturation, and Slow Falling for 200 ticks, which is 10 seconds,
     * every time it is eaten.
     */
    public static final DeferredItem<Item> VIANDE_SQUAMEGIVRE_CUITE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_viande_squamegivre_cuite",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(7).saturationModifier(0.8f)
                    .effect(() -> new MobEffectInstance(MobEffects.SLOW_FALLING, 200, 0), 1f).build()));
    /**
     * Has UNCOMMON rarity but no role in a material or recipe within this class.
     */
    public static final DeferredItem<Item> GRIFFE_SQUAMEGIVRE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_griffe_squamegivre", new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * Ends with the ECAILLE_SQUAMEGIVRE holder. The fractional value before it is 1.5f, and the
     * one after that is 0.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_SQUAMEGIVRE = Armures.materiau(
            "hole_squamegivre", 2, 5, 6, 3, 15, 1.5f, 0, ECAILLE_SQUAMEGIVRE);
    /**
     * All four pieces use the trailing number 20, the same as the LOUP set.
     */
    public static final DeferredItem<ArmorItem> CASQUE_SQUAMEGIVRE = Armures.piece("hole_casque_squamegivre", M_SQUAMEGIVRE, Type.HELMET, 20);
    public static final DeferredItem<ArmorItem> PLASTRON_SQUAMEGIVRE = Armures.piece("hole_plastron_squamegivre", M_SQUAMEGIVRE, Type.CHESTPLATE, 20);
    public static final DeferredItem<ArmorItem> JAMBIERES_SQUAMEGIVRE = Armures.piece("hole_jambieres_squamegivre", M_SQUAMEGIVRE, Type.LEGGINGS, 20);
    public static final DeferredItem<ArmorItem> BOTTES_SQUAMEGIVRE = Armures.piece("hole_bottes_squamegivre", M_SQUAMEGIVRE, Type.BOOTS, 20);

    // ==================== 4. LÉZARD-CRISTAL ====================

    public static final DeferredHolder<EntityType<?>, EntityType<LezardCristal>> LEZARD = FentetiaHole.ENTITES.register(
            "hole_lezard_cristal", () -> EntityType.Builder.of(LezardCristal::new, MobCategory.CREATURE)
                    .sized(0.6f, 0.35f).eyeHeight(0.25f).clientTrackingRange(8).build("hole_lezard_cristal"));

    /**
     * The crystal lizard is registered under MobCategory.CREATURE, unlike the first three types,
     * which use MONSTER.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_LEZARD = FentetiaHole.OBJETS.register(
            "hole_lezard_cristal_spawn_egg",
            () -> new DeferredSpawnEggItem(LEZARD, 0x5CB0D4, 0xE0F8FF, new Item.Properties()));

    /**
     * This shard is the last argument of M_LEZARD, so its declaration must stay above that
     * material.
     */
    public static final DeferredItem<Item> ECLAT_LEZARD = FentetiaHole.OBJETS.registerSimpleItem("hole_eclat_lezard_cristal");
    /**
     * Raw tail: 2 × 0.2 × 2 = 0.8 saturation.
     */
    public static final DeferredItem<Item> QUEUE_LEZARD = FentetiaHole.OBJETS.registerSimpleItem("hole_queue_lezard_cristal",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.2f).build()));
    /**
     * Gives 5 × 0.6 × 2 = 6 saturation, and Night Vision for 600 ticks, which is 30 seconds, each
     * time it is eaten.
     */
    public static final DeferredItem<Item> QUEUE_LEZARD_CUITE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_queue_lezard_cristal_cuite",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.6f)
                    .effect(() -> new MobEffectInstance(MobEffects.NIGHT_VISION, 600, 0), 1f).build()));

    /**
     * Both fractional values passed here are 0, as they are for the lapin and renarde sets.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_LEZARD = Armures.materiau(
            "hole_lezard_cristal", 1, 3, 4, 2, 22, 0, 0, ECLAT_LEZARD);
    /**
     * 12 is the trailing number for all four pieces of this set.
     */
    public static final DeferredItem<ArmorItem> CASQUE_LEZARD = Armures.piece("hole_casque_lezard_cristal", M_LEZARD, Type.HELMET, 12);
    public static final DeferredItem<ArmorItem> PLASTRON_LEZARD = Armures.piece("hole_plastron_lezard_cristal", M_LEZARD, Type.CHESTPLATE, 12);
    public static final DeferredItem<ArmorItem> JAMBIERES_LEZARD = Armures.piece("hole_jambieres_lezard_cristal", M_LEZARD, Type.LEGGINGS, 12);
    public static final DeferredItem<ArmorItem> BOTTES_LEZARD = Armures.piece("hole_bottes_lezard_cristal", M_LEZARD, Type.BOOTS, 12);

    // ==================== 5. LAPIN-AILÉ ====================

    public static final DeferredHolder<EntityType<?>, EntityType<LapinAile>> LAPIN = FentetiaHole.ENTITES.register(
            "hole_lapin_aile", () -> EntityType.Builder.of(LapinAile::new, MobCategory.CREATURE)
                    .sized(0.5f, 0.5f).eyeHeight(0.4f).clientTrackingRange(8).build("hole_lapin_aile"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_LAPIN = FentetiaHole.OBJETS.register(
            "hole_lapin_aile_spawn_egg",
            () -> new DeferredSpawnEggItem(LAPIN, 0xBCCCE4, 0x7AB0E0, new Item.Properties()));

    /**
     * The feather is registered but is not the repair argument of M_LAPIN; that role goes to
     * PEAU_LAPIN on the next line.
     */
    public static final DeferredItem<Item> PLUME_LAPIN = FentetiaHole.OBJETS.registerSimpleItem("hole_plume_lapin_aile");
    public static final DeferredItem<Item> PEAU_LAPIN = FentetiaHole.OBJETS.registerSimpleItem("hole_peau_lapin_aile");
    /**
     * 3 × 0.3 × 2 = 1.8 saturation, with no effect.
     */
    public static final DeferredItem<Item> VIANDE_LAPIN = FentetiaHole.OBJETS.registerSimpleItem("hole_viande_lapin_aile",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3f).build()));
    /**
     * Gives 5 × 0.6 × 2 = 6 saturation. Slow Falling lasts 600 ticks, or 30 seconds, three times
     * as long as from the cooked squamegivre meat.
     */
    public static final DeferredItem<Item> VIANDE_LAPIN_CUITE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_viande_lapin_aile_cuite",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.6f)
                    .effect(() -> new MobEffectInstance(MobEffects.SLOW_FALLING, 600, 0), 1f).build()));

    /**
     * Takes PEAU_LAPIN as its last argument, which is why the skin is declared above it.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_LAPIN = Armures.materiau(
            "hole_lapin_aile", 1, 3, 3, 1, 18, 0, 0, PEAU_LAPIN);
    /**
     * 10 is the smallest trailing number among the armor sets in this class.
     */
    public static final DeferredItem<ArmorItem> CASQUE_LAPIN = Armures.piece("hole_casque_lapin_aile", M_LAPIN, Type.HELMET, 10);
    public static final DeferredItem<ArmorItem> PLASTRON_LAPIN = Armures.piece("hole_plastron_lapin_aile", M_LAPIN, Type.CHESTPLATE, 10);
    public static final DeferredItem<ArmorItem> JAMBIERES_LAPIN = Armures.piece("hole_jambieres_lapin_aile", M_LAPIN, Type.LEGGINGS, 10);
    public static final DeferredItem<ArmorItem> BOTTES_LAPIN = Armures.piece("hole_bottes_lapin_aile", M_LAPIN, Type.BOOTS, 10);

    // ==================== 6. PIQUÉ-GIVRÉ ====================

    public static final DeferredHolder<EntityType<?>, EntityType<PiqueGivre>> PIQUE = FentetiaHole.ENTITES.register(
            "hole_pique_givre", () -> EntityType.Builder.of(PiqueGivre::new, MobCategory.CREATURE)
                    .sized(0.6f, 0.5f).eyeHeight(0.35f).clientTrackingRange(10).build("hole_pique_givre"));

    /**
     * This section registers a mob, its egg, a drop item, and an arrow item with its own entity
     * type, but no food and no armor.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_PIQUE = FentetiaHole.OBJETS.register(
            "hole_pique_givre_spawn_egg",
            () -> new DeferredSpawnEggItem(PIQUE, 0x3E6E94, 0xB4A8B4, new Item.Properties()));

    /**
     * A plain drop item with default properties.
     */
    public static final DeferredItem<Item> PIQUANT_GIVRE = FentetiaHole.OBJETS.registerSimpleItem("hole_piquant_givre");

    /** Flèche-givrée : l'objet. */
    public static final DeferredItem<FlecheGivre.Objet> FLECHE_GIVRE = FentetiaHole.OBJETS.register("hole_fleche_givre",
            () -> new FlecheGivre.Objet(new Item.Properties()));

    /** Entité de la flèche-givrée, avec son propre {@link net.minecraft.world.entity.EntityType}. */
    public static final DeferredHolder<EntityType<?>, EntityType<FlecheGivre>> FLECHE_GIVRE_ENTITE =
            FentetiaHole.ENTITES.register("hole_fleche_givre",
                    () -> EntityType.Builder.<FlecheGivre>of(FlecheGivre::new, MobCategory.MISC)
                            .sized(0.5f, 0.5f).eyeHeight(0.13f).clientTrackingRange(4)
                            .updateInterval(20).build("hole_fleche_givre"));

    // ==================== 7. MOUSSERELLE ====================

    public static final DeferredHolder<EntityType<?>, EntityType<Mousserelle>> MOUSSE = FentetiaHole.ENTITES.register(
            "hole_mousserelle", () -> EntityType.Builder.of(Mousserelle::new, MobCategory.CREATURE)
                    .sized(0.9f, 0.6f).eyeHeight(0.45f).clientTrackingRange(10).build("hole_mousserelle"));

    /**
     * The mousserelle section holds only the entity, its egg and one drop item.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_MOUSSE = FentetiaHole.OBJETS.register(
            "hole_mousserelle_spawn_egg",
            () -> new DeferredSpawnEggItem(MOUSSE, 0x2E6266, 0x86D0C0, new Item.Properties()));

    /**
     * A plain drop item with default properties.
     */
    public static final DeferredItem<Item> BAVE_MOUSSERELLE = FentetiaHole.OBJETS.registerSimpleItem("hole_bave_mousserelle");

    // ==================== 8. PAPILLON-CRISTAL ====================

    public static final DeferredHolder<EntityType<?>, EntityType<PapillonCristal>> PAPILLON = FentetiaHole.ENTITES.register(
            "hole_papillon_cristal", () -> EntityType.Builder.of(PapillonCristal::new, MobCategory.AMBIENT)
                    .sized(0.4f, 0.3f).eyeHeight(0.15f).clientTrackingRange(10).build("hole_papillon_cristal"));

    /**
     * PAPILLON uses MobCategory.AMBIENT, and its placement above is NO_RESTRICTIONS.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_PAPILLON = FentetiaHole.OBJETS.register(
            "hole_papillon_cristal_spawn_egg",
            () -> new DeferredSpawnEggItem(PAPILLON, 0x2E86C8, 0xEEFCFF, new Item.Properties()));

    /**
     * A plain drop item with default properties.
     */
    public static final DeferredItem<Item> ECAILLE_CRISTAL = FentetiaHole.OBJETS.registerSimpleItem("hole_ecaille_cristal");

    // ==================== 9. CHOUETTE-DES-NEIGES ====================

    public static final DeferredHolder<EntityType<?>, EntityType<ChouetteNeiges>> CHOUETTE = FentetiaHole.ENTITES.register(
            "hole_chouette_neiges", () -> EntityType.Builder.of(ChouetteNeiges::new, MobCategory.CREATURE)
                    .sized(0.5f, 0.7f).eyeHeight(0.55f).clientTrackingRange(10).build("hole_chouette_neiges"));

    /**
     * Base and spot colors for the owl egg, passed with the CHOUETTE holder.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_CHOUETTE = FentetiaHole.OBJETS.register(
            "hole_chouette_neiges_spawn_egg",
            () -> new DeferredSpawnEggItem(CHOUETTE, 0xD0DAE4, 0xE8A020, new Item.Properties()));

    /**
     * Unlike the plain drops, this feather is built from ChouetteNeiges.Plume, a type nested in
     * the entity class, so its behavior comes from that class and not from Item defaults.
     */
    public static final DeferredItem<ChouetteNeiges.Plume> PLUME_CHOUETTE = FentetiaHole.OBJETS.register(
            "hole_plume_chouette", () -> new ChouetteNeiges.Plume(new Item.Properties()));

    // ==================== 10. MÉDUSE-GIVRÉ ====================

    public static final DeferredHolder<EntityType<?>, EntityType<MeduseGivre>> MEDUSE = FentetiaHole.ENTITES.register(
            "hole_meduse_givre", () -> EntityType.Builder.of(MeduseGivre::new, MobCategory.AMBIENT)
                    .sized(0.8f, 1.4f).eyeHeight(1.1f).clientTrackingRange(10).build("hole_meduse_givre"));

    /**
     * MEDUSE is AMBIENT and placed with NO_RESTRICTIONS, so its spawn position is not tied to the
     * ground test.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_MEDUSE = FentetiaHole.OBJETS.register(
            "hole_meduse_givre_spawn_egg",
            () -> new DeferredSpawnEggItem(MEDUSE, 0x5AA8D4, 0xE8FAFF, new Item.Properties()));

    /**
     * A plain drop item with default properties.
     */
    public static final DeferredItem<Item> GELEE_MEDUSE = FentetiaHole.OBJETS.registerSimpleItem("hole_gelee_meduse");

    // ==================== 11. HIRONDELLE-DE-GLACE ====================

    public static final DeferredHolder<EntityType<?>, EntityType<HirondelleGlace>> HIRONDELLE = FentetiaHole.ENTITES.register(
            "hole_hirondelle_glace", () -> EntityType.Builder.of(HirondelleGlace::new, MobCategory.AMBIENT)
                    .sized(0.35f, 0.3f).eyeHeight(0.15f).clientTrackingRange(10).build("hole_hirondelle_glace"));

    /**
     * HIRONDELLE is AMBIENT and placed with NO_RESTRICTIONS, like MEDUSE and PAPILLON.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_HIRONDELLE = FentetiaHole.OBJETS.register(
            "hole_hirondelle_glace_spawn_egg",
            () -> new DeferredSpawnEggItem(HIRONDELLE, 0x12203A, 0x8AD8FF, new Item.Properties()));

    /**
     * A plain drop item with default properties.
     */
    public static final DeferredItem<Item> RECTRICE_GLACE = FentetiaHole.OBJETS.registerSimpleItem("hole_rectrice_glace");

    // ==================== 12. CORNEDRUE ====================

    public static final DeferredHolder<EntityType<?>, EntityType<Cornedrue>> CORNEDRUE = FentetiaHole.ENTITES.register(
            "hole_cornedrue", () -> EntityType.Builder.of(Cornedrue::new, MobCategory.CREATURE)
                    .sized(0.9f, 1.3f).eyeHeight(1.1f).clientTrackingRange(10).build("hole_cornedrue"));

    /**
     * The cornedrue section has foods and two milk items but no armor set.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_CORNEDRUE = FentetiaHole.OBJETS.register(
            "hole_cornedrue_spawn_egg",
            () -> new DeferredSpawnEggItem(CORNEDRUE, 0xAEBED4, 0x4E5E78, new Item.Properties()));

    /**
     * Registered with default properties and not used as the repair item of any material here.
     */
    public static final DeferredItem<Item> TOISON_CORNEDRUE = FentetiaHole.OBJETS.registerSimpleItem("hole_toison_cornedrue");
    public static final DeferredItem<Item> CORNE_CORNEDRUE = FentetiaHole.OBJETS.registerSimpleItem("hole_corne_cornedrue");
    /**
     * 3 × 0.3 × 2 = 1.8 saturation.
     */
    public static final DeferredItem<Item> VIANDE_CORNEDRUE = FentetiaHole.OBJETS.registerSimpleItem("hole_viande_cornedrue",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3f).build()));
    /**
     * Gives 7 × 0.7 × 2 = 9.8 saturation. It is the only cooked food in this class with no effect
     * attached.
     */
    public static final DeferredItem<Item> VIANDE_CORNEDRUE_CUITE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_viande_cornedrue_cuite",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(7).saturationModifier(0.7f).build()));

    /** Lait-de-givre froid. */
    public static final DeferredItem<LaitGivre> LAIT_GIVRE = FentetiaHole.OBJETS.register("hole_lait_givre",
            () -> new LaitGivre(false, new Item.Properties().stacksTo(16)));

    /** Lait-de-givre chaud. */
    public static final DeferredItem<LaitGivre> LAIT_GIVRE_CHAUD = FentetiaHole.OBJETS.register("hole_lait_givre_chaud",
            () -> new LaitGivre(true, new Item.Properties().stacksTo(16)));

    // ==================== RENARDE-GLACÉE ====================

    public static final DeferredHolder<EntityType<?>, EntityType<RenardeGlacee>> RENARDE = FentetiaHole.ENTITES.register(
            "hole_renarde_glacee", () -> EntityType.Builder.of(RenardeGlacee::new, MobCategory.CREATURE)
                    .sized(0.6f, 0.7f).eyeHeight(0.5f).clientTrackingRange(8).build("hole_renarde_glacee"));

    /**
     * The egg comes before the cache block, which is registered through FentetiaHole.BLOCS rather
     * than the item register.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_RENARDE = FentetiaHole.OBJETS.register(
            "hole_renarde_glacee_spawn_egg",
            () -> new DeferredSpawnEggItem(RENARDE, 0xA4B8D0, 0x3A4A62, new Item.Properties()));

    /** Le bloc cache-renarde. */
    public static final DeferredBlock<CacheRenarde> CACHE_RENARDE = FentetiaHole.BLOCS.register(
            "hole_cache_renarde", () -> new CacheRenarde(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SNOW).strength(0.4f).sound(SoundType.SNOW)));

    /**
     * Last argument of M_RENARDE, so it must stay declared above that material.
     */
    public static final DeferredItem<Item> FOURRURE_RENARDE = FentetiaHole.OBJETS.registerSimpleItem("hole_fourrure_renarde_glacee");
    public static final DeferredItem<Item> QUEUE_RENARDE = FentetiaHole.OBJETS.registerSimpleItem("hole_queue_renarde_glacee");
    /**
     * 3 × 0.3 × 2 = 1.8 saturation, with no effect.
     */
    public static final DeferredItem<Item> VIANDE_RENARDE = FentetiaHole.OBJETS.registerSimpleItem("hole_viande_renarde_glacee",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3f).build()));
    public static final DeferredItem<Item> VIANDE_RENARDE_CUITE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_viande_renarde_glacee_cuite",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.6f)
                    .effect(() -> new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400, 0), 1f).build()));

    /**
     * Both fractional values passed here are 0.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_RENARDE = Armures.materiau(
            "hole_renarde_glacee", 1, 4, 5, 2, 16, 0, 0, FOURRURE_RENARDE);
    /**
     * 19 is the trailing number for all four pieces of this set.
     */
    public static final DeferredItem<ArmorItem> CASQUE_RENARDE = Armures.piece("hole_casque_renarde_glacee", M_RENARDE, Type.HELMET, 19);
    public static final DeferredItem<ArmorItem> PLASTRON_RENARDE = Armures.piece("hole_plastron_renarde_glacee", M_RENARDE, Type.CHESTPLATE, 19);
    public static final DeferredItem<ArmorItem> JAMBIERES_RENARDE = Armures.piece("hole_jambieres_renarde_glacee", M_RENARDE, Type.LEGGINGS, 19);
    public static final DeferredItem<ArmorItem> BOTTES_RENARDE = Armures.piece("hole_bottes_renarde_glacee", M_RENARDE, Type.BOOTS, 19);

    // ----- 13. TIGRE-GIVRE -----

    public static final DeferredHolder<EntityType<?>, EntityType<TigreGivre>> TIGRE = FentetiaHole.ENTITES.register(
            "hole_tigre_givre", () -> EntityType.Builder.of(TigreGivre::new, MobCategory.MONSTER)
                    .sized(1.3f, 1.3f).eyeHeight(1.05f).clientTrackingRange(10).build("hole_tigre_givre"));

    /**
     * The tiger is registered as MONSTER, like LOUP, BISOURCORNE, SQUAMEGIVRE and SERPENT.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_TIGRE = FentetiaHole.OBJETS.register(
            "hole_tigre_givre_spawn_egg",
            () -> new DeferredSpawnEggItem(TIGRE, 0x121A2E, 0xB4C8DE, new Item.Properties()));

    /**
     * Last argument of M_TIGRE, so it must stay declared above that material.
     */
    public static final DeferredItem<Item> FOURRURE_TIGRE = FentetiaHole.OBJETS.registerSimpleItem("hole_fourrure_tigre_givre");
    /**
     * A plain drop item with default properties.
     */
    public static final DeferredItem<Item> SABRE_TIGRE = FentetiaHole.OBJETS.registerSimpleItem("hole_sabre_tigre_givre");
    public static final DeferredItem<Item> VIANDE_TIGRE = FentetiaHole.OBJETS.registerSimpleItem("hole_viande_tigre_givre",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3f)
                    .effect(() -> new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 0), 0.4f).build()));
    public static final DeferredItem<Item> VIANDE_TIGRE_CUITE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_viande_tigre_givre_cuite",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.8f)
                    .effect(() -> new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400, 0), 1f).build()));

    /**
     * The value before the second fractional argument is 1, and the one after it is 0.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_TIGRE = Armures.materiau(
            "hole_tigre_givre", 3, 5, 7, 3, 14, 1, 0, FOURRURE_TIGRE);
    /**
     * 21 is the trailing number shared by the four pieces.
     */
    public static final DeferredItem<ArmorItem> CASQUE_TIGRE = Armures.piece("hole_casque_tigre_givre", M_TIGRE, Type.HELMET, 21);
    public static final DeferredItem<ArmorItem> PLASTRON_TIGRE = Armures.piece("hole_plastron_tigre_givre", M_TIGRE, Type.CHESTPLATE, 21);
    public static final DeferredItem<ArmorItem> JAMBIERES_TIGRE = Armures.piece("hole_jambieres_tigre_givre", M_TIGRE, Type.LEGGINGS, 21);
    public static final DeferredItem<ArmorItem> BOTTES_TIGRE = Armures.piece("hole_bottes_tigre_givre", M_TIGRE, Type.BOOTS, 21);

    // ----- 14. SERPENT-DES-NEIGES -----

    public static final DeferredHolder<EntityType<?>, EntityType<SerpentNeige>> SERPENT = FentetiaHole.ENTITES.register(
            "hole_serpent_neige", () -> EntityType.Builder.of(SerpentNeige::new, MobCategory.MONSTER)
                    .sized(1.6f, 1.4f).eyeHeight(1f).clientTrackingRange(12).build("hole_serpent_neige"));

    /**
     * SERPENT has the largest clientTrackingRange of the types in this class, 12.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_SERPENT = FentetiaHole.OBJETS.register(
            "hole_serpent_neige_spawn_egg",
            () -> new DeferredSpawnEggItem(SERPENT, 0x3C5A80, 0xD4E4F4, new Item.Properties()));

    /**
     * Last argument of M_SERPENT, so it must stay declared above that material.
     */
    public static final DeferredItem<Item> ECAILLE_SERPENT = FentetiaHole.OBJETS.registerSimpleItem("hole_ecaille_serpent_neige");
    /**
     * A plain drop item with default properties.
     */
    public static final DeferredItem<Item> CROCHET_SERPENT = FentetiaHole.OBJETS.registerSimpleItem("hole_crochet_serpent_neige");
    /**
     * Nausea (CONFUSION) lasts 160 ticks, or 8 seconds, and is applied with probability 0.3f. The
     * meat also gives 4 × 0.3 × 2 = 2.4 saturation.
     */
    public static final DeferredItem<Item> VIANDE_SERPENT = FentetiaHole.OBJETS.registerSimpleItem("hole_viande_serpent_neige",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.3f)
                    .effect(() -> new MobEffectInstance(MobEffects.CONFUSION, 160, 0), 0.3f).build()));
    public static final DeferredItem<Item> VIANDE_SERPENT_CUITE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_viande_serpent_neige_cuite",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(9).saturationModifier(0.9f)
                    .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 0), 1f).build()));

    /**
     * As in the bisourcorne material, the last numeric value is fractional, 0.1f.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> M_SERPENT = Armures.materiau(
            "hole_serpent_neige", 3, 6, 8, 3, 12, 2, 0.1f, ECAILLE_SERPENT);
    /**
     * 28 is the largest trailing number among the armor sets in this class.
     */
    public static final DeferredItem<ArmorItem> CASQUE_SERPENT = Armures.piece("hole_casque_serpent_neige", M_SERPENT, Type.HELMET, 28);
    public static final DeferredItem<ArmorItem> PLASTRON_SERPENT = Armures.piece("hole_plastron_serpent_neige", M_SERPENT, Type.CHESTPLATE, 28);
    public static final DeferredItem<ArmorItem> JAMBIERES_SERPENT = Armures.piece("hole_jambieres_serpent_neige", M_SERPENT, Type.LEGGINGS, 28);
    public static final DeferredItem<ArmorItem> BOTTES_SERPENT = Armures.piece("hole_bottes_serpent_neige", M_SERPENT, Type.BOOTS, 28);

}
