/*
 * Registers this mod's cycle-11 creatures through the deferred registers on FentetiaHole: each
 * creature's entity type and spawn egg, the sound events, and a small projectile type. Once the
 * mod event bus fires the matching events, it also supplies their attributes and spawn rules.
 * Static field initializers only queue suppliers, so each holder's get() is called later, inside
 * the event handlers, once the registries are filled. The five amber variants reuse cycle-10
 * entity classes under new ids. Their attributes are derived from the base species by ambre, with
 * attack damage read from FURIE at the variant's index in AMBRES.
 */
package com.fentetia.hole.faune.s11;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.faune.s10.CharognardMoelle;
import com.fentetia.hole.faune.s10.CrabeVertebre;
import com.fentetia.hole.faune.s10.OiseauEpine;
import com.fentetia.hole.faune.s10.RaptorOssuaire;
import com.fentetia.hole.faune.s10.VerPerceOs;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Faune du cycle 11 : types d'entités, oeufs d'apparition, sons, attributs et placements
 * d'apparition.
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD)
public final class FauneS11 {
    /**
     * Never instantiated; every member is static and is reached through the class.
     */
    private FauneS11() {}

    // =========================================================================================
    //  Entity types
    // =========================================================================================

    private static <T extends Mob> DeferredHolder<EntityType<?>, EntityType<T>> type(String id,
            EntityType.EntityFactory<T> fabrique, MobCategory cat, float largeur, float hauteur,
            float yeux, int suivi) {
        // The builder lambda runs only when the entity registry fires, and the same id is used for
        // registration and build. Width and height set the hitbox, eyes the eye height, and suivi
        // the client tracking range in chunks. For example, FIGE gets a 1.1 by 2.8 box with eyes
        // at 2.4 and is tracked 10 chunks out.
        return FentetiaHole.ENTITES.register(id, () -> EntityType.Builder.of(fabrique, cat)
                .sized(largeur, hauteur).eyeHeight(yeux).clientTrackingRange(suivi).build(id));
    }

    public static final DeferredHolder<EntityType<?>, EntityType<Fige>> FIGE =
            type("hole_fige", Fige::new, MobCategory.MONSTER, 1.1F, 2.8F, 2.4F, 10);

    public static final DeferredHolder<EntityType<?>, EntityType<MoucheLarme>> MOUCHE =
            type("hole_mouche_larme", MoucheLarme::new, MobCategory.MONSTER, 0.9F, 0.8F, 0.4F, 10);

    public static final DeferredHolder<EntityType<?>, EntityType<RampeSeve>> RAMPE =
            type("hole_rampe_seve", RampeSeve::new, MobCategory.MONSTER, 1.4F, 1.0F, 0.6F, 10);

    public static final DeferredHolder<EntityType<?>, EntityType<Apiculteur>> APICULTEUR =
            type("hole_apiculteur", Apiculteur::new, MobCategory.MONSTER, 0.9F, 2.7F, 2.3F, 10);

    public static final DeferredHolder<EntityType<?>, EntityType<Chauvoeil>> CHAUVOEIL =
            type("hole_chauvoeil", Chauvoeil::new, MobCategory.MONSTER, 1.2F, 1.3F, 0.8F, 10);

