/*
 * Declares the stratum 4 content as static registrations: the biome key, blocks and their block
 * items placed in FentetiaHole's BLOCS and OBJETS registers, plus a chunk generator codec and a
 * Vertige effect in registers owned here. Fields initialise in declaration order when the class
 * loads, so every block is registered before the objet call that wraps it, as MINERAI_MYCORITE
 * before O_MINERAI_MYCORITE shows. vertige applies or refreshes the effect for a player and shows
 * a message only the first time. init must receive the mod event bus so that GENERATEURS and
 * EFFETS are attached.
 */
package com.fentetia.hole.strate4;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate4.bloc.Chapeaux;
import com.fentetia.hole.strate4.bloc.ToilePoisseuse;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockBehaviour.OffsetType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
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
 * Strate&nbsp;4 &mdash; Champignonni&egrave;re. Donn&eacute;es de la tranche&nbsp;: biome, blocs,
 * objets, g&eacute;n&eacute;rateur de chunk et effet de Vertige.
 */
public final class Strate4 {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private Strate4() {}

    /** Biome Champignonni&egrave;re &mdash; {@code fentetia_hole:strate4_champignonniere}. */
    public static final ResourceKey<Biome> BIOME = ResourceKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate4_champignonniere"));

    // =================================================================================
    //  BLOCS
    // =================================================================================

