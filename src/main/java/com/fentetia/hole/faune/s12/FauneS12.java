/*
 * Declares, through the mod's shared deferred registers, the entity types, spawn eggs and sound
 * events of ten mobs and three non-mob helper entities. It also hooks the mod event bus to give
 * those mobs attributes and natural-spawn rules. Every field is a lazy holder whose supplier only
 * runs when the matching registry is filled, so other code should call get() on it only after
 * registration. Initialising the class runs all the register calls in declaration order. The two
 * event handlers then read the holders: attributs pairs each mob type with its own attribute
 * builder, and placements installs one predicate per mob that limits natural and chunk-generation
 * spawns to the S12 stratum.
 */
package com.fentetia.hole.faune.s12;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.Acide;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Le vivant de la S12 : entités, œufs d'apparition, sons, attributs et
 * règles d'apparition naturelle des acides vivants.
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD)
public final class FauneS12 {
    /**
     * The class has only static members, and the private constructor means no instance is made. It
     * is used only through its fields and the two handlers the mod bus calls.
     */
    private FauneS12() {}

    // ---- Entités : 10 acides vivants ----

    public static final DeferredHolder<EntityType<?>, EntityType<Leopacide>> LEOPACIDE =
        FentetiaHole.ENTITES.register("hole_leopacide", () -> EntityType.Builder
            .of(Leopacide::new, MobCategory.MONSTER)
            .sized(1.2F, 1.15F).eyeHeight(0.95F).clientTrackingRange(10)
            .build("hole_leopacide"));

    /**
     * Spawn egg for the Leopacide, with base and spot colours given as RGB hex ints.
     * FauneS12.LEOPACIDE sits inside the supplier, so it is read only when the item registry runs.
     * The egg keeps the holder rather than the type and resolves it when the egg is used. Its item
     * id is the entity id plus _spawn_egg, the pattern every egg below keeps.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_LEOPACIDE = FentetiaHole.OBJETS.register(
        "hole_leopacide_spawn_egg", () -> new DeferredSpawnEggItem(
            FauneS12.LEOPACIDE, 0x86A42A, 0xD8400E, new Item.Properties()));

    /**
     * Registered under CREATURE rather than MONSTER, so its natural spawns count toward the
     * creature cap. Sizes are in blocks: a box 1.7 wide and 1.6 tall, with eyes at 1.25.
     * clientTrackingRange is in chunks, so clients keep it in view up to 10 chunks away. The id
     * given to build matches the registry name, as in every entry here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Lotaceratops>> LOTACERATOPS =
        FentetiaHole.ENTITES.register("hole_lotaceratops", () -> EntityType.Builder
            .of(Lotaceratops::new, MobCategory.CREATURE)
            .sized(1.7F, 1.6F).eyeHeight(1.25F).clientTrackingRange(10)
            .build("hole_lotaceratops"));

    /**
     * The two colours only tint the egg item and have no effect on the entity it spawns.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_LOTACERATOPS = FentetiaHole.OBJETS.register(
        "hole_lotaceratops_spawn_egg", () -> new DeferredSpawnEggItem(
            FauneS12.LOTACERATOPS, 0x1C2429, 0x48E8CC, new Item.Properties()));

    /**
     * A MONSTER with a low 0.8 by 0.45 box. Its spawn rule below uses NO_RESTRICTIONS and asks
     * Nenupizard.bassin about the block under the spawn position, instead of demanding sturdy
     * ground.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Nenupizard>> NENUPIZARD =
        FentetiaHole.ENTITES.register("hole_nenupizard", () -> EntityType.Builder
            .of(Nenupizard::new, MobCategory.MONSTER)
            .sized(0.8F, 0.45F).eyeHeight(0.38F).clientTrackingRange(10)
            .build("hole_nenupizard"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_NENUPIZARD = FentetiaHole.OBJETS.register(
        "hole_nenupizard_spawn_egg", () -> new DeferredSpawnEggItem(
            FauneS12.NENUPIZARD, 0x2FA290, 0x5C8A34, new Item.Properties()));

    /**
     * A MONSTER whose natural spawns are tied to pillar sides by PiliersS12.surFlanc, so its
     * placement type is NO_RESTRICTIONS rather than ON_GROUND.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Herissacide>> HERISSACIDE =
        FentetiaHole.ENTITES.register("hole_herissacide", () -> EntityType.Builder
            .of(Herissacide::new, MobCategory.MONSTER)
            .sized(0.9F, 0.95F).eyeHeight(0.8F).clientTrackingRange(10)
            .build("hole_herissacide"));

    /**
     * If a placement check runs for an egg spawn, the predicate below returns true, because that
     * spawn reason is neither NATURAL nor CHUNK_GENERATION.
     */
    public static final DeferredItem<DeferredSpawnEggItem> OEUF_HERISSACIDE = FentetiaHole.OBJETS.register(
        "hole_herissacide_spawn_egg", () -> new DeferredSpawnEggItem(
            FauneS12.HERISSACIDE, 0x1E261A, 0xC8E62C, new Item.Properties()));

