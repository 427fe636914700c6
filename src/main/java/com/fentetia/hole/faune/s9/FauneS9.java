/*
 * Registers sixteen entity types, each with a spawn egg, through FentetiaHole.ENTITES and
 * FentetiaHole.OBJETS, then answers two mod-bus events that give those types their attributes and
 * spawn placement rules. The register calls sit in static field initializers, so they run in text
 * order when the class is initialized, and that must happen before those deferred registers fire.
 * A holder resolves to its value only after registration has run, so types and eggs are built
 * inside suppliers, and the event handlers call get() only later. init() hands loot setup to
 * ButinS9.
 */
package com.fentetia.hole.faune.s9;

import com.fentetia.hole.FentetiaHole;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD)
public final class FauneS9 {

    /**
     * Only static members are used, so no instance is ever made.
     */
    private FauneS9() {
    }

    /** Charge les butins S9. */
    public static void init() {
        // Calling this static method also initializes FauneS9 if that has not happened yet, which
        // runs every register call in the fields below.
        ButinS9.charger();
    }

    /**
     * MONSTER category, with a hitbox 4.5 blocks wide and 3.6 tall and eyes 2.4 above the feet;
     * fireImmune stops fire and lava damage, clientTrackingRange is counted in chunks, and
     * updateInterval 2 sends its movement to clients every second tick. No spawn placement is
     * registered for this type in placements().
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AeroLeviathan>> LEVIATHAN =
            FentetiaHole.ENTITES.register("hole_aero_leviathan", () -> EntityType.Builder.of(AeroLeviathan::new,
                            MobCategory.MONSTER)
                    .sized(4.5F, 3.6F)
                    .eyeHeight(2.4F)
                    .fireImmune()
                    .clientTrackingRange(16)
                    .updateInterval(2)
                    .build("hole_aero_leviathan"));
    /**
     * The egg gets the holder rather than the built type, so the type is looked up from the holder
     * when the egg needs it; the two ints are the egg's base and spot colors.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_LEVIATHAN = FentetiaHole.OBJETS.register(
            "hole_aero_leviathan_spawn_egg",
            () -> new DeferredSpawnEggItem(LEVIATHAN, 0xA89C82, 0xE8B030, new Item.Properties()));
    /**
     * Also fireImmune, but in the CREATURE category, so it counts against the passive spawn cap;
     * the hitbox is 1.2 wide and 1.0 tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Phenix>> PHENIX =
            FentetiaHole.ENTITES.register("hole_phenix", () -> EntityType.Builder.of(Phenix::new, MobCategory.CREATURE)
                    .sized(1.2F, 1.0F)
                    .eyeHeight(0.8F)
                    .fireImmune()
                    .clientTrackingRange(12)
                    .build("hole_phenix"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_PHENIX = FentetiaHole.OBJETS.register("hole_phenix_spawn_egg",
            () -> new DeferredSpawnEggItem(PHENIX, 0xE8601A, 0xFFE070, new Item.Properties()));
    /**
     * From here on every type uses clientTrackingRange 10 and leaves updateInterval unset, so only
     * category, hitbox and eye height tell them apart; Coursaile is 1.0 wide and 1.9 tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Coursaile>> COURSAILE =
            FentetiaHole.ENTITES.register("hole_coursaile",
                    () -> EntityType.Builder.of(Coursaile::new, MobCategory.CREATURE).sized(1.0F, 1.9F).eyeHeight(1.7F)
                            .clientTrackingRange(10).build("hole_coursaile"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_COURSAILE = FentetiaHole.OBJETS.register(
            "hole_coursaile_spawn_egg",
            () -> new DeferredSpawnEggItem(COURSAILE, 0xF0F0F8, 0x3AC888, new Item.Properties()));
    public static final DeferredHolder<EntityType<?>, EntityType<Hibouchat>> HIBOUCHAT =
            FentetiaHole.ENTITES.register("hole_hibouchat",
                    () -> EntityType.Builder.of(Hibouchat::new, MobCategory.CREATURE).sized(0.7F, 0.9F).eyeHeight(0.75F)
                            .clientTrackingRange(10).build("hole_hibouchat"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_HIBOUCHAT = FentetiaHole.OBJETS.register(
            "hole_hibouchat_spawn_egg",
            () -> new DeferredSpawnEggItem(HIBOUCHAT, 0xC0622A, 0xECE0C4, new Item.Properties()));
    public static final DeferredHolder<EntityType<?>, EntityType<Lapinuage>> LAPINUAGE =
            FentetiaHole.ENTITES.register("hole_lapinuage",
                    () -> EntityType.Builder.of(Lapinuage::new, MobCategory.CREATURE).sized(0.6F, 0.7F).eyeHeight(0.55F)
                            .clientTrackingRange(10).build("hole_lapinuage"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_LAPINUAGE = FentetiaHole.OBJETS.register(
            "hole_lapinuage_spawn_egg",
            () -> new DeferredSpawnEggItem(LAPINUAGE, 0xF0F0F8, 0xF8B0CC, new Item.Properties()));
    /**
     * RaieEtoilee is flat: 2.6 wide but only 0.7 tall, with eyes at 0.4.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RaieEtoilee>> RAIE_ETOILEE =
            FentetiaHole.ENTITES.register("hole_raie_etoilee", () -> EntityType.Builder.of(RaieEtoilee::new,
                            MobCategory.CREATURE).sized(2.6F, 0.7F).eyeHeight(0.4F).clientTrackingRange(10)
                    .build("hole_raie_etoilee"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_RAIE_ETOILEE = FentetiaHole.OBJETS.register(
            "hole_raie_etoilee_spawn_egg",
            () -> new DeferredSpawnEggItem(RAIE_ETOILEE, 0x101034, 0xE0E8FF, new Item.Properties()));
    /**
     * The only MONSTER besides the leviathan, so it spawns under the hostile cap rather than the
     * creature one.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LezardFeuille>> LEZARD_FEUILLE =
            FentetiaHole.ENTITES.register("hole_lezard_feuille",
                    () -> EntityType.Builder.of(LezardFeuille::new, MobCategory.MONSTER).sized(0.6F, 0.5F)
                            .eyeHeight(0.3F).clientTrackingRange(10).build("hole_lezard_feuille"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_LEZARD_FEUILLE = FentetiaHole.OBJETS.register(
            "hole_lezard_feuille_spawn_egg",
            () -> new DeferredSpawnEggItem(LEZARD_FEUILLE, 0x2E4A16, 0x9AC04A, new Item.Properties()));
    /**
     * Papillor through FourmiSel all use AMBIENT, a category with its own spawn cap apart from
     * monsters and creatures.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Papillor>> PAPILLOR =
            FentetiaHole.ENTITES.register("hole_papillor",
                    () -> EntityType.Builder.of(Papillor::new, MobCategory.AMBIENT).sized(0.5F, 0.3F).eyeHeight(0.15F)
                            .clientTrackingRange(10).build("hole_papillor"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_PAPILLOR = FentetiaHole.OBJETS.register(
            "hole_papillor_spawn_egg",
            () -> new DeferredSpawnEggItem(PAPILLOR, 0xC88A18, 0xFFF0A0, new Item.Properties()));
    public static final DeferredHolder<EntityType<?>, EntityType<EscargotMarbre>> ESCARGOT_MARBRE =
            FentetiaHole.ENTITES.register("hole_escargot_marbre",
                    () -> EntityType.Builder.of(EscargotMarbre::new, MobCategory.AMBIENT).sized(0.4F, 0.5F).eyeHeight(0.2F)
                            .clientTrackingRange(10).build("hole_escargot_marbre"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_ESCARGOT_MARBRE = FentetiaHole.OBJETS.register(
            "hole_escargot_marbre_spawn_egg",
            () -> new DeferredSpawnEggItem(ESCARGOT_MARBRE, 0xCFCAC0, 0x8A8070, new Item.Properties()));
    /**
     * LezardVitrail is AMBIENT yet spawns ON_GROUND in placements(), like EscargotMarbre,
     * BernardRuine and FourmiSel.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LezardVitrail>> LEZARD_VITRAIL =
            FentetiaHole.ENTITES.register("hole_lezard_vitrail",
                    () -> EntityType.Builder.of(LezardVitrail::new, MobCategory.AMBIENT).sized(0.4F, 0.25F).eyeHeight(0.15F)
                            .clientTrackingRange(10).build("hole_lezard_vitrail"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_LEZARD_VITRAIL = FentetiaHole.OBJETS.register(
            "hole_lezard_vitrail_spawn_egg",
            () -> new DeferredSpawnEggItem(LEZARD_VITRAIL, 0x2A8A4A, 0xA02040, new Item.Properties()));
    public static final DeferredHolder<EntityType<?>, EntityType<MeduseAir>> MEDUSE_AIR =
            FentetiaHole.ENTITES.register("hole_meduse_air",
                    () -> EntityType.Builder.of(MeduseAir::new, MobCategory.AMBIENT).sized(0.6F, 0.8F).eyeHeight(0.6F)
                            .clientTrackingRange(10).build("hole_meduse_air"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_MEDUSE_AIR = FentetiaHole.OBJETS.register(
            "hole_meduse_air_spawn_egg",
            () -> new DeferredSpawnEggItem(MEDUSE_AIR, 0x9AC0E0, 0xE8B030, new Item.Properties()));
    public static final DeferredHolder<EntityType<?>, EntityType<ColibriCorail>> COLIBRI_CORAIL =
            FentetiaHole.ENTITES.register("hole_colibri_corail", () -> EntityType.Builder.of(ColibriCorail::new,
                            MobCategory.AMBIENT).sized(0.3F, 0.3F).eyeHeight(0.2F).clientTrackingRange(10)
                    .build("hole_colibri_corail"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_COLIBRI_CORAIL = FentetiaHole.OBJETS.register(
            "hole_colibri_corail_spawn_egg",
            () -> new DeferredSpawnEggItem(COLIBRI_CORAIL, 0x2A7A5A, 0xD0A46A, new Item.Properties()));
    public static final DeferredHolder<EntityType<?>, EntityType<BernardRuine>> BERNARD_RUINE =
            FentetiaHole.ENTITES.register("hole_bernard_ruine",
                    () -> EntityType.Builder.of(BernardRuine::new, MobCategory.AMBIENT).sized(0.45F, 0.45F)
                            .eyeHeight(0.2F).clientTrackingRange(10).build("hole_bernard_ruine"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_BERNARD_RUINE = FentetiaHole.OBJETS.register(
            "hole_bernard_ruine_spawn_egg",
            () -> new DeferredSpawnEggItem(BERNARD_RUINE, 0xB85A34, 0xA89C82, new Item.Properties()));
    public static final DeferredHolder<EntityType<?>, EntityType<PoissonBrume>> POISSON_BRUME =
            FentetiaHole.ENTITES.register("hole_poisson_brume",
                    () -> EntityType.Builder.of(PoissonBrume::new, MobCategory.AMBIENT).sized(0.45F, 0.3F).eyeHeight(0.15F)
                            .clientTrackingRange(10).build("hole_poisson_brume"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_POISSON_BRUME = FentetiaHole.OBJETS.register(
            "hole_poisson_brume_spawn_egg",
            () -> new DeferredSpawnEggItem(POISSON_BRUME, 0x7A8A9A, 0xE0E8F0, new Item.Properties()));
    /**
     * Smallest hitbox of the sixteen: 0.2 wide and 0.15 tall, with eyes at 0.1.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FourmiSel>> FOURMI_SEL =
            FentetiaHole.ENTITES.register("hole_fourmi_sel",
                    () -> EntityType.Builder.of(FourmiSel::new, MobCategory.AMBIENT).sized(0.2F, 0.15F).eyeHeight(0.1F)
                            .clientTrackingRange(10).build("hole_fourmi_sel"));
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_FOURMI_SEL = FentetiaHole.OBJETS.register(
            "hole_fourmi_sel_spawn_egg",
            () -> new DeferredSpawnEggItem(FOURMI_SEL, 0xD0CCC4, 0xFFFFFF, new Item.Properties()));
    /**
     * Back to CREATURE for the last type: a 0.6 by 1.9 hitbox with eyes at 1.65.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Amasa>> AMASA =
            FentetiaHole.ENTITES.register("hole_amasa",
                    () -> EntityType.Builder.of(Amasa::new, MobCategory.CREATURE).sized(0.6F, 1.9F).eyeHeight(1.65F)
                            .clientTrackingRange(10).build("hole_amasa"));
    /**
     * Last egg; each entity type above has exactly one egg registered right after it.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_AMASA = FentetiaHole.OBJETS.register("hole_amasa_spawn_egg",
            () -> new DeferredSpawnEggItem(AMASA, 0xB8A888, 0xC9A052, new Item.Properties()));

    /**
     * Runs once the entity registry is filled, so each get() returns a registered type. Each put
     * pairs a type with the builder from its class's static attributs(), built into a fixed
     * attribute set. All sixteen types appear here, and a living type left out would have no
     * attribute set to create its entities with.
     */
    @SubscribeEvent
    public static void attributs(EntityAttributeCreationEvent evenement) {
        evenement.put(LEVIATHAN.get(), AeroLeviathan.attributs().build());
        evenement.put(PHENIX.get(), Phenix.attributs().build());
        evenement.put(COURSAILE.get(), Coursaile.attributs().build());
        evenement.put(HIBOUCHAT.get(), Hibouchat.attributs().build());
        evenement.put(LAPINUAGE.get(), Lapinuage.attributs().build());
        evenement.put(RAIE_ETOILEE.get(), RaieEtoilee.attributs().build());
        evenement.put(LEZARD_FEUILLE.get(), LezardFeuille.attributs().build());
        evenement.put(PAPILLOR.get(), Papillor.attributs().build());
        evenement.put(ESCARGOT_MARBRE.get(), EscargotMarbre.attributs().build());
        evenement.put(LEZARD_VITRAIL.get(), LezardVitrail.attributs().build());
        evenement.put(MEDUSE_AIR.get(), MeduseAir.attributs().build());
        evenement.put(COLIBRI_CORAIL.get(), ColibriCorail.attributs().build());
        evenement.put(BERNARD_RUINE.get(), BernardRuine.attributs().build());
        evenement.put(POISSON_BRUME.get(), PoissonBrume.attributs().build());
        evenement.put(FOURMI_SEL.get(), FourmiSel.attributs().build());
        evenement.put(AMASA.get(), Amasa.attributs().build());
    }

