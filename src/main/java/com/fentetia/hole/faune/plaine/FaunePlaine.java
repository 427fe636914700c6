/*
 * Registers the Plaine stratum's fauna and restocks its ponds. Each creature gets a deferred
 * entity type, a spawn egg and a set of drops, usually raw and cooked meat plus materials, all
 * through FentetiaHole's ENTITES and OBJETS deferred registers. On the mod bus, attributs supplies
 * attribute sets and placements installs spawn rules for the fifteen mob types; the thorn
 * projectile type gets neither. init must be called separately to hook garder onto the game bus,
 * which every 100 ticks finds a pond near each player and calls repeupler. repeupler needs
 * entity-ticking ground around the pond, discards idle surplus sucorails, then spawns new ones on
 * the pond floor up to a cap and a per-call maximum.
 */
package com.fentetia.hole.faune.plaine;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate3.GenerateurStrate3;
import com.fentetia.hole.strate3.TerrainStrate3;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * La faune de la Plaine (strate 3) : entités, oeufs d'apparition, butins, et
 * repeuplement des sucorails autour des étangs.
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD)
public final class FaunePlaine {

    /**
     * The supplier runs only when the deferred register fires, so SUCORAIL.get() is valid only
     * after registration. The holder itself can be passed around earlier, as the spawn egg does.
     * The hitbox is 1.1 wide by 0.6 tall with eyes at 0.35. Clients track it up to 10 chunks away,
     * with updates sent every 2 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Sucorail>> SUCORAIL =
            FentetiaHole.ENTITES.register("hole_sucorail", () -> EntityType.Builder
                    .of(Sucorail::new, MobCategory.MONSTER)
                    .sized(1.1f, 0.6f).eyeHeight(0.35f)
                    .clientTrackingRange(10).updateInterval(2)
                    .build("hole_sucorail"));

    /**
     * Takes the holder rather than the resolved type, so the egg can be built before the entity
     * type exists. The two ints are the egg's base and spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_SUCORAIL =
            FentetiaHole.OBJETS.register("hole_sucorail_spawn_egg",
                    () -> new DeferredSpawnEggItem(SUCORAIL, 0x7282A3, 0xA83B38,
                            new Item.Properties()));

    /**
     * Saturation is nutrition × modifier × 2, so 2 × 0.2 × 2 = 0.8. Each meal has a 0.5 chance of
     * Hunger I (amplifier 0) for 20 × 15 = 300 ticks, which is 15 seconds at 20 ticks per second.
     */
    public static final DeferredItem<Item> VIANDE_SUCORAIL = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_viande_sucorail", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.2f)
                            .effect(() -> new MobEffectInstance(MobEffects.HUNGER, 20 * 15, 0), 0.5f)
                            .build()));
    /**
     * Cooking removes the side effect and raises the values to 6 nutrition and 6 × 0.6 × 2 = 7.2
     * saturation.
     */
    public static final DeferredItem<Item> VIANDE_SUCORAIL_CUITE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_viande_sucorail_cuite", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.6f).build()));
    /**
     * These materials use default item properties: no food, default rarity, stacks of 64.
     */
    public static final DeferredItem<Item> PEAU_SUCORAIL =
            FentetiaHole.OBJETS.registerSimpleItem("hole_peau_sucorail");
    public static final DeferredItem<Item> VENTOUSE_SUCORAIL =
            FentetiaHole.OBJETS.registerSimpleItem("hole_ventouse_sucorail");

    // ── Carapince ──

    public static final DeferredHolder<EntityType<?>, EntityType<Carapince>> CARAPINCE =
            FentetiaHole.ENTITES.register("hole_carapince", () -> EntityType.Builder
                    .of(Carapince::new, MobCategory.MONSTER)
                    .sized(1.0f, 0.7f).eyeHeight(0.45f)
                    .clientTrackingRange(10)
                    .build("hole_carapince"));

    /**
     * The egg resolves CARAPINCE lazily, like every egg in this class. The carapince is a 1.0 ×
     * 0.7 MONSTER, so it counts toward the hostile mob cap.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_CARAPINCE =
            FentetiaHole.OBJETS.register("hole_carapince_spawn_egg",
                    () -> new DeferredSpawnEggItem(CARAPINCE, 0x4C2C33, 0xC4554A,
                            new Item.Properties()));

    public static final DeferredItem<Item> CHAIR_CARAPINCE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_chair_carapince", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.3f)
                            .effect(() -> new MobEffectInstance(MobEffects.POISON, 20 * 4, 0), 0.3f)
                            .build()));
    /**
     * 7 nutrition and 7 × 0.8 × 2 = 11.2 saturation, with no effect attached.
     */
    public static final DeferredItem<Item> CHAIR_CARAPINCE_CUITE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_chair_carapince_cuite", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(7).saturationModifier(0.8f).build()));
    public static final DeferredItem<Item> ECAILLE_CARAPINCE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_ecaille_carapince");
    public static final DeferredItem<Item> DARD_CARAPINCE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_dard_carapince");

    // ── Sylvemousse ──

    public static final DeferredHolder<EntityType<?>, EntityType<Sylvemousse>> SYLVEMOUSSE =
            FentetiaHole.ENTITES.register("hole_sylvemousse", () -> EntityType.Builder
                    .of(Sylvemousse::new, MobCategory.CREATURE)
                    .sized(1.6f, 2.0f).eyeHeight(2.4f)
                    .passengerAttachments(1.95f)
                    .clientTrackingRange(10)
                    .build("hole_sylvemousse"));

    /**
     * The sylvemousse it spawns is a CREATURE, not a MONSTER, so it counts toward the passive cap.
     * Its passengerAttachments(1.95) sets where a rider sits on its 2.0-tall body.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_SYLVEMOUSSE =
            FentetiaHole.OBJETS.register("hole_sylvemousse_spawn_egg",
                    () -> new DeferredSpawnEggItem(SYLVEMOUSSE, 0x6FA338, 0x9C7E5B,
                            new Item.Properties()));

    /**
     * 3 × 0.3 × 2 = 1.8 saturation raw.
     */
    public static final DeferredItem<Item> VIANDE_SYLVEMOUSSE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_viande_sylvemousse", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3f).build()));
    /**
     * 8 × 0.8 × 2 = 12.8 saturation once cooked.
     */
    public static final DeferredItem<Item> VIANDE_SYLVEMOUSSE_CUITE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_viande_sylvemousse_cuite", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.8f).build()));
    public static final DeferredItem<Item> MOUSSE_SYLVEMOUSSE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_mousse_sylvemousse");
    public static final DeferredItem<Item> CORNE_SYLVEMOUSSE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_corne_sylvemousse");

    // ── Rubanelle ──

    public static final DeferredHolder<EntityType<?>, EntityType<Rubanelle>> RUBANELLE =
            FentetiaHole.ENTITES.register("hole_rubanelle", () -> EntityType.Builder
                    .of(Rubanelle::new, MobCategory.MONSTER)
                    .sized(1.4f, 1.6f).eyeHeight(1.3f)
                    .clientTrackingRange(12).updateInterval(2)
                    .build("hole_rubanelle"));

    /**
     * The rubanelle is tracked from 12 chunks, further than most types here, and synced every 2
     * ticks.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_RUBANELLE =
            FentetiaHole.OBJETS.register("hole_rubanelle_spawn_egg",
                    () -> new DeferredSpawnEggItem(RUBANELLE, 0xF2F0EC, 0xB0222E,
                            new Item.Properties()));

    /**
     * 2 × 0.3 × 2 = 1.2 saturation raw, and 6 × 0.7 × 2 = 8.4 once cooked.
     */
    public static final DeferredItem<Item> VIANDE_RUBANELLE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_viande_rubanelle", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.3f).build()));
    public static final DeferredItem<Item> VIANDE_RUBANELLE_CUITE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_viande_rubanelle_cuite", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.7f).build()));
    public static final DeferredItem<Item> FOURRURE_RUBANELLE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_fourrure_rubanelle");
    public static final DeferredItem<Item> RUBAN_RUBANELLE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_ruban_rubanelle");

    // ── Cranepine ──

    public static final DeferredHolder<EntityType<?>, EntityType<Cranepine>> CRANEPINE =
            FentetiaHole.ENTITES.register("hole_cranepine", () -> EntityType.Builder
                    .of(Cranepine::new, MobCategory.MONSTER)
                    .sized(1.9f, 1.75f).eyeHeight(1.3f)
                    .clientTrackingRange(10)
                    .build("hole_cranepine"));

    /** L'épine lancée par la cranepine. */
    public static final DeferredHolder<EntityType<?>, EntityType<EpineCranepine>> EPINE_CRANEPINE =
            FentetiaHole.ENTITES.register("hole_epine_cranepine", () -> EntityType.Builder
                    .<EpineCranepine>of(EpineCranepine::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f).eyeHeight(0.13f)
                    .clientTrackingRange(4).updateInterval(20)
                    .build("hole_epine_cranepine"));

    /**
     * The cranepine is a 1.9 × 1.75 MONSTER. Its thorn, EPINE_CRANEPINE, is a separate MISC type
     * that clients track from only 4 chunks and update every 20 ticks.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_CRANEPINE =
            FentetiaHole.OBJETS.register("hole_cranepine_spawn_egg",
                    () -> new DeferredSpawnEggItem(CRANEPINE, 0xE6E0D2, 0x8A1F1A,
                            new Item.Properties()));

    /**
     * 3 × 0.3 × 2 = 1.8 saturation, plus a 0.4 chance of Nausea (CONFUSION) for 20 × 6 = 120
     * ticks.
     */
    public static final DeferredItem<Item> VIANDE_CRANEPINE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_viande_cranepine", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3f)
                            .effect(() -> new MobEffectInstance(MobEffects.CONFUSION, 20 * 6, 0), 0.4f)
                            .build()));
    /**
     * 8 × 0.9 × 2 = 14.4 saturation cooked.
     */
    public static final DeferredItem<Item> VIANDE_CRANEPINE_CUITE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_viande_cranepine_cuite", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.9f).build()));
    public static final DeferredItem<Item> TOISON_CRANEPINE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_toison_cranepine");
    public static final DeferredItem<Item> PIQUANT_CRANEPINE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_piquant_cranepine");

    // ── Arpenteur ──

    public static final DeferredHolder<EntityType<?>, EntityType<Arpenteur>> ARPENTEUR =
            FentetiaHole.ENTITES.register("hole_arpenteur", () -> EntityType.Builder
                    .of(Arpenteur::new, MobCategory.CREATURE)
                    .sized(11.0f, 29.0f).eyeHeight(27.0f)
                    .clientTrackingRange(16).updateInterval(2)
                    .build("hole_arpenteur"));

    /**
     * The arpenteur it spawns is by far the largest type here: 11 blocks wide and 29 tall, eyes at
     * 27, tracked from 16 chunks and synced every 2 ticks.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_ARPENTEUR =
            FentetiaHole.OBJETS.register("hole_arpenteur_spawn_egg",
                    () -> new DeferredSpawnEggItem(ARPENTEUR, 0xEEE6D2, 0xD9692A,
                            new Item.Properties()));

    /**
     * 4 × 0.4 × 2 = 3.2 saturation raw.
     */
    public static final DeferredItem<Item> VIANDE_ARPENTEUR = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_viande_arpenteur", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.4f).build()));
    /**
     * Cooked gives 9 × 1.0 × 2 = 18 saturation, the highest of the meats registered here.
     */
    public static final DeferredItem<Item> VIANDE_ARPENTEUR_CUITE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_viande_arpenteur_cuite", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(9).saturationModifier(1.0f).build()));
    public static final DeferredItem<Item> CUIR_ARPENTEUR =
            FentetiaHole.OBJETS.registerSimpleItem("hole_cuir_arpenteur");
    /**
     * EPIC rarity changes the name colour. stacksTo(16) caps a stack at 16 instead of 64.
     */
    public static final DeferredItem<Item> SPIRALE_ARPENTEUR =
            FentetiaHole.OBJETS.registerSimpleItem("hole_spirale_arpenteur",
                    new Item.Properties().rarity(Rarity.EPIC).stacksTo(16));

    // ── Frondelame ──

    public static final DeferredHolder<EntityType<?>, EntityType<Frondelame>> FRONDELAME =
            FentetiaHole.ENTITES.register("hole_frondelame", () -> EntityType.Builder
                    .of(Frondelame::new, MobCategory.MONSTER)
                    .sized(0.45f, 0.35f).eyeHeight(0.2f)
                    .clientTrackingRange(8).updateInterval(2)
                    .build("hole_frondelame"));

    /**
     * The frondelame is a small 0.45 × 0.35 MONSTER tracked from 8 chunks and synced every 2
     * ticks.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_FRONDELAME =
            FentetiaHole.OBJETS.register("hole_frondelame_spawn_egg",
                    () -> new DeferredSpawnEggItem(FRONDELAME, 0x4C872F, 0xB32A2A,
                            new Item.Properties()));

    /**
     * fast() shortens the eating time. Nutrition 1 gives 1 × 0.2 × 2 = 0.4 saturation.
     */
    public static final DeferredItem<Item> CHAIR_FRONDELAME = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_chair_frondelame", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(1).saturationModifier(0.2f).fast()
                            .build()));
    /**
     * Grilled stays fast to eat, at 3 nutrition and 3 × 0.5 × 2 = 3.0 saturation.
     */
    public static final DeferredItem<Item> CHAIR_FRONDELAME_GRILLEE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_chair_frondelame_grillee", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.5f).fast()
                            .build()));
    public static final DeferredItem<Item> AILE_FRONDELAME =
            FentetiaHole.OBJETS.registerSimpleItem("hole_aile_frondelame");
    /**
     * UNCOMMON only changes the displayed name colour and leaves the stack size alone.
     */
    public static final DeferredItem<Item> MANDIBULE_FRONDELAME =
            FentetiaHole.OBJETS.registerSimpleItem("hole_mandibule_frondelame",
                    new Item.Properties().rarity(Rarity.UNCOMMON));

    // ── Pelotin ──

    public static final DeferredHolder<EntityType<?>, EntityType<Pelotin>> PELOTIN =
            FentetiaHole.ENTITES.register("hole_pelotin", () -> EntityType.Builder
                    .of(Pelotin::new, MobCategory.CREATURE)
                    .sized(0.55f, 0.5f).eyeHeight(0.4f)
                    .clientTrackingRange(10)
                    .build("hole_pelotin"));

    /**
     * The pelotin it spawns is a 0.55 × 0.5 CREATURE.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_PELOTIN =
            FentetiaHole.OBJETS.register("hole_pelotin_spawn_egg",
                    () -> new DeferredSpawnEggItem(PELOTIN, 0xE8D9BC, 0xB8885A,
                            new Item.Properties()));

    /**
     * 2 × 0.3 × 2 = 1.2 saturation raw, and 5 × 0.6 × 2 = 6.0 once roasted.
     */
    public static final DeferredItem<Item> CHAIR_PELOTIN = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_chair_pelotin", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.3f)
                            .build()));
    public static final DeferredItem<Item> CHAIR_PELOTIN_ROTIE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_chair_pelotin_rotie", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.6f)
                            .build()));
    public static final DeferredItem<Item> DUVET_PELOTIN =
            FentetiaHole.OBJETS.registerSimpleItem("hole_duvet_pelotin");
    public static final DeferredItem<Item> PELOTE_DOREE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_pelote_doree", new Item.Properties().rarity(Rarity.UNCOMMON));

    // ── Cornelanterne ──

    public static final DeferredHolder<EntityType<?>, EntityType<Cornelanterne>> CORNELANTERNE =
            FentetiaHole.ENTITES.register("hole_cornelanterne", () -> EntityType.Builder
                    .of(Cornelanterne::new, MobCategory.CREATURE)
                    .sized(0.7f, 1.3f).eyeHeight(1.45f)
                    .clientTrackingRange(10)
                    .build("hole_cornelanterne"));

    /**
     * The cornelanterne it spawns is a 0.7 × 1.3 CREATURE.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_CORNELANTERNE =
            FentetiaHole.OBJETS.register("hole_cornelanterne_spawn_egg",
                    () -> new DeferredSpawnEggItem(CORNELANTERNE, 0x4A3242, 0xD9CDB0,
                            new Item.Properties()));

    /**
     * 3 × 0.3 × 2 = 1.8 saturation raw, and 7 × 0.8 × 2 = 11.2 roasted.
     */
    public static final DeferredItem<Item> VENAISON_CORNELANTERNE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_venaison_cornelanterne", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3f).build()));
    public static final DeferredItem<Item> VENAISON_CORNELANTERNE_ROTIE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_venaison_cornelanterne_rotie", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(7).saturationModifier(0.8f).build()));
    public static final DeferredItem<Item> PEAU_CORNELANTERNE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_peau_cornelanterne");
    public static final DeferredItem<Item> BULBE_LANTERNE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_bulbe_lanterne",
                    new Item.Properties().rarity(Rarity.UNCOMMON));

    // ── Floracaille ──

    public static final DeferredHolder<EntityType<?>, EntityType<Floracaille>> FLORACAILLE =
            FentetiaHole.ENTITES.register("hole_floracaille", () -> EntityType.Builder
                    .of(Floracaille::new, MobCategory.CREATURE)
                    .sized(0.8f, 0.7f).eyeHeight(0.35f)
                    .clientTrackingRange(10)
                    .build("hole_floracaille"));

    /**
     * The floracaille it spawns is a 0.8 × 0.7 CREATURE.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_FLORACAILLE =
            FentetiaHole.OBJETS.register("hole_floracaille_spawn_egg",
                    () -> new DeferredSpawnEggItem(FLORACAILLE, 0x625630, 0x9C6CC0,
                            new Item.Properties()));

    /**
     * 2 × 0.3 × 2 = 1.2 saturation raw, and 6 × 0.7 × 2 = 8.4 grilled.
     */
    public static final DeferredItem<Item> CHAIR_FLORACAILLE = FentetiaHole.OBJETS.registerSimpleItem(
            "hole_chair_floracaille", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.3f).build()));
    public static final DeferredItem<Item> CHAIR_FLORACAILLE_GRILLEE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_chair_floracaille_grillee", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.7f).build()));
    public static final DeferredItem<Item> ECAILLE_FLORACAILLE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_ecaille_floracaille");
    public static final DeferredItem<Item> FRAGMENT_FLEURI =
            FentetiaHole.OBJETS.registerSimpleItem("hole_fragment_fleuri",
                    new Item.Properties().rarity(Rarity.UNCOMMON));

    // ── Oiseaux de Plaine : une seule classe OiseauS3, une espèce par entité ──

    public static final DeferredHolder<EntityType<?>, EntityType<OiseauS3>> CARILLONNET =
            FentetiaHole.ENTITES.register("hole_carillonnet", () -> EntityType.Builder
                    .<OiseauS3>of((t, l) -> new OiseauS3(t, l, OiseauS3.Espece.CARILLONNET), MobCategory.CREATURE)
                    .sized(0.35f, 0.45f).eyeHeight(0.35f)
                    .clientTrackingRange(8)
                    .build("hole_carillonnet"));
    /**
     * The bird types build OiseauS3 through a lambda that fixes the species. One class therefore
     * serves five entity types, each with its own size, egg and drops. This egg spawns the
     * carillonnet type.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_CARILLONNET =
            FentetiaHole.OBJETS.register("hole_carillonnet_spawn_egg",
                    () -> new DeferredSpawnEggItem(CARILLONNET, 0x6A4A2C, 0xE0A64A,
                            new Item.Properties()));
    /**
     * Bird thighs follow one scale. Small birds give 1 nutrition (0.4 saturation) raw and 4 (4.8)
     * roasted. The echassine and pie-mousse give 2 (1.2) and 5 (6.0).
     */
    public static final DeferredItem<Item> CUISSE_CARILLONNET = FentetiaHole.OBJETS
            .registerSimpleItem("hole_cuisse_carillonnet", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(1).saturationModifier(0.2f).build()));
    public static final DeferredItem<Item> CUISSE_CARILLONNET_ROTIE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_cuisse_carillonnet_rotie", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.6f).build()));
    public static final DeferredItem<Item> PLUME_CARILLONNET =
            FentetiaHole.OBJETS.registerSimpleItem("hole_plume_carillonnet");
    public static final DeferredItem<Item> CLOCHETTE_CARILLONNET =
            FentetiaHole.OBJETS.registerSimpleItem("hole_clochette_carillonnet",
                    new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * Same pattern with Espece.ECHASSINE. Its 0.85-tall hitbox is the tallest of the birds.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OiseauS3>> ECHASSINE =
            FentetiaHole.ENTITES.register("hole_echassine", () -> EntityType.Builder
                    .<OiseauS3>of((t, l) -> new OiseauS3(t, l, OiseauS3.Espece.ECHASSINE), MobCategory.CREATURE)
                    .sized(0.45f, 0.85f).eyeHeight(0.75f)
                    .clientTrackingRange(8)
                    .build("hole_echassine"));
    /**
     * Spawns the echassine type, which differs from the other birds only by the Espece passed in
     * its factory.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_ECHASSINE =
            FentetiaHole.OBJETS.register("hole_echassine_spawn_egg",
                    () -> new DeferredSpawnEggItem(ECHASSINE, 0x7A8A8A, 0xC8A020,
                            new Item.Properties()));
    public static final DeferredItem<Item> CUISSE_ECHASSINE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_cuisse_echassine", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.3f).build()));
    public static final DeferredItem<Item> CUISSE_ECHASSINE_ROTIE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_cuisse_echassine_rotie", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.6f).build()));
    public static final DeferredItem<Item> PLUME_ECHASSINE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_plume_echassine");
    public static final DeferredItem<Item> BEC_ROSEAU =
            FentetiaHole.OBJETS.registerSimpleItem("hole_bec_roseau",
                    new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * Same pattern with Espece.PLANELLE, sized 0.4 × 0.45.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OiseauS3>> PLANELLE =
            FentetiaHole.ENTITES.register("hole_planelle", () -> EntityType.Builder
                    .<OiseauS3>of((t, l) -> new OiseauS3(t, l, OiseauS3.Espece.PLANELLE), MobCategory.CREATURE)
                    .sized(0.4f, 0.45f).eyeHeight(0.35f)
                    .clientTrackingRange(8)
                    .build("hole_planelle"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_PLANELLE =
            FentetiaHole.OBJETS.register("hole_planelle_spawn_egg",
                    () -> new DeferredSpawnEggItem(PLANELLE, 0x4C6890, 0xEAF0F2,
                            new Item.Properties()));
    public static final DeferredItem<Item> CUISSE_PLANELLE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_cuisse_planelle", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(1).saturationModifier(0.2f).build()));
    public static final DeferredItem<Item> CUISSE_PLANELLE_ROTIE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_cuisse_planelle_rotie", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.6f).build()));
    public static final DeferredItem<Item> PLUME_PLANELLE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_plume_planelle");
    public static final DeferredItem<Item> PLUME_SUSPENTE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_plume_suspente",
                    new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * Same pattern with Espece.PIE_MOUSSE, sized 0.45 × 0.55.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OiseauS3>> PIE_MOUSSE =
            FentetiaHole.ENTITES.register("hole_pie_mousse", () -> EntityType.Builder
                    .<OiseauS3>of((t, l) -> new OiseauS3(t, l, OiseauS3.Espece.PIE_MOUSSE), MobCategory.CREATURE)
                    .sized(0.45f, 0.55f).eyeHeight(0.45f)
                    .clientTrackingRange(8)
                    .build("hole_pie_mousse"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_PIE_MOUSSE =
            FentetiaHole.OBJETS.register("hole_pie_mousse_spawn_egg",
                    () -> new DeferredSpawnEggItem(PIE_MOUSSE, 0x1E2A1E, 0x548A36,
                            new Item.Properties()));
    public static final DeferredItem<Item> CUISSE_PIE_MOUSSE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_cuisse_pie_mousse", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.3f).build()));
    public static final DeferredItem<Item> CUISSE_PIE_MOUSSE_ROTIE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_cuisse_pie_mousse_rotie", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.6f).build()));
    public static final DeferredItem<Item> PLUME_PIE_MOUSSE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_plume_pie_mousse");
    public static final DeferredItem<Item> BIBELOT_PIE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_bibelot_pie",
                    new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * Same pattern with Espece.BAIECRETE. It shares the carillonnet's 0.35 × 0.45 size.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OiseauS3>> BAIECRETE =
            FentetiaHole.ENTITES.register("hole_baiecrete", () -> EntityType.Builder
                    .<OiseauS3>of((t, l) -> new OiseauS3(t, l, OiseauS3.Espece.BAIECRETE), MobCategory.CREATURE)
                    .sized(0.35f, 0.45f).eyeHeight(0.35f)
                    .clientTrackingRange(8)
                    .build("hole_baiecrete"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_BAIECRETE =
            FentetiaHole.OBJETS.register("hole_baiecrete_spawn_egg",
                    () -> new DeferredSpawnEggItem(BAIECRETE, 0x62384A, 0xB8222C,
                            new Item.Properties()));
    public static final DeferredItem<Item> CUISSE_BAIECRETE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_cuisse_baiecrete", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(1).saturationModifier(0.2f).build()));
    public static final DeferredItem<Item> CUISSE_BAIECRETE_ROTIE = FentetiaHole.OBJETS
            .registerSimpleItem("hole_cuisse_baiecrete_rotie", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.6f).build()));
    public static final DeferredItem<Item> PLUME_BAIECRETE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_plume_baiecrete");
    /**
     * Unlike the other rare drops, this one is food. alwaysEdible lets it be eaten on a full
     * hunger bar, and fast() shortens eating. It gives 1 nutrition with 1 × 0.6 × 2 = 1.2
     * saturation.
     */
    public static final DeferredItem<Item> BAIE_CRETE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_baie_crete",
                    new Item.Properties().rarity(Rarity.UNCOMMON)
                            .food(new FoodProperties.Builder().nutrition(1).saturationModifier(0.6f)
                                    .alwaysEdible().fast().build()));

    /**
     * The class holds only static registrations and handlers, so it is never instantiated.
     */
    private FaunePlaine() {
    }

    public static void init() {
        // addListener infers the event type from garder's parameter. It therefore receives only
        // LevelTickEvent.Post, once per level per tick, on the game bus rather than the mod bus.
        NeoForge.EVENT_BUS.addListener(FaunePlaine::garder);
        EquipementS3.init();
    }

    /**
     * Called on the mod bus during attribute creation. Each type is mapped to the builder its own
     * class returns. The five birds share OiseauS3.attributs but each passes its Espece, so their
     * stats can differ. A living type left off this list has no attribute map; EPINE_CRANEPINE is
     * not listed.
     */
    @SubscribeEvent
    public static void attributs(EntityAttributeCreationEvent e) {
        e.put(SUCORAIL.get(), Sucorail.attributs().build());
        e.put(CARAPINCE.get(), Carapince.attributs().build());
        e.put(SYLVEMOUSSE.get(), Sylvemousse.attributs().build());
        e.put(RUBANELLE.get(), Rubanelle.attributs().build());
        e.put(CRANEPINE.get(), Cranepine.attributs().build());
        e.put(ARPENTEUR.get(), Arpenteur.attributs().build());
        e.put(FRONDELAME.get(), Frondelame.attributs().build());
        e.put(PELOTIN.get(), Pelotin.attributs().build());
        e.put(CORNELANTERNE.get(), Cornelanterne.attributs().build());
        e.put(FLORACAILLE.get(), Floracaille.attributs().build());
        // The Espece here must match the one baked into CARILLONNET's factory, or the entity would
        // get another species' stats. The same holds for the four lines below.
        e.put(CARILLONNET.get(), OiseauS3.attributs(OiseauS3.Espece.CARILLONNET).build());
        e.put(ECHASSINE.get(), OiseauS3.attributs(OiseauS3.Espece.ECHASSINE).build());
        e.put(PLANELLE.get(), OiseauS3.attributs(OiseauS3.Espece.PLANELLE).build());
        e.put(PIE_MOUSSE.get(), OiseauS3.attributs(OiseauS3.Espece.PIE_MOUSSE).build());
        e.put(BAIECRETE.get(), OiseauS3.attributs(OiseauS3.Espece.BAIECRETE).build());
    }

    /**
     * REPLACE overrides any placement already registered for a type. The final decision on each
     * spot is the type's own peutApparaitre predicate. The five birds share OiseauS3's predicate.
     */
    @SubscribeEvent
    public static void placements(RegisterSpawnPlacementsEvent e) {
        // Only the sucorail spawns IN_WATER at the OCEAN_FLOOR heightmap, which is the top of the
        // first solid block under the water column.
        e.register(SUCORAIL.get(), SpawnPlacementTypes.IN_WATER, Heightmap.Types.OCEAN_FLOOR,
                Sucorail::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The other types are ON_GROUND with MOTION_BLOCKING_NO_LEAVES, so the spawn height lands
        // on solid blocks or fluid and ignores leaf canopies.
        e.register(CARAPINCE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Carapince::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(SYLVEMOUSSE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Sylvemousse::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(RUBANELLE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Rubanelle::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(CRANEPINE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Cranepine::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(ARPENTEUR.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Arpenteur::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(FRONDELAME.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Frondelame::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(PELOTIN.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Pelotin::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(CORNELANTERNE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Cornelanterne::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(FLORACAILLE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Floracaille::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(CARILLONNET.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, OiseauS3::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(ECHASSINE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, OiseauS3::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(PLANELLE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, OiseauS3::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(PIE_MOUSSE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, OiseauS3::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(BAIECRETE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, OiseauS3::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /**
     * Repeuplement progressif : toutes les 5 s, hors mode paisible et dans la strate 3,
     * l'étang le plus proche de chaque joueur non spectateur (à 40 blocs au plus)
     * reçoit au plus un sucorail.
     */
    static void garder(LevelTickEvent.Post ev) {
        // Only a ServerLevel can add entities, so any other level returns at once.
        if (!(ev.getLevel() instanceof ServerLevel niveau)) return;
        // Fires on game times whose remainder is 37 (137, 237, …), so every 100 ticks, or 5
        // seconds at 20 ticks per second. It stops in Peaceful and in any level whose chunk
        // generator is not GenerateurStrate3. The modulo is tested first, so the other checks run
        // only on the firing tick.
        if (niveau.getGameTime() % 100 != 37 || niveau.getDifficulty() == Difficulty.PEACEFUL
                || !(niveau.getChunkSource().getGenerator() instanceof GenerateurStrate3)) {
            return;
        }
        // The pond lookup needs the current stratum-3 terrain. When actuel() gives none, the whole
        // pass is skipped.
        TerrainStrate3 t = TerrainStrate3.actuel();
        if (t == null) return;
        // Iterates only the players of this level. Players elsewhere never trigger restocking
        // here.
        for (ServerPlayer j : niveau.players()) {
            // Spectators never cause a pond to be restocked.
            if (j.isSpectator()) continue;
            // etangPres takes the player's block coordinates. Its result is read as the pond's x
            // at index 0 and z at index 1, or null when no pond is found.
            int[] e = t.etangPres(j.getBlockX(), j.getBlockZ());
            // Distance is horizontal only, from the player's exact position. A player at x 10, z 0
            // and a pond at 40, 40 are √(30² + 40²) = 50 blocks apart, over 40, so that player is
            // skipped.
            if (e == null || Math.hypot(j.getX() - e[0], j.getZ() - e[1]) > 40) continue;
            // With max 1, each nearby player adds at most one sucorail per 5-second cycle. Two
            // players near the same pond each make a call in the same tick, so up to two may be
            // added.
            repeupler(niveau, e[0], e[1], 1);
        }
    }

    /** Fait renaître jusqu'à {@code max} sucorails au plafond 3 autour d'un étang ; retourne l'ajout. */
    public static int repeupler(ServerLevel niveau, int cx, int cz, int max) {
        // seulement si les entités tournent tout autour de l'étang
        for (int dx = -24; dx <= 24; dx += 24)
            for (int dz = -24; dz <= 24; dz += 24)
                if (!niveau.isPositionEntityTicking(new BlockPos(cx + dx, 78, cz + dz)))
                    return 0;
        // nettoie le surnombre inactif
        List<Sucorail> la = niveau.getEntitiesOfClass(Sucorail.class, Sucorail.zoneEtang(cx, cz));
        // Reached only when all nine points at cx−24, cx, cx+24 by cz−24, cz, cz+24 (y 78) are
        // entity-ticking. Otherwise 0 is returned with no cleanup. Entries from index GARDES
        // onward are the surplus, in the list's order. Only those in state FOND with no target are
        // discarded; the rest stay even above the cap.
        for (int i = Sucorail.GARDES; i < la.size(); i++)
            if (la.get(i).etat() == Sucorail.FOND && la.get(i).getTarget() == null) la.get(i).discard();
        // n is capped rather than recounted after discards. If the list held GARDES or more, n
        // equals GARDES, and the loop adds nothing this call even when some were discarded.
        int n = Math.min(la.size(), Sucorail.GARDES);
        // Counts only entities actually added to the level. This is the value returned.
        int ajout = 0;
        // Ends at whichever comes first, the cap or max. With 2 present, a cap of 3 and max 1, one
        // is added and 1 is returned.
        while (n < Sucorail.GARDES && ajout < max) {
            // A floor spot is drawn from the level's random source, so successive calls may pick
            // different spots.
            BlockPos p = Sucorail.fondEtang(niveau, cx, cz, niveau.random);
            // Every early return hands back the count added so far, so a caller can get fewer than
            // max.
            if (p == null) return ajout;
            // Refuses to spawn within 8 blocks of a player. This ends the whole call instead of
            // trying another spot.
            if (niveau.getNearestPlayer(p.getX(), p.getY(), p.getZ(), 8, false) != null) return ajout;
            // A new entity of the registered type. create may yield null, in which case the call
            // stops with the count so far.
            Sucorail s = SUCORAIL.get().create(niveau);
            if (s == null) return ajout;
            // Placed at the block's centre in x and z and at the block's own y, with a random yaw
            // between 0 and 360 degrees and zero pitch.
            s.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, niveau.random.nextFloat() * 360f, 0);
            // Runs the mob's spawn-time setup before it enters the level. EVENT marks it as
            // spawned by game logic rather than natural spawning, and null passes no shared group
            // data.
            s.finalizeSpawn(niveau, niveau.getCurrentDifficultyAt(p), MobSpawnType.EVENT, null);
            // Anchors the sucorail to this pond's centre, at its own spawn height.
            s.garder(new BlockPos(cx, p.getY(), cz));
            // If the level rejects the entity, the attempt ends, and neither n nor the added count
            // advances.
            if (!niveau.addFreshEntity(s)) return ajout;
            // Both counters move only after a successful add. n stops the loop at the cap; the
            // added count stops it at max.
            n++;
            ajout++;
        }
        // Normal exit, reached when the cap or max is met; 0 if nothing was needed.
        return ajout;
    }
}