    /**
     * A MONSTER that uses the same ground test, TroupeauxS12.sol, as the Lotaceratops but is
     * allowed twice as dense: natural spawns stop at eight in the box, against four for the
     * Lotaceratops.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Ricanacide>> RICANACIDE =
        FentetiaHole.ENTITES.register("hole_ricanacide", () -> EntityType.Builder
            .of(Ricanacide::new, MobCategory.MONSTER)
            .sized(1.1F, 1.35F).eyeHeight(1.1F).clientTrackingRange(10)
            .build("hole_ricanacide"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_RICANACIDE = FentetiaHole.OBJETS.register(
        "hole_ricanacide_spawn_egg", () -> new DeferredSpawnEggItem(
            FauneS12.RICANACIDE, 0x2A1410, 0x9CE02C, new Item.Properties()));

    /**
     * A non-mob entity in MISC, the category natural spawning never draws from, so it gets no egg,
     * no attributes and no spawn rule. The explicit <CrachatAcide> argument fixes the builder's
     * type parameter, so build returns EntityType<CrachatAcide> and matches the holder. Clients
     * track it within 6 chunks and receive its position every 5 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CrachatAcide>> CRACHAT_ACIDE =
        FentetiaHole.ENTITES.register("hole_crachat_acide", () -> EntityType.Builder
            .<CrachatAcide>of(CrachatAcide::new, MobCategory.MISC)
            .sized(0.35F, 0.35F).clientTrackingRange(6).updateInterval(5)
            .build("hole_crachat_acide"));

    /**
     * Follows the same MISC pattern as CRACHAT_ACIDE. The field is named LEURRE while the registry
     * path is hole_leurre_ricanant, so any lookup by id must use the path.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LeurreRicanant>> LEURRE =
        FentetiaHole.ENTITES.register("hole_leurre_ricanant", () -> EntityType.Builder
            .<LeurreRicanant>of(LeurreRicanant::new, MobCategory.MISC)
            .sized(0.3F, 0.3F).clientTrackingRange(6).updateInterval(5)
            .build("hole_leurre_ricanant"));

    /**
     * A CREATURE with a wide, flat 1.2 by 0.7 box. It is tracked within 8 chunks, fewer than the
     * 10 chunks used by the first five mobs.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Lucilose>> LUCILOSE =
        FentetiaHole.ENTITES.register("hole_lucilose", () -> EntityType.Builder
            .of(Lucilose::new, MobCategory.CREATURE)
            .sized(1.2F, 0.7F).eyeHeight(0.45F).clientTrackingRange(8)
            .build("hole_lucilose"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_LUCILOSE = FentetiaHole.OBJETS.register(
        "hole_lucilose_spawn_egg", () -> new DeferredSpawnEggItem(
            FauneS12.LUCILOSE, 0xB6D8B8, 0xE0A23A, new Item.Properties()));

    /**
     * A MONSTER 1.4 wide but only 0.6 tall. Its spawn rule is the strictest on density: a natural
     * spawn fails if any other Virecuvier is inside the 64-block box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Virecuvier>> VIRECUVIER =
        FentetiaHole.ENTITES.register("hole_virecuvier", () -> EntityType.Builder
            .of(Virecuvier::new, MobCategory.MONSTER)
            .sized(1.4F, 0.6F).eyeHeight(0.35F).clientTrackingRange(10)
            .build("hole_virecuvier"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_VIRECUVIER = FentetiaHole.OBJETS.register(
        "hole_virecuvier_spawn_egg", () -> new DeferredSpawnEggItem(
            FauneS12.VIRECUVIER, 0x3B1E3A, 0x9BE34A, new Item.Properties()));

    /**
     * A CREATURE taller than it is wide (0.9 by 1.5). Its natural spawns need a site accepted by
     * ClochebrumesS12.niche, which is a separate check from LucilosesS12.niche although the method
     * names match.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Clochebrume>> CLOCHEBRUME =
        FentetiaHole.ENTITES.register("hole_clochebrume", () -> EntityType.Builder
            .of(Clochebrume::new, MobCategory.CREATURE)
            .sized(0.9F, 1.5F).eyeHeight(1.1F).clientTrackingRange(8)
            .build("hole_clochebrume"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_CLOCHEBRUME = FentetiaHole.OBJETS.register(
        "hole_clochebrume_spawn_egg", () -> new DeferredSpawnEggItem(
            FauneS12.CLOCHEBRUME, 0x8EC6AE, 0xA670B2, new Item.Properties()));

    /**
     * A CREATURE whose ON_GROUND spawns also need Cuivargot.berge to accept the position. At most
     * four may be in a 96-block box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Cuivargot>> CUIVARGOT =
        FentetiaHole.ENTITES.register("hole_cuivargot", () -> EntityType.Builder
            .of(Cuivargot::new, MobCategory.CREATURE)
            .sized(0.8F, 0.95F).eyeHeight(0.55F).clientTrackingRange(8)
            .build("hole_cuivargot"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_CUIVARGOT = FentetiaHole.OBJETS.register(
        "hole_cuivargot_spawn_egg", () -> new DeferredSpawnEggItem(
            FauneS12.CUIVARGOT, 0x4A8C78, 0xD69C34, new Item.Properties()));

    /**
     * A MONSTER with a 1.0 by 0.5 box, placed only where RubanacidesS12.place accepts. It has the
     * widest head-count reach of all, 128 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Rubanacide>> RUBANACIDE =
        FentetiaHole.ENTITES.register("hole_rubanacide", () -> EntityType.Builder
            .of(Rubanacide::new, MobCategory.MONSTER)
            .sized(1.0F, 0.5F).eyeHeight(0.3F).clientTrackingRange(8)
            .build("hole_rubanacide"));

    public static final DeferredItem<DeferredSpawnEggItem> OEUF_RUBANACIDE = FentetiaHole.OBJETS.register(
        "hole_rubanacide_spawn_egg", () -> new DeferredSpawnEggItem(
            FauneS12.RUBANACIDE, 0x1E2A4A, 0xE8D630, new Item.Properties()));

    /**
     * The third MISC type has the smallest box, 0.25 on each side. It is tracked within only 4
     * chunks and synced every 10 ticks, half as often as CRACHAT_ACIDE and LEURRE.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GelAdhesif>> GEL_ADHESIF =
        FentetiaHole.ENTITES.register("hole_gel_adhesif", () -> EntityType.Builder
            .<GelAdhesif>of(GelAdhesif::new, MobCategory.MISC)
            .sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(10)
            .build("hole_gel_adhesif"));

    // ---- Sons : la voix des acides ----
    // Portée variable : audibles de près, s'effacent avec la distance.

    private static DeferredHolder<SoundEvent, SoundEvent> son(String nom) {
        // The event's location uses the namespace "fentetia_hole" with the same path as the registry
        // name. The sound definitions have to be keyed by that exact id. A variable-range event
        // has no fixed hearing distance, and the range grows with the volume it is played at.
        return FentetiaHole.SONS.register(nom, () -> SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", nom)));
    }

    /**
     * Each group registers its sounds under entity.<entity id>.<event>, the path layout vanilla
     * uses for entity sounds. Entity code plays the field holders, while the sound definitions
     * must list the path strings.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> LEO_AMBIANT =
        son("entity.hole_leopacide.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> LEO_BLESSE =
        son("entity.hole_leopacide.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> LEO_MORT =
        son("entity.hole_leopacide.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> LEO_BOND =
        son("entity.hole_leopacide.leap");
    public static final DeferredHolder<SoundEvent, SoundEvent> LEO_MORSURE =
        son("entity.hole_leopacide.bite");

    /**
     * The Lotaceratops has seven events. Its step sound is a separate event from the hurt and
     * death sounds that every group has.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> LOTA_AMBIANT =
        son("entity.hole_lotaceratops.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> LOTA_BLESSE =
        son("entity.hole_lotaceratops.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> LOTA_MORT =
        son("entity.hole_lotaceratops.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> LOTA_PIETINE =
        son("entity.hole_lotaceratops.stomp");
    public static final DeferredHolder<SoundEvent, SoundEvent> LOTA_CHARGE =
        son("entity.hole_lotaceratops.charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> LOTA_CORNE =
        son("entity.hole_lotaceratops.attack");
    public static final DeferredHolder<SoundEvent, SoundEvent> LOTA_PAS =
        son("entity.hole_lotaceratops.step");

    /**
     * Every group starts with ambient, hurt and death, and the remaining events are actions of
     * that mob.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> NENU_AMBIANT =
        son("entity.hole_nenupizard.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> NENU_BLESSE =
        son("entity.hole_nenupizard.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> NENU_MORT =
        son("entity.hole_nenupizard.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> NENU_FRISSON =
        son("entity.hole_nenupizard.warn");
    public static final DeferredHolder<SoundEvent, SoundEvent> NENU_BOND =
        son("entity.hole_nenupizard.leap");
    public static final DeferredHolder<SoundEvent, SoundEvent> NENU_MORSURE =
        son("entity.hole_nenupizard.bite");
    public static final DeferredHolder<SoundEvent, SoundEvent> NENU_PLONGE =
        son("entity.hole_nenupizard.dive");
    public static final DeferredHolder<SoundEvent, SoundEvent> NENU_DEPLOIE =
        son("entity.hole_nenupizard.unfurl");

    /**
     * The Herissacide has nine events. HERI_REPLI and CUIV_REPLI share a field suffix but point to
     * different paths, fold and repli.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HERI_AMBIANT =
        son("entity.hole_herissacide.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> HERI_BLESSE =
        son("entity.hole_herissacide.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> HERI_MORT =
        son("entity.hole_herissacide.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> HERI_HERISSE =
        son("entity.hole_herissacide.bristle");
    public static final DeferredHolder<SoundEvent, SoundEvent> HERI_EPINES =
        son("entity.hole_herissacide.spines");
    public static final DeferredHolder<SoundEvent, SoundEvent> HERI_RENVOI =
        son("entity.hole_herissacide.reflect");
    public static final DeferredHolder<SoundEvent, SoundEvent> HERI_REPLI =
        son("entity.hole_herissacide.fold");
    public static final DeferredHolder<SoundEvent, SoundEvent> HERI_ATTAQUE =
        son("entity.hole_herissacide.attack");
    public static final DeferredHolder<SoundEvent, SoundEvent> HERI_GRIFFES =
        son("entity.hole_herissacide.grip");

    /**
     * The largest group, with eleven events for the Ricanacide.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> RICA_AMBIANT =
        son("entity.hole_ricanacide.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> RICA_BLESSE =
        son("entity.hole_ricanacide.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> RICA_MORT =
        son("entity.hole_ricanacide.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> RICA_RICANE =
        son("entity.hole_ricanacide.cackle");
    public static final DeferredHolder<SoundEvent, SoundEvent> RICA_RACLE =
        son("entity.hole_ricanacide.rattle");
    public static final DeferredHolder<SoundEvent, SoundEvent> RICA_CRACHAT =
        son("entity.hole_ricanacide.spit");
    public static final DeferredHolder<SoundEvent, SoundEvent> RICA_MORSURE =
        son("entity.hole_ricanacide.bite");
    public static final DeferredHolder<SoundEvent, SoundEvent> RICA_RENIFLE =
        son("entity.hole_ricanacide.sniff");
    public static final DeferredHolder<SoundEvent, SoundEvent> RICA_ECOUTE =
        son("entity.hole_ricanacide.listen");
    public static final DeferredHolder<SoundEvent, SoundEvent> RICA_GRESILLE =
        son("entity.hole_ricanacide.sizzle");
    public static final DeferredHolder<SoundEvent, SoundEvent> RICA_LEURRE =
        son("entity.hole_ricanacide.lure");

    /**
     * LUCI_FUITE shares its field suffix with CLOCHE_FUITE and CUIV_FUITE, yet its path ends in
     * flee while the other two end in fuite.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> LUCI_AMBIANT =
        son("entity.hole_lucilose.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> LUCI_BLESSE =
        son("entity.hole_lucilose.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> LUCI_MORT =
        son("entity.hole_lucilose.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> LUCI_ENVOL =
        son("entity.hole_lucilose.flap");
    public static final DeferredHolder<SoundEvent, SoundEvent> LUCI_POSE =
        son("entity.hole_lucilose.land");
    public static final DeferredHolder<SoundEvent, SoundEvent> LUCI_REPAS =
        son("entity.hole_lucilose.feed");
    public static final DeferredHolder<SoundEvent, SoundEvent> LUCI_BROSSE =
        son("entity.hole_lucilose.brush");
    public static final DeferredHolder<SoundEvent, SoundEvent> LUCI_FUITE =
        son("entity.hole_lucilose.flee");

    /**
     * From this group on, some path suffixes are French words (cri, pique, morsure, recup, voile).
     * The sound definitions must spell them exactly as written, and an event with no matching
     * definition plays nothing.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> VIRE_AMBIANT =
        son("entity.hole_virecuvier.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> VIRE_CRI =
        son("entity.hole_virecuvier.cri");
    public static final DeferredHolder<SoundEvent, SoundEvent> VIRE_PIQUE =
        son("entity.hole_virecuvier.pique");
    public static final DeferredHolder<SoundEvent, SoundEvent> VIRE_MORSURE =
        son("entity.hole_virecuvier.morsure");
    public static final DeferredHolder<SoundEvent, SoundEvent> VIRE_BLESSE =
        son("entity.hole_virecuvier.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> VIRE_MORT =
        son("entity.hole_virecuvier.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> VIRE_BATTEMENT =
        son("entity.hole_virecuvier.flap");
    public static final DeferredHolder<SoundEvent, SoundEvent> VIRE_POSE =
        son("entity.hole_virecuvier.land");
    public static final DeferredHolder<SoundEvent, SoundEvent> VIRE_RECUP =
        son("entity.hole_virecuvier.recup");
    public static final DeferredHolder<SoundEvent, SoundEvent> VIRE_VOILE =
        son("entity.hole_virecuvier.voile");

    public static final DeferredHolder<SoundEvent, SoundEvent> CLOCHE_AMBIANT =
        son("entity.hole_clochebrume.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> CLOCHE_SIGNAL =
        son("entity.hole_clochebrume.signal");
    public static final DeferredHolder<SoundEvent, SoundEvent> CLOCHE_PULSE =
        son("entity.hole_clochebrume.pulse");
    public static final DeferredHolder<SoundEvent, SoundEvent> CLOCHE_BLESSE =
        son("entity.hole_clochebrume.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> CLOCHE_MORT =
        son("entity.hole_clochebrume.death");
    /**
     * CLOCHE_PULSE and CLOCHE_PULSATION are two distinct events with separate paths, pulse and
     * pulsation.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> CLOCHE_PULSATION =
        son("entity.hole_clochebrume.pulsation");
    public static final DeferredHolder<SoundEvent, SoundEvent> CLOCHE_FUITE =
        son("entity.hole_clochebrume.fuite");
    public static final DeferredHolder<SoundEvent, SoundEvent> CLOCHE_CARILLON =
        son("entity.hole_clochebrume.carillon");
    public static final DeferredHolder<SoundEvent, SoundEvent> CLOCHE_GEL =
        son("entity.hole_clochebrume.gel");

    public static final DeferredHolder<SoundEvent, SoundEvent> CUIV_AMBIANT =
        son("entity.hole_cuivargot.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> CUIV_BLESSE =
        son("entity.hole_cuivargot.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> CUIV_MORT =
        son("entity.hole_cuivargot.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> CUIV_REPLI =
        son("entity.hole_cuivargot.repli");
    public static final DeferredHolder<SoundEvent, SoundEvent> CUIV_SORTIE =
        son("entity.hole_cuivargot.sortie");
    public static final DeferredHolder<SoundEvent, SoundEvent> CUIV_BROUTE =
        son("entity.hole_cuivargot.broute");
    public static final DeferredHolder<SoundEvent, SoundEvent> CUIV_NOURRI =
        son("entity.hole_cuivargot.nourri");
    public static final DeferredHolder<SoundEvent, SoundEvent> CUIV_RECOLTE =
        son("entity.hole_cuivargot.recolte");
    public static final DeferredHolder<SoundEvent, SoundEvent> CUIV_FUITE =
        son("entity.hole_cuivargot.fuite");

    public static final DeferredHolder<SoundEvent, SoundEvent> RUBA_AMBIANT =
        son("entity.hole_rubanacide.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> RUBA_BLESSE =
        son("entity.hole_rubanacide.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> RUBA_MORT =
        son("entity.hole_rubanacide.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> RUBA_ANNONCE =
        son("entity.hole_rubanacide.annonce");
    public static final DeferredHolder<SoundEvent, SoundEvent> RUBA_RUEE =
        son("entity.hole_rubanacide.ruee");
    public static final DeferredHolder<SoundEvent, SoundEvent> RUBA_MORSURE =
        son("entity.hole_rubanacide.morsure");
    public static final DeferredHolder<SoundEvent, SoundEvent> RUBA_ABANDON =
        son("entity.hole_rubanacide.abandon");
    public static final DeferredHolder<SoundEvent, SoundEvent> RUBA_SEC =
        son("entity.hole_rubanacide.sec");
    public static final DeferredHolder<SoundEvent, SoundEvent> RUBA_SONDE =
        son("entity.hole_rubanacide.sonde");

    /** Enregistre les effets de la S12 et charge son butin. */
    public static void init(IEventBus bus) {
        // Calling this static method first initialises the class, which runs every register call
        // above in declaration order. The effects are then registered on the given bus before
        // ButinS12.charger runs.
        EffetsS12.init(bus);
        ButinS12.charger();
    }