    /**
     * WATER_AMBIENT puts this type under the water-ambient mob cap instead of the monster cap that
     * applies to most types here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Ailerine>> AILERINE =
            type("hole_ailerine", Ailerine::new, MobCategory.WATER_AMBIENT, 0.9F, 0.7F, 0.35F, 8);

    /**
     * The 6.0-wide hitbox is the largest here. Its tracking range of 16 chunks, also the highest,
     * lets clients keep it in view from farther off.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BaleineAmbre>> BALEINE =
            type("hole_baleine_ambre", BaleineAmbre::new, MobCategory.CREATURE, 6.0F, 2.2F, 1.2F, 16);

    public static final DeferredHolder<EntityType<?>, EntityType<Baleineau>> BALEINEAU =
            type("hole_baleineau", Baleineau::new, MobCategory.CREATURE, 2.2F, 0.8F, 0.5F, 10);

    /**
     * Same class as the cycle-10 species, but a separate entity type with its own id and size, so
     * it gets its own attributes, egg and spawn rules below.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CharognardMoelle>> CHAROGNARD_AMBRE =
            type("hole_charognard_moelle_ambre", CharognardMoelle::new, MobCategory.MONSTER, 0.8F, 1.1F, 0.9F, 10);

    public static final DeferredHolder<EntityType<?>, EntityType<CrabeVertebre>> CRABE_AMBRE =
            type("hole_crabe_vertebre_ambre", CrabeVertebre::new, MobCategory.MONSTER, 0.6F, 0.55F, 0.3F, 10);

    public static final DeferredHolder<EntityType<?>, EntityType<VerPerceOs>> VER_AMBRE =
            type("hole_ver_perce_os_ambre", VerPerceOs::new, MobCategory.MONSTER, 0.35F, 0.25F, 0.15F, 8);

    public static final DeferredHolder<EntityType<?>, EntityType<RaptorOssuaire>> RAPTOR_AMBRE =
            type("hole_raptor_ossuaire_ambre", RaptorOssuaire::new, MobCategory.MONSTER, 2.0F, 1.1F, 0.7F, 10);

    public static final DeferredHolder<EntityType<?>, EntityType<OiseauEpine>> OISEAU_AMBRE =
            type("hole_oiseau_epine_ambre", OiseauEpine::new, MobCategory.MONSTER, 0.6F, 0.6F, 0.4F, 8);

    /** Variantes d'ambre des espèces du cycle 10. */
    public static final List<DeferredHolder<EntityType<?>, ? extends EntityType<? extends Mob>>> AMBRES =
            List.of(CHAROGNARD_AMBRE, CRABE_AMBRE, VER_AMBRE, RAPTOR_AMBRE, OISEAU_AMBRE);

    /** Dégâts d'attaque des Ambres, dans l'ordre de AMBRES. */
    public static final float[] FURIE = {4.0F, 3.0F, 2.0F, 5.0F, 3.0F};

