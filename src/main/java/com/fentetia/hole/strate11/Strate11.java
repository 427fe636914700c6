/*
 * Declares the stratum's blocks in the shared deferred block register, gives most of them block
 * items in a static initializer, and registers one chunk-generator codec in a register of its own.
 * Block properties come from two factory methods that build a fresh instance on each call, so a
 * caller can chain an override such as strength or map color without touching other blocks.
 * Stairs, slabs and walls are derived by streaming over the three dark base blocks. Static
 * initializers run in textual order, so the bases must come before the derived lists, and the
 * lists before the item loop.
 */
package com.fentetia.hole.strate11;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.FentetiaHole;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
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
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Strate 11 — Yanatara : le biome, les blocs d'ambre et de résine, la forêt
 * pétrifiée, la géode, la palette sombre du secteur (avec escaliers, dalles et
 * murets) et le générateur de la strate.
 */
public final class Strate11 {
    private Strate11() {}

    /** Le biome de Yanatara. */
    public static final ResourceKey<Biome> BIOME = ResourceKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole","strate11_yanatara"));

    /** Les propriétés de la pierre d'ambre sombre. */
    static BlockBehaviour.Properties sombre() {
        // Each call builds a new Properties, so VEINE's orange color and light 9 and COQUE's 3/9
        // strength stay on those blocks and never reach SOMBRE or the stairs.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.TERRACOTTA_BROWN).instrument(NoteBlockInstrument.BASEDRUM)
                .requiresCorrectToolForDrops().strength(2.5f, 7f).sound(SoundType.DEEPSLATE);
    }
    /**
     * The supplier runs only when the register fires, so sombre() is evaluated then, once per
     * block.
     */
    private static DeferredBlock<Block> sombre(String id) {
        return FentetiaHole.BLOCS.register(id, () -> new Block(sombre()));
    }

