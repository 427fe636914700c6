/*
 * Declares the eighth stratum's blocks, items, projectile entity type, biome key and chunk
 * generator codec as static deferred entries: the objects themselves are built later, when each
 * register fires. Field initializers and the static block run in source order when the class is
 * first initialized. Block entries therefore go into FentetiaHole.BLOCS first, then their block
 * items, then the loose items, then the entity type. The helper factories pierre, plante and liane
 * return a new Properties object on every call, and the four stones in BASES drive the generated
 * stairs, slabs and walls. init forces that initialization and attaches the generator register to
 * the event bus.
 */
package com.fentetia.hole.strate8;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.FentetiaHole;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.GlowLichenBlock;
import net.minecraft.world.level.block.HalfTransparentBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Strate 8 — la Strate des Galeries : blocs, objets, entité et générateur de chunks. */
public final class Strate8 {

    /**
     * Only static members are used; the private constructor keeps the class from being
     * instantiated.
     */
    private Strate8() {}

    /**
     * Only a key: it names the biome "fentetia_hole:strate8_galeries" by id, and nothing is
     * registered for it here.
     */
    public static final ResourceKey<Biome> BIOME = ResourceKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate8_galeries"));

    /**
     * Common stone properties: ice map colour, bass-drum note block sound, drops only with the
     * right tool, destroy time 2.6 and blast resistance 7.0. A new object is returned on every
     * call because Properties setters change the object they are called on, so GIVREE's snow
     * colour and friction, or the walls' forceSolidOn, stay local to one block.
     */
    private static BlockBehaviour.Properties pierre() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.ICE)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .requiresCorrectToolForDrops()
                .strength(2.6f, 7.0f)
                .sound(SoundType.CALCITE);
    }

    /**
     * Registers a plain Block under the given id using pierre(). The supplier builds the block
     * only when the register fires, and the returned handle resolves to it after that.
     */
    private static DeferredBlock<Block> pierre(String id) {
        return FentetiaHole.BLOCS.register(id, () -> new Block(pierre()));
    }

    // --- Blocs de construction : la famille de pierre de la strate ---
    public static final DeferredBlock<Block> GIVRINE = pierre("hole_givrine");
    /**
     * Same stone, but with snow map colour and friction 0.8: slipperier than the default 0.6, less
     * so than ice at 0.98.
     */
    public static final DeferredBlock<Block> GIVREE = FentetiaHole.BLOCS.register("hole_givrine_givree",
            () -> new Block(pierre().mapColor(MapColor.SNOW).friction(0.8f)));
    public static final DeferredBlock<Block> CONCASSEE = pierre("hole_givrine_concassee");
    public static final DeferredBlock<Block> POLIE = pierre("hole_givrine_polie");
    public static final DeferredBlock<Block> BRIQUES = pierre("hole_briques_givrine");
    /**
     * BRIQUES_FENDUES and CISELEE are not in BASES, so they get no stair, slab or wall variant.
     */
    public static final DeferredBlock<Block> BRIQUES_FENDUES = pierre("hole_briques_givrine_fendues");
    public static final DeferredBlock<Block> CISELEE = pierre("hole_givrine_ciselee");

    /**
     * Order matters here. BASES must be declared before ESCALIERS, DALLES and MURETS, because
     * their initializers stream it and it would still be null otherwise. Entry i of each derived
     * list belongs to base i. Ids are the base path plus a suffix: hole_givrine gives
     * hole_givrine_escalier, hole_givrine_dalle and hole_givrine_muret.
     */
    public static final List<DeferredBlock<Block>> BASES =
            List.of(GIVRINE, CONCASSEE, POLIE, BRIQUES);

    // Escalier, dalle et muret pour chaque pierre de base.
    public static final List<DeferredBlock<StairBlock>> ESCALIERS = BASES.stream()
            .map(b -> FentetiaHole.BLOCS.<StairBlock>register(b.getId().getPath() + "_escalier",
                    () -> new StairBlock(b.get().defaultBlockState(), pierre())))
            .toList();
    /**
     * Slabs only need pierre(), whereas the stair supplier above calls b.get(). That lookup
     * happens lazily at registration time, for a base that was added earlier to the same register.
     */
    public static final List<DeferredBlock<SlabBlock>> DALLES = BASES.stream()
            .map(b -> FentetiaHole.BLOCS.<SlabBlock>register(b.getId().getPath() + "_dalle",
                    () -> new SlabBlock(pierre())))
            .toList();
    /**
     * forceSolidOn keeps wall states counted as solid even though their shapes are thin.
     */
    public static final List<DeferredBlock<WallBlock>> MURETS = BASES.stream()
            .map(b -> FentetiaHole.BLOCS.<WallBlock>register(b.getId().getPath() + "_muret",
                    () -> new WallBlock(pierre().forceSolidOn())))
            .toList();

    // --- La glace luisante : demi-transparente et lumineuse ---
    public static final DeferredBlock<HalfTransparentBlock> GLACE_LUISANTE =
            FentetiaHole.BLOCS.register("hole_glace_luisante", () -> new HalfTransparentBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.ICE)
                            .friction(0.98f)
                            .strength(0.8f)
                            .sound(SoundType.GLASS)
                            .lightLevel(s -> 10)
                            .noOcclusion()
                            .isRedstoneConductor((s, g, p) -> false)
                            .isValidSpawn((s, g, p, t) -> false)));

    // --- Mousses ---
    public static final DeferredBlock<Block> MOUSSE = FentetiaHole.BLOCS.register("hole_mousse_givre",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .strength(0.2f)
                    .sound(SoundType.MOSS)
                    .pushReaction(PushReaction.DESTROY)));
    /**
     * Like the moss block above, the carpet breaks instead of moving when a piston pushes it
     * (PushReaction.DESTROY).
     */
    public static final DeferredBlock<CarpetBlock> TAPIS_MOUSSE =
            FentetiaHole.BLOCS.register("hole_tapis_mousse_givre", () -> new CarpetBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_LIGHT_BLUE)
                            .strength(0.1f)
                            .sound(SoundType.MOSS_CARPET)
                            .pushReaction(PushReaction.DESTROY)));

    // --- La givrelle : bûche, planches, chapeau et pousse ---
    public static final DeferredBlock<RotatedPillarBlock> GIVRELLE_BUCHE =
            FentetiaHole.BLOCS.register("hole_givrelle_log", () -> new RotatedPillarBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.TERRACOTTA_WHITE)
                            .instrument(NoteBlockInstrument.BASS)
                            .strength(2.0f)
                            .sound(SoundType.STEM)));
    /**
     * strength(2.0, 3.0) sets destroy time 2.0 and blast resistance 3.0, while the log's
     * single-argument strength(2.0) uses 2.0 for both.
     */
    public static final DeferredBlock<Block> PLANCHES = FentetiaHole.BLOCS.register("hole_givrelle_planks",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .instrument(NoteBlockInstrument.BASS)
                    .strength(2.0f, 3.0f)
                    .sound(SoundType.NETHER_WOOD)));
    /**
     * The cap emits light level 7 in every state, since the lambda ignores the state it receives.
     */
    public static final DeferredBlock<Block> GIVRELLE_CHAPEAU =
            FentetiaHole.BLOCS.register("hole_givrelle_chapeau", () -> new Block(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.DIAMOND)
                            .strength(1.0f)
                            .sound(SoundType.WART_BLOCK)
                            .lightLevel(s -> 7)));
    /**
     * Uses the shared plant properties with diamond map colour and light 3, plus randomTicks so
     * the block receives random tick calls.
     */
    public static final DeferredBlock<PousseGivrelle> GIVRELLE_POUSSE =
            FentetiaHole.BLOCS.register("hole_givrelle_pousse",
                    () -> new PousseGivrelle(plante(MapColor.DIAMOND, 3).randomTicks()));

    // --- Plantes de la strate ---
    private static BlockBehaviour.Properties plante(MapColor couleur, int lumiere) {
        // Each plant gets no collision, instant breaking, azalea sound, a per-position random XZ
        // offset and a constant light level. The lambda captures lumiere, so the value passed must
        // lie in the light range 0 to 15.
        return BlockBehaviour.Properties.of()
                .mapColor(couleur)
                .noCollission()
                .instabreak()
                .sound(SoundType.AZALEA)
                .offsetType(BlockBehaviour.OffsetType.XZ)
                .pushReaction(PushReaction.DESTROY)
                .lightLevel(s -> lumiere);
    }

    /**
     * The number and the Sorte value are passed through to PlanteS8, which decides their meaning.
     * Setters chained after plante(...), such as sound or replaceable, override or add to that
     * fresh properties object.
     */
    public static final DeferredBlock<PlanteS8> FLEUR = FentetiaHole.BLOCS.register("hole_fleur_givre",
            () -> new PlanteS8(plante(MapColor.COLOR_LIGHT_BLUE, 9), 12.0, PlanteS8.Sorte.FLEUR));
    public static final DeferredBlock<PlanteS8> CLOCHETTE = FentetiaHole.BLOCS.register("hole_clochette_glace",
            () -> new PlanteS8(plante(MapColor.COLOR_CYAN, 5).sound(SoundType.AMETHYST_CLUSTER),
                    12.0, PlanteS8.Sorte.CLOCHETTE));
    /**
     * replaceable lets placed blocks overwrite this grass, and light 0 means it emits no light.
     */
    public static final DeferredBlock<PlanteS8> HERBE = FentetiaHole.BLOCS.register("hole_herbe_givree",
            () -> new PlanteS8(plante(MapColor.SNOW, 0).replaceable(), 10.0, PlanteS8.Sorte.HERBE));
    public static final DeferredBlock<PlanteS8> CHAMPIGNON =
            FentetiaHole.BLOCS.register("hole_champignon_froid",
                    () -> new PlanteS8(plante(MapColor.COLOR_LIGHT_GRAY, 3).sound(SoundType.FUNGUS),
                            9.0, PlanteS8.Sorte.CHAMPIGNON));

    /**
     * Reuses the vanilla glow lichen block with ice colour and light 6 in every state. replaceable
     * lets other blocks be placed into its space.
     */
    public static final DeferredBlock<GlowLichenBlock> LICHEN =
            FentetiaHole.BLOCS.register("hole_lichen_cristal", () -> new GlowLichenBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.ICE)
                            .replaceable()
                            .noCollission()
                            .strength(0.2f)
                            .sound(SoundType.GLOW_LICHEN)
                            .lightLevel(s -> 6)
                            .pushReaction(PushReaction.DESTROY)));

    // --- La liane gelée : tête et corps ---
    private static BlockBehaviour.Properties liane() {
        // Shared by the liana head and body: no collision, instant breaking, weeping-vine sound,
        // light 4, and destroyed when pushed.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_LIGHT_BLUE)
                .noCollission()
                .instabreak()
                .sound(SoundType.WEEPING_VINES)
                .lightLevel(s -> 4)
                .pushReaction(PushReaction.DESTROY);
    }

    /**
     * Only the head enables random ticks; the body below is built from the same properties without
     * them.
     */
    public static final DeferredBlock<LianeGelee> LIANE =
            FentetiaHole.BLOCS.register("hole_liane_gelee", () -> new LianeGelee(liane().randomTicks()));
    public static final DeferredBlock<LianeGelee.Corps> LIANE_CORPS =
            FentetiaHole.BLOCS.register("hole_liane_gelee_corps",
                    () -> new LianeGelee.Corps(liane()));

    /**
     * The first two arguments shape the cluster: 7 is its height and 3 its horizontal inset, both
     * in block pixels.
     */
    public static final DeferredBlock<AmethystClusterBlock> CRISTAUX =
            FentetiaHole.BLOCS.register("hole_cristaux_givre", () -> new AmethystClusterBlock(
                    7.0f, 3.0f,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.ICE)
                            .forceSolidOn()
                            .noOcclusion()
                            .strength(1.2f)
                            .sound(SoundType.AMETHYST_CLUSTER)
                            .lightLevel(s -> 4)
                            .pushReaction(PushReaction.DESTROY)));

    // Objets des blocs, enregistrés avant les autres objets de la strate.
    static {
        // These seven stones are all plain Blocks, which is why the list can be typed
        // DeferredBlock<Block>. Each gets a simple block item.
        for (DeferredBlock<Block> b : List.of(GIVRINE, GIVREE, CONCASSEE, POLIE,
                BRIQUES, BRIQUES_FENDUES, CISELEE)) {
            FentetiaHole.OBJETS.registerSimpleBlockItem(b);
        }
        // Walks the three derived lists together by index. This works because each list was built
        // from BASES in the same order: four bases give 12 items, added as stair, slab, wall for
        // each base in turn.
        for (int i = 0; i < BASES.size(); i++) {
            FentetiaHole.OBJETS.registerSimpleBlockItem(ESCALIERS.get(i));
            FentetiaHole.OBJETS.registerSimpleBlockItem(DALLES.get(i));
            FentetiaHole.OBJETS.registerSimpleBlockItem(MURETS.get(i));
        }
        // A wildcard element type is needed because these 14 entries mix several block subclasses.
        for (DeferredBlock<? extends Block> b : List.of(GLACE_LUISANTE, MOUSSE, TAPIS_MOUSSE,
                GIVRELLE_BUCHE, PLANCHES, GIVRELLE_CHAPEAU, GIVRELLE_POUSSE,
                FLEUR, CLOCHETTE, HERBE, CHAMPIGNON, LICHEN, LIANE, CRISTAUX)) {
            FentetiaHole.OBJETS.registerSimpleBlockItem(b);
        }
    }

    // --- Les objets de la strate : éclat, poudre et boule de givre ---
    public static final DeferredItem<Item> ECLAT =
            FentetiaHole.OBJETS.register("hole_eclat_givre", () -> new Item(new Item.Properties()));
    /**
     * These item fields come after the static block, so their entries are added after every block
     * item.
     */
    public static final DeferredItem<Item> POUDRE =
            FentetiaHole.OBJETS.register("hole_poudre_givre", () -> new Item(new Item.Properties()));
    /**
     * The field is typed Item but holds a BouleGivre.Objet, with stacks capped at 16.
     */
    public static final DeferredItem<Item> BOULE =
            FentetiaHole.OBJETS.register("hole_boule_givre",
                    () -> new BouleGivre.Objet(new Item.Properties().stacksTo(16)));

    // --- Les entités ---
    public static final DeferredHolder<EntityType<?>, EntityType<BouleGivre>> BOULE_ENTITE =
            FentetiaHole.ENTITES.register("hole_boule_givre", () -> EntityType.Builder
                    .<BouleGivre>of(BouleGivre::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f)
                    .clientTrackingRange(4)
                    .updateInterval(10)
                    .build("hole_boule_givre"));

    // --- Le générateur de chunks ---
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATEURS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "fentetia_hole");

    /**
     * The dimension data refers to this generator as "fentetia_hole:strate_8". The codec is supplied
     * lazily, when the register fires.
     */
    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>, MapCodec<GenerateurStrate8>>
            GENERATEUR = GENERATEURS.register("strate_8", () -> GenerateurStrate8.CODEC);

    /**
     * Calling this also initializes the class, which runs every static registration above into the
     * FentetiaHole registers. It must be called before those registers are attached to the bus, or
     * the entries are not added in time.
     */
    public static void init(IEventBus bus) {
        // Only GENERATEURS is attached here; the block, item and entity registers used above
        // belong to FentetiaHole.
        GENERATEURS.register(bus);
    }
}
