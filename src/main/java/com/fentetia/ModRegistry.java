/*
 * Declares the mod's items, blocks, block entity types, entity types, menu types and particle
 * types through six deferred registers, and publishes each entry as a static holder. Each
 * registration stores a supplier when the class initializes, the register builds the object later,
 * and code elsewhere reads it through the holder's get(). The suppliers depend on a strict order:
 * block items and block entity types call get() on block holders, which works only because the
 * block register is processed before those registers. The two variant families, earth swords and
 * repair hammers, are registered in a loop inside the static block and looked up through epeeTerre
 * and marteau.
 */
package com.fentetia;

import com.fentetia.block.AncreBlock;
import com.fentetia.block.AnneauBlock;
import com.fentetia.block.BlackSmokerBlock;
import com.fentetia.block.BlackSmokerBlockEntity;
import com.fentetia.block.CanonBlock;
import com.fentetia.block.CanonBlockEntity;
import com.fentetia.block.GouvernailBlock;
import com.fentetia.block.SafranBlock;
import com.fentetia.block.SargassumBlock;
import com.fentetia.block.SargassumPlantBlock;
import com.fentetia.chimere.AnePackMenu;
import com.fentetia.chimere.ChevalSaddlebagMenu;
import com.fentetia.chimere.LamaPackMenu;
import com.fentetia.chimere.MulePackMenu;
import com.fentetia.entity.BloodBallEntity;
import com.fentetia.entity.BloodSiphonEntity;
import com.fentetia.entity.BloodSlashEntity;
import com.fentetia.entity.BloodSpikeEntity;
import com.fentetia.entity.BloodTornadoEntity;
import com.fentetia.entity.BouletCanonEntity;
import com.fentetia.entity.ColosseEntity;
import com.fentetia.entity.CorpsMeditationEntity;
import com.fentetia.entity.CouleeEntity;
import com.fentetia.entity.DisqueTelluriqueEntity;
import com.fentetia.entity.EarthBlockEntity;
import com.fentetia.entity.EarthCrushEntity;
import com.fentetia.entity.EarthDomeShardEntity;
import com.fentetia.entity.EarthPillarEntity;
import com.fentetia.entity.EarthSlideEntity;
import com.fentetia.entity.EruptionEntity;
import com.fentetia.entity.FilsSangEntity;
import com.fentetia.entity.FormeFeuEntity;
import com.fentetia.entity.FormeVentEntity;
import com.fentetia.entity.IceCrushEntity;
import com.fentetia.entity.IcePrisonEntity;
import com.fentetia.entity.IceSpikeEntity;
import com.fentetia.entity.IceWaveEntity;
import com.fentetia.entity.LameSismiqueEntity;
import com.fentetia.entity.LanceObsidienneEntity;
import com.fentetia.entity.LavaBallEntity;
import com.fentetia.entity.MegaPicGlaceEntity;
import com.fentetia.entity.MegaPicTerreEntity;
import com.fentetia.entity.MeteoreTelluriqueEntity;
import com.fentetia.entity.PicObsidienneEntity;
import com.fentetia.entity.PlayerIllusionEntity;
import com.fentetia.entity.RampeTelluriqueEntity;
import com.fentetia.entity.SiphonChaleurEntity;
import com.fentetia.entity.SphereVentEntity;
import com.fentetia.entity.ThrownSwordEntity;
import com.fentetia.entity.WaterBallEntity;
import com.fentetia.entity.WaterCocoonEntity;
import com.fentetia.entity.WaterPillarEntity;
import com.fentetia.entity.WaterShieldEntity;
import com.fentetia.entity.WaterSiphonEntity;
import com.fentetia.entity.WaterSlashEntity;
import com.fentetia.entity.WaterSlideEntity;
import com.fentetia.entity.WaterWaveEntity;
import com.fentetia.fluid.BrineFluids;
import com.fentetia.item.AmarreItem;
import com.fentetia.item.ArmureGlaceItem;
import com.fentetia.item.BatonPlaneurItem;
import com.fentetia.item.EpeItem;
import com.fentetia.item.EpeeFeuItem;
import com.fentetia.item.EpeeTerreItem;
import com.fentetia.item.EpeeTerreVariant;
import com.fentetia.item.EssenceEauItem;
import com.fentetia.item.EssenceFeuItem;
import com.fentetia.item.EssenceGivrerItem;
import com.fentetia.item.EssenceLaveItem;
import com.fentetia.item.InfiniteBowItem;
import com.fentetia.item.InfiniteDaggerItem;
import com.fentetia.item.MarteauReparationItem;
import com.fentetia.item.MarteauVariant;
import com.fentetia.item.PiglinBruteAxeItem;
import com.fentetia.item.PillardArrowItem;
import com.fentetia.item.PoisonArrowItem;
import com.fentetia.item.SlowArrowItem;
import com.fentetia.navire.AmarreNavire;
import com.fentetia.navire.NavireEntity;
import com.fentetia.navire.NavireMenu;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Declares everything the mod registers under the "fentetia" namespace. Each entry is declared
 * during class initialization as a supplier, and the object is only created when its register is
 * processed. A holder's get() therefore works only from then on. Reading any of these static
 * fields triggers that initialization, including the static block.
 */
public class ModRegistry {
  /** Toutes les variantes de l'épée de terre (un item par type). */
  public static final Map<EpeeTerreVariant, DeferredHolder<Item, Item>> EPEES_TERRE;

  /** Tous les marteaux de réparation, un item par variante. */
  public static final Map<MarteauVariant, DeferredHolder<Item, Item>> MARTEAUX;

  /**
   * Looks up the earth sword holder for one variant. The static block registers an entry for every
   * constant of EpeeTerreVariant, so any non-null variant finds a holder. A null variant returns
   * null from the EnumMap instead of throwing.
   */
  public static DeferredHolder<Item, Item> epeeTerre(EpeeTerreVariant variant) {
    // The returned holder can be stored right away, but its get() gives the item only after the
    // ITEMS register has been processed.
    return EPEES_TERRE.get(variant);
  }