    /**
     * Built directly rather than through type(), which requires a Mob and also sets eye height. It
     * adds updateInterval(5), so position updates go to clients every 5 ticks. The explicit type
     * argument fixes the builder's generic type.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CrachatResine>> CRACHAT =
            FentetiaHole.ENTITES.register("hole_crachat_resine", () -> EntityType.Builder
                    .<CrachatResine>of(CrachatResine::new, MobCategory.MISC)
                    .sized(0.4F, 0.4F).clientTrackingRange(6).updateInterval(5)
                    .build("hole_crachat_resine"));

    // =========================================================================================
    //  Spawn eggs
    // =========================================================================================

    private static DeferredItem<DeferredSpawnEggItem> oeuf(
            DeferredHolder<EntityType<?>, ? extends EntityType<? extends Mob>> type, int fond, int taches) {
        // The egg id comes from the entity id's path, so "hole_fige" gives "hole_fige_spawn_egg".
        // The two ints are the RGB base and spot colours. The item receives the holder itself, so
        // the entity type is resolved lazily.
        return FentetiaHole.OBJETS.register(type.getId().getPath() + "_spawn_egg",
                () -> new DeferredSpawnEggItem(type, fond, taches, new Item.Properties()));
    }

    /**
     * Static fields initialize in textual order, so every egg must stay below the entity holder it
     * references; if an egg moved above its type, oeuf would receive null.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_FIGE = oeuf(FIGE, 0x3A2A1C, 0xE8A040);
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_MOUCHE = oeuf(MOUCHE, 0x5A3A18, 0xFFD27A);
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_RAMPE = oeuf(RAMPE, 0x8A5A20, 0xF0B050);
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_APICULTEUR = oeuf(APICULTEUR, 0x2C2218, 0xE0A030);
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_CHAUVOEIL = oeuf(CHAUVOEIL, 0x3A2030, 0xFFE070);
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_AILERINE = oeuf(AILERINE, 0xD08A30, 0xFFF0C0);

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_BALEINE = oeuf(BALEINE, 0xB06A20, 0xFFE0A0);
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_BALEINEAU = oeuf(BALEINEAU, 0xD89040, 0xFFF4D8);
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_CHAROGNARD_AMBRE = oeuf(CHAROGNARD_AMBRE, 0x5E5650, 0xF0A030);
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_CRABE_AMBRE = oeuf(CRABE_AMBRE, 0xECE4CC, 0xF0A030);
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_VER_AMBRE = oeuf(VER_AMBRE, 0xE0A030, 0xF0C060);
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_RAPTOR_AMBRE = oeuf(RAPTOR_AMBRE, 0xECE4CC, 0xE08A20);
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_OISEAU_AMBRE = oeuf(OISEAU_AMBRE, 0x7A6E58, 0xF0A030);

    // ---- Sons ------------------------------------------------------------------------------------
    private static DeferredHolder<SoundEvent, SoundEvent> son(String nom) {
        // Ids live under the "fentetia_hole" namespace, e.g. "fentetia_hole:entity.hole_fige.ambient".
        // The hearing distance of a variable-range event grows with the volume it is played at.
        return FentetiaHole.SONS.register(nom, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("fentetia_hole", nom)));
    }

    /**
     * Names follow "entity.<entity id>.<event>", reusing the entity ids registered above. Fige
     * returns this one as its ambient sound only while awake.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> FIGE_AMBIANT =
            son("entity.hole_fige.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> FIGE_BLESSE =
            son("entity.hole_fige.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> FIGE_MORT =
            son("entity.hole_fige.death");
    /**
     * Fige.eveiller plays this at volume 1.6 and pitch 0.8 when a sleeper is woken.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> FIGE_EVEIL =
            son("entity.hole_fige.wake");

    public static final DeferredHolder<SoundEvent, SoundEvent> MOUCHE_AMBIANT =
            son("entity.hole_mouche_larme.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> MOUCHE_BLESSE =
            son("entity.hole_mouche_larme.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> MOUCHE_MORT =
            son("entity.hole_mouche_larme.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> MOUCHE_CRACHE =
            son("entity.hole_mouche_larme.spit");

    public static final DeferredHolder<SoundEvent, SoundEvent> RAMPE_AMBIANT =
            son("entity.hole_rampe_seve.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> RAMPE_BLESSE =
            son("entity.hole_rampe_seve.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> RAMPE_MORT =
            son("entity.hole_rampe_seve.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> RAMPE_TIRE =
            son("entity.hole_rampe_seve.pull");

    public static final DeferredHolder<SoundEvent, SoundEvent> API_AMBIANT =
            son("entity.hole_apiculteur.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> API_BLESSE =
            son("entity.hole_apiculteur.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> API_MORT =
            son("entity.hole_apiculteur.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> API_COLERE =
            son("entity.hole_apiculteur.angry");

    public static final DeferredHolder<SoundEvent, SoundEvent> OEIL_AMBIANT =
            son("entity.hole_chauvoeil.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> OEIL_BLESSE =
            son("entity.hole_chauvoeil.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> OEIL_MORT =
            son("entity.hole_chauvoeil.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> OEIL_FIXE =
            son("entity.hole_chauvoeil.stare");

    /**
     * The Ailerine has hurt, death and leap events here but no ambient sound event.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> AILERINE_BLESSE =
            son("entity.hole_ailerine.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> AILERINE_MORT =
            son("entity.hole_ailerine.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> AILERINE_BOND =
            son("entity.hole_ailerine.leap");

    // ---- Baleine d'ambre ---------------------------------------------------------------------
    public static final DeferredHolder<SoundEvent, SoundEvent> BALEINE_AMBIANT =
            son("entity.hole_baleine_ambre.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> BALEINE_BLESSE =
            son("entity.hole_baleine_ambre.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> BALEINE_MORT =
            son("entity.hole_baleine_ambre.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> BALEINE_RUGIT =
            son("entity.hole_baleine_ambre.roar");

    // =========================================================================================
    //  Init
    // =========================================================================================

    /** Force le chargement de ButinS11. */
    public static void init() {
        // Calling init also triggers this class's static initialization, so every type, egg and
        // sound above is queued before ButinS11 loads.
        ButinS11.charger();
    }

    // =========================================================================================
    //  Attributs des Ambres : ceux de l'espèce de base, vie x1,5, armure +4, dégâts selon
    //  FURIE, portée de suivi 32.
    // =========================================================================================

