/*
 * Declares the content of Strate 9: a biome key, marble building blocks with stairs, slabs and
 * walls for three bases, engraved and glyph marble, golden decor and plants, a relic item, a
 * platform entity type and a chunk generator codec. Blocks, items and the entity go into the
 * FentetiaHole registers BLOCS, OBJETS and ENTITES, while the generator goes into the GENERATEURS
 * register declared here. Static fields and the static block run in textual order, so every block
 * holder exists before the static block gives it a block item. Calling init triggers that class
 * initialization and then attaches GENERATEURS to the event bus.
 */
package com.fentetia.hole.strate9;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.FentetiaHole;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Toutes les ressources de la Strate 9.
 */
public final class Strate9 {

    /**
     * Never instantiated; everything is reached through static members.
     */
    private Strate9() {
    }

    /** Biome de la Strate 9. */
    public static final ResourceKey<Biome> BIOME = ResourceKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate9_cite"));

    // ============================================================ BLOCS

    /** Les blocs de marbre. */
    public static final DeferredBlock<Block> MARBRE = marbre("hole_marbre");
    /**
     * Each marbre(id) call adds one plain Block under that id with the shared marble properties;
     * the block itself is only built when the register fires.
     */
    public static final DeferredBlock<Block> VEINE = marbre("hole_marbre_veine");
    public static final DeferredBlock<Block> POLI = marbre("hole_marbre_poli");
    public static final DeferredBlock<Block> BRIQUES = marbre("hole_briques_marbre");
    public static final DeferredBlock<Block> BRIQUES_FENDUES = marbre("hole_briques_marbre_fendues");
    public static final DeferredBlock<Block> CISELE = marbre("hole_marbre_cisele");

    /** Pilier de marbre orientable. */
    public static final DeferredBlock<RotatedPillarBlock> PILIER = FentetiaHole.BLOCS.register(
            "hole_pilier_marbre",
            () -> new RotatedPillarBlock(marbre()));

    /**
     * Blocs de base de la palette : chacun reçoit un escalier, une dalle et un
     * muret, avec les réglages du marbre.
     */
    public static final List<DeferredBlock<Block>> BASES = List.of(MARBRE, POLI, BRIQUES);

    /**
     * One stair per base, in BASES order, with ids such as "hole_marbre" + "_escalier" giving
     * "hole_marbre_escalier". The supplier calls base.get() to copy the base's default state,
     * which works because each base was added to BLOCS earlier than its stair.
     */
    public static final List<DeferredBlock<StairBlock>> ESCALIERS = BASES.stream()
            .map(base -> FentetiaHole.BLOCS.register(base.getId().getPath() + "_escalier",
                    () -> new StairBlock(base.get().defaultBlockState(), marbre())))
            .toList();

    /**
     * Slabs need no base state, only the base id for the name, for example
     * "hole_marbre_poli_dalle".
     */
    public static final List<DeferredBlock<SlabBlock>> DALLES = BASES.stream()
            .map(base -> FentetiaHole.BLOCS.register(base.getId().getPath() + "_dalle",
                    () -> new SlabBlock(marbre())))
            .toList();

    /**
     * forceSolidOn is applied to a fresh Properties from marbre(), so it only affects the walls
     * and not the other marble blocks.
     */
    public static final List<DeferredBlock<WallBlock>> MURETS = BASES.stream()
            .map(base -> FentetiaHole.BLOCS.register(base.getId().getPath() + "_muret",
                    () -> new WallBlock(marbre().forceSolidOn())))
            .toList();


    // ============================================================ GRAVES

    public static final List<String> MOTS = List.of("RANASA", "NUME", "NUMAKAMA", "UDAGAMA", "OTASUDA");

    /** Les cinq variantes de marbre gravé. */
    public static final List<DeferredBlock<Block>> GRAVES = IntStream.rangeClosed(1, 5)
            .mapToObj(i -> marbre("hole_marbre_grave_" + i))
            .toList();

    // --------------------------------------------------------- GLYPHES S9

    public static final List<String> GLYPHES = List.of("PISA", "NATARA", "IGINUDU", "SARAVANA", "SONITUSA",
            "NISA", "TUMANA", "NUKARAIA", "SISA", "ATANA", "PANAGANA", "PURASATINA", "VANISU", "MARANA", "ANANA",
            "MESA", "MESASA", "SUMUNA", "AMASA", "AKASA", "GORODA", "KAMENA", "KOSAKA", "SASAA", "NUME", "UDAGATANA",
            "ATUNA", "AVATARA", "RASA", "TUKUMA", "UGASA");

