/*
 * Registers the Strate 5 fauna through FentetiaHole's deferred registers: seven entity types,
 * their spawn eggs, raw and cooked meats, crafting drops, an item and a light-emitting web block.
 * It also protects the Coeur's base against explosions, pistons, fluids and block breaking. A
 * periodic task spawns a guardian Coeur beside each altar egg that has a player nearby. The
 * registrations happen in static initializers, so they take effect when the class is first loaded.
 * `attributs` and `placements` are found on the mod bus through the annotation, while `init` must
 * be called to attach the game-bus listeners. All protection checks and spawning run only on the
 * server side.
 */
package com.fentetia.hole.faune.s5;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.strate5.AutelsStrate5;
import com.fentetia.hole.strate5.GenerateurStrate5;
import com.fentetia.hole.strate5.Strate5;
import com.fentetia.hole.strate5.TerrainStrate5;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Faune de la Strate 5 : entités, œufs d'apparition, dérivés, et gardes qui
 * protègent le socle du Cœur.
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD)
public final class FauneS5 {

    /**
     * Only static members; the private constructor keeps the class from being instantiated.
     */
    private FauneS5() {
    }

    // ENTITÉS, ŒUFS ET DÉRIVÉS — Cœur-de-la-Faune --------------------------------

    public static final DeferredHolder<EntityType<?>, EntityType<Coeur>> COEUR =
            FentetiaHole.ENTITES.register("hole_coeur", () ->
                    EntityType.Builder.of(Coeur::new, MobCategory.MONSTER)
                            .sized(2.0f, 2.6f)
                            .eyeHeight(1.4f)
                            .fireImmune()
                            .clientTrackingRange(10)
                            .build("hole_coeur"));

    /**
     * The egg takes the COEUR holder rather than the resolved type, so the entity type is looked
     * up only after registration; the two int arguments are the egg's base and spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_COEUR =
            FentetiaHole.OBJETS.register("hole_coeur_spawn_egg", () ->
                    new DeferredSpawnEggItem(COEUR, 0x5A1420, 0x9CFF6A, new Item.Properties()));

    public static final DeferredItem<Item> CHAIR_COEUR = FentetiaHole.OBJETS.registerSimpleItem("hole_chair_coeur",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(4)
                    .saturationModifier(0.4f)
                    .effect(() -> new MobEffectInstance(MobEffects.CONFUSION, 200, 0), 0.5f)
                    .build()));

    public static final DeferredItem<Item> CHAIR_COEUR_GRILLEE = FentetiaHole.OBJETS.registerSimpleItem("hole_chair_coeur_grillee",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(10)
                    .saturationModifier(1.0f)
                    .effect(() -> new MobEffectInstance(MobEffects.REGENERATION, 200, 0), 1.0f)
                    .build()));

    /**
     * Crafting drop that has no food or special behaviour here; only its rarity is set.
     */
    public static final DeferredItem<Item> ECORCE_COEUR =
            FentetiaHole.OBJETS.registerSimpleItem("hole_ecorce_coeur", new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * Epic rarity, and `fireResistant` keeps the dropped item entity from burning in fire or lava.
     */
    public static final DeferredItem<Item> NOYAU_COEUR =
            FentetiaHole.OBJETS.registerSimpleItem("hole_noyau_coeur",
                    new Item.Properties().rarity(Rarity.EPIC).fireResistant());

    // ENTITÉS, ŒUFS ET DÉRIVÉS — Tisseur de Spores ------------------------------

    public static final DeferredHolder<EntityType<?>, EntityType<TisseurSpores>> TISSEUR =
            FentetiaHole.ENTITES.register("hole_tisseur_spores", () ->
                    EntityType.Builder.of(TisseurSpores::new, MobCategory.MONSTER)
                            .sized(1.5f, 1.0f)
                            .eyeHeight(0.7f)
                            .clientTrackingRange(10)
                            .build("hole_tisseur_spores"));

    /**
     * Spawn egg bound to the TISSEUR holder, following the same deferred pattern as OEUF_COEUR.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_TISSEUR =
            FentetiaHole.OBJETS.register("hole_tisseur_spores_spawn_egg", () ->
                    new DeferredSpawnEggItem(TISSEUR, 0x2B2418, 0xB8F070, new Item.Properties()));

    /**
     * A 50% chance of poison for 80 ticks (4 seconds) on 2 nutrition.
     */
    public static final DeferredItem<Item> CHAIR_TISSEUR = FentetiaHole.OBJETS.registerSimpleItem("hole_chair_tisseur",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(2)
                    .saturationModifier(0.2f)
                    .effect(() -> new MobEffectInstance(MobEffects.POISON, 80, 0), 0.5f)
                    .build()));