    /**
     * Spawn rules for fifteen of the sixteen types; the leviathan is the one left out. The
     * placement type decides whether a spot needs a standable block below (ON_GROUND) or may be
     * anywhere, including mid-air (NO_RESTRICTIONS). The heightmap used for surface height ignores
     * leaves, and each class's peutApparaitre has the final say. REPLACE drops any placement
     * already registered for the same type rather than combining with it.
     */
    @SubscribeEvent
    public static void placements(RegisterSpawnPlacementsEvent evenement) {
        // Phenix, Coursaile, Hibouchat, Lapinuage and RaieEtoilee take NO_RESTRICTIONS, so only
        // their predicates limit where they appear.
        evenement.register(PHENIX.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Phenix::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        evenement.register(COURSAILE.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Coursaile::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        evenement.register(HIBOUCHAT.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Hibouchat::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        evenement.register(LAPINUAGE.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Lapinuage::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        evenement.register(RAIE_ETOILEE.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, RaieEtoilee::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // First ON_GROUND type; LezardFeuille, EscargotMarbre, LezardVitrail, BernardRuine,
        // FourmiSel and Amasa all need ground beneath the spot in addition to passing
        // peutApparaitre.
        evenement.register(LEZARD_FEUILLE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, LezardFeuille::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // Papillor returns to NO_RESTRICTIONS, as do MeduseAir, ColibriCorail and PoissonBrume
        // further down.
        evenement.register(PAPILLOR.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Papillor::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        evenement.register(ESCARGOT_MARBRE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, EscargotMarbre::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        evenement.register(LEZARD_VITRAIL.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, LezardVitrail::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        evenement.register(MEDUSE_AIR.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, MeduseAir::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        evenement.register(COLIBRI_CORAIL.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ColibriCorail::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        evenement.register(BERNARD_RUINE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BernardRuine::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        evenement.register(POISSON_BRUME.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, PoissonBrume::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        evenement.register(FOURMI_SEL.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, FourmiSel::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // Amasa is the only CREATURE type here that must spawn on ground.
        evenement.register(AMASA.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Amasa::peutApparaitre,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
}