    /** Textes composés de glyphes. */
    public static final List<List<String>> TEXTES = List.of(
            List.of("PISA", "NATARA", "IGINUDU", "SARAVANA", "PISA", "SONITUSA", "NISA", "PISA", "TUMANA"),
            List.of("NUKARAIA", "SISA", "ATANA", "PANAGANA", "PISA", "PURASATINA", "VANISU", "ATANA", "MARANA"),
            List.of("ANANA", "MESA", "MESASA", "SUMUNA", "AMASA", "AKASA", "PISA", "GORODA", "AKASA", "KAMENA"),
            List.of("NUKARAIA", "VANISU", "MESA", "KOSAKA", "AKASA", "MESASA", "SASAA"),
            List.of("NUKARAIA", "NUME", "UDAGATANA", "PISA", "PURASATINA", "AKASA", "VANISU"),
            List.of("ATUNA", "AVATARA", "RASA", "KOSAKA", "TUKUMA", "PURASATINA", "MESA", "UGASA"));

    /**
     * The glyph block takes the same marble properties as the other engraved blocks.
     */
    public static final DeferredBlock<GlypheS9> GLYPHE = FentetiaHole.BLOCS.register("hole_marbre_glyphe",
            () -> new GlypheS9(marbre()));

    /** Vrai pour un marbre gravé ou le bloc de glyphe. */
    public static boolean estGrave(BlockState etat) {
        // Checks the five engraved variants first; g.get() resolves the registered block, so this
        // must run after block registration.
        for (DeferredBlock<Block> g : GRAVES) {
            // A state matches when its block is the registered engraved block.
            if (etat.is(g.get())) {
                // Returns at the first match, and the glyph check is skipped.
                return true;
            }
        }
        // Falls through to the glyph block; any other block, air included, gives false.
        return etat.is(GLYPHE.get());
    }

    // ============================================= DÉCOR