    /**
     * Cooking removes the poison risk entirely: 7 nutrition, 0.8 modifier and no effect.
     */
    public static final DeferredItem<Item> CHAIR_TISSEUR_GRILLEE = FentetiaHole.OBJETS.registerSimpleItem("hole_chair_tisseur_grillee",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(7)
                    .saturationModifier(0.8f)
                    .build()));

    /**
     * Registered with default item properties, so it stacks normally and has common rarity.
     */
    public static final DeferredItem<Item> SOIE_SPORALE = FentetiaHole.OBJETS.registerSimpleItem("hole_soie_sporale");

    // ENTITÉS, ŒUFS ET DÉRIVÉS — Syrinx imitatrice ------------------------------

    public static final DeferredItem<Syrinx> SYRINX = FentetiaHole.OBJETS.register("hole_syrinx_imitatrice",
            () -> new Syrinx(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    // ENTITÉS, ŒUFS ET DÉRIVÉS — Toile de spores ---------------------------------

    /** Copie des propriétés de la toile d'araignée, avec une faible luminosité. */
    public static final DeferredBlock<ToileSpores> TOILE = FentetiaHole.BLOCS.register("hole_toile_spores",
            () -> new ToileSpores(BlockBehaviour.Properties.ofFullCopy(Blocks.COBWEB)
                    .lightLevel(state -> 3)));

    /**
     * Item form of the spore web, created by the register's helper from the TOILE holder so that
     * the block can be placed.
     */
    public static final DeferredItem<BlockItem> O_TOILE = FentetiaHole.OBJETS.registerSimpleBlockItem(TOILE);

    // ENTITÉS, ŒUFS ET DÉRIVÉS — Racinon --------------------------------------

    public static final DeferredHolder<EntityType<?>, EntityType<Racinon>> RACINON =
            FentetiaHole.ENTITES.register("hole_racinon", () ->
                    EntityType.Builder.of(Racinon::new, MobCategory.CREATURE)
                            .sized(0.9f, 0.8f)
                            .eyeHeight(0.5f)
                            .clientTrackingRange(10)
                            .build("hole_racinon"));

    /**
     * Spawn egg for RACINON, a CREATURE-category type unlike the MONSTER types above.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_RACINON =
            FentetiaHole.OBJETS.register("hole_racinon_spawn_egg", () ->
                    new DeferredSpawnEggItem(RACINON, 0x6B4A2E, 0xD8B860, new Item.Properties()));

    /**
     * Raw meat with no side effect: 3 nutrition, 0.3 modifier.
     */
    public static final DeferredItem<Item> CHAIR_RACINON = FentetiaHole.OBJETS.registerSimpleItem("hole_chair_racinon",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(3)
                    .saturationModifier(0.3f)
                    .build()));

    /**
     * Cooked meat: 8 nutrition, 0.8 modifier.
     */
    public static final DeferredItem<Item> CHAIR_RACINON_GRILLEE = FentetiaHole.OBJETS.registerSimpleItem("hole_chair_racinon_grillee",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(8)
                    .saturationModifier(0.8f)
                    .build()));

    /**
     * Plain drop with default properties.
     */
    public static final DeferredItem<Item> PEAU_RACINON = FentetiaHole.OBJETS.registerSimpleItem("hole_peau_racinon");

    public static final DeferredItem<Item> TUBERCULE_DORE = FentetiaHole.OBJETS.registerSimpleItem("hole_tubercule_dore",
            new Item.Properties().rarity(Rarity.UNCOMMON)
                    .food(new FoodProperties.Builder()
                            .nutrition(6)
                            .saturationModifier(1.0f)
                            .effect(() -> new MobEffectInstance(MobEffects.ABSORPTION, 600, 0), 1.0f)
                            .build()));

    // ENTITÉS, ŒUFS ET DÉRIVÉS — Grimpe-noeud ----------------------------------

    public static final DeferredHolder<EntityType<?>, EntityType<GrimpeNoeud>> GRIMPE =
            FentetiaHole.ENTITES.register("hole_grimpe_noeud", () ->
                    EntityType.Builder.of(GrimpeNoeud::new, MobCategory.CREATURE)
                            .sized(0.7f, 0.6f)
                            .eyeHeight(0.4f)
                            .clientTrackingRange(10)
                            .build("hole_grimpe_noeud"));

    /**
     * Spawn egg for GRIMPE, deferred to the registered type like the others.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_GRIMPE =
            FentetiaHole.OBJETS.register("hole_grimpe_noeud_spawn_egg", () ->
                    new DeferredSpawnEggItem(GRIMPE, 0x4A5A30, 0xA0C050, new Item.Properties()));

    /**
     * Raw meat: 2 nutrition, 0.3 modifier, no effect.
     */
    public static final DeferredItem<Item> CHAIR_GRIMPE = FentetiaHole.OBJETS.registerSimpleItem("hole_chair_grimpe",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(2)
                    .saturationModifier(0.3f)
                    .build()));

    /**
     * Cooked meat: 6 nutrition, 0.7 modifier.
     */
    public static final DeferredItem<Item> CHAIR_GRIMPE_GRILLEE = FentetiaHole.OBJETS.registerSimpleItem("hole_chair_grimpe_grillee",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(6)
                    .saturationModifier(0.7f)
                    .build()));

    /**
     * Plain drop with default properties.
     */
    public static final DeferredItem<Item> ECAILLE_GRIMPE = FentetiaHole.OBJETS.registerSimpleItem("hole_ecaille_grimpe");

    /**
     * Uncommon drop; the rarity only affects the item's name colour.
     */
    public static final DeferredItem<Item> GRIFFE_GRIMPE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_griffe_grimpe", new Item.Properties().rarity(Rarity.UNCOMMON));

    // ENTITÉS, ŒUFS ET DÉRIVÉS — Sangsue-racine --------------------------------

    public static final DeferredHolder<EntityType<?>, EntityType<SangsueRacine>> SANGSUE =
            FentetiaHole.ENTITES.register("hole_sangsue_racine", () ->
                    EntityType.Builder.of(SangsueRacine::new, MobCategory.MONSTER)
                            .sized(0.6f, 0.4f)
                            .eyeHeight(0.25f)
                            .clientTrackingRange(10)
                            .build("hole_sangsue_racine"));

    /**
     * Spawn egg for SANGSUE.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_SANGSUE =
            FentetiaHole.OBJETS.register("hole_sangsue_racine_spawn_egg", () ->
                    new DeferredSpawnEggItem(SANGSUE, 0x3A2A22, 0x902830, new Item.Properties()));

    public static final DeferredItem<Item> CHAIR_SANGSUE = FentetiaHole.OBJETS.registerSimpleItem("hole_chair_sangsue",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(1)
                    .saturationModifier(0.1f)
                    .effect(() -> new MobEffectInstance(MobEffects.HUNGER, 300, 0), 0.8f)
                    .build()));

    /**
     * Cooked version has no hunger risk: 4 nutrition, 0.5 modifier.
     */
    public static final DeferredItem<Item> CHAIR_SANGSUE_GRILLEE = FentetiaHole.OBJETS.registerSimpleItem("hole_chair_sangsue_grillee",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(4)
                    .saturationModifier(0.5f)
                    .build()));

    /**
     * Plain drop with default properties.
     */
    public static final DeferredItem<Item> PEAU_SANGSUE = FentetiaHole.OBJETS.registerSimpleItem("hole_peau_sangsue");

    /**
     * Uncommon drop.
     */
    public static final DeferredItem<Item> VENTOUSE_SANGSUE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_ventouse_sangsue", new Item.Properties().rarity(Rarity.UNCOMMON));

    // ENTITÉS, ŒUFS ET DÉRIVÉS — Jaillisseur ------------------------------------

    public static final DeferredHolder<EntityType<?>, EntityType<Jaillisseur>> JAILLISSEUR =
            FentetiaHole.ENTITES.register("hole_jaillisseur", () ->
                    EntityType.Builder.of(Jaillisseur::new, MobCategory.CREATURE)
                            .sized(0.8f, 0.9f)
                            .eyeHeight(0.7f)
                            .clientTrackingRange(10)
                            .build("hole_jaillisseur"));

    /**
     * Spawn egg for JAILLISSEUR.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_JAILLISSEUR =
            FentetiaHole.OBJETS.register("hole_jaillisseur_spawn_egg", () ->
                    new DeferredSpawnEggItem(JAILLISSEUR, 0x2E5A5A, 0x70D0E0, new Item.Properties()));

    /**
     * Raw meat: 3 nutrition, 0.3 modifier, no effect.
     */
    public static final DeferredItem<Item> CHAIR_JAILLISSEUR = FentetiaHole.OBJETS.registerSimpleItem("hole_chair_jaillisseur",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(3)
                    .saturationModifier(0.3f)
                    .build()));

    /**
     * Unlike most cooked meats here, this one carries an effect: 300 ticks of water breathing,
     * applied every time it is eaten.
     */
    public static final DeferredItem<Item> CHAIR_JAILLISSEUR_GRILLEE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_chair_jaillisseur_grillee",
                    new Item.Properties().food(new FoodProperties.Builder()
                            .nutrition(7)
                            .saturationModifier(0.8f)
                            .effect(() -> new MobEffectInstance(MobEffects.WATER_BREATHING, 300, 0), 1.0f)
                            .build()));

    /**
     * Plain drop with default properties.
     */
    public static final DeferredItem<Item> PEAU_JAILLISSEUR = FentetiaHole.OBJETS.registerSimpleItem("hole_peau_jaillisseur");

    /**
     * Uncommon drop.
     */
    public static final DeferredItem<Item> SIPHON_JAILLISSEUR =
            FentetiaHole.OBJETS.registerSimpleItem("hole_siphon_jaillisseur", new Item.Properties().rarity(Rarity.UNCOMMON));

    // ENTITÉS, ŒUFS ET DÉRIVÉS — Lucioles-spores -------------------------------

    public static final DeferredHolder<EntityType<?>, EntityType<LuciolesSpores>> LUCIOLES =
            FentetiaHole.ENTITES.register("hole_lucioles_spores", () ->
                    EntityType.Builder.of(LuciolesSpores::new, MobCategory.AMBIENT)
                            .sized(0.9f, 0.9f)
                            .eyeHeight(0.45f)
                            .clientTrackingRange(10)
                            .build("hole_lucioles_spores"));

    /**
     * Spawn egg for LUCIOLES, whose type is in the AMBIENT category.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_LUCIOLES =
            FentetiaHole.OBJETS.register("hole_lucioles_spores_spawn_egg", () ->
                    new DeferredSpawnEggItem(LUCIOLES, 0x203018, 0xC8FF80, new Item.Properties()));

    /**
     * Raw abdomen always applies 200 ticks (10 seconds) of glowing, for only 1 nutrition.
     */
    public static final DeferredItem<Item> ABDOMEN_LUCIOLE = FentetiaHole.OBJETS.registerSimpleItem("hole_abdomen_luciole",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(1)
                    .saturationModifier(0.1f)
                    .effect(() -> new MobEffectInstance(MobEffects.GLOWING, 200, 0), 1.0f)
                    .build()));

    /**
     * Grilled version swaps glowing for 400 ticks (20 seconds) of night vision.
     */
    public static final DeferredItem<Item> ABDOMEN_LUCIOLE_GRILLE = FentetiaHole.OBJETS.registerSimpleItem("hole_abdomen_luciole_grille",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(3)
                    .saturationModifier(0.4f)
                    .effect(() -> new MobEffectInstance(MobEffects.NIGHT_VISION, 400, 0), 1.0f)
                    .build()));

    /**
     * Plain drop with default properties.
     */
    public static final DeferredItem<Item> ELYTRES_LUCIOLE = FentetiaHole.OBJETS.registerSimpleItem("hole_elytres_luciole");

    /**
     * Uncommon drop.
     */
    public static final DeferredItem<Item> POUSSIERE_LUISANTE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_poussiere_luisante", new Item.Properties().rarity(Rarity.UNCOMMON));

    // ENREGISTREMENT DU CÂBLAGE ÉVÉNEMENTIEL -----------------------------------

    public static void init() {
        // These listeners go on the game bus, not the mod bus used by the annotated methods below.
        // Each method reference's parameter type selects the event it receives. `init` should run
        // once, since every call adds another copy of each listener.
        NeoForge.EVENT_BUS.addListener(FauneS5::garder);

        // Garde de casse : un bloc gardé par le Cœur ne peut pas être cassé.
        NeoForge.EVENT_BUS.addListener(FauneS5::casser);

        // Ni explosion ni piston ne peuvent détruire ou déplacer un bloc du socle.
        NeoForge.EVENT_BUS.addListener(FauneS5::exploser);
        // `exploser` and `pousser` both test positions with `Coeur.socle`, whereas `casser` uses
        // `Coeur.garde`, so the two sets of guards may cover different blocks.
        NeoForge.EVENT_BUS.addListener(FauneS5::pousser);

        // Aucun fluide ne remplace un bloc du socle.
        NeoForge.EVENT_BUS.addListener(FauneS5::couler);

    }

    /**
     * The explosion itself still goes ahead: only socle positions are removed from its affected
     * list, so the surrounding blocks are destroyed as usual. For example, if three of five
     * affected blocks belong to the socle, two are broken.
     */
    static void exploser(ExplosionEvent.Detonate evenement) {
        // The affected list is only filtered on the server; on the client the method does nothing.
        if (!evenement.getLevel().isClientSide()) {
            // Les blocs du socle sont retirés des blocs touchés par l'explosion.
            evenement.getAffectedBlocks().removeIf(position -> Coeur.socle(evenement.getLevel(), position));
        }
    }

    /**
     * Unlike the explosion guard, this cancels the whole piston move as soon as any socle block is
     * involved.
     */
    static void pousser(PistonEvent.Pre evenement) {
        // The event exposes a generic level accessor; anything that is not a server-side `Level`
        // is ignored.
        if (!(evenement.getLevel() instanceof Level level) || level.isClientSide()) {
            return;
        }
        // La poussée est annulée si elle déplacerait ou détruirait un bloc du socle.
        PistonStructureResolver structure = evenement.getStructureHelper();
        // `resolve()` fills the push and destroy lists, so it must run before they are read. When
        // it returns false the piston cannot move anyway, and there is nothing to guard.
        if (structure == null || !structure.resolve()) {
            return;
        }
        // Blocks that would be shifted by the piston; the first socle hit cancels the event and
        // stops the scan.
        for (BlockPos position : structure.getToPush()) {
            if (Coeur.socle(level, position)) {
                evenement.setCanceled(true);
                return;
            }
        }
        // Blocks the piston would break (for example fragile blocks in its path); these are
        // checked the same way as pushed blocks.
        for (BlockPos position : structure.getToDestroy()) {
            if (Coeur.socle(level, position)) {
                evenement.setCanceled(true);
                return;
            }
        }
    }

    /**
     * The fluid event is not cancelled. Instead, its result is overwritten with the block that was
     * already there, so the fluid spreads around the socle but does not replace it.
     */
    static void couler(BlockEvent.FluidPlaceBlockEvent evenement) {
        if (evenement.getLevel() instanceof Level level && !level.isClientSide()
                && Coeur.socle(level, evenement.getPos())) {
            // Conserver l'état initial annule le remplacement.
            evenement.setNewState(evenement.getOriginalState());
        }
    }

    // ATTRIBUTS ET PLACEMENTS --------------------------------------------------

    @SubscribeEvent
    public static void attributs(EntityAttributeCreationEvent evenement) {
        // Every living entity type needs an attribute map before it can exist; each class builds
        // its own map through its static `attributs()`. All seven types registered above are
        // covered, and the holders resolve because this event fires after registration.
        evenement.put(COEUR.get(), Coeur.attributs().build());
        evenement.put(TISSEUR.get(), TisseurSpores.attributs().build());
        evenement.put(RACINON.get(), Racinon.attributs().build());
        evenement.put(GRIMPE.get(), GrimpeNoeud.attributs().build());
        evenement.put(SANGSUE.get(), SangsueRacine.attributs().build());
        evenement.put(JAILLISSEUR.get(), Jaillisseur.attributs().build());
        evenement.put(LUCIOLES.get(), LuciolesSpores.attributs().build());
    }

    /**
     * COEUR gets no placement rule here, so natural spawning has no predicate for it. In this code
     * it appears through `maintenir` or its egg.
     */
    @SubscribeEvent
    public static void placements(RegisterSpawnPlacementsEvent evenement) {
        // `REPLACE` discards any placement already registered for the type and uses the class's
        // own `peutApparaitre` check. ON_GROUND requires the spawn position to suit a mob standing
        // on a block.
        evenement.register(TISSEUR.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                TisseurSpores::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        evenement.register(RACINON.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Racinon::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        evenement.register(GRIMPE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                GrimpeNoeud::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        evenement.register(SANGSUE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                SangsueRacine::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // Jaillisseur et lucioles : aucune contrainte de sol.
        evenement.register(JAILLISSEUR.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Jaillisseur::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // NO_RESTRICTIONS skips the ground-shape test, leaving all filtering to each class's
        // predicate; the heightmap argument is still given.
        evenement.register(LUCIOLES.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                LuciolesSpores::peutApparaitre, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    // GARDE CYCLIQUE -----------------------------------------------------------

    static void garder(LevelTickEvent.Post evenement) {
        // The handler is registered for every level's post-tick, so non-server levels are filtered
        // out first.
        if (!(evenement.getLevel() instanceof ServerLevel serveur)) {
            return;
        }
        // Une fois toutes les 100 ticks, hors mode paisible, dans la dimension de la Strate 5.
        if (serveur.getGameTime() % 100 != 53 || serveur.getDifficulty() == Difficulty.PEACEFUL
                || !(serveur.getChunkSource().getGenerator() instanceof GenerateurStrate5)) {
            // This return is taken on every tick except those whose game time modulo 100 equals
            // 53. For example, tick 153 continues and tick 154 returns. It is also taken in
            // peaceful mode, or when the level is not generated by GenerateurStrate5. Each
            // matching level therefore scans its altars at most once per 100 ticks.
            return;
        }
        // The terrain comes from a static accessor, not from this level, and may be null; in that
        // case no altar is known, so nothing is done.
        TerrainStrate5 terrain = TerrainStrate5.actuel();
        if (terrain == null) {
            return;
        }
        // Only altars with a player within 48 blocks of the site's coordinates are maintained,
        // which keeps spawning out of unvisited areas.
        for (BlockPos site : AutelsStrate5.sites(terrain)) {
            // Un joueur doit se trouver à moins de 48 blocs de l'autel.
            if (serveur.getNearestPlayer(site.getX(), site.getY(), site.getZ(), 48, false) != null) {
                // The returned success flag is discarded here; a failed spawn is simply retried at
                // the next 100-tick pass.
                maintenir(serveur, site);
            }
        }
    }

    /**
     * Fait apparaître un Cœur gardien près de l'autel quand l'œuf repose sur un
     * nœud et qu'aucun Cœur ne se trouve déjà à moins de 24 blocs.
     */
    public static boolean maintenir(ServerLevel serveur, BlockPos site) {
        // Four preconditions, each of which returns false: the chunk must be ticking entities, the
        // site must hold the BLOC_5 egg, the block beneath must be a NOEUD, and no Coeur may be
        // present. The last check uses a box reaching 24 blocks beyond the site block on every
        // axis, not a sphere, so a Coeur 24 blocks off on both X and Z, about 34 blocks away,
        // still blocks a spawn.
        if (!serveur.isPositionEntityTicking(site) || !serveur.getBlockState(site).is(OeufsDesir.BLOC_5.get())
                || !serveur.getBlockState(site.below()).is(Strate5.NOEUD.get())
                || !serveur.getEntitiesOfClass(Coeur.class, new AABB(site).inflate(24)).isEmpty()) {
            // False means no entity was added; the caller treats that the same as success.
            return false;
        }
        // `create` can return null, and then nothing is spawned.
        Coeur coeur = COEUR.get().create(serveur);
        if (coeur == null) {
            return false;
        }
        var hasard = serveur.getRandom();
        // Trois blocs autour de l'œuf, puis recherche verticale d'un sol solide sous un espace libre.
        double angle = hasard.nextDouble() * Math.PI * 2;
        // The angle is random in [0, 2π), and the rounded cosine and sine scaled by 3 pick a cell
        // on a ring around the egg. Angle 0 gives offset (3, 0, 0); angle π/4 gives 2.12 rounded
        // to 2 on both axes, i.e. (2, 0, 2).
        BlockPos depart = site.offset((int) Math.round(Math.cos(angle) * 3), 0,
                (int) Math.round(Math.sin(angle) * 3));
        BlockPos position = depart;
        // Eight heights are scanned, from 3 above to 4 below the site level, starting at the top.
        // The first cell whose lower block has a collision shape and which is itself passable
        // wins. If none qualifies, `position` keeps the unscanned starting cell at the site's
        // height.
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos essai = depart.above(dy);
            if (!serveur.getBlockState(essai.below()).getCollisionShape(serveur, essai.below()).isEmpty()
                    && serveur.getBlockState(essai).getCollisionShape(serveur, essai).isEmpty()) {
                position = essai;
                break;
            }
        }
        // Adding 0.5 centres the entity on the chosen block in X and Z. Y stays at the block's
        // base, the yaw is random over 0–360 degrees, and the pitch is level.
        coeur.moveTo(position.getX() + 0.5, position.getY(), position.getZ() + 0.5,
                hasard.nextFloat() * 360.0f, 0.0f);
        // Spawn finalisation runs before the entity is added, using the local difficulty at the
        // landing cell. EVENT is the spawn reason, and no group data is passed.
        coeur.finalizeSpawn(serveur, serveur.getCurrentDifficultyAt(position), MobSpawnType.EVENT, null);
        // The altar position is handed to the Coeur through `garder` before the entity joins the
        // world.
        coeur.garder(site);
        // The result is true only if the level actually accepted the new entity.
        return serveur.addFreshEntity(coeur);
    }

    // GARDE DE CASSE -----------------------------------------------------------

    static void casser(BlockEvent.BreakEvent evenement) {
        // Any break of a position that `Coeur.garde` reports as guarded is cancelled on the
        // server, whoever breaks it.
        if (evenement.getLevel() instanceof Level niveau && !niveau.isClientSide()
                && Coeur.garde(niveau, evenement.getPos())) {
            evenement.setCanceled(true);
            // The refusal message is sent only to server players, and the `true` flag shows it in
            // the action bar instead of the chat.
            if (evenement.getPlayer() instanceof ServerPlayer joueur) {
                joueur.displayClientMessage(
                        Component.translatable("message.fentetia_hole.hole_coeur.garde"), true);
            }
        }
    }
}
