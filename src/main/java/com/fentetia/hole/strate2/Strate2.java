/*
 * Registers the blocks, block items, chunk generator codec and harmful effect of stratum II, using
 * deferred holders that resolve only once the registries have run. Every stone variant gets its
 * properties from pierre, and each stair reads its base block's default state when the stair is
 * created. Blocks and items go into the BLOCS and OBJETS registers owned by FentetiaHole. The
 * generator and effect registers are local to this class and are attached to the mod bus by init,
 * together with the flora. Because static fields initialise in textual order, every derived block
 * and item must be declared below the holder it uses.
 */
package com.fentetia.hole.strate2;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate2.flore.FloreStrate2;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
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

/**
 * Strate II — <b>Le puits foreur</b> : blocs, objets, générateur et effet de la strate.
 */
public final class Strate2 {

    /**
     * The class only holds static registrations and is never instantiated.
     */
    private Strate2() {
    }

    /**
     * This is only a key naming fentetia_hole:strate2_puits_foreur; nothing in this class
     * registers a biome under it.
     */
    public static final ResourceKey<Biome> BIOME = ResourceKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate2_puits_foreur"));

    /**
     * Shared by every stone variant through pierre, so changing DURETE or RESISTANCE changes full
     * blocks, stairs, slabs and walls at once; the air block sets its own strength of zero
     * instead.
     */
    public static final float DURETE = 6.0f;
    public static final float RESISTANCE = 6.0f;

    /**
     * A new builder is returned on every call, so the forceSolidOn added in muret stays on walls
     * and never reaches the other variants built from pierre.
     */
    private static BlockBehaviour.Properties pierre(MapColor couleur) {
        return BlockBehaviour.Properties.of()
                .mapColor(couleur)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .requiresCorrectToolForDrops()
                .strength(DURETE, RESISTANCE)
                .sound(SoundType.DEEPSLATE);
    }

    // --- Pierre de la faille ----------------------------------------------------

    /** La pierre <b>brute</b> de la strate II. */
    public static final DeferredBlock<Block> PIERRE = FentetiaHole.BLOCS.register(
            "hole_pierre_faille", () -> new Block(pierre(MapColor.COLOR_GRAY)));

    /** Pavés de la faille. */
    public static final DeferredBlock<Block> PAVEE = FentetiaHole.BLOCS.register(
            "hole_pierre_faille_pavee", () -> new Block(pierre(MapColor.COLOR_GRAY)));

    public static final DeferredBlock<Block> POLIE = FentetiaHole.BLOCS.register(
            "hole_pierre_faille_polie", () -> new Block(pierre(MapColor.COLOR_GRAY)));

    public static final DeferredBlock<Block> BRIQUES = FentetiaHole.BLOCS.register(
            "hole_briques_pierre_faille", () -> new Block(pierre(MapColor.COLOR_GRAY)));

    /** Ornementale. */
    public static final DeferredBlock<Block> CISELEE = FentetiaHole.BLOCS.register(
            "hole_pierre_faille_ciselee", () -> new Block(pierre(MapColor.COLOR_GRAY)));

    /**
     * Each stair must stay below its base field: escalier captures the holder when this line runs,
     * and a base declared later would still be null, so the supplier would throw once the register
     * creates the stair.
     */
    public static final DeferredBlock<StairBlock> ESCALIER_PAVEE =
            escalier("hole_pierre_faille_pavee_escalier", PAVEE);
    public static final DeferredBlock<StairBlock> ESCALIER_POLIE =
            escalier("hole_pierre_faille_polie_escalier", POLIE);
    public static final DeferredBlock<StairBlock> ESCALIER_BRIQUES =
            escalier("hole_briques_pierre_faille_escalier", BRIQUES);

    /**
     * Slabs, unlike stairs, take no base block; they only reuse the grey stone properties.
     */
    public static final DeferredBlock<SlabBlock> DALLE_PAVEE = dalle("hole_pierre_faille_pavee_dalle");
    public static final DeferredBlock<SlabBlock> DALLE_POLIE = dalle("hole_pierre_faille_polie_dalle");
    public static final DeferredBlock<SlabBlock> DALLE_BRIQUES = dalle("hole_briques_pierre_faille_dalle");

    /**
     * The three walls have the same properties and differ only in registry name.
     */
    public static final DeferredBlock<WallBlock> MURET_PAVEE = muret("hole_pierre_faille_pavee_muret");
    public static final DeferredBlock<WallBlock> MURET_BRIQUES = muret("hole_briques_pierre_faille_muret");
    public static final DeferredBlock<WallBlock> MURET_POLIE = muret("hole_pierre_faille_polie_muret");

    /**
     * The base block's default state is read inside the supplier, that is, when BLOCS creates the
     * stair rather than when this method runs; the base is registered earlier in the same
     * register.
     */
    private static DeferredBlock<StairBlock> escalier(String nom, DeferredBlock<Block> base) {
        return FentetiaHole.BLOCS.register(nom, () -> new StairBlock(base.get().defaultBlockState(), pierre(MapColor.COLOR_GRAY)));
    }

    private static DeferredBlock<SlabBlock> dalle(String nom) {
        return FentetiaHole.BLOCS.register(nom, () -> new SlabBlock(pierre(MapColor.COLOR_GRAY)));
    }