    /**
     * The mod bus calls this while entity attributes are collected, after entity types have been
     * registered, so each get() returns the registered type. Each mob contributes the map built
     * from the static attributs() of its own class.
     */
    @SubscribeEvent
    public static void attributs(EntityAttributeCreationEvent e) {
        e.put(LEOPACIDE.get(), Leopacide.attributs().build());
        e.put(LOTACERATOPS.get(), Lotaceratops.attributs().build());
        e.put(NENUPIZARD.get(), Nenupizard.attributs().build());
        e.put(HERISSACIDE.get(), Herissacide.attributs().build());
        e.put(RICANACIDE.get(), Ricanacide.attributs().build());
        e.put(LUCILOSE.get(), Lucilose.attributs().build());
        e.put(VIRECUVIER.get(), Virecuvier.attributs().build());
        e.put(CLOCHEBRUME.get(), Clochebrume.attributs().build());
        e.put(CUIVARGOT.get(), Cuivargot.attributs().build());
        // CRACHAT_ACIDE, LEURRE and GEL_ADHESIF get no entry; only the ten types that have eggs
        // are listed.
        e.put(RUBANACIDE.get(), Rubanacide.attributs().build());
    }

    /**
     * Each predicate returns true at once for any spawn reason other than NATURAL and
     * CHUNK_GENERATION, so eggs, spawners and commands pass. Natural spawns then need, in order,
     * the S12 stratum, a site check and a head count. && short-circuits, so the entity search runs
     * only if the earlier checks pass. The head-count box is one block inflated on every side:
     * inflate(40) gives an 81-block cube, and size() < 2 admits a spawn with zero or one Leopacide
     * inside but refuses a third. REPLACE discards any predicate already registered for the type.
     */
    @SubscribeEvent
    public static void placements(RegisterSpawnPlacementsEvent e) {
        // Hors apparition naturelle ou génération de chunk, aucune règle ne s'applique.

        // Le Léopacide naît sur un sol ferme non acide, sous deux blocs d'air,
        // et jamais s'il y en a déjà deux dans les 40 blocs.
        e.register(LEOPACIDE.get(), SpawnPlacementTypes.ON_GROUND,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            (type, level, spawn, pos, rng) -> (spawn != MobSpawnType.NATURAL
                && spawn != MobSpawnType.CHUNK_GENERATION)
                || (Strates.estS12(level.getLevel())
                    && level.getBlockState(pos).isAir()
                    && level.getBlockState(pos.above()).isAir()
                    && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
                    && !Acide.acide(level.getFluidState(pos.below()))
                    && level.getEntitiesOfClass(Leopacide.class,
                        new AABB(pos).inflate(40.0)).size() < 2),
            RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // Le Lotaceratops naît sur un sol de troupeau, moins de quatre dans les 32 blocs.
        e.register(LOTACERATOPS.get(), SpawnPlacementTypes.ON_GROUND,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            (type, level, spawn, pos, rng) -> (spawn != MobSpawnType.NATURAL
                && spawn != MobSpawnType.CHUNK_GENERATION)
                || (Strates.estS12(level.getLevel())
                    && TroupeauxS12.sol(level, pos)
                    && level.getEntitiesOfClass(Lotaceratops.class,
                        new AABB(pos).inflate(32.0)).size() < 4),
            RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // Le Nénupizard naît au-dessus d'un bassin.
        e.register(NENUPIZARD.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            (type, level, spawn, pos, rng) -> (spawn != MobSpawnType.NATURAL
                && spawn != MobSpawnType.CHUNK_GENERATION)
                || (Strates.estS12(level.getLevel())
                    && Nenupizard.bassin(level, pos.below())),
            RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // Le Hérissacide naît sur le flanc des piliers de la S12.
        e.register(HERISSACIDE.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            (type, level, spawn, pos, rng) -> (spawn != MobSpawnType.NATURAL
                && spawn != MobSpawnType.CHUNK_GENERATION)
                || (Strates.estS12(level.getLevel())
                    && PiliersS12.surFlanc(level, pos)),
            RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // Le Ricanacide naît sur un sol de troupeau, comme le Lotaceratops, moins de huit dans les 32 blocs.
        e.register(RICANACIDE.get(), SpawnPlacementTypes.ON_GROUND,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            (type, level, spawn, pos, rng) -> (spawn != MobSpawnType.NATURAL
                && spawn != MobSpawnType.CHUNK_GENERATION)
                || (Strates.estS12(level.getLevel())
                    && TroupeauxS12.sol(level, pos)
                    && level.getEntitiesOfClass(Ricanacide.class,
                        new AABB(pos).inflate(32.0)).size() < 8),
            RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // Le Lucilose naît dans une niche, moins de six dans les 32 blocs.
        e.register(LUCILOSE.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            (type, level, spawn, pos, rng) -> (spawn != MobSpawnType.NATURAL
                && spawn != MobSpawnType.CHUNK_GENERATION)
                || (Strates.estS12(level.getLevel())
                    && LucilosesS12.niche(level, pos)
                    && level.getEntitiesOfClass(Lucilose.class,
                        new AABB(pos).inflate(32.0)).size() < 6),
            RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // Le Virécuvier naît dans un espace dégagé, seul dans les 64 blocs.
        e.register(VIRECUVIER.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            (type, level, spawn, pos, rng) -> (spawn != MobSpawnType.NATURAL
                && spawn != MobSpawnType.CHUNK_GENERATION)
                || (Strates.estS12(level.getLevel())
                    && VirecuviersS12.espace(level, pos)
                    && level.getEntitiesOfClass(Virecuvier.class,
                        new AABB(pos).inflate(64.0)).isEmpty()),
            RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // La Clochebrume naît dans sa niche, moins de cinq dans les 96 blocs.
        e.register(CLOCHEBRUME.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            (type, level, spawn, pos, rng) -> (spawn != MobSpawnType.NATURAL
                && spawn != MobSpawnType.CHUNK_GENERATION)
                || (Strates.estS12(level.getLevel())
                    && ClochebrumesS12.niche(level, pos)
                    && level.getEntitiesOfClass(Clochebrume.class,
                        new AABB(pos).inflate(96.0)).size() < 5),
            RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // Le Cuivargot naît sur une berge, moins de quatre dans les 96 blocs.
        e.register(CUIVARGOT.get(), SpawnPlacementTypes.ON_GROUND,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            (type, level, spawn, pos, rng) -> (spawn != MobSpawnType.NATURAL
                && spawn != MobSpawnType.CHUNK_GENERATION)
                || (Strates.estS12(level.getLevel())
                    && Cuivargot.berge(level, pos)
                    && level.getEntitiesOfClass(Cuivargot.class,
                        new AABB(pos).inflate(96.0)).size() < 4),
            RegisterSpawnPlacementsEvent.Operation.REPLACE);

        // Le Rubanacide naît à une place choisie, moins de deux dans les 128 blocs.
        e.register(RUBANACIDE.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            (type, level, spawn, pos, rng) -> (spawn != MobSpawnType.NATURAL
                && spawn != MobSpawnType.CHUNK_GENERATION)
                || (Strates.estS12(level.getLevel())
                    && RubanacidesS12.place(level, pos)
                    && level.getEntitiesOfClass(Rubanacide.class,
                        new AABB(pos).inflate(128.0)).size() < 2),
            RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
}
