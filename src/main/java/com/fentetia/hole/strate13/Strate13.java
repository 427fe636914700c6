package com.fentetia.hole.strate13;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.FentetiaHole;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TransparentBlock;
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

/**
 * <b>Strate 13 : registre de la strate</b>.
 * <p>
 * Blocs, objets de bloc, nourriture et codec du générateur
 * ({@link GenerateurStrate13}) de la strate 13.
 */
public final class Strate13 {

    /** Biome d'orage de la strate (clé du registre). */
    public static final ResourceKey<Biome> BIOME = ResourceKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate13_orage"));

    /* ================= Matériaux ================= */

    /** Roche ferreuse : la pierre de base de la strate. */
    public static final DeferredBlock<Block> ROCHE = FentetiaHole.BLOCS.register(
            "hole_roche_ferreuse",
            () -> new Block(ferreuse()));

    /** La roche ferreuse rouillée. */
    public static final DeferredBlock<Block> ROUILLEE = FentetiaHole.BLOCS.register(
            "hole_roche_ferreuse_rouillee",
            () -> new Block(ferreuse().mapColor(MapColor.TERRACOTTA_BROWN).sound(SoundType.TUFF)));

    /** Fer natif. */
    public static final DeferredBlock<Block> FER = FentetiaHole.BLOCS.register(
            "hole_fer_natif",
            () -> new Block(BlockBehaviour.Properties
                    .of()
                    .mapColor(MapColor.METAL)
                    .instrument(NoteBlockInstrument.IRON_XYLOPHONE)
                    .requiresCorrectToolForDrops()
                    .strength(4.0F, 8.0F)
                    .sound(SoundType.METAL)));

    /** La roche vitrifiée luit faiblement. */
    public static final DeferredBlock<Block> VITRIFIEE = FentetiaHole.BLOCS.register(
            "hole_roche_vitrifiee",
            () -> new Block(BlockBehaviour.Properties
                    .of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .instrument(NoteBlockInstrument.HAT)
                    .requiresCorrectToolForDrops()
                    .strength(1.6F, 5.0F)
                    .sound(SoundType.GLASS)
                    .lightLevel(state -> 6)));

    /** La nuée d'orage : incassable, sans collision, ne bloque ni la vue ni le pas. */
    public static final DeferredBlock<NueeOrage> NUEE = FentetiaHole.BLOCS.register(
            "hole_nuee_orage",
            () -> new NueeOrage(BlockBehaviour.Properties
                    .of()
                    .mapColor(MapColor.COLOR_GRAY)
                    .noCollission()
                    .noOcclusion()
                    .strength(-1.0F, 3_600_000.0F)
                    .noLootTable()
                    .replaceable()
                    .sound(SoundType.WOOL)
                    .isViewBlocking((state, level, pos) -> false)
                    .isSuffocating((state, level, pos) -> false)
                    .isRedstoneConductor((state, level, pos) -> false)
                    .isValidSpawn((state, level, pos, entity) -> false)
                    .pushReaction(PushReaction.BLOCK)));

    /** La roche ferreuse polie. */
    public static final DeferredBlock<Block> POLIE = FentetiaHole.BLOCS.register(
            "hole_roche_ferreuse_polie",
            () -> new Block(ferreuse()));

    /** Les briques de roche ferreuse. */
    public static final DeferredBlock<Block> BRIQUES = FentetiaHole.BLOCS.register(
            "hole_briques_roche_ferreuse",
            () -> new Block(ferreuse().sound(SoundType.DEEPSLATE_BRICKS)));

    /** La roche ferreuse ciselée. */
    public static final DeferredBlock<Block> CISELEE = FentetiaHole.BLOCS.register(
            "hole_roche_ferreuse_ciselee",
            () -> new Block(ferreuse().sound(SoundType.DEEPSLATE_BRICKS)));

