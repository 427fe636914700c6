/*
 * Gathers stratum 7's biome key, four rock and ash blocks with their items, the voile item and the
 * chunk generator codec, and wires them together in init. Blocks and items go through
 * FentetiaHole's shared registers. The generator codec has its own deferred register in
 * fentetia_hole, which init attaches to the mod bus. init also calls FloreS7.init and the charger
 * method of the equipment classes for strates 7 to 13, then registers VentS7's static listeners on
 * the game event bus.
 */
package com.fentetia.hole.strate7;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate10.EquipementS10;
import com.fentetia.hole.strate11.EquipementS11;
import com.fentetia.hole.strate12.EquipementS12;
import com.fentetia.hole.strate13.EquipementS13;
import com.fentetia.hole.strate7.flore.FloreS7;
import com.fentetia.hole.strate8.EquipementS8;
import com.fentetia.hole.strate9.EquipementS9;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ColorRGBA;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ColoredFallingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Strate 7 — la Fournaise : biome, blocs, objets et generateur de chunks.
 */
public final class Strate7 {

    /**
     * Not instantiable: the class holds only static entries and init.
     */
    private Strate7() {
    }

    /**
     * Key of the strate 7 biome in the fentetia_hole namespace.
     */
    public static final ResourceKey<Biome> BIOME = ResourceKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate7_fournaise"));

    // ---- Blocs --------------------------------------------------------------

    /** Roche cendree. */
    public static final DeferredBlock<Block> ROCHE = FentetiaHole.BLOCS.register(
            "hole_roche_cendree", () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GRAY)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(2.8F, 7.0F)
                    .sound(SoundType.TUFF)));

    /** Cendre : tombe comme le sable. */
    public static final DeferredBlock<ColoredFallingBlock> CENDRE = FentetiaHole.BLOCS.register(
            "hole_cendre", () -> new ColoredFallingBlock(new ColorRGBA(-10856880),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_GRAY)
                            .strength(0.5F)
                            .sound(SoundType.SAND)));

    /** Cendre consolidee : la variante fixe, qui ne tombe pas. */
    public static final DeferredBlock<Block> CENDRE_ROCHE = FentetiaHole.BLOCS.register(
            "hole_croute_cendre", () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_GRAY)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(2.0F, 6.0F)
                    .sound(SoundType.TUFF)));

    /** Event : bloc lumineux d'ou monte de la fumee blanche. */
    public static final DeferredBlock<EventS7> EVENT = FentetiaHole.BLOCS.register(
            "hole_event", () -> new EventS7(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(3.0F, 8.0F)
                    .sound(SoundType.BASALT)
                    .lightLevel(e -> 6)));

    /**
     * Item forms of the four blocks, each registered under its block's id; they read the block
     * holders, so they follow those declarations.
     */
    public static final DeferredItem<BlockItem> O_ROCHE        = FentetiaHole.OBJETS.registerSimpleBlockItem(ROCHE);
    public static final DeferredItem<BlockItem> O_CENDRE       = FentetiaHole.OBJETS.registerSimpleBlockItem(CENDRE);
    public static final DeferredItem<BlockItem> O_CENDRE_ROCHE = FentetiaHole.OBJETS.registerSimpleBlockItem(CENDRE_ROCHE);
    public static final DeferredItem<BlockItem> O_EVENT        = FentetiaHole.OBJETS.registerSimpleBlockItem(EVENT);

    // ---- Objets -------------------------------------------------------------

    public static final DeferredItem<Item> VOILE = FentetiaHole.OBJETS.register(
            "hole_voile", () -> new Item(
                    new Item.Properties().durability(600)));

    public static final int SAIGNEMENT_S7 = 3;

    /**
     * Separate register for chunk generator codecs, with ids in fentetia_hole. Its entries are
     * registered only after init hands it to the mod bus.
     */
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATEURS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "fentetia_hole");
    /**
     * Publishes the generator codec under the id fentetia_hole:strate_7.
     */
    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>, MapCodec<GenerateurStrate7>> GENERATEUR =
            GENERATEURS.register("strate_7", () -> GenerateurStrate7.CODEC);

    /**
     * Must be called with the mod event bus before registration runs, because entries queued after
     * a register fires are not added.
     */
    public static void init(IEventBus bus) {
        FloreS7.init();
        // Each charger call loads its class, which runs the static initializers that queue that
        // class's blocks and items. Without these calls, those entries are queued only if
        // something else touches the class first.
        EquipementS7.charger();
        EquipementS8.charger();
        EquipementS9.charger();
        EquipementS10.charger();
        EquipementS11.charger();
        EquipementS12.charger();
        EquipementS13.charger();
        // Attaches the generator register to the bus so the codec is registered as
        // fentetia_hole:strate_7.
        GENERATEURS.register(bus);
        // Passing a class rather than an instance subscribes its static handlers, and they go on
        // the game bus, not on the mod bus passed in.
        NeoForge.EVENT_BUS.register(VentS7.class);
    }
}