    /** Ambre luisant. */
    public static final DeferredBlock<Block> AMBRE = FentetiaHole.BLOCS.register("hole_ambre_luisant",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(1.2f)
                    .sound(SoundType.GLASS)
                    .lightLevel(s -> 13)));

    /**
     * PushReaction.DESTROY means a piston breaks this moss instead of moving it.
     */
    public static final DeferredBlock<Block> MOUSSE = FentetiaHole.BLOCS.register("hole_mousse_doree",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(0.2f)
                    .sound(SoundType.MOSS)
                    .pushReaction(PushReaction.DESTROY)));

    /**
     * The carpet shares the moss colour and push behaviour but breaks faster (0.1 against 0.2).
     */
    public static final DeferredBlock<CarpetBlock> TAPIS_MOUSSE = FentetiaHole.BLOCS.register("hole_tapis_mousse_doree",
            () -> new CarpetBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(0.1f)
                    .sound(SoundType.MOSS_CARPET)
                    .pushReaction(PushReaction.DESTROY)));

    /**
     * Brume dorée — sans collision, incassable, remplaçable, ne bloque ni la
     * vue ni la respiration.
     */
    public static final DeferredBlock<BrumeDoree> BRUME = FentetiaHole.BLOCS.register("hole_brume_doree",
            () -> new BrumeDoree(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SAND)
                    .noCollission()
                    .strength(-1f, 3_600_000f)
                    .noLootTable()
                    .sound(SoundType.WOOL)
                    .noOcclusion()
                    .replaceable()
                    .pushReaction(PushReaction.BLOCK)
                    .isSuffocating((s, g, p) -> false)
                    .isViewBlocking((s, g, p) -> false)
                    .lightLevel(s -> 3)));

    // ============================================= VOILE DE QUAI

    /** Le voile de quai — incassable, aucune créature n'y apparaît. */
    public static final DeferredBlock<VoileQuai> VOILE = FentetiaHole.BLOCS.register("hole_voile_quai",
            () -> new VoileQuai(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(-1f, 3_600_000f)
                    .noLootTable()
                    .noOcclusion()
                    .dynamicShape()
                    .sound(SoundType.AMETHYST)
                    .lightLevel(s -> 6)
                    .isSuffocating((s, g, p) -> false)
                    .isViewBlocking((s, g, p) -> false)
                    .isValidSpawn((s, g, p, t) -> false)
                    .pushReaction(PushReaction.BLOCK)));

    // ============================= HERBES / FLEURS

    /** Herbe dorée, remplaçable. */
    public static final DeferredBlock<PlanteS9> HERBE = FentetiaHole.BLOCS.register("hole_herbe_doree",
            () -> new PlanteS9(plante(MapColor.GOLD, 0).replaceable(), 11.0, PlanteS9.Sorte.HERBE));

    /** Fleur d'albâtre, lumineuse. */
    public static final DeferredBlock<PlanteS9> FLEUR = FentetiaHole.BLOCS.register("hole_fleur_albatre",
            () -> new PlanteS9(plante(MapColor.SNOW, 7), 12.0, PlanteS9.Sorte.FLEUR));

    /**
     * Builds the common properties for both plants. The lumiere value is captured by the light
     * lambda, so every state of the plant gives the same level: 0 for the grass and 7 for the
     * flower.
     */
    private static BlockBehaviour.Properties plante(MapColor couleur, int lumiere) {
        // XZ offset shifts each plant horizontally inside its block. noCollission and instabreak
        // let players walk through the plant and break it in one hit.
        return BlockBehaviour.Properties.of()
                .mapColor(couleur)
                .noCollission()
                .instabreak()
                .sound(SoundType.AZALEA)
                .offsetType(BlockBehaviour.OffsetType.XZ)
                .pushReaction(PushReaction.DESTROY)
                .lightLevel(s -> lumiere);
    }

    static {
        // Objets des blocs de marbre.
        for (DeferredBlock<? extends Block> b : List.of(
                MARBRE, VEINE, POLI, BRIQUES, BRIQUES_FENDUES, CISELE, PILIER)) {
            // Each marble block and the pillar gets a simple block item registered under the same
            // id as the block.
            FentetiaHole.OBJETS.registerSimpleBlockItem(b);
        }
        // Graves et glyphe.
        for (DeferredBlock<Block> g : GRAVES) {
            // All five engraved blocks get items, in the order of GRAVES.
            FentetiaHole.OBJETS.registerSimpleBlockItem(g);
        }
        // The glyph block gets its item separately because its holder type is GlypheS9 and not
        // Block.
        FentetiaHole.OBJETS.registerSimpleBlockItem(GLYPHE);
        // Palette : escalier, dalle et muret de chaque base.
        for (int i = 0; i < BASES.size(); i++) {
            // Index i selects the same base in all three lists, because ESCALIERS, DALLES and
            // MURETS were each built by mapping BASES in order. With three bases this adds nine
            // items.
            FentetiaHole.OBJETS.registerSimpleBlockItem(ESCALIERS.get(i));
            // Slab item for base i.
            FentetiaHole.OBJETS.registerSimpleBlockItem(DALLES.get(i));
            // Wall item for base i.
            FentetiaHole.OBJETS.registerSimpleBlockItem(MURETS.get(i));
        }
        // Decor blocks and plants; the holder types differ, so the list is typed with a wildcard.
        for (DeferredBlock<? extends Block> b : List.of(AMBRE, MOUSSE, TAPIS_MOUSSE, BRUME,
                HERBE, FLEUR)) {
            // Same simple block item registration as for the marble blocks.
            FentetiaHole.OBJETS.registerSimpleBlockItem(b);
        }
    }

    // ============================================================ OBJETS

    /** La relique de quai — unique, rare, résiste au feu. */
    public static final DeferredItem<ReliqueQuai> RELIQUE = FentetiaHole.OBJETS.register("hole_relique_quai",
            () -> new ReliqueQuai(new Item.Properties()
                    .stacksTo(1)
                    .rarity(Rarity.RARE)
                    .fireResistant()));

    /**
     * Only the generator register is attached here; the other registers belong to FentetiaHole.
     * Reaching this method first runs the class initialization, so every block, item and entity
     * entry above has already been added before the bus registration.
     */
    public static void init(IEventBus bus) {
        // GENERATEURS is set during class initialization, which finishes before this body runs, so
        // it is never null here.
        GENERATEURS.register(bus);
    }

    /** La plateforme de quai (3 × 0,5), insensible au feu. */
    public static final DeferredHolder<EntityType<?>, EntityType<PlateformeQuai>> PLATEFORME =
            FentetiaHole.ENTITES.register("hole_plateforme_quai", () -> EntityType.Builder
                    .of(PlateformeQuai::new, MobCategory.MISC)
                    .sized(3.0f, 0.5f)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .fireImmune()
                    .build("hole_plateforme_quai"));

    // ============================================================ MONDE

    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATEURS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "fentetia_hole");

    /**
     * Registered as "strate_9" in the "fentetia_hole" namespace; the supplier hands back the codec
     * held by GenerateurStrate9.
     */
    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>,
            MapCodec<GenerateurStrate9>> GENERATEUR =
            GENERATEURS.register("strate_9", () -> GenerateurStrate9.CODEC);

    // ============================================================ blocs génériques

    static BlockBehaviour.Properties marbre() {
        // Returns a new Properties on each call, so callers can chain extra settings without
        // changing other blocks. Hardness is 3.5 and blast resistance 9.0, and drops need the
        // correct tool.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.QUARTZ)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .requiresCorrectToolForDrops()
                .strength(3.5f, 9.0f)
                .sound(SoundType.STONE);
    }

    /**
     * Shorthand used for the six marble blocks and the five engraved ones.
     */
    private static DeferredBlock<Block> marbre(String id) {
        // The supplier calls marbre() lazily, so each block gets its own Properties when the
        // register builds it.
        return FentetiaHole.BLOCS.register(id, () -> new Block(marbre()));
    }
}