    /** Verre d'orage, légèrement lumineux. */
    public static final DeferredBlock<TransparentBlock> VERRE = FentetiaHole.BLOCS.register(
            "hole_verre_orage",
            () -> new TransparentBlock(BlockBehaviour.Properties
                    .of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .instrument(NoteBlockInstrument.HAT)
                    .strength(0.3F)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .lightLevel(state -> 4)
                    .isValidSpawn((state, level, pos, entity) -> false)
                    .isRedstoneConductor((state, level, pos) -> false)
                    .isSuffocating((state, level, pos) -> false)
                    .isViewBlocking((state, level, pos) -> false)));

    /** Le fanal : éclaire à 15. */
    public static final DeferredBlock<Block> FANAL = FentetiaHole.BLOCS.register(
            "hole_fanal_orage",
            () -> new Block(BlockBehaviour.Properties
                    .of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .strength(0.5F)
                    .sound(SoundType.GLASS)
                    .lightLevel(state -> 15)));

    /* ================= Bases et taillés ================= */

    /** Les matières qui reçoivent chacune escalier, dalle et muret. */
    public static final List<DeferredBlock<Block>> BASES = List.of(
            ROCHE,
            POLIE,
            BRIQUES);

    /** Les escaliers, par matière. */
    public static final List<DeferredBlock<StairBlock>> ESCALIERS = BASES
            .stream()
            .map(base -> FentetiaHole.BLOCS.register(
                    base.getId().getPath() + "_escalier",
                    () -> new StairBlock(base.get().defaultBlockState(), ferreuse())))
            .toList();

    /** Les dalles, par matière. */
    public static final List<DeferredBlock<SlabBlock>> DALLES = BASES
            .stream()
            .map(base -> FentetiaHole.BLOCS.register(
                    base.getId().getPath() + "_dalle",
                    () -> new SlabBlock(ferreuse())))
            .toList();

    /** Les murets, par matière. */
    public static final List<DeferredBlock<WallBlock>> MURETS = BASES
            .stream()
            .map(base -> FentetiaHole.BLOCS.register(
                    base.getId().getPath() + "_muret",
                    () -> new WallBlock(ferreuse().forceSolidOn())))
            .toList();

    /** La fulgurine : plante lumineuse (niveau 5). */
    public static final DeferredBlock<Fulgurine> FULGURINE = FentetiaHole.BLOCS.register(
            "hole_fulgurine",
            () -> new Fulgurine(
                    plante(MapColor.COLOR_PURPLE, 5)));

    /** La ferrugine, en tapis. */
    public static final DeferredBlock<CarpetBlock> FERRUGINE = FentetiaHole.BLOCS.register(
            "hole_ferrugine",
            () -> new CarpetBlock(BlockBehaviour.Properties
                    .of()
                    .mapColor(MapColor.TERRACOTTA_ORANGE)
                    .strength(0.1F)
                    .sound(SoundType.MOSS_CARPET)
                    .pushReaction(PushReaction.DESTROY)));

    /** Le chardon d'orage, qui porte les gousses. */
    public static final DeferredBlock<ChardonOrage> CHARDON = FentetiaHole.BLOCS.register(
            "hole_chardon_orage",
            () -> new ChardonOrage(BlockBehaviour.Properties
                    .of()
                    .mapColor(MapColor.COLOR_GRAY)
                    .randomTicks()
                    .noCollission()
                    .sound(SoundType.SWEET_BERRY_BUSH)
                    .pushReaction(PushReaction.DESTROY)
                    // Luit seulement à l'âge 3.
                    .lightLevel(state -> state.getValue(ChardonOrage.AGE) == 3 ? 4 : 0)));

    /** La gousse cueillie : nourrit un peu, donne de la vitesse. */
    public static final DeferredItem<Item> GOUSSE;

    /** La gousse grillée. */
    public static final DeferredItem<Item> GOUSSE_GRILLEE;

    /* ================= Générateur ================= */

    /** Registre des codecs de générateur du mod. */
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATEURS = DeferredRegister
            .create(Registries.CHUNK_GENERATOR, "fentetia_hole");

    /** Le générateur de la Strate 13, par son nom de codec. */
    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>, MapCodec<GenerateurStrate13>> GENERATEUR = GENERATEURS
            .register("strate_13", () -> GenerateurStrate13.CODEC);