    static AttributeSupplier.Builder ambre(Supplier<AttributeSupplier.Builder> groupe, int fureur) {
        // The base builder is built once only so its values can be read. Reading an attribute the
        // species does not have would fail, which is why armour is checked with hasAttribute
        // first.
        AttributeSupplier base = groupe.get().build(); // valeurs de base de l'espèce
        // A fresh builder is requested so that the already-built one is not reused; each add
        // overrides the species' own value. Worked example: base health 20 becomes 30, missing
        // armour becomes 4, and index 0 gives FURIE[0] = 4.0 damage. Follow range is set to 32
        // whatever the species used. An index outside 0..4 throws ArrayIndexOutOfBoundsException.
        return groupe.get()
                .add(Attributes.MAX_HEALTH, base.getBaseValue(Attributes.MAX_HEALTH) * 1.5)
                .add(Attributes.ATTACK_DAMAGE, FURIE[fureur])
                .add(Attributes.ARMOR, (base.hasAttribute(Attributes.ARMOR)
                        ? base.getBaseValue(Attributes.ARMOR) : 0.0) + 4.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /**
     * Every Mob type registered above must receive attributes here, because a living entity cannot
     * be created without them. CRACHAT is not given any.
     */
    @SubscribeEvent
    public static void attributs(EntityAttributeCreationEvent event) {
        // The first eight types use their own classes' attribute builders unchanged.
        event.put(FIGE.get(), Fige.attributs().build());
        event.put(MOUCHE.get(), MoucheLarme.attributs().build());
        event.put(RAMPE.get(), RampeSeve.attributs().build());
        event.put(APICULTEUR.get(), Apiculteur.attributs().build());
        event.put(CHAUVOEIL.get(), Chauvoeil.attributs().build());
        event.put(AILERINE.get(), Ailerine.attributs().build());
        event.put(BALEINE.get(), BaleineAmbre.attributs().build());
        event.put(BALEINEAU.get(), Baleineau.attributs().build());
        // Indices 0 to 4 follow the order of AMBRES and FURIE, so reordering either array without
        // the other gives a variant the wrong damage.
        event.put(CHAROGNARD_AMBRE.get(), ambre(CharognardMoelle::attributs, 0).build());
        event.put(CRABE_AMBRE.get(), ambre(CrabeVertebre::attributs, 1).build());
        event.put(VER_AMBRE.get(), ambre(VerPerceOs::attributs, 2).build());
        event.put(RAPTOR_AMBRE.get(), ambre(RaptorOssuaire::attributs, 3).build());
        event.put(OISEAU_AMBRE.get(), ambre(OiseauEpine::attributs, 4).build());
    }

    // =========================================================================================
    //  Placement spawn
    // =========================================================================================

    private static <T extends Mob> void sol(RegisterSpawnPlacementsEvent event,
            Supplier<EntityType<T>> type, SpawnPlacements.SpawnPredicate<T> check) {
        // ON_GROUND requires a solid surface under the spawn position. The heightmap ignores
        // leaves when picking the surface. REPLACE discards any placement already registered for
        // the type instead of combining its predicate with this one.
        event.register(type.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, check,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static <T extends Mob> void libre(RegisterSpawnPlacementsEvent event,
            Supplier<EntityType<T>> type, SpawnPlacements.SpawnPredicate<T> check) {
        // Same heightmap and REPLACE as sol, but NO_RESTRICTIONS adds no placement check of its
        // own, so only the given predicate decides.
        event.register(type.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, check,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    @SubscribeEvent
    public static void placements(RegisterSpawnPlacementsEvent event) {
        // Lambda parameters are the entity type, level, spawn reason, position and random source;
        // each check here uses only level, reason and position. The creatures are split by which
        // BeteS11 check they call: sol, air or resine.
        sol(event, FIGE, (t, lvl, r, p, rd) -> BeteS11.sol(Fige.class, lvl, r, p, 32, 2));
        libre(event, MOUCHE, (t, lvl, r, p, rd) -> BeteS11.air(MoucheLarme.class, lvl, r, p, 24, 4));
        libre(event, RAMPE, (t, lvl, r, p, rd) -> BeteS11.resine(RampeSeve.class, lvl, r, p, 32, 2));
        sol(event, APICULTEUR, (t, lvl, r, p, rd) -> BeteS11.sol(Apiculteur.class, lvl, r, p, 32, 2));
        libre(event, CHAUVOEIL, (t, lvl, r, p, rd) -> BeteS11.air(Chauvoeil.class, lvl, r, p, 32, 2));
        libre(event, AILERINE, (t, lvl, r, p, rd) -> BeteS11.resine(Ailerine.class, lvl, r, p, 24, 5));
        libre(event, BALEINE, (t, lvl, r, p, rd) -> BeteS11.resine(BaleineAmbre.class, lvl, r, p, 160, 1));
        // Le Baleineau n'apparaît jamais naturellement ni à la génération du monde.
        libre(event, BALEINEAU, (t, lvl, r, p, rd) -> r != MobSpawnType.NATURAL
                && r != MobSpawnType.CHUNK_GENERATION);
    }
}
