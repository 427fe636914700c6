package com.fentetia.hole.strate12;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.FentetiaHole;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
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
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Assemblage de la strate 12 : ses blocs, son biome et son générateur.
 */
public final class Strate12 {

    private Strate12() {}

    /** Biome de la strate 12 (les Cuves). */
    public static final ResourceKey<Biome> BIOME =
            ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate12_cuves"));

    /** Propriétés de base de la roche rongée : pierre dure, vert sourd. */
    static BlockBehaviour.Properties rongee() {
        // Each call builds a new Properties object, so chained changes made for one block (sound,
        // strength, map color) never reach the other blocks that call rongee().
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_GREEN)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .requiresCorrectToolForDrops()
                .strength(2.0f, 6.0f)
                .sound(SoundType.STONE);
    }

    /**
     * The Properties are built when the field is initialized, but the Block itself is only created
     * through the supplier when BLOCS fires its registration.
     */
    private static DeferredBlock<Block> pierre(String id, BlockBehaviour.Properties p) {
        return FentetiaHole.BLOCS.register(id, () -> new Block(p));
    }

    public static final DeferredBlock<Block> ROCHE = pierre("hole_roche_rongee", rongee());
    /**
     * Moss sound and a little softer than plain rock (hardness 1.8 instead of 2.0), with the same
     * blast resistance of 6.0.
     */
    public static final DeferredBlock<Block> MOUSSUE = pierre("hole_roche_rongee_moussue",
            rongee().sound(SoundType.MOSS_CARPET).strength(1.8f, 6.0f));
    public static final DeferredBlock<Block> POLIE = pierre("hole_roche_rongee_polie", rongee());
    public static final DeferredBlock<Block> BRIQUES = pierre("hole_briques_roche_rongee",
            rongee().sound(SoundType.STONE));
    public static final DeferredBlock<Block> CISELEE = pierre("hole_roche_rongee_ciselee", rongee().sound(SoundType.STONE));
    /**
     * The hardest of the family: hardness 2.5 and blast resistance 8.0 against 2.0 and 6.0, with
     * its own map color and calcite sound.
     */
    public static final DeferredBlock<Block> CUVE =
            pierre("hole_pierre_cuve", rongee().mapColor(MapColor.TERRACOTTA_LIGHT_GREEN).strength(2.5f, 8.0f).sound(SoundType.CALCITE));
    /** Roche rongée friable, tendre. */
    public static final DeferredBlock<RocheFriable> FRIABLE = FentetiaHole.BLOCS.register("hole_roche_rongee_friable",
            () -> new RocheFriable(rongee().mapColor(MapColor.COLOR_LIGHT_GREEN).strength(0.8f, 1.0f).sound(SoundType.TUFF)));

    /** Propriétés du bois verrose : vert clair, sonne comme du bambou, s'enflamme à la lave. */
    static BlockBehaviour.Properties verrose() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_LIGHT_GREEN)
                .instrument(NoteBlockInstrument.BASS)
                .strength(2.0f, 3.0f)
                .sound(SoundType.BAMBOO_WOOD)
                .ignitedByLava();
    }

    /**
     * Logs and wood are pillars so they keep an axis. Each one calls verrose() for its own
     * Properties object.
     */
    public static final DeferredBlock<net.minecraft.world.level.block.RotatedPillarBlock> TIGE =
            FentetiaHole.BLOCS.register("hole_verrose_log", () -> new net.minecraft.world.level.block.RotatedPillarBlock(verrose()));
    public static final DeferredBlock<net.minecraft.world.level.block.RotatedPillarBlock> BOIS =
            FentetiaHole.BLOCS.register("hole_verrose_wood", () -> new net.minecraft.world.level.block.RotatedPillarBlock(verrose()));
    public static final DeferredBlock<net.minecraft.world.level.block.RotatedPillarBlock> TIGE_ECORCEE =
            FentetiaHole.BLOCS.register("hole_stripped_verrose_log", () -> new net.minecraft.world.level.block.RotatedPillarBlock(verrose()));
    public static final DeferredBlock<net.minecraft.world.level.block.RotatedPillarBlock> BOIS_ECORCE =
            FentetiaHole.BLOCS.register("hole_stripped_verrose_wood", () -> new net.minecraft.world.level.block.RotatedPillarBlock(verrose()));
    public static final DeferredBlock<Block> PLANCHES = FentetiaHole.BLOCS.register("hole_verrose_planks", () -> new Block(verrose()));
    /**
     * Bulbe de verrose : verre lumineux (niveau 13), qui ne bloque pas la vue
     * et ne fait pas suffoquer.
     */
    public static final DeferredBlock<Block> BULBE = FentetiaHole.BLOCS.register("hole_verrose_bulbe",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN)
                    .strength(0.6f)
                    .sound(SoundType.GLASS)
                    .lightLevel(s -> 13)
                    .noOcclusion()
                    .isViewBlocking((s, g, p) -> false)
                    .isSuffocating((s, g, p) -> false)
                    .isRedstoneConductor((s, g, p) -> false)));
    /**
     * Roseau de verre (voir {@link RoseauVerre}) : traversable, détruit quand on le pousse.
     * La pointe éclaire plus (9) que la tige (3).
     */
    public static final DeferredBlock<RoseauVerre> ROSEAU = FentetiaHole.BLOCS.register("hole_roseau_verre",
            () -> new RoseauVerre(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_GREEN)
                    .strength(0.3f)
                    .sound(SoundType.GLASS)
                    .noCollission()
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY)
                    .lightLevel(s -> s.getValue(RoseauVerre.POINTE) ? 9 : 3)));

    /** Cosse-bulle : se casse d'un coup, traversable, lumière 11. */
    public static final DeferredBlock<CosseBulle> BULLE = FentetiaHole.BLOCS.register("hole_cosse_bulle",
            () -> new CosseBulle(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .instabreak()
                    .sound(SoundType.FROGSPAWN)
                    .noCollission()
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY)
                    .lightLevel(s -> 11)));

    /**
     * Lichen rongé : remplaçable, traversable, sans lumière.
     */
    public static final DeferredBlock<LichenRonge> LICHEN = FentetiaHole.BLOCS.register("hole_lichen_ronge",
            () -> new LichenRonge(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE)
                    .replaceable()
                    .noCollission()
                    .strength(0.2f)
                    .sound(SoundType.GLOW_LICHEN)
                    .pushReaction(PushReaction.DESTROY)
                    .lightLevel(s -> 0)));
    /**
     * Liane à gouttes : traversable, se casse d'un coup ; seule la pointe éclaire (8).
     */
    public static final DeferredBlock<LianeGouttes> LIANE = FentetiaHole.BLOCS.register("hole_liane_gouttes",
            () -> new LianeGouttes(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .noCollission()
                    .instabreak()
                    .sound(SoundType.CAVE_VINES)
                    .pushReaction(PushReaction.DESTROY)
                    .lightLevel(s -> s.getValue(LianeGouttes.POINTE) ? 8 : 0)));

    /** Familles de pierre qui reçoivent des escaliers, des dalles et des murets. */
    public static final List<DeferredBlock<Block>> BASES = List.of(ROCHE, MOUSSUE, POLIE, BRIQUES, CUVE);

    /**
     * Static fields initialize in source order, so BASES and the blocks it lists must stay
     * declared above these lists. Each id is the base path plus a suffix: hole_roche_rongee gives
     * hole_roche_rongee_escalier. b.get() is only read when the stair is constructed, after its
     * base was registered earlier in BLOCS.
     */
    public static final List<DeferredBlock<StairBlock>> ESCALIERS = BASES.stream()
            .map(b -> FentetiaHole.BLOCS.<StairBlock>register(b.getId().getPath() + "_escalier",
                    () -> new StairBlock(b.get().defaultBlockState(), rongee())))
            .toList();

    /**
     * Slabs, like stairs and walls, take plain rongee() properties rather than their base's, so a
     * CUVE slab gets the common hardness, sound and color.
     */
    public static final List<DeferredBlock<SlabBlock>> DALLES = BASES.stream()
            .map(b -> FentetiaHole.BLOCS.<SlabBlock>register(b.getId().getPath() + "_dalle",
                    () -> new SlabBlock(rongee())))
            .toList();

    /**
     * forceSolidOn keeps the wall counted as solid whatever its shape.
     */
    public static final List<DeferredBlock<WallBlock>> MURETS = BASES.stream()
            .map(b -> FentetiaHole.BLOCS.<WallBlock>register(b.getId().getPath() + "_muret",
                    () -> new WallBlock(rongee().forceSolidOn())))
            .toList();

    static {
        // Un objet pour chaque bloc de la strate.
        for (DeferredBlock<? extends Block> b : List.of(ROCHE, MOUSSUE, POLIE, BRIQUES, CISELEE, CUVE, FRIABLE,
                TIGE, BOIS, TIGE_ECORCEE, BOIS_ECORCE, PLANCHES, BULBE, ROSEAU, BULLE, LICHEN, LIANE)) {
            // Registers a plain block item under the same id as each block.
            FentetiaHole.OBJETS.registerSimpleBlockItem(b);
        }
        // ESCALIERS, DALLES and MURETS were built from BASES in the same order, so index i names
        // the three variants of one base. This block must stay below those fields, since static
        // code runs in source order.
        for (int i = 0; i < BASES.size(); i++) {
            FentetiaHole.OBJETS.registerSimpleBlockItem(ESCALIERS.get(i));
            FentetiaHole.OBJETS.registerSimpleBlockItem(DALLES.get(i));
            FentetiaHole.OBJETS.registerSimpleBlockItem(MURETS.get(i));
        }
    }

    // --- Générateur de la strate 12 ---

    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATEURS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "fentetia_hole");
    /**
     * The generator codec is registered as fentetia_hole:strate_12, the id a dimension uses for its
     * generator type.
     */
    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>, MapCodec<GenerateurStrate12>> GENERATEUR =
            GENERATEURS.register("strate_12", () -> GenerateurStrate12.CODEC);

    /** Bloc de lichen par défaut, posé sur la face donnée. */
    public static BlockState lichen(net.minecraft.core.Direction sens) {
        // Only the face for sens is switched on. The other faces keep the default state's values.
        return LICHEN.get().defaultBlockState()
                .setValue(net.minecraft.world.level.block.MultifaceBlock.getFaceProperty(sens), true);
    }

    /**
     * Calling this static method initializes Strate12, which runs every static field above and
     * adds the blocks and items to FentetiaHole.BLOCS and OBJETS. It must therefore run before those
     * registers fire, like the three registers below.
     */
    public static void init(IEventBus bus) {
        Acide.init(bus);
        VitriolMontant.init(bus); // le mal qui remonte du trou (effet)
        GENERATEURS.register(bus);
    }
}