    /**
     * Only walls add forceSolidOn to the shared stone properties.
     */
    private static DeferredBlock<WallBlock> muret(String nom) {
        // forceSolidOn : le muret compte toujours comme solide.
        return FentetiaHole.BLOCS.register(nom, () -> new WallBlock(pierre(MapColor.COLOR_GRAY).forceSolidOn()));
    }

    /**
     * <b>L'air sain</b> : bloc sans collision, sans occlusion, remplaçable, sans butin,
     * où rien n'apparaît.
     */
    public static final DeferredBlock<AirSain> AIR_SAIN = FentetiaHole.BLOCS.register("hole_air_sain",
            () -> new AirSain(BlockBehaviour.Properties.of()
                    .noCollission()
                    .noOcclusion()
                    .replaceable()
                    .noLootTable()
                    .strength(0.0F)
                    .pushReaction(PushReaction.DESTROY)
                    .isSuffocating((s, g, p) -> false)
                    .isViewBlocking((s, g, p) -> false)
                    .isRedstoneConductor((s, g, p) -> false)
                    .isValidSpawn((s, g, p, t) -> false)));

    /**
     * One plain block item per stone variant, named after its block; AIR_SAIN gets no item here.
     */
    public static final DeferredItem<?> O_PIERRE = FentetiaHole.OBJETS.registerSimpleBlockItem(PIERRE);
    public static final DeferredItem<?> O_PAVEE = FentetiaHole.OBJETS.registerSimpleBlockItem(PAVEE);
    public static final DeferredItem<?> O_POLIE = FentetiaHole.OBJETS.registerSimpleBlockItem(POLIE);
    public static final DeferredItem<?> O_BRIQUES = FentetiaHole.OBJETS.registerSimpleBlockItem(BRIQUES);
    public static final DeferredItem<?> O_CISELEE = FentetiaHole.OBJETS.registerSimpleBlockItem(CISELEE);
    /**
     * These item fields likewise depend on textual order: each block holder they pass must already
     * be assigned above.
     */
    public static final DeferredItem<?> O_ESCALIER_PAVEE = FentetiaHole.OBJETS.registerSimpleBlockItem(ESCALIER_PAVEE);
    public static final DeferredItem<?> O_ESCALIER_POLIE = FentetiaHole.OBJETS.registerSimpleBlockItem(ESCALIER_POLIE);
    public static final DeferredItem<?> O_ESCALIER_BRIQUES = FentetiaHole.OBJETS.registerSimpleBlockItem(ESCALIER_BRIQUES);
    public static final DeferredItem<?> O_DALLE_PAVEE = FentetiaHole.OBJETS.registerSimpleBlockItem(DALLE_PAVEE);
    public static final DeferredItem<?> O_DALLE_POLIE = FentetiaHole.OBJETS.registerSimpleBlockItem(DALLE_POLIE);
    public static final DeferredItem<?> O_DALLE_BRIQUES = FentetiaHole.OBJETS.registerSimpleBlockItem(DALLE_BRIQUES);
    public static final DeferredItem<?> O_MURET_PAVEE = FentetiaHole.OBJETS.registerSimpleBlockItem(MURET_PAVEE);
    public static final DeferredItem<?> O_MURET_BRIQUES = FentetiaHole.OBJETS.registerSimpleBlockItem(MURET_BRIQUES);
    public static final DeferredItem<?> O_MURET_POLIE = FentetiaHole.OBJETS.registerSimpleBlockItem(MURET_POLIE);

    // --- Générateur -------------------------------------------------------------

    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATEURS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "fentetia_hole");

    /**
     * GenerateurStrate2.CODEC is the codec looked up under fentetia_hole:strate_2 when a dimension
     * names this generator type.
     */
    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>, MapCodec<GenerateurStrate2>> GENERATEUR =
            GENERATEURS.register("strate_2", () -> GenerateurStrate2.CODEC);

    /** <b>Le mal de remontée de la strate II</b> : effet nuisible. */
    public static final DeferredRegister<MobEffect> EFFETS = DeferredRegister.create(Registries.MOB_EFFECT, "fentetia_hole");

    /**
     * The empty braces create an anonymous subclass, because MobEffect's constructor is not
     * public; 0x2A2433 is the colour passed to the effect.
     */
    public static final DeferredHolder<MobEffect, MobEffect> MAL_REMONTEE =
            EFFETS.register("hole_mal_remontee_s2", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x2A2433) {
            });

    /** Enregistre la flore, les générateurs et les effets de la strate sur le bus du mod. */
    public static void init(IEventBus bus) {
        // Only the flora, generator and effect registers are attached here; BLOCS and OBJETS
        // belong to FentetiaHole.
        FloreStrate2.init(bus);
        // Must run during mod construction, before the registry events fire; otherwise the
        // generator and the effect are never added.
        GENERATEURS.register(bus);
        EFFETS.register(bus);
    }

    /**
     * Lists only the five full stone blocks, leaving out stairs, slabs and walls; each get()
     * requires that item registration has already happened.
     */
    static List<Item> objets() {
        return List.of(O_PIERRE.get(), O_PAVEE.get(), O_POLIE.get(), O_BRIQUES.get(), O_CISELEE.get());
    }
}