  /**
   * Returns the repair hammer holder for a variant. It is built the same way as epeeTerre: the
   * static block maps every MarteauVariant constant, so the result is null only when the argument
   * is null.
   */
  public static DeferredHolder<Item, Item> marteau(MarteauVariant variant) {
    // Reading MARTEAUX from outside the class first runs the whole static initializer, so the map
    // is always filled by the time this line executes.
    return MARTEAUX.get(variant);
  }

  /**
   * This field must stay above the static block further down. Static initializers run in textual
   * order, so if the block came first, ITEMS would still be null and the first register call would
   * throw NullPointerException. All six registers share the "fentetia" namespace. An id only needs
   * to be unique within one register, which is why "canon" can name a block, an item and a block
   * entity at the same time.
   */
  public static final DeferredRegister<Item> ITEMS =
      DeferredRegister.create(BuiltInRegistries.ITEM, "fentetia");
  /**
   * Block holders from this register are read back with get() inside the BlockItem and
   * BlockEntityType suppliers. Those reads succeed only because blocks are registered before items
   * and block entity types.
   */
  public static final DeferredRegister<Block> BLOCKS =
      DeferredRegister.create(BuiltInRegistries.BLOCK, "fentetia");
  /**
   * Each block entity type here is built with Builder.of(factory, block).build(null). Its block
   * comes from a BLOCKS holder, so the supplier has to run after the blocks exist. The null
   * argument means no data fixer type is attached.
   */
  public static final DeferredRegister<BlockEntityType<?>> TILE_ENTITIES =
      DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "fentetia");
  /**
   * Every entity type in this register uses MobCategory.MISC. The string passed to each build call
   * is the same as its register id.
   */
  public static final DeferredRegister<EntityType<?>> ENTITIES =
      DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "fentetia");
  /**
   * Four menu types pair a plain constructor reference with FeatureFlags.DEFAULT_FLAGS. The ship
   * menu instead goes through IMenuTypeExtension.create, whose factory also receives a buffer of
   * extra data that the server sends when the menu opens.
   */
  public static final DeferredRegister<MenuType<?>> MENUS =
      DeferredRegister.create(BuiltInRegistries.MENU, "fentetia");
  /**
   * Both particle types are SimpleParticleType(false), so they carry no parameters and do not
   * bypass the client's particle limit.
   */
  public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
      DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, "fentetia");

  /**
   * Weapon and ammunition items whose constructors take no arguments, so each class sets its own
   * item properties. The ids are kept as written, because they are the keys stored in saved stacks
   * and used by recipes and models.
   */
  public static final DeferredHolder<Item, Item> DAGUE_INFINIE =
      ITEMS.register("dague_infinie", () -> new InfiniteDaggerItem());
  /**
   * Registered with the same no-argument pattern as the dagger. Only the register id and the class
   * change between these entries.
   */
  public static final DeferredHolder<Item, Item> ARC_INFINIE =
      ITEMS.register("arc_infinie", () -> new InfiniteBowItem());
  /**
   * The three arrow items use separate classes, so each arrow type keeps its own item id and
   * behaviour.
   */
  public static final DeferredHolder<Item, Item> FLECHE_LENTEUR =
      ITEMS.register("fleche_lenteur", () -> new SlowArrowItem());
  /**
   * Poison arrow item. Like its neighbours, it gets all of its properties from its own
   * constructor.
   */
  public static final DeferredHolder<Item, Item> FLECHE_EMPOISONNEE =
      ITEMS.register("fleche_empoisonnee", () -> new PoisonArrowItem());
  /**
   * Raider arrow item. Its id must stay unique within ITEMS, not across the other five registers.
   */
  public static final DeferredHolder<Item, Item> FLECHE_PILLARD =
      ITEMS.register("fleche_pillard", () -> new PillardArrowItem());
  /**
   * Axe item with no properties passed in; any durability or attack values come from
   * PiglinBruteAxeItem itself.
   */
  public static final DeferredHolder<Item, Item> HACHE_PIGLIN_BRUTE =
      ITEMS.register("hache_piglin_brute", () -> new PiglinBruteAxeItem());

  /**
   * The essence items get their Item.Properties from here, capped at 16 per stack instead of the
   * default 64. Changing the cap affects every stack of the item already in the world the next
   * time it merges or splits.
   */
  public static final DeferredHolder<Item, Item> ESSENCE_EAU =
      ITEMS.register("essence_eau", () -> new EssenceEauItem(new Item.Properties().stacksTo(16)));
  /**
   * Lava essence, registered the same way as the water essence with a stack size of 16.
   */
  public static final DeferredHolder<Item, Item> ESSENCE_LAVE =
      ITEMS.register("essence_lave", () -> new EssenceLaveItem(new Item.Properties().stacksTo(16)));
  /**
   * Fire essence. It uses the same stacking limit of 16 so that all essences behave alike in
   * inventories.
   */
  public static final DeferredHolder<Item, Item> ESSENCE_FEU =
      ITEMS.register("essence_feu", () -> new EssenceFeuItem(new Item.Properties().stacksTo(16)));
  /**
   * Fire sword, built by a no-argument constructor that supplies its own properties.
   */
  public static final DeferredHolder<Item, Item> EPEE_FEU =
      ITEMS.register("epee_feu", () -> new EpeeFeuItem());
  /**
   * Staff item, also built with no arguments. It sits in ITEMS next to the essences, but nothing
   * in this class ties the two together.
   */
  public static final DeferredHolder<Item, Item> BATON_PLANEUR =
      ITEMS.register("baton_planeur", () -> new BatonPlaneurItem());
  /**
   * Frost essence with a stack size of 16. Its class is also used for the entry that follows.
   */
  public static final DeferredHolder<Item, Item> ESSENCE_GIVRER =
      ITEMS.register(
          "essence_givrer", () -> new EssenceGivrerItem(new Item.Properties().stacksTo(16)));
  public static final DeferredHolder<Item, Item> ESSENCE_GLACE =
      ITEMS.register(
          "essence_glace", () -> new EssenceGivrerItem(new Item.Properties().stacksTo(16)));
  /**
   * Plain Item with no custom behaviour. Setting stacksTo(64) repeats the default stack size.
   */
  public static final DeferredHolder<Item, Item> SANG =
      ITEMS.register("sang", () -> new Item(new Item.Properties().stacksTo(64)));
  /**
   * Last item registered before the static block, so its registration runs before any earth sword
   * or hammer is added to ITEMS.
   */
  public static final DeferredHolder<Item, Item> EPE = ITEMS.register("epe", () -> new EpeItem());

  static {
    // EnumMap stores one slot per constant in ordinal order, so lookups are array accesses and
    // iteration follows the enum's declaration order.
    var map = new EnumMap<EpeeTerreVariant, DeferredHolder<Item, Item>>(EpeeTerreVariant.class);
    // values() returns every constant in declaration order. The earth sword items are therefore
    // added to ITEMS in that order, and each constant gets exactly one entry.
    for (EpeeTerreVariant variant : EpeeTerreVariant.values()) {
      // The enhanced-for variable is a new binding on each pass, so each supplier captures its own
      // variant and builds the matching EpeeTerreItem. Each getId() result must be distinct across
      // variants and from the other ITEMS ids, because they all share the one register.
      map.put(variant, ITEMS.register(variant.getId(), () -> new EpeeTerreItem(variant)));
    }
    // Wrapping the map makes put and remove throw UnsupportedOperationException for callers. The
    // underlying EnumMap is never exposed, so the mapping stays fixed after this assignment.
    // Assigning the blank final here is what lets the field be declared at the top of the class.
    EPEES_TERRE = Collections.unmodifiableMap(map);

    // Second EnumMap, built with the same pattern for the repair hammers and keyed by
    // MarteauVariant.
    var marteauMap = new EnumMap<MarteauVariant, DeferredHolder<Item, Item>>(MarteauVariant.class);
    // Iterates every MarteauVariant constant, so marteau() never misses a non-null variant.
    for (MarteauVariant variant : MarteauVariant.values()) {
      // MarteauVariant exposes its id through id() rather than getId(). Each lambda keeps its own
      // variant, and the ids share the ITEMS namespace with everything else registered there.
      marteauMap.put(
          variant, ITEMS.register(variant.id(), () -> new MarteauReparationItem(variant)));
    }
    // Published as an unmodifiable view, like EPEES_TERRE. These two assignments are the only
    // writes to the maps, and they happen once during class initialization.
    MARTEAUX = Collections.unmodifiableMap(marteauMap);
  }

  /**
   * The holder is typed with ArmorItem as its value, so get() hands back an ArmorItem without a
   * cast. The four pieces share the class ArmureGlaceItem and differ only in the ArmorItem.Type
   * they pass.
   */
  public static final DeferredHolder<Item, ArmorItem> ARMURE_GLACE_HELMET =
      ITEMS.register(
          "armure_glace_helmet", () -> new ArmureGlaceItem(ArmorItem.Type.HELMET));
  /**
   * Chestplate piece of the same set. Its constructor argument selects the equipment slot the item
   * fits.
   */
  public static final DeferredHolder<Item, ArmorItem> ARMURE_GLACE_CHESTPLATE =
      ITEMS.register(
          "armure_glace_chestplate",
          () -> new ArmureGlaceItem(ArmorItem.Type.CHESTPLATE));
  /**
   * Leggings piece, registered just like the other three and differing only in
   * ArmorItem.Type.LEGGINGS.
   */
  public static final DeferredHolder<Item, ArmorItem> ARMURE_GLACE_LEGGINGS =
      ITEMS.register(
          "armure_glace_leggings",
          () -> new ArmureGlaceItem(ArmorItem.Type.LEGGINGS));
  /**
   * Boots complete the four-piece set. Adding a piece means one more entry here with its own id
   * and type.
   */
  public static final DeferredHolder<Item, ArmorItem> ARMURE_GLACE_BOOTS =
      ITEMS.register(
          "armure_glace_boots", () -> new ArmureGlaceItem(ArmorItem.Type.BOOTS));

  /**
   * Barre de gouvernail — brûlable par la lave, détruite si poussée.
   */
  public static final DeferredHolder<Block, Block> GOUVERNAIL =
      BLOCKS.register(
          "gouvernail",
          () ->
              new GouvernailBlock(
                  BlockBehaviour.Properties.of()
                      .mapColor(MapColor.WOOD)
                      .instrument(NoteBlockInstrument.BASS)
                      .strength(2.0F)
                      .sound(SoundType.WOOD)
                      .noOcclusion()
                      .pushReaction(PushReaction.DESTROY)
                      .ignitedByLava()));
  /**
   * get() is called inside the supplier, so it runs only when ITEMS is processed, after the block
   * exists. Calling GOUVERNAIL.get() directly in the field initializer would fail, because the
   * block has not been created at class initialization. The item shares the id "gouvernail" with
   * its block.
   */
  public static final DeferredHolder<Item, Item> GOUVERNAIL_ITEM =
      ITEMS.register("gouvernail", () -> new BlockItem(GOUVERNAIL.get(), new Item.Properties()));

  /** Safran (rudder). */
  public static final DeferredHolder<Block, Block> SAFRAN =
      BLOCKS.register(
          "safran",
          () ->
              new SafranBlock(
                  BlockBehaviour.Properties.of()
                      .mapColor(MapColor.WOOD)
                      .instrument(NoteBlockInstrument.BASS)
                      .strength(2.5F)
                      .sound(SoundType.WOOD)
                      .noOcclusion()
                      .ignitedByLava()));
  /**
   * Block item for the rudder. Like the helm item, it resolves SAFRAN lazily and uses default
   * Item.Properties, so it stacks to 64.
   */
  public static final DeferredHolder<Item, Item> SAFRAN_ITEM =
      ITEMS.register("safran", () -> new BlockItem(SAFRAN.get(), new Item.Properties()));

  /** Canon de navire. */
  public static final DeferredHolder<Block, Block> CANON =
      BLOCKS.register(
          "canon",
          () ->
              new CanonBlock(
                  BlockBehaviour.Properties.of()
                      .mapColor(MapColor.METAL)
                      .instrument(NoteBlockInstrument.BASEDRUM)
                      .strength(3.5F)
                      .sound(SoundType.METAL)
                      .noOcclusion()));
  /**
   * Item form of the cannon, one of the three "canon" entries spread across three registers. The
   * block entity type for the same block is registered separately in TILE_ENTITIES.
   */
  public static final DeferredHolder<Item, Item> CANON_ITEM =
      ITEMS.register("canon", () -> new BlockItem(CANON.get(), new Item.Properties()));
  /** Poudre à canon. */
  public static final DeferredHolder<Item, Item> POUDRE_CANON =
      ITEMS.register("poudre_canon", () -> new Item(new Item.Properties()));

  /** Ancre (objet simple, empilable par 16). */
  public static final DeferredHolder<Item, Item> ANCRE =
      ITEMS.register("ancre", () -> new Item(new Item.Properties().stacksTo(16)));
  /** Ancre de navire. */
  public static final DeferredHolder<Block, Block> ANCRE_NAVIRE =
      BLOCKS.register(
          "ancre_navire",
          () ->
              new AncreBlock(
                  BlockBehaviour.Properties.of()
                      .mapColor(MapColor.METAL)
                      .strength(5.0F, 6.0F)
                      .requiresCorrectToolForDrops()
                      .sound(SoundType.CHAIN)
                      .noOcclusion()));
  /**
   * Unlike the other block items, the anchor block item caps stacks at 16, the same as the plain
   * anchor item above. It must still be created after ANCRE_NAVIRE, which is why get() stays
   * inside the lambda.
   */
  public static final DeferredHolder<Item, Item> ANCRE_NAVIRE_ITEM =
      ITEMS.register(
          "ancre_navire", () -> new BlockItem(ANCRE_NAVIRE.get(), new Item.Properties().stacksTo(16)));

  /** Anneau d'amarrage. */
  public static final DeferredHolder<Block, Block> ANNEAU_AMARRAGE =
      BLOCKS.register(
          "anneau_amarrage",
          () ->
              new AnneauBlock(
                  BlockBehaviour.Properties.of()
                      .mapColor(MapColor.METAL)
                      .strength(3.0F, 6.0F)
                      .requiresCorrectToolForDrops()
                      .sound(SoundType.CHAIN)
                      .noOcclusion()));
  /**
   * Block item for the mooring ring, with default properties. It is distinct from the two rope and
   * chain mooring items that follow, which are AmarreItem instances rather than block items.
   */
  public static final DeferredHolder<Item, Item> ANNEAU_AMARRAGE_ITEM =
      ITEMS.register(
          "anneau_amarrage", () -> new BlockItem(ANNEAU_AMARRAGE.get(), new Item.Properties()));

  /** Amarre de corde. */
  public static final DeferredHolder<Item, Item> CORDE_AMARRAGE =
      ITEMS.register(
          "corde_amarrage",
          () -> new AmarreItem(AmarreNavire.Filin.CORDE, new Item.Properties().stacksTo(16)));
  /** Amarre de chaîne. */
  public static final DeferredHolder<Item, Item> CHAINE_ENROULEE =
      ITEMS.register(
          "chaine_enroulee",
          () -> new AmarreItem(AmarreNavire.Filin.CHAINE, new Item.Properties().stacksTo(16)));

  /** BlockEntity du canon. */
  public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CanonBlockEntity>>
      CANON_BE =
          TILE_ENTITIES.register(
              "canon",
              () ->
                  BlockEntityType.Builder.of(CanonBlockEntity::new, CANON.get()).build(null));

  /** Bloc liquide de saumure. */
  public static final DeferredHolder<Block, LiquidBlock> BRINE =
      BLOCKS.register(
          "brine",
          () ->
              new LiquidBlock(
                  (FlowingFluid) BrineFluids.SOURCE.get(),
                  BlockBehaviour.Properties.of()
                      .mapColor(net.minecraft.world.level.material.MapColor.COLOR_CYAN)
                      .replaceable()
                      .noCollission()
                      .strength(100.0F)
                      .pushReaction(net.minecraft.world.level.material.PushReaction.DESTROY)
                      .noLootTable()
                      .liquid()
                      .sound(SoundType.EMPTY)));

  /** Black smoker. */
  public static final DeferredHolder<Block, Block> BLACK_SMOKER =
      BLOCKS.register(
          "fentetia_black_smoker",
          () ->
              new BlackSmokerBlock(
                  BlockBehaviour.Properties.of()
                      .mapColor(MapColor.COLOR_BLACK)
                      .instrument(NoteBlockInstrument.BASEDRUM)
                      .strength(1.25F, 4.2F)
                      .requiresCorrectToolForDrops()
                      .noOcclusion()
                      .sound(SoundType.BASALT)));
  /** Sargasses. */
  public static final DeferredHolder<Block, Block> SARGASSUM =
      BLOCKS.register(
          "fentetia_sargassum",
          () ->
              new SargassumBlock(
                  net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                      .mapColor(net.minecraft.world.level.material.MapColor.COLOR_BROWN)
                      .instabreak()
                      .noCollission()
                      .noOcclusion()
                      .pushReaction(net.minecraft.world.level.material.PushReaction.DESTROY)
                      .randomTicks()
                      .sound(SoundType.WET_GRASS)));
  /** Plante de sargasses. */
  public static final DeferredHolder<Block, Block> SARGASSUM_PLANT =
      BLOCKS.register(
          "fentetia_sargassum_plant",
          () ->
              new com.fentetia.block.SargassumPlantBlock(
                  net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                      .mapColor(net.minecraft.world.level.material.MapColor.COLOR_BROWN)
                      .instabreak()
                      .noCollission()
                      .noOcclusion()
                      .pushReaction(net.minecraft.world.level.material.PushReaction.DESTROY)
                      .sound(SoundType.WET_GRASS)));
  /** Seau de saumure. */
  public static final DeferredHolder<Item, BucketItem> BRINE_BUCKET =
      ITEMS.register(
          "brine_bucket",
          () ->
              new BucketItem(
                  BrineFluids.SOURCE.get(),
                  new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1)));
  /** Item de bloc du black smoker. */
  public static final DeferredHolder<Item, Item> BLACK_SMOKER_ITEM =
      ITEMS.register(
          "fentetia_black_smoker", () -> new BlockItem(BLACK_SMOKER.get(), new Item.Properties()));
  /** Item de bloc des sargasses. */
  public static final DeferredHolder<Item, Item> SARGASSUM_ITEM =
      ITEMS.register("fentetia_sargassum", () -> new BlockItem(SARGASSUM.get(), new Item.Properties()));
  /** BlockEntity du black smoker. */
  public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BlackSmokerBlockEntity>>
      BLACK_SMOKER_BE =
          TILE_ENTITIES.register(
              "fentetia_black_smoker",
              () ->
                  BlockEntityType.Builder.of(BlackSmokerBlockEntity::new, BLACK_SMOKER.get())
                      .build(null));
  /** Particule d'encre du smoker. */
  public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SMOKER_INK =
      PARTICLE_TYPES.register("smoker_ink", () -> new SimpleParticleType(false));
  /** Particule de bulles du smoker. */
  public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SMOKER_BUBBLE =
      PARTICLE_TYPES.register("smoker_bubble", () -> new SimpleParticleType(false));

  // Le navire est une entité, pas un bloc.
  public static final DeferredHolder<EntityType<?>, EntityType<NavireEntity>> NAVIRE =
      ENTITIES.register(
          "navire",
          () ->
              EntityType.Builder.of(NavireEntity::new, MobCategory.MISC)
                  .sized(1.0F, 1.0F)
                  .clientTrackingRange(16)
                  .updateInterval(1)
                  .build("navire"));

  /** Projectile de canon. */
  public static final DeferredHolder<EntityType<?>, EntityType<BouletCanonEntity>> BOULET_CANON =
      ENTITIES.register(
          "boulet_canon",
          () ->
              EntityType.Builder.<BouletCanonEntity>of(BouletCanonEntity::new, MobCategory.MISC)
                  .sized(0.65F, 0.65F)
                  .clientTrackingRange(96)
                  .updateInterval(1)
                  .fireImmune()
                  .build("boulet_canon"));

  // ---- épée lancée ----
  public static final DeferredHolder<EntityType<?>, EntityType<ThrownSwordEntity>> THROWN_SWORD =
      ENTITIES.register(
          "thrown_sword",
          () ->
              EntityType.Builder.<ThrownSwordEntity>of(ThrownSwordEntity::new, MobCategory.MISC)
                  .sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(1)
                  .build("thrown_sword"));

  // ---- Projectiles Eau / Lave / Sang ----
  public static final DeferredHolder<EntityType<?>, EntityType<WaterBallEntity>> WATER_BALL =
      ENTITIES.register("water_ball", () -> EntityType.Builder.<WaterBallEntity>of(WaterBallEntity::new, MobCategory.MISC)
          .sized(0.3125F, 0.3125F).clientTrackingRange(4).updateInterval(1).build("water_ball"));
  /**
   * Same size and sync settings as the water ball: sized(0.3125F) is a cube 5 pixels wide (0.3125
   * × 16 = 5), clientTrackingRange(4) counts in chunks, so clients within 4 × 16 = 64 blocks see
   * it, and updateInterval(1) sends its position every tick. Here the builder's type argument is
   * inferred rather than written out.
   */
  public static final DeferredHolder<EntityType<?>, EntityType<BloodBallEntity>> BLOOD_BALL =
      ENTITIES.register("blood_ball", () -> EntityType.Builder.of(BloodBallEntity::new, MobCategory.MISC)
          .sized(0.3125F, 0.3125F).clientTrackingRange(4).updateInterval(1).build("blood_ball"));
  /**
   * Lava projectile with the same 0.3125 box, 64-block tracking distance and per-tick updates. It
   * does not call fireImmune(), unlike the boulet and the tellurique entities.
   */
  public static final DeferredHolder<EntityType<?>, EntityType<LavaBallEntity>> LAVA_BALL =
      ENTITIES.register("lava_ball", () -> EntityType.Builder.of(LavaBallEntity::new, MobCategory.MISC)
          .sized(0.3125F, 0.3125F).clientTrackingRange(4).updateInterval(1).build("lava_ball"));
  /**
   * Blood spike built with the same small-projectile settings. A short tracking range with
   * per-tick updates keeps fast projectiles smooth on nearby clients without sending them to
   * distant ones.
   */
  public static final DeferredHolder<EntityType<?>, EntityType<BloodSpikeEntity>> BLOOD_SPIKE =
      ENTITIES.register("blood_spike", () -> EntityType.Builder.of(BloodSpikeEntity::new, MobCategory.MISC)
          .sized(0.3125F, 0.3125F).clientTrackingRange(4).updateInterval(1).build("blood_spike"));
  /** Slash de sang. */
  public static final DeferredHolder<EntityType<?>, EntityType<BloodSlashEntity>> BLOOD_SLASH =
      ENTITIES.register("blood_slash", () -> EntityType.Builder.of(BloodSlashEntity::new, MobCategory.MISC)
          .sized(2.0F, 0.5F).clientTrackingRange(10).updateInterval(1).build("blood_slash"));
  /** Bouclier aquatique. */
  public static final DeferredHolder<EntityType<?>, EntityType<WaterShieldEntity>> WATER_SHIELD =
      ENTITIES.register("water_shield", () -> EntityType.Builder.of(WaterShieldEntity::new, MobCategory.MISC)
          .sized(1.0F, 1.0F).clientTrackingRange(10).updateInterval(1).build("water_shield"));
  /** Pic de glace. */
  public static final DeferredHolder<EntityType<?>, EntityType<IceSpikeEntity>> ICE_SPIKE =
      ENTITIES.register("ice_spike", () -> EntityType.Builder.<IceSpikeEntity>of(IceSpikeEntity::new, MobCategory.MISC)
          .sized(0.3125F, 0.3125F).clientTrackingRange(4).updateInterval(1).build("ice_spike"));
  /** Cocon d'eau. */
  public static final DeferredHolder<EntityType<?>, EntityType<WaterCocoonEntity>> WATER_COCOON =
      ENTITIES.register("water_cocoon", () -> EntityType.Builder.of(WaterCocoonEntity::new, MobCategory.MISC)
          .sized(1.2F, 1.8F).clientTrackingRange(10).updateInterval(1).build("water_cocoon"));
  /** Toboggan d'eau. */
  public static final DeferredHolder<EntityType<?>, EntityType<WaterSlideEntity>> WATER_SLIDE =
      ENTITIES.register("water_slide", () -> EntityType.Builder.of(WaterSlideEntity::new, MobCategory.MISC)
          .sized(0.8F, 0.4F).clientTrackingRange(10).updateInterval(1).build("water_slide"));
  /** Toboggan de terre. */
  public static final DeferredHolder<EntityType<?>, EntityType<EarthSlideEntity>> EARTH_SLIDE =
      ENTITIES.register("earth_slide", () -> EntityType.Builder.of(EarthSlideEntity::new, MobCategory.MISC)
          .sized(5.0F, 1.5F).clientTrackingRange(10).updateInterval(1).build("earth_slide"));
  /** Tranche d'eau. */
  public static final DeferredHolder<EntityType<?>, EntityType<WaterSlashEntity>> WATER_SLASH =
      ENTITIES.register("water_slash", () -> EntityType.Builder.of(WaterSlashEntity::new, MobCategory.MISC)
          .sized(2.0F, 0.5F).clientTrackingRange(10).updateInterval(1).build("water_slash"));
  /** Siphon aquatique. */
  public static final DeferredHolder<EntityType<?>, EntityType<WaterSiphonEntity>> WATER_SIPHON =
      ENTITIES.register("water_siphon", () -> EntityType.Builder.of(WaterSiphonEntity::new, MobCategory.MISC)
          .sized(5.0F, 1.0F).clientTrackingRange(12).updateInterval(1).build("water_siphon"));
  /** Siphon de sang. */
  public static final DeferredHolder<EntityType<?>, EntityType<BloodSiphonEntity>> BLOOD_SIPHON =
      ENTITIES.register("blood_siphon", () -> EntityType.Builder.of(BloodSiphonEntity::new, MobCategory.MISC)
          .sized(5.0F, 1.0F).clientTrackingRange(12).updateInterval(1).build("blood_siphon"));
  /** Tornade de sang. */
  public static final DeferredHolder<EntityType<?>, EntityType<BloodTornadoEntity>> BLOOD_TORNADO =
      ENTITIES.register("blood_tornado", () -> EntityType.Builder.of(BloodTornadoEntity::new, MobCategory.MISC)
          .sized(2.5F, 4.0F).clientTrackingRange(12).updateInterval(1).build("blood_tornado"));
  /** Vague d'eau. */
  public static final DeferredHolder<EntityType<?>, EntityType<WaterWaveEntity>> WATER_WAVE =
      ENTITIES.register("water_wave", () -> EntityType.Builder.of(WaterWaveEntity::new, MobCategory.MISC)
          .sized(4.0F, 2.5F).clientTrackingRange(12).updateInterval(1).build("water_wave"));
  /** Vague de glace. */
  public static final DeferredHolder<EntityType<?>, EntityType<IceWaveEntity>> ICE_WAVE =
      ENTITIES.register("ice_wave", () -> EntityType.Builder.of(IceWaveEntity::new, MobCategory.MISC)
          .sized(4.0F, 2.5F).clientTrackingRange(12).updateInterval(1).build("ice_wave"));
  /** Pilier d'eau. */
  public static final DeferredHolder<EntityType<?>, EntityType<WaterPillarEntity>> WATER_PILLAR =
      ENTITIES.register("water_pillar", () -> EntityType.Builder.of(WaterPillarEntity::new, MobCategory.MISC)
          .sized(1.5F, 3.0F).clientTrackingRange(10).updateInterval(1).build("water_pillar"));
  /** Prison de glace. */
  public static final DeferredHolder<EntityType<?>, EntityType<IcePrisonEntity>> ICE_PRISON =
      ENTITIES.register("ice_prison", () -> EntityType.Builder.of(IcePrisonEntity::new, MobCategory.MISC)
          .sized(1.5F, 2.0F).clientTrackingRange(10).updateInterval(1).build("ice_prison"));
  /** Broyeur de glace. */
  public static final DeferredHolder<EntityType<?>, EntityType<IceCrushEntity>> ICE_CRUSH =
      ENTITIES.register("ice_crush", () -> EntityType.Builder.of(IceCrushEntity::new, MobCategory.MISC)
          .sized(1.0F, 1.0F).clientTrackingRange(10).updateInterval(1).build("ice_crush"));
  /** Méga pic de glace. */
  public static final DeferredHolder<EntityType<?>, EntityType<MegaPicGlaceEntity>> MEGA_PIC_GLACE =
      ENTITIES.register("mega_pic_glace", () -> EntityType.Builder.of(MegaPicGlaceEntity::new, MobCategory.MISC)
          .sized(2.0F, 3.5F).clientTrackingRange(16).updateInterval(1).build("mega_pic_glace"));
  /** Méga pic de terre. */
  public static final DeferredHolder<EntityType<?>, EntityType<MegaPicTerreEntity>> MEGA_PIC_TERRE =
      ENTITIES.register("mega_pic_terre", () -> EntityType.Builder.of(MegaPicTerreEntity::new, MobCategory.MISC)
          .sized(2.0F, 3.5F).clientTrackingRange(16).updateInterval(1).build("mega_pic_terre"));
  /** Bloc de terre. */
  public static final DeferredHolder<EntityType<?>, EntityType<EarthBlockEntity>> EARTH_BLOCK =
      ENTITIES.register("earth_block", () -> EntityType.Builder.of(EarthBlockEntity::new, MobCategory.MISC)
          .sized(1.0F, 1.0F).clientTrackingRange(10).updateInterval(1).build("earth_block"));
  /** Broyeur de terre. */
  public static final DeferredHolder<EntityType<?>, EntityType<EarthCrushEntity>> EARTH_CRUSH =
      ENTITIES.register("earth_crush", () -> EntityType.Builder.of(EarthCrushEntity::new, MobCategory.MISC)
          .sized(1.0F, 1.0F).clientTrackingRange(10).updateInterval(1).build("earth_crush"));
  /** Pilier de terre. */
  public static final DeferredHolder<EntityType<?>, EntityType<EarthPillarEntity>> EARTH_PILLAR =
      ENTITIES.register("earth_pillar", () -> EntityType.Builder.of(EarthPillarEntity::new, MobCategory.MISC)
          .sized(1.2F, 5.0F).clientTrackingRange(10).updateInterval(1).build("earth_pillar"));
  /** Éclat de dôme de terre. */
  public static final DeferredHolder<EntityType<?>, EntityType<EarthDomeShardEntity>> EARTH_DOME_SHARD =
      ENTITIES.register("earth_dome_shard", () -> EntityType.Builder.of(EarthDomeShardEntity::new, MobCategory.MISC)
          .sized(0.8F, 0.8F).clientTrackingRange(12).updateInterval(1).noSave().fireImmune()
          .build("earth_dome_shard"));

  /** Météore tellurique. */
  public static final DeferredHolder<EntityType<?>, EntityType<MeteoreTelluriqueEntity>> METEORE_TELLURIQUE =
      ENTITIES.register(
          "meteore_tellurique",
          () ->
              EntityType.Builder.of(MeteoreTelluriqueEntity::new, MobCategory.MISC)
                  .sized(1.9F, 1.9F)
                  .clientTrackingRange(64)
                  .updateInterval(1)
                  .fireImmune()
                  .build("meteore_tellurique"));
  /** Rampe tellurique. */
  public static final DeferredHolder<EntityType<?>, EntityType<RampeTelluriqueEntity>> RAMPE_TELLURIQUE =
      ENTITIES.register(
          "rampe_tellurique",
          () ->
              EntityType.Builder.of(RampeTelluriqueEntity::new, MobCategory.MISC)
                  .sized(3.2F, 2.8F)
                  .clientTrackingRange(64)
                  .updateInterval(1)
                  .noSave()
                  .fireImmune()
                  .build("rampe_tellurique"));
  /** Disque tellurique. */
  public static final DeferredHolder<EntityType<?>, EntityType<DisqueTelluriqueEntity>> DISQUE_TELLURIQUE =
      ENTITIES.register(
          "disque_tellurique",
          () ->
              EntityType.Builder.of(DisqueTelluriqueEntity::new, MobCategory.MISC)
                  .sized(1.2F, 0.4F)
                  .clientTrackingRange(64)
                  .updateInterval(1)
                  .build("disque_tellurique"));
  /** Lame sismique. */
  public static final DeferredHolder<EntityType<?>, EntityType<LameSismiqueEntity>> LAME_SISMIQUE =
      ENTITIES.register(
          "lame_sismique",
          () ->
              EntityType.Builder.of(LameSismiqueEntity::new, MobCategory.MISC)
                  .sized(1.0F, 2.8F)
                  .clientTrackingRange(64)
                  .updateInterval(1)
                  .noSave()
                  .fireImmune()
                  .build("lame_sismique"));
  /** Éruption. */
  public static final DeferredHolder<EntityType<?>, EntityType<EruptionEntity>> ERUPTION =
      ENTITIES.register(
          "eruption",
          () ->
              EntityType.Builder.of(EruptionEntity::new, MobCategory.MISC)
                  .sized(3.2F, 6.2F)
                  .clientTrackingRange(64)
                  .updateInterval(1)
                  .noSave()
                  .fireImmune()
                  .build("eruption"));
  /** Siphon de chaleur. */
  public static final DeferredHolder<EntityType<?>, EntityType<SiphonChaleurEntity>> SIPHON_CHALEUR =
      ENTITIES.register(
          "siphon_chaleur",
          () ->
              EntityType.Builder.of(SiphonChaleurEntity::new, MobCategory.MISC)
                  .sized(5.0F, 3.0F)
                  .clientTrackingRange(64)
                  .updateInterval(1)
                  .noSave()
                  .fireImmune()
                  .build("siphon_chaleur"));
  /** Coulée. */
  public static final DeferredHolder<EntityType<?>, EntityType<CouleeEntity>> COULEE =
      ENTITIES.register(
          "coulee",
          () ->
              EntityType.Builder.of(CouleeEntity::new, MobCategory.MISC)
                  .sized(3.2F, 0.6F)
                  .clientTrackingRange(64)
                  .updateInterval(1)
                  .noSave()
                  .fireImmune()
                  .build("coulee"));
  /** Lance d'obsidienne. */
  public static final DeferredHolder<EntityType<?>, EntityType<LanceObsidienneEntity>> LANCE_OBSIDIENNE =
      ENTITIES.register(
          "lance_obsidienne",
          () ->
              EntityType.Builder.of(LanceObsidienneEntity::new, MobCategory.MISC)
                  .sized(2.4F, 2.4F)
                  .clientTrackingRange(64)
                  .updateInterval(1)
                  .noSave()
                  .fireImmune()
                  .build("lance_obsidienne"));
  /** Pic d'obsidienne. */
  public static final DeferredHolder<EntityType<?>, EntityType<PicObsidienneEntity>> PIC_OBSIDIENNE =
      ENTITIES.register(
          "pic_obsidienne",
          () ->
              EntityType.Builder.of(PicObsidienneEntity::new, MobCategory.MISC)
                  .sized(0.6F, 2.4F)
                  .clientTrackingRange(64)
                  .updateInterval(1)
                  .noSave()
                  .fireImmune()
                  .build("pic_obsidienne"));
  /** Colosse. */
  public static final DeferredHolder<EntityType<?>, EntityType<ColosseEntity>> COLOSSE =
      ENTITIES.register(
          "colosse",
          () ->
              EntityType.Builder.of(ColosseEntity::new, MobCategory.MISC)
                  .sized(3.4F, 5.6F)
                  .clientTrackingRange(64)
                  .updateInterval(1)
                  .noSave()
                  .fireImmune()
                  .build("colosse"));

  /** Forme de feu. */
  public static final DeferredHolder<EntityType<?>, EntityType<FormeFeuEntity>> FORME_FEU =
      ENTITIES.register(
          "forme_feu",
          () ->
              EntityType.Builder.of(FormeFeuEntity::new, MobCategory.MISC)
                  .sized(1.2F, 1.2F)
                  .clientTrackingRange(64)
                  .updateInterval(1)
                  .noSave()
                  .fireImmune()
                  .build("forme_feu"));
  /** Forme de vent. */
  public static final DeferredHolder<EntityType<?>, EntityType<FormeVentEntity>> FORME_VENT =
      ENTITIES.register(
          "forme_vent",
          () ->
              EntityType.Builder.of(FormeVentEntity::new, MobCategory.MISC)
                  .sized(1.0F, 1.0F)
                  .clientTrackingRange(64)
                  .updateInterval(1)
                  .noSave()
                  .fireImmune()
                  .build("forme_vent"));
  /** Sphère de vent — hitbox réduite (0.55 x 0.45). */
  public static final DeferredHolder<EntityType<?>, EntityType<SphereVentEntity>> SPHERE_VENT =
      ENTITIES.register(
          "sphere_vent",
          () ->
              EntityType.Builder.of(SphereVentEntity::new, MobCategory.MISC)
                  .sized(0.55F, 0.45F)
                  .clientTrackingRange(64)
                  .updateInterval(1)
                  .noSave()
                  .fireImmune()
                  .build("sphere_vent"));
  /** Corps de méditation — synchronisé tous les 2 ticks. */
  public static final DeferredHolder<EntityType<?>, EntityType<CorpsMeditationEntity>> CORPS_MEDITATION =
      ENTITIES.register(
          "corps_meditation",
          () ->
              EntityType.Builder.of(CorpsMeditationEntity::new, MobCategory.MISC)
                  .sized(0.6F, 1.8F)
                  .clientTrackingRange(64)
                  .updateInterval(2)
                  .noSave()
                  .fireImmune()
                  .build("corps_meditation"));
  /** Fils de sang. */
  public static final DeferredHolder<EntityType<?>, EntityType<FilsSangEntity>> FILS_SANG =
      ENTITIES.register(
          "fils_sang",
          () ->
              EntityType.Builder.of(FilsSangEntity::new, MobCategory.MISC)
                  .sized(0.6F, 0.6F)
                  .clientTrackingRange(64)
                  .updateInterval(1)
                  .noSave()
                  .fireImmune()
                  .build("fils_sang"));
  /** Illusion du joueur. */
  public static final DeferredHolder<EntityType<?>, EntityType<PlayerIllusionEntity>> PLAYER_ILLUSION =
      ENTITIES.register(
          "player_illusion",
          () ->
              EntityType.Builder.of(PlayerIllusionEntity::new, MobCategory.MISC)
                  .sized(0.6F, 1.8F)
                  .clientTrackingRange(64)
                  .updateInterval(1)
                  .fireImmune()
                  .build("player_illusion"));

  /** Menu des sacoches de cheval. */
  public static final DeferredHolder<MenuType<?>, MenuType<ChevalSaddlebagMenu>>
      CHEVAL_SADDLEBAG_MENU =
          MENUS.register(
              "cheval_saddlebag",
              () -> new MenuType<>(ChevalSaddlebagMenu::new, FeatureFlags.DEFAULT_FLAGS));

  /** Menu inventaire d'âne. */
  public static final DeferredHolder<MenuType<?>, MenuType<AnePackMenu>> ANE_PACK_MENU =
      MENUS.register(
          "ane_pack", () -> new MenuType<>(AnePackMenu::new, FeatureFlags.DEFAULT_FLAGS));

  /** Menu inventaire de mule. */
  public static final DeferredHolder<MenuType<?>, MenuType<MulePackMenu>> MULE_PACK_MENU =
      MENUS.register(
          "mule_pack", () -> new MenuType<>(MulePackMenu::new, FeatureFlags.DEFAULT_FLAGS));

  /** Menu inventaire de lama. */
  public static final DeferredHolder<MenuType<?>, MenuType<LamaPackMenu>> LAMA_PACK_MENU =
      MENUS.register(
          "lama_pack", () -> new MenuType<>(LamaPackMenu::new, FeatureFlags.DEFAULT_FLAGS));

  /** Menu du navire. */
  public static final DeferredHolder<MenuType<?>, MenuType<NavireMenu>> NAVIRE_MENU =
      MENUS.register("navire", () -> IMenuTypeExtension.create(NavireMenu::new));
}
