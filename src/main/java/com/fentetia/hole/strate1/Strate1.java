/*
 * Declares this layer's blocks, block items, chunk generator and biome source codecs, and its mob
 * effect, and wires up their registration. init attaches the deferred registers to the mod event
 * bus and adds a common setup listener that makes the wood and needles burnable. Needle spawning
 * is limited by a shared set of entity types. Other code fills it through autoriserSurAiguilles,
 * and the needles' spawn predicate reads it on every spawn check. objets returns the four block
 * items as a list once registration has resolved them.
 */
package com.fentetia.hole.strate1;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.FentetiaHole;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Strate 1 — la forêt de sapins renversée.
 *
 * <p>Regroupe les blocs, objets, registres (générateur, source de biomes,
 * effets) et réglages d'inflammabilité propres à cette strate.
 */
public final class Strate1 {

    /**
     * Creating the key only names an entry in the biome registry; it registers nothing by itself.
     */
    public static final ResourceKey<Biome> BIOME = ResourceKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate1_foret_renversee"));

    private static final MapColor ECORCE = MapColor.TERRACOTTA_CYAN;
    private static final MapColor COEUR = MapColor.COLOR_LIGHT_GRAY;

    /**
     * The map colour follows the axis: an upright log (axis Y) shows the light grey heart, while a
     * log lying along X or Z shows the cyan bark. The single strength value sets both hardness and
     * blast resistance to 2.0.
     */
    public static final DeferredBlock<RotatedPillarBlock> BUCHE = FentetiaHole.BLOCS.register(
            "hole_sapin_renverse_buche",
            () -> new RotatedPillarBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(state -> state.getValue(RotatedPillarBlock.AXIS) == Direction.Axis.Y
                                    ? COEUR
                                    : ECORCE)
                            .instrument(NoteBlockInstrument.BASS)
                            .strength(2.0F)
                            .sound(SoundType.WOOD)
                            .ignitedByLava()));

    /**
     * Planks keep hardness 2.0 but raise blast resistance to 3.0, and use the heart colour on
     * every face.
     */
    public static final DeferredBlock<Block> PLANCHES = FentetiaHole.BLOCS.register(
            "hole_sapin_renverse_planches",
            () -> new Block(
                    BlockBehaviour.Properties.of()
                            .mapColor(COEUR)
                            .instrument(NoteBlockInstrument.BASS)
                            .strength(2.0F, 3.0F)
                            .sound(SoundType.WOOD)
                            .ignitedByLava()));

    /** Les aiguilles renversées : ni suffocantes, ni opaques, ni conductrices. */
    public static final DeferredBlock<AiguillesRenversees> AIGUILLES = FentetiaHole.BLOCS.register(
            "hole_aiguilles_renversees",
            () -> new AiguillesRenversees(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WARPED_NYLIUM)
                            .strength(0.3F)
                            .sound(SoundType.AZALEA_LEAVES)
                            .noOcclusion()
                            // seules les espèces autorisées apparaissent dessus
                            .isValidSpawn((state, level, pos, type) -> peutApparaitreSurAiguilles(type))
                            .isSuffocating((state, level, pos) -> false)
                            .isViewBlocking((state, level, pos) -> false)
                            .ignitedByLava()
                            .pushReaction(PushReaction.DESTROY)
                            .isRedstoneConductor((state, level, pos) -> false)));

    /** Le cône luisant : sans collision, lumière de niveau 13. */
    public static final DeferredBlock<ConeLuisant> CONE = FentetiaHole.BLOCS.register(
            "hole_cone_luisant",
            () -> new ConeLuisant(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_ORANGE)
                            .strength(0.2F)
                            .sound(SoundType.SPORE_BLOSSOM)
                            .noCollission()
                            .lightLevel(state -> 13)
                            .pushReaction(PushReaction.DESTROY)));

    /**
     * Each block gets a plain block item under the block's own name; objets later resolves these
     * holders.
     */
    public static final DeferredItem<?> O_BUCHE = FentetiaHole.OBJETS.registerSimpleBlockItem(BUCHE);
    public static final DeferredItem<?> O_PLANCHES = FentetiaHole.OBJETS.registerSimpleBlockItem(PLANCHES);
    public static final DeferredItem<?> O_AIGUILLES = FentetiaHole.OBJETS.registerSimpleBlockItem(AIGUILLES);
    public static final DeferredItem<?> O_CONE = FentetiaHole.OBJETS.registerSimpleBlockItem(CONE);

    /** Registres du générateur de chunks et de la source de biomes de la strate. */
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATEURS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "fentetia_hole");
    /**
     * Registers the generator codec under strate_1 in the chunk generator registry, so a dimension
     * can name this generator type; the codec is supplied lazily when registration runs.
     */
    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>, MapCodec<GenerateurStrate1>> GENERATEUR =
            GENERATEURS.register("strate_1", () -> GenerateurStrate1.CODEC);

    public static final DeferredRegister<MapCodec<? extends BiomeSource>> SOURCES =
            DeferredRegister.create(Registries.BIOME_SOURCE, "fentetia_hole");
    /**
     * Uses the same name, strate_1, but in the biome source registry, so it does not clash with
     * the generator entry.
     */
    public static final DeferredHolder<MapCodec<? extends BiomeSource>, MapCodec<SourceBiomesStrate1>> SOURCE =
            SOURCES.register("strate_1", () -> SourceBiomesStrate1.CODEC);

    /** Le mal de remontée, effet néfaste. */
    public static final DeferredRegister<MobEffect> EFFETS =
            DeferredRegister.create(Registries.MOB_EFFECT, "fentetia_hole");
    /**
     * The subclass is an empty anonymous class because MobEffect's constructor is protected. The
     * effect adds nothing beyond its harmful category and particle colour.
     */
    public static final DeferredHolder<MobEffect, MobEffect> MAL_REMONTEE = EFFETS.register(
            "hole_mal_remontee",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0x5E8F86) {
            });

    /** Les espèces autorisées à apparaître sur les aiguilles. */
    private static final Set<EntityType<?>> SUR_AIGUILLES = ConcurrentHashMap.newKeySet();

    /**
     * The class holds only static registrations and is never instantiated.
     */
    private Strate1() {
    }

    /** Autorise une espèce à apparaître sur les aiguilles. */
    public static void autoriserSurAiguilles(EntityType<?> type) {
        // Adding a type that is already present changes nothing. Until some type is added, the
        // needles reject every spawn.
        SUR_AIGUILLES.add(type);
    }

    static boolean peutApparaitreSurAiguilles(EntityType<?> type) {
        // The needles' spawn predicate calls this on each spawn check. The concurrent set allows
        // additions and lookups to come from different threads.
        return SUR_AIGUILLES.contains(type);
    }

    /**
     * Must run while the mod is being constructed, before the registry events fire; otherwise the
     * generator, biome source and effect entries are never registered.
     */
    public static void init(IEventBus bus) {
        GENERATEURS.register(bus);
        SOURCES.register(bus);
        EFFETS.register(bus);
        bus.addListener(Strate1::installation);
    }

    /** Rend les blocs de bois et les aiguilles inflammables. */
    private static void installation(final FMLCommonSetupEvent event) {
        // Common setup may run in parallel across mods, so enqueueWork defers the edits to the
        // fire block's shared table to the main thread.
        event.enqueueWork(() -> {
            FireBlock feu = (FireBlock) Blocks.FIRE;
            // The two numbers are the odds of catching fire and of burning away. Logs use 5/5,
            // planks 5/20 and needles 30/60, matching vanilla logs, planks and leaves, so needles
            // catch fire six times as readily as logs (30 against 5).
            feu.setFlammable(BUCHE.get(), 5, 5);
            feu.setFlammable(PLANCHES.get(), 5, 20);
            feu.setFlammable(AIGUILLES.get(), 30, 60);
        });
    }

    /** Les objets de Strate 1. */
    static List<Item> objets() {
        // Each get resolves a registered item, so call this only after item registration. The
        // returned list is immutable.
        return List.of(O_BUCHE.get(), O_PLANCHES.get(), O_AIGUILLES.get(), O_CONE.get());
    }
}