    /**
     * noOcclusion plus the three false predicates let light and sight pass, stop the block from
     * suffocating entities and keep it from conducting redstone, while it still emits light 12.
     */
    public static final DeferredBlock<AmbreTranslucide> AMBRE = FentetiaHole.BLOCS.register("hole_ambre_yanatara",
            () -> new AmbreTranslucide(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE).requiresCorrectToolForDrops()
                    .strength(1.8f, 6f).sound(SoundType.GLASS)
                    .lightLevel(s -> 12).noOcclusion()     // lumière chaude
                    .isViewBlocking((s, g, p) -> false).isSuffocating((s, g, p) -> false)
                    .isRedstoneConductor((s, g, p) -> false)));
    /** Ambre de prison : le même ambre, sans table de butin. */
    public static final DeferredBlock<AmbreTranslucide> PRISON = FentetiaHole.BLOCS.register(
            "hole_ambre_prison", () -> new AmbreTranslucide(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE).requiresCorrectToolForDrops()
                    .strength(1.8f, 6f).sound(SoundType.GLASS)
                    .lightLevel(s -> 12).noOcclusion()
                    .isViewBlocking((s, g, p) -> false).isSuffocating((s, g, p) -> false)
                    .isRedstoneConductor((s, g, p) -> false).noLootTable()));
    /**
     * These three ids also serve as prefixes for the derived blocks, e.g. "hole_ambre_sombre_poli"
     * gives "hole_ambre_sombre_poli_escalier", "_dalle" and "_muret".
     */
    public static final DeferredBlock<Block> SOMBRE = sombre("hole_ambre_sombre");
    public static final DeferredBlock<Block> POLI = sombre("hole_ambre_sombre_poli");
    public static final DeferredBlock<Block> BRIQUES = sombre("hole_briques_ambre_sombre");
    /**
     * Starts from the dark-stone properties, so it keeps their 2.5/7 strength and tool requirement
     * but shows orange on maps and glows at level 9.
     */
    public static final DeferredBlock<Block> VEINE = FentetiaHole.BLOCS.register("hole_veine_ambre",
            () -> new Block(sombre().mapColor(MapColor.COLOR_ORANGE).lightLevel(s -> 9)));
    /** Silhouette figée : noire, au son de basalte. */
    public static final DeferredBlock<Block> SILHOUETTE = FentetiaHole.BLOCS.register("hole_silhouette_figee",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK).requiresCorrectToolForDrops()
                    .strength(2f, 6f).sound(SoundType.BASALT)));
    /** Résine collante (ralentit la marche, freine le saut, lueur). */
    public static final DeferredBlock<Block> RESINE_COLLANTE = FentetiaHole.BLOCS.register(
            "hole_resine_collante", () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE).strength(0.6f).sound(SoundType.HONEY_BLOCK)
                    .lightLevel(s -> 6).speedFactor(0.4f).jumpFactor(0.5f)));

    // --- Forêt pétrifiée : bois fossile, travaillé comme de la pierre. ---
    static BlockBehaviour.Properties petrifie() {
        // Like sombre(), this returns a new instance per call, so PLANCHES can lower the strength
        // to 1.8 without changing the log or the wood.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.TERRACOTTA_BLACK).instrument(NoteBlockInstrument.BASEDRUM)
                .requiresCorrectToolForDrops().strength(2f, 6f).sound(SoundType.STONE);
    }
    /**
     * RotatedPillarBlock adds an axis property, so the log can be placed along any axis.
     */
    public static final DeferredBlock<RotatedPillarBlock> TRONC = FentetiaHole.BLOCS.register(
            "hole_petrifie_log", () -> new RotatedPillarBlock(petrifie()));
    public static final DeferredBlock<RotatedPillarBlock> BOIS = FentetiaHole.BLOCS.register(
            "hole_petrifie_wood", () -> new RotatedPillarBlock(petrifie()));
    public static final DeferredBlock<Block> PLANCHES = FentetiaHole.BLOCS.register(
            "hole_petrifie_planks", () -> new Block(petrifie().strength(1.8f, 6f)));
    /**
     * No correct-tool requirement and hardness 0.8, unlike the other petrified blocks.
     */
    public static final DeferredBlock<Block> FEUILLAGE = FentetiaHole.BLOCS.register(
            "hole_feuillage_petrifie", () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_GRAY).strength(0.8f).sound(SoundType.TUFF)));

    // --- Géode : coque de pierre sombre, anneau d'ambre lumineux, cœur noir. ---
    public static final DeferredBlock<Block> COQUE = FentetiaHole.BLOCS.register("hole_coque_geode",
            () -> new Block(sombre().strength(3f, 9f)));
    /**
     * The only geode layer that emits light (level 10); the shell and the core give none.
     */
    public static final DeferredBlock<Block> ANNEAU = FentetiaHole.BLOCS.register("hole_anneau_geode",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE).requiresCorrectToolForDrops()
                    .strength(1.5f, 6f).sound(SoundType.AMETHYST).lightLevel(s -> 10)));
    /**
     * Resistance 9 matches the shell, while hardness 2.5 makes it softer to mine.
     */
    public static final DeferredBlock<Block> COEUR = FentetiaHole.BLOCS.register("hole_coeur_geode",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK).requiresCorrectToolForDrops()
                    .strength(2.5f, 9f).sound(SoundType.AMETHYST)));

    /** Aiguille d'ambre : un cristal décoratif, sans collision, lumineux, décalé
     *  en XZ, détruit quand il est poussé. */
    public static final DeferredBlock<Block> AIGUILLE = FentetiaHole.BLOCS.register(
            "hole_aiguille_ambre", () -> new AiguilleAmbre(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE).strength(0.5f)
                    .sound(SoundType.AMETHYST_CLUSTER).lightLevel(s -> 8)
                    .noCollission().noOcclusion().offsetType(BlockBehaviour.OffsetType.XZ)
                    .pushReaction(PushReaction.DESTROY)));

    /** La palette sombre du secteur, déclinée en escaliers, dalles et murets.
     *  {@code .get()} seulement dans les fournisseurs. */
    public static final List<DeferredBlock<Block>> BASES = List.of(SOMBRE, POLI, BRIQUES);
    /**
     * The base state must come from b.get() inside the supplier, because the base block exists
     * only once the register fires. getId() already works at class load, so the id can be built
     * eagerly. The properties come from sombre(), not copied from the base.
     */
    public static final List<DeferredBlock<StairBlock>> ESCALIERS = BASES.stream()
            .map(b -> FentetiaHole.BLOCS.register(b.getId().getPath() + "_escalier",
                    () -> new StairBlock(b.get().defaultBlockState(), sombre())))
            .toList();
    /**
     * map keeps BASES order, so index i in every derived list matches BASES.get(i).
     */
    public static final List<DeferredBlock<SlabBlock>> DALLES = BASES.stream()
            .map(b -> FentetiaHole.BLOCS.register(b.getId().getPath() + "_dalle", () -> new SlabBlock(sombre())))
            .toList();
    /**
     * forceSolidOn makes the wall state count as solid.
     */
    public static final List<DeferredBlock<WallBlock>> MURETS = BASES.stream()
            .map(b -> FentetiaHole.BLOCS.register(b.getId().getPath() + "_muret",
                    () -> new WallBlock(sombre().forceSolidOn())))
            .toList();

    // Les objets des blocs, enregistrés au chargement de la classe.
    static {
        // Fifteen blocks get a plain block item here; PRISON is not in this list and gets none.
        for (DeferredBlock<? extends Block> b : List.of(
                AMBRE, SOMBRE, POLI, BRIQUES, VEINE, SILHOUETTE,
                RESINE_COLLANTE, TRONC, BOIS, PLANCHES, FEUILLAGE,
                COQUE, ANNEAU, COEUR, AIGUILLE))
            FentetiaHole.OBJETS.registerSimpleBlockItem(b);
        // Indexing the three lists with one counter works only because each one was mapped from
        // BASES and has the same size and order.
        for (int i = 0; i < BASES.size(); i++) {
            FentetiaHole.OBJETS.registerSimpleBlockItem(ESCALIERS.get(i));
            FentetiaHole.OBJETS.registerSimpleBlockItem(DALLES.get(i));
            FentetiaHole.OBJETS.registerSimpleBlockItem(MURETS.get(i));
        }
    }

    // --- Le générateur de la strate ---
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATEURS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "fentetia_hole");
    /**
     * The codec is registered under "fentetia_hole:strate_11", and world data must use that id to
     * pick this generator.
     */
    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>,
            MapCodec<GenerateurStrate11>> GENERATEUR =
            GENERATEURS.register("strate_11", () -> GenerateurStrate11.CODEC);

    /**
     * Calling this loads the class, so every block and item above is queued into FentetiaHole's
     * registers as a side effect. The call must come before those registers fire, because NeoForge
     * deferred registers refuse entries after their registration event.
     */
    public static void init(IEventBus bus) {
        Resine.init(bus);
        AmbreVeines.init(bus);
        // Only the generator register is attached to the bus here; the block and item registers
        // belong to FentetiaHole and are attached there.
        GENERATEURS.register(bus);
    }
}