    static {
        // Les objets de bloc simples.
        for (DeferredBlock<? extends Block> b : List.of(
                ROCHE,
                ROUILLEE,
                FER,
                VITRIFIEE,
                POLIE,
                BRIQUES,
                CISELEE,
                VERRE,
                FANAL,
                FULGURINE,
                FERRUGINE)) {
            // Only these eleven get a plain block item. NUEE gets no item at all, CHARDON is
            // placed through GOUSSE, and the cut shapes are handled in the next loop.
            FentetiaHole.OBJETS.registerSimpleBlockItem(b);
        }
        // Escalier + dalle + muret par matière, dans l'ordre des bases.
        for (int i = 0; i < BASES.size(); i++) {
            // The three lists are built by mapping BASES in the same order, so index i is the same
            // material in all three. For example, i = 0 gives hole_roche_ferreuse_escalier, _dalle
            // and _muret. The items are registered stair, slab, wall for each material.
            FentetiaHole.OBJETS.registerSimpleBlockItem(ESCALIERS.get(i));
            FentetiaHole.OBJETS.registerSimpleBlockItem(DALLES.get(i));
            FentetiaHole.OBJETS.registerSimpleBlockItem(MURETS.get(i));
        }
        // La gousse plante le chardon.
        GOUSSE = FentetiaHole.OBJETS.register(
                "hole_gousse_orage",
                () -> new ItemNameBlockItem(CHARDON.get(), new Item.Properties()
                        .food(new FoodProperties.Builder()
                                .nutrition(2)
                                .saturationModifier(0.3F)
                                .effect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200), 1.0F)
                                .build())));
        // Unlike GOUSSE, the roasted pod is a plain Item, so it cannot plant the thistle. It feeds
        // more (6 against 2, saturation 0.6 against 0.3) but has no effect. GOUSSE gives speed for
        // 200 ticks, which is 10 s at 20 ticks per second, every time it is eaten (chance 1.0).
        GOUSSE_GRILLEE = FentetiaHole.OBJETS.register(
                "hole_gousse_orage_grillee",
                () -> new Item(new Item.Properties()
                        .food(new FoodProperties.Builder()
                                .nutrition(6)
                                .saturationModifier(0.6F)
                                .build())));
    }

    /**
     * Static registration holder only; never instantiated.
     */
    private Strate13() {}

    /** Propriétés communes des roches ferreuses. */
    static BlockBehaviour.Properties ferreuse() {
        // Each call builds a new Properties from of(), so the mapColor, sound or forceSolidOn
        // chained by one caller never leaks into another block. Stairs, slabs and walls always
        // take these base values and not their material's own: the BRIQUES walls keep the
        // DEEPSLATE sound, not DEEPSLATE_BRICKS.
        return BlockBehaviour.Properties
                .of()
                .mapColor(MapColor.COLOR_BLACK)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .requiresCorrectToolForDrops()
                .strength(2.2F, 6.0F)
                .sound(SoundType.DEEPSLATE);
    }

    /**
     * Propriétés d'une plante : sans collision, cassée à la main, décalée en XZ,
     * détruite par les pistons, lumineuse au niveau donné.
     */
    private static BlockBehaviour.Properties plante(MapColor lit, int lumiere) {
        // The light level is the same for every state of the block. Here only FULGURINE uses it,
        // at 5. The XZ offset shifts each plant horizontally by a per-position amount.
        return BlockBehaviour.Properties
                .of()
                .mapColor(lit)
                .noCollission()
                .instabreak()
                .sound(SoundType.GRASS)
                .offsetType(BlockBehaviour.OffsetType.XZ)
                .pushReaction(PushReaction.DESTROY)
                .lightLevel(state -> lumiere);
    }

    /**
     * Enregistre le registre des générateurs sur le bus du mod, puis
     * initialise {@link SangOrage}.
     */
    public static void init(IEventBus bus) {
        // Calling any static method initializes this class, which runs every register call above
        // on FentetiaHole.BLOCS and OBJETS. So init must run before those registers hand their
        // entries over, or the blocks and items are missing.
        GENERATEURS.register(bus);
        SangOrage.init(bus);
    }
}