    // --- roche & tapis d'hyphes ---
    public static final DeferredBlock<Block> ROCHE = FentetiaHole.BLOCS.register("hole_roche_suintante", () -> new Block(
            BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_BLUE).instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops().strength(2.5F, 6.0F).sound(SoundType.TUFF)));
    /**
     * Drops only with the correct tool, like ROCHE. Its hardness is 2.0 against 2.5 for ROCHE,
     * with the same blast resistance of 6.0 and nylium sound.
     */
    public static final DeferredBlock<Block> HYPHES = FentetiaHole.BLOCS.register("hole_tapis_hyphes", () -> new Block(
            BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops().strength(2.0F, 6.0F).sound(SoundType.NYLIUM)));

    // --- bois de champignon ---
    public static final DeferredBlock<RotatedPillarBlock> PIED = FentetiaHole.BLOCS.register("hole_pied_mycete", () -> new RotatedPillarBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).instrument(NoteBlockInstrument.BASS)
                    .strength(2.0F).sound(SoundType.STEM)));
    /**
     * Same properties as PIED. Being a RotatedPillarBlock, it stores the axis it was placed along.
     */
    public static final DeferredBlock<RotatedPillarBlock> BOIS = FentetiaHole.BLOCS.register("hole_mycete_wood", () -> new RotatedPillarBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).instrument(NoteBlockInstrument.BASS)
                    .strength(2.0F).sound(SoundType.STEM)));
    /** Variantes &eacute;corc&eacute;es du pied et du bois. */
    public static final DeferredBlock<RotatedPillarBlock> PIED_ECORCE = FentetiaHole.BLOCS.register("hole_stripped_pied_mycete", () -> new RotatedPillarBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).instrument(NoteBlockInstrument.BASS)
                    .strength(2.0F).sound(SoundType.STEM)));
    /**
     * Both stripped variants copy the properties of their unstripped counterparts exactly.
     */
    public static final DeferredBlock<RotatedPillarBlock> BOIS_ECORCE = FentetiaHole.BLOCS.register("hole_stripped_mycete_wood", () -> new RotatedPillarBlock(
            BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).instrument(NoteBlockInstrument.BASS)
                    .strength(2.0F).sound(SoundType.STEM)));
    /**
     * A plain Block, so it has no axis, with hardness 2.0 and a lower blast resistance of 3.0.
     */
    public static final DeferredBlock<Block> PLANCHES = FentetiaHole.BLOCS.register("hole_planches_mycete", () -> new Block(
            BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_LIGHT_GRAY).instrument(NoteBlockInstrument.BASS)
                    .strength(2.0F, 3.0F).sound(SoundType.STEM)));

    // --- chapeaux ---
    private static Properties chapeau(MapColor c, int lumiere) {
        // Shared cap properties. strength(0.8F) sets both hardness and resistance to 0.8, and the
        // light level is the captured lumiere for every state, for example 14 for CHAPEAU_LUISANT.
        // Callers may chain further calls, and a later call replaces an earlier value.
        return Properties.of().mapColor(c).instrument(NoteBlockInstrument.BASS).strength(0.8F)
                .sound(SoundType.WART_BLOCK).lightLevel(s -> lumiere);
    }
    /**
     * The ochre cap gives no light.
     */
    public static final DeferredBlock<Block> CHAPEAU_OCRE = FentetiaHole.BLOCS.register("hole_chapeau_ocre",
            () -> new Block(chapeau(MapColor.TERRACOTTA_ORANGE, 0)));
    /**
     * The brightest cap, at light level 14.
     */
    public static final DeferredBlock<Chapeaux.Luisant> CHAPEAU_LUISANT = FentetiaHole.BLOCS.register("hole_chapeau_luisant",
            () -> new Chapeaux.Luisant(chapeau(MapColor.COLOR_CYAN, 14)));
    /**
     * Passes 0.88 and 0.0F to Chapeaux.Rebond. AMADOU uses the same class with 0.45 and 0.5F.
     */
    public static final DeferredBlock<Chapeaux.Rebond> CHAPEAU_REBOND = FentetiaHole.BLOCS.register("hole_chapeau_rebond",
            () -> new Chapeaux.Rebond(chapeau(MapColor.COLOR_BLUE, 7), 0.88, 0.0F));
    /** Glu&nbsp;: ralentit la marche et le saut. */
    public static final DeferredBlock<Chapeaux.Glu> CHAPEAU_GLU = FentetiaHole.BLOCS.register("hole_chapeau_glu",
            () -> new Chapeaux.Glu(chapeau(MapColor.COLOR_YELLOW, 4).speedFactor(0.35F).jumpFactor(0.45F).sound(SoundType.HONEY_BLOCK)));
    /**
     * Emits light level 5.
     */
    public static final DeferredBlock<Chapeaux.Veneneux> CHAPEAU_VENENEUX = FentetiaHole.BLOCS.register("hole_chapeau_veneneux",
            () -> new Chapeaux.Veneneux(chapeau(MapColor.COLOR_PURPLE, 5)));
    /**
     * Emits light level 3.
     */
    public static final DeferredBlock<Chapeaux.Souffleur> CHAPEAU_SOUFFLEUR = FentetiaHole.BLOCS.register("hole_chapeau_souffleur",
            () -> new Chapeaux.Souffleur(chapeau(MapColor.COLOR_ORANGE, 3)));
    /**
     * The sound set after chapeau replaces the wart block sound with wool.
     */
    public static final DeferredBlock<Chapeaux.Duveteux> CHAPEAU_DUVETEUX = FentetiaHole.BLOCS.register("hole_chapeau_duveteux",
            () -> new Chapeaux.Duveteux(chapeau(MapColor.SNOW, 2).sound(SoundType.WOOL)));
    /**
     * Built without chapeau, so it has no instrument, a strength of 0.5 and a constant light level
     * of 10.
     */
    public static final DeferredBlock<Chapeaux.Lamelles> LAMELLES = FentetiaHole.BLOCS.register("hole_lamelles_luisantes",
            () -> new Chapeaux.Lamelles(Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE).strength(0.5F)
                    .sound(SoundType.SHROOMLIGHT).lightLevel(s -> 10)));
    /**
     * The strength(1.5F) call replaces the 0.8 set by chapeau, which makes this cap tougher than
     * the others.
     */
    public static final DeferredBlock<Chapeaux.Rebond> AMADOU = FentetiaHole.BLOCS.register("hole_amadouvier",
            () -> new Chapeaux.Rebond(chapeau(MapColor.TERRACOTTA_BROWN, 2).strength(1.5F), 0.45, 0.5F));

    // --- filaments, toiles & cocons ---
    /** Filament luisant &mdash; plus lumineux au bout. */
    public static final DeferredBlock<com.fentetia.hole.strate2.flore.LianeFaille> FILAMENT = FentetiaHole.BLOCS.register("hole_filament_luisant",
            () -> new com.fentetia.hole.strate2.flore.LianeFaille(Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .noCollission().instabreak().sound(SoundType.CAVE_VINES).pushReaction(PushReaction.DESTROY)
                    .lightLevel(s -> s.getValue(com.fentetia.hole.strate2.flore.LianeFaille.BOUT) ? 12 : 5)));
    /**
     * It has no collision yet is forced to count as solid. It has a strength of 4.0 and is
     * destroyed rather than moved when pushed.
     */
    public static final DeferredBlock<ToilePoisseuse> TOILE = FentetiaHole.BLOCS.register("hole_toile_poisseuse",
            () -> new ToilePoisseuse(Properties.of().mapColor(MapColor.WOOL).sound(SoundType.COBWEB)
                    .forceSolidOn().noCollission().strength(4.0F).pushReaction(PushReaction.DESTROY)));
    /**
     * A plain block with no tool requirement, strength 0.8 and wool sound.
     */
    public static final DeferredBlock<Block> COCON = FentetiaHole.BLOCS.register("hole_cocon", () -> new Block(
            Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).strength(0.8F).sound(SoundType.WOOL)));

    // --- plantes lumineuses ---
    private static Properties plante(MapColor c, int lumiere) {
        // Shared properties for small plants: no collision, instant breaking and destruction when
        // pushed. The XZ offset shifts each plant horizontally depending on its position, and the
        // light level is constant for every state.
        return Properties.of().mapColor(c).noCollission().instabreak().sound(SoundType.FUNGUS)
                .pushReaction(PushReaction.DESTROY).lightLevel(s -> lumiere).offsetType(OffsetType.XZ);
    }
    /**
     * Emits light level 2.
     */
    public static final DeferredBlock<com.fentetia.hole.strate4.bloc.PetitChampignon> MOUSSERONS = FentetiaHole.BLOCS.register("hole_mousserons_blemes",
            () -> new com.fentetia.hole.strate4.bloc.PetitChampignon(plante(MapColor.TERRACOTTA_WHITE, 2)));
    /**
     * Emits light level 11.
     */
    public static final DeferredBlock<com.fentetia.hole.strate4.bloc.PetitChampignon> LANTERNELLES = FentetiaHole.BLOCS.register("hole_lanternelles",
            () -> new com.fentetia.hole.strate4.bloc.PetitChampignon(plante(MapColor.COLOR_CYAN, 11)));
    /**
     * Emits light level 5.
     */
    public static final DeferredBlock<com.fentetia.hole.strate4.bloc.PetitChampignon> CLAVAIRE = FentetiaHole.BLOCS.register("hole_clavaire_violette",
            () -> new com.fentetia.hole.strate4.bloc.PetitChampignon(plante(MapColor.COLOR_PURPLE, 5)));

    // =================================================================================
    //  OBJETS (block items)
    // =================================================================================

    private static DeferredItem<BlockItem> objet(DeferredBlock<? extends Block> b) { return FentetiaHole.OBJETS.registerSimpleBlockItem(b); }

    /**
     * Each objet call registers a simple block item for an already declared block, so these fields
     * must stay below the blocks they reference.
     */
    public static final DeferredItem<BlockItem> O_ROCHE = objet(ROCHE);
    public static final DeferredItem<BlockItem> O_HYPHES = objet(HYPHES);
    public static final DeferredItem<BlockItem> O_PIED = objet(PIED);
    public static final DeferredItem<BlockItem> O_PLANCHES = objet(PLANCHES);
    public static final DeferredItem<BlockItem> O_BOIS = objet(BOIS);
    public static final DeferredItem<BlockItem> O_PIED_ECORCE = objet(PIED_ECORCE);
    public static final DeferredItem<BlockItem> O_BOIS_ECORCE = objet(BOIS_ECORCE);
    public static final DeferredItem<BlockItem> O_CHAPEAU_OCRE = objet(CHAPEAU_OCRE);
    public static final DeferredItem<BlockItem> O_CHAPEAU_LUISANT = objet(CHAPEAU_LUISANT);
    public static final DeferredItem<BlockItem> O_CHAPEAU_REBOND = objet(CHAPEAU_REBOND);
    public static final DeferredItem<BlockItem> O_CHAPEAU_GLU = objet(CHAPEAU_GLU);
    public static final DeferredItem<BlockItem> O_CHAPEAU_VENENEUX = objet(CHAPEAU_VENENEUX);
    public static final DeferredItem<BlockItem> O_CHAPEAU_SOUFFLEUR = objet(CHAPEAU_SOUFFLEUR);
    public static final DeferredItem<BlockItem> O_CHAPEAU_DUVETEUX = objet(CHAPEAU_DUVETEUX);
    public static final DeferredItem<BlockItem> O_LAMELLES = objet(LAMELLES);
    public static final DeferredItem<BlockItem> O_AMADOU = objet(AMADOU);
    public static final DeferredItem<BlockItem> O_FILAMENT = objet(FILAMENT);
    public static final DeferredItem<BlockItem> O_TOILE = objet(TOILE);
    public static final DeferredItem<BlockItem> O_COCON = objet(COCON);
    public static final DeferredItem<BlockItem> O_MOUSSERONS = objet(MOUSSERONS);
    public static final DeferredItem<BlockItem> O_LANTERNELLES = objet(LANTERNELLES);
    public static final DeferredItem<BlockItem> O_CLAVAIRE = objet(CLAVAIRE);

    /**
     * A plain item with default properties and no block.
     */
    public static final DeferredItem<Item> SOIE = FentetiaHole.OBJETS.register("hole_soie_cocon",
            () -> new Item(new Item.Properties()));

    /**
     * Requires the correct tool, with hardness and resistance both 6.0 and a constant light level
     * of 4.
     */
    public static final DeferredBlock<Block> MINERAI_MYCORITE = FentetiaHole.BLOCS.register("hole_minerai_mycorite",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY)
                    .instrument(NoteBlockInstrument.BASEDRUM).requiresCorrectToolForDrops().strength(6.0F, 6.0F)
                    .sound(SoundType.DEEPSLATE).lightLevel(s -> 4)));

    /**
     * Requires the correct tool, with hardness 5.0, resistance 7.0, metal sound and light level 6.
     */
    public static final DeferredBlock<Block> BLOC_MYCORITE = FentetiaHole.BLOCS.register("hole_bloc_mycorite",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN).requiresCorrectToolForDrops()
                    .strength(5.0F, 7.0F).sound(SoundType.METAL).lightLevel(s -> 6)));

    /**
     * Placed after MINERAI_MYCORITE because static fields initialise in order. Declared above it,
     * the field would still be null here.
     */
    public static final DeferredItem<BlockItem> O_MINERAI_MYCORITE = objet(MINERAI_MYCORITE);

    /**
     * A plain item with default properties.
     */
    public static final DeferredItem<Item> MYCORITE_BRUTE = FentetiaHole.OBJETS.register("hole_mycorite_brute",
            () -> new Item(new Item.Properties()));
    /**
     * A plain item with default properties.
     */
    public static final DeferredItem<Item> LINGOT_MYCORITE = FentetiaHole.OBJETS.register("hole_lingot_mycorite",
            () -> new Item(new Item.Properties()));
    /**
     * Wraps BLOC_MYCORITE, which is declared earlier.
     */
    public static final DeferredItem<BlockItem> O_BLOC_MYCORITE = objet(BLOC_MYCORITE);

    // =================================================================================
    //  G&Eacute;N&Eacute;RATEUR & EFFET
    // =================================================================================

    /** Registre des g&eacute;n&eacute;rateurs de chunk. */
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATEURS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "fentetia_hole");

    /** G&eacute;n&eacute;rateur de la tranche&nbsp;4. */
    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>, MapCodec<GenerateurStrate4>> GENERATEUR =
            GENERATEURS.register("strate_4", () -> GenerateurStrate4.CODEC);

    /**
     * Uses the same fentetia_hole namespace as GENERATEURS and is attached to the bus in init.
     */
    public static final DeferredRegister<MobEffect> EFFETS = DeferredRegister.create(Registries.MOB_EFFECT, "fentetia_hole");

    /** Vertige de remont&eacute;e &mdash; effet n&eacute;faste. */
    public static final DeferredHolder<MobEffect, MobEffect> VERTIGE = EFFETS.register("hole_vertige",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0x6F5CC8) {});

    /** Dur&eacute;e du Vertige, en ticks. */
    public static final int DUREE_VERTIGE = 200;
    /** Seuil de renouvellement&nbsp;: en dessous, le Vertige est r&eacute;appliqu&eacute;. */
    static final int RENOUVELLEMENT = 120;

    /** Applique ou renouvelle le Vertige du joueur&nbsp;; message &agrave; la premi&egrave;re application. */
    public static void vertige(ServerPlayer j) {
        // getEffect returns null when the player does not have Vertige.
        MobEffectInstance actuel = j.getEffect(VERTIGE);
        // Reapplies only when the effect is absent or has fewer than 120 ticks left. With 150
        // ticks left nothing happens, while with 100 left it is reset to 200. Calling this every
        // tick keeps the duration between 119 and 200. The new instance has amplifier 0, is not
        // ambient, shows no particles and keeps its icon.
        if (actuel == null || actuel.getDuration() < RENOUVELLEMENT) {
            // message seulement &agrave; la premi&egrave;re application, les renouvellements restent muets
            j.addEffect(new MobEffectInstance(VERTIGE, DUREE_VERTIGE, 0, false, false, true));
            // actuel was read before addEffect, so the action bar message appears only when the
            // player had no Vertige.
            if (actuel == null) j.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.fentetia_hole.hole.mal_remontee_s4"), true);
        }
    }

    /**
     * Registers only the generator and effect registers defined here; the blocks and items go
     * through FentetiaHole's registers. This must be given the mod event bus.
     */
    public static void init(IEventBus bus) {
        // Attaches only the two registers owned by this class. The order between them does not
        // matter.
        GENERATEURS.register(bus);
        EFFETS.register(bus);
    }
}
