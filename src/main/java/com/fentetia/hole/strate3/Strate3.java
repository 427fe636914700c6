/*
 * Registers the Plaine layer's content on the mod's shared block and item registers: four soil
 * blocks, the solcite ore and block, six wood sets each made of a log, planks, leaves and a
 * sapling, two rocks, flowers, tall plants and a vine, plus their items and two fruits. The class
 * also owns two registers of its own, one for the layer's chunk generator codec and one for two
 * mob effects. init must be called with the mod event bus so that those two registers are attached
 * and the setup listener that sets fire odds is added. Bleeding is applied from outside through
 * saigner, which starts or refreshes an effect that hurts on fixed ticks unless coagulation is
 * active. Most blocks take their properties from the small helpers near the end of the class.
 */
package com.fentetia.hole.strate3;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate2.flore.LianeFaille;
import com.fentetia.hole.strate3.flore.FeuillesPlaine;
import com.fentetia.hole.strate3.flore.HautePlante;
import com.fentetia.hole.strate3.flore.PlantePlaine;
import com.fentetia.hole.strate3.flore.PoussePlaine;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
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
 * La strate « Plaine » : blocs de sol, minerai de solcite, six essences
 * de bois, flore, objets, générateur de chunks et effets de saignement.
 */
public final class Strate3 {

    /**
     * The private constructor keeps this class from being instantiated; everything in it is static
     * registrations, constants and helpers.
     */
    private Strate3() {}

    /// Le biome de la plaine.
    public static final ResourceKey<Biome> BIOME =
            ResourceKey.create(Registries.BIOME,
                    ResourceLocation.fromNamespaceAndPath(
                            "fentetia_hole", "strate3_plaine"));

    /// Type de dégâts infligés par le saignement.
    public static final ResourceKey<DamageType> DEGATS_SAIGNEMENT =
            ResourceKey.create(Registries.DAMAGE_TYPE,
                    ResourceLocation.fromNamespaceAndPath(
                            "fentetia_hole", "hole_saignement"));

    /// Les fruits des essences de cette strate.
    public static final TagKey<Item> FRUITS =
            TagKey.create(Registries.ITEM,
                    ResourceLocation.fromNamespaceAndPath(
                            "fentetia_hole", "fruits_strate3"));

    // ------------------------------------------------------------------
    // Blocs de sol et minerais
    // ------------------------------------------------------------------

    /// L'herbe de la plaine.
    public static final DeferredBlock<Block> HERBE =
            FentetiaHole.BLOCS.register("hole_herbe_plaine",
                    () -> new Block(sol(MapColor.COLOR_LIGHT_GREEN,
                            0.6F, SoundType.GRASS)));

    /// La terre nue de la plaine.
    public static final DeferredBlock<Block> TERRE =
            FentetiaHole.BLOCS.register("hole_terre_plaine",
                    () -> new Block(sol(MapColor.TERRACOTTA_ORANGE,
                            0.5F, SoundType.ROOTED_DIRT)));

    /// Le sable des rives.
    public static final DeferredBlock<Block> SABLE =
            FentetiaHole.BLOCS.register("hole_sable_rive",
                    () -> new Block(sol(MapColor.SAND,
                            0.5F, SoundType.SAND)));

    /// Le limon des fonds de lac.
    public static final DeferredBlock<Block> LIMON =
            FentetiaHole.BLOCS.register("hole_limon_lac",
                    () -> new Block(sol(MapColor.WARPED_NYLIUM,
                            0.5F, SoundType.MUD)));

    /// Minerai de solcite, faiblement lumineux (niveau 3).
    public static final DeferredBlock<Block> MINERAI =
            FentetiaHole.BLOCS.register("hole_minerai_solcite",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_GRAY)
                            .instrument(NoteBlockInstrument.BASEDRUM)
                            .requiresCorrectToolForDrops()
                            .strength(7.0F, 6.0F)
                            .sound(SoundType.DEEPSLATE)
                            .lightLevel(s -> 3)));

    /// Bloc de solcite.
    public static final DeferredBlock<Block> BLOC_SOLCITE =
            FentetiaHole.BLOCS.register("hole_bloc_solcite",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .requiresCorrectToolForDrops()
                            .strength(5.0F, 6.0F)
                            .sound(SoundType.METAL)));

    /// Propriétés alimentaires de l'Ombrelline.
    public static final FoodProperties ALIMENT =
            new FoodProperties.Builder()
                    .nutrition(5).saturationModifier(0.6F).build();

    // ------------------------------------------------------------------
    // Bois : Ombrelier, Pleurnacre, Colossier, Fuselier, Tordelier,
    // Ciergier
    // ------------------------------------------------------------------

    // --- Ombrelier -------------------------------------------------------

    public static final DeferredBlock<RotatedPillarBlock> BUCHE_OMBRELIER =
            FentetiaHole.BLOCS.register("hole_ombrelier_log",
                    () -> new RotatedPillarBlock(
                            bois(MapColor.TERRACOTTA_WHITE)));

    /**
     * Planks start from the shared wood properties and then override strength with 2.0 hardness
     * and 3.0 blast resistance. Logs keep the single strength(2.0F) from bois, so a log and its
     * planks break equally fast but resist explosions differently.
     */
    public static final DeferredBlock<Block> PLANCHES_OMBRELIER =
            FentetiaHole.BLOCS.register("hole_ombrelier_planks",
                    () -> new Block(bois(MapColor.SAND)
                            .strength(2.0F, 3.0F)));

    /// Feuillage doré de l'Ombrelier, qui donne l'Ombrelline.
    public static final DeferredBlock<FeuillesPlaine> FEUILLES_OMBRELIER =
            FentetiaHole.BLOCS.register("hole_ombrelier_leaves",
                    () -> new FeuillesPlaine(
                            feuilles(MapColor.COLOR_YELLOW,
                                    SoundType.AZALEA_LEAVES),
                            () -> Strate3.OMBRELLINE.get()));

    /**
     * Each sapling passes a distinct integer to PoussePlaine: 0 here, then 1 to 5 for the next
     * five woods in declaration order. Reordering or reusing a value changes what PoussePlaine
     * receives for that wood.
     */
    public static final DeferredBlock<PoussePlaine> POUSSE_OMBRELIER =
            FentetiaHole.BLOCS.register("hole_ombrelier_sapling",
                    () -> new PoussePlaine(pousse(), 0));

    // --- Pleurnacre ------------------------------------------------------

    public static final DeferredBlock<RotatedPillarBlock> BUCHE_PLEURNACRE =
            FentetiaHole.BLOCS.register("hole_pleurnacre_log",
                    () -> new RotatedPillarBlock(
                            bois(MapColor.TERRACOTTA_PURPLE)));

    /**
     * The planks take the magenta terracotta colour, while the log uses purple terracotta, so the
     * two stay distinct on maps.
     */
    public static final DeferredBlock<Block> PLANCHES_PLEURNACRE =
            FentetiaHole.BLOCS.register("hole_pleurnacre_planks",
                    () -> new Block(bois(MapColor.TERRACOTTA_MAGENTA)
                            .strength(2.0F, 3.0F)));

    /**
     * Null is passed instead of a fruit supplier. The Colossier, Fuselier and Ciergier leaves do
     * the same; only the Ombrelier and Tordelier leaves name a fruit item.
     */
    public static final DeferredBlock<FeuillesPlaine> FEUILLES_PLEURNACRE =
            FentetiaHole.BLOCS.register("hole_pleurnacre_leaves",
                    () -> new FeuillesPlaine(
                            feuilles(MapColor.QUARTZ,
                                    SoundType.CHERRY_LEAVES),
                            null));

    /**
     * Sapling index 1, following Ombrelier's 0.
     */
    public static final DeferredBlock<PoussePlaine> POUSSE_PLEURNACRE =
            FentetiaHole.BLOCS.register("hole_pleurnacre_sapling",
                    () -> new PoussePlaine(pousse(), 1));

    // --- Colossier -------------------------------------------------------

    public static final DeferredBlock<RotatedPillarBlock> BUCHE_COLOSSIER =
            FentetiaHole.BLOCS.register("hole_colossier_log",
                    () -> new RotatedPillarBlock(
                            bois(MapColor.TERRACOTTA_BROWN)));

    /**
     * Same plank override as the other woods: hardness 2.0 and resistance 3.0 on top of bois.
     */
    public static final DeferredBlock<Block> PLANCHES_COLOSSIER =
            FentetiaHole.BLOCS.register("hole_colossier_planks",
                    () -> new Block(bois(MapColor.COLOR_BROWN)
                            .strength(2.0F, 3.0F)));

    /**
     * Colossier leaves use the plain grass sound rather than one of the leaf sounds used by the
     * Ombrelier, Pleurnacre, Tordelier and Ciergier leaves.
     */
    public static final DeferredBlock<FeuillesPlaine> FEUILLES_COLOSSIER =
            FentetiaHole.BLOCS.register("hole_colossier_leaves",
                    () -> new FeuillesPlaine(
                            feuilles(MapColor.COLOR_GREEN,
                                    SoundType.GRASS),
                            null));

    /**
     * Sapling index 2.
     */
    public static final DeferredBlock<PoussePlaine> POUSSE_COLOSSIER =
            FentetiaHole.BLOCS.register("hole_colossier_sapling",
                    () -> new PoussePlaine(pousse(), 2));

    // --- Fuselier --------------------------------------------------------

    public static final DeferredBlock<RotatedPillarBlock> BUCHE_FUSELIER =
            FentetiaHole.BLOCS.register("hole_fuselier_log",
                    () -> new RotatedPillarBlock(
                            bois(MapColor.TERRACOTTA_GRAY)));

    /**
     * The planks use a lighter grey map colour than the grey terracotta log.
     */
    public static final DeferredBlock<Block> PLANCHES_FUSELIER =
            FentetiaHole.BLOCS.register("hole_fuselier_planks",
                    () -> new Block(bois(MapColor.TERRACOTTA_LIGHT_GRAY)
                            .strength(2.0F, 3.0F)));

    /**
     * Fuselier leaves also pass null for the fruit and use the grass sound, like Colossier.
     */
    public static final DeferredBlock<FeuillesPlaine> FEUILLES_FUSELIER =
            FentetiaHole.BLOCS.register("hole_fuselier_leaves",
                    () -> new FeuillesPlaine(
                            feuilles(MapColor.COLOR_LIGHT_BLUE,
                                    SoundType.GRASS),
                            null));

    /**
     * Sapling index 3.
     */
    public static final DeferredBlock<PoussePlaine> POUSSE_FUSELIER =
            FentetiaHole.BLOCS.register("hole_fuselier_sapling",
                    () -> new PoussePlaine(pousse(), 3));

    // --- Tordelier -------------------------------------------------------

    public static final DeferredBlock<RotatedPillarBlock> BUCHE_TORDELIER =
            FentetiaHole.BLOCS.register("hole_tordelier_log",
                    () -> new RotatedPillarBlock(
                            bois(MapColor.TERRACOTTA_BLACK)));

    /**
     * Tordelier planks are red terracotta on maps, while the log is black terracotta.
     */
    public static final DeferredBlock<Block> PLANCHES_TORDELIER =
            FentetiaHole.BLOCS.register("hole_tordelier_planks",
                    () -> new Block(bois(MapColor.TERRACOTTA_RED)
                            .strength(2.0F, 3.0F)));

    /// Feuillage orange du Tordelier, qui donne la Braiselle.
    public static final DeferredBlock<FeuillesPlaine> FEUILLES_TORDELIER =
            FentetiaHole.BLOCS.register("hole_tordelier_leaves",
                    () -> new FeuillesPlaine(
                            feuilles(MapColor.COLOR_ORANGE,
                                    SoundType.AZALEA_LEAVES),
                            () -> Strate3.BRAISELLE.get()));

    /**
     * Sapling index 4. Its leaves name the Braiselle through a supplier, the same way the
     * Ombrelier leaves name the Ombrelline.
     */
    public static final DeferredBlock<PoussePlaine> POUSSE_TORDELIER =
            FentetiaHole.BLOCS.register("hole_tordelier_sapling",
                    () -> new PoussePlaine(pousse(), 4));

    // --- Ciergier : feuilles faiblement lumineuses -----------------------

    public static final DeferredBlock<RotatedPillarBlock> BUCHE_CIERGIER =
            FentetiaHole.BLOCS.register("hole_ciergier_log",
                    () -> new RotatedPillarBlock(
                            bois(MapColor.SNOW)));

    /**
     * These planks use TERRACOTTA_WHITE, the same map colour as the Ombrelier log.
     */
    public static final DeferredBlock<Block> PLANCHES_CIERGIER =
            FentetiaHole.BLOCS.register("hole_ciergier_planks",
                    () -> new Block(bois(MapColor.TERRACOTTA_WHITE)
                            .strength(2.0F, 3.0F)));

    /// Feuillage du Ciergier : émet une faible lueur (lumière 2).
    public static final DeferredBlock<FeuillesPlaine> FEUILLES_CIERGIER =
            FentetiaHole.BLOCS.register("hole_ciergier_leaves",
                    () -> new FeuillesPlaine(
                            feuilles(MapColor.COLOR_MAGENTA,
                                    SoundType.CHERRY_LEAVES)
                                    .lightLevel(s -> 2),
                            null));

    /**
     * Sapling index 5, the last of the six woods.
     */
    public static final DeferredBlock<PoussePlaine> POUSSE_CIERGIER =
            FentetiaHole.BLOCS.register("hole_ciergier_sapling",
                    () -> new PoussePlaine(pousse(), 5));

    // ------------------------------------------------------------------
    // Roche
    // ------------------------------------------------------------------

    /// Roche pâle de la plaine.
    public static final DeferredBlock<Block> ROCHE =
            FentetiaHole.BLOCS.register("hole_roche_plaine",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.TERRACOTTA_WHITE)
                            .instrument(NoteBlockInstrument.BASEDRUM)
                            .requiresCorrectToolForDrops()
                            .strength(1.5F, 6.0F)));

    /// Roche moussue, verte.
    public static final DeferredBlock<Block> ROCHE_MOUSSUE =
            FentetiaHole.BLOCS.register("hole_roche_moussue",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_GREEN)
                            .instrument(NoteBlockInstrument.BASEDRUM)
                            .requiresCorrectToolForDrops()
                            .strength(1.5F, 6.0F)));

    // ------------------------------------------------------------------
    // Flore — herbes et fleurs de la plaine
    // ------------------------------------------------------------------

    /// Hampe-soleil : haute plante sur deux blocs.
    public static final DeferredBlock<HautePlante> HAMPE_SOLEIL =
            FentetiaHole.BLOCS.register("hole_hampe_soleil", () ->
                    new HautePlante(plante(MapColor.COLOR_YELLOW, 0)
                            .replaceable()));

    /// Clochelune : fleur faiblement lumineuse (niveau 4).
    public static final DeferredBlock<PlantePlaine> CLOCHELUNE =
            FentetiaHole.BLOCS.register("hole_clochelune", () ->
                    new PlantePlaine(
                            plante(MapColor.COLOR_LIGHT_BLUE, 4), 11.0));

    /// Rosace pourpre.
    public static final DeferredBlock<PlantePlaine> ROSACE =
            FentetiaHole.BLOCS.register("hole_rosace_pourpre", () ->
                    new PlantePlaine(
                            plante(MapColor.COLOR_PURPLE, 0), 6.0));

    /// Etoilette : petite fleur blanche.
    public static final DeferredBlock<PlantePlaine> ETOILETTE =
            FentetiaHole.BLOCS.register("hole_etoilette", () ->
                    new PlantePlaine(
                            plante(MapColor.SNOW, 0), 7.0));

    /// Herbe plumeuse.
    public static final DeferredBlock<PlantePlaine> HERBE_PLUMEUSE =
            FentetiaHole.BLOCS.register("hole_herbe_plumeuse", () ->
                    new PlantePlaine(
                            plante(MapColor.COLOR_LIGHT_GREEN, 0), 12.0));

    /// Herbe-de-soie : haute plante sur deux blocs.
    public static final DeferredBlock<HautePlante> HERBE_SOIE =
            FentetiaHole.BLOCS.register("hole_herbe_soie", () ->
                    new HautePlante(plante(MapColor.COLOR_LIGHT_GREEN, 0)));

    /// Roseau de rive : haute plante sur deux blocs.
    public static final DeferredBlock<HautePlante> ROSEAU =
            FentetiaHole.BLOCS.register("hole_roseau_rive", () ->
                    new HautePlante(plante(MapColor.COLOR_GREEN, 0)));

    /// Bruyère cendrée.
    public static final DeferredBlock<PlantePlaine> BRUYERE =
            FentetiaHole.BLOCS.register("hole_bruyere_cendree", () ->
                    new PlantePlaine(plante(MapColor.COLOR_PURPLE, 0), 9.0));

    /// Fougère dorée.
    public static final DeferredBlock<PlantePlaine> FOUGERE =
            FentetiaHole.BLOCS.register("hole_fougere_doree", () ->
                    new PlantePlaine(plante(MapColor.COLOR_YELLOW, 0), 13.0));

    // ------------------------------------------------------------------
    // Liane
    // ------------------------------------------------------------------

    /// Liane de la plaine : le bout éclaire (niveau 6).
    public static final DeferredBlock<LianeFaille> LIANE =
            FentetiaHole.BLOCS.register("hole_liane_plaine",
                    () -> new LianeFaille(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_GREEN)
                            .noCollission().instabreak()
                            .sound(SoundType.CAVE_VINES)
                            .pushReaction(PushReaction.DESTROY)
                            .replaceable()
                            .lightLevel(s -> s.getValue(LianeFaille.BOUT)
                                    ? 6 : 0)));

    // ------------------------------------------------------------------
    // Items
    // ------------------------------------------------------------------

    public static final DeferredItem<BlockItem> O_HERBE =
            objet(HERBE);
    /**
     * Each O_ field goes through objet, which registers a plain block item under the same registry
     * name as its block.
     */
    public static final DeferredItem<BlockItem> O_TERRE =
            objet(TERRE);
    public static final DeferredItem<BlockItem> O_SABLE =
            objet(SABLE);
    public static final DeferredItem<BlockItem> O_LIMON =
            objet(LIMON);
    /**
     * The ore's block item is separate from SOLCITE_BRUTE and LINGOT, which are standalone items
     * with no special properties.
     */
    public static final DeferredItem<BlockItem> O_MINERAI =
            objet(MINERAI);
    /**
     * A bare item with default properties. Nothing in this class ties it to the ore's drops.
     */
    public static final DeferredItem<Item> SOLCITE_BRUTE =
            FentetiaHole.OBJETS.register("hole_solcite_brute",
                    () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> LINGOT =
            FentetiaHole.OBJETS.register("hole_lingot_solcite",
                    () -> new Item(new Item.Properties()));
    /**
     * The storage block item is registered after the ingot, but registration order inside the item
     * register does not affect lookup by name.
     */
    public static final DeferredItem<BlockItem> O_BLOC_SOLCITE =
            objet(BLOC_SOLCITE);

    /**
     * Ombrelier items follow a fixed order: log, planks, leaves and sapling. Then comes the fruit,
     * which the Ombrelier leaves fetch lazily through their supplier.
     */
    public static final DeferredItem<BlockItem> O_BUCHE_OMBRELIER =
            objet(BUCHE_OMBRELIER);
    public static final DeferredItem<BlockItem> O_PLANCHES_OMBRELIER =
            objet(PLANCHES_OMBRELIER);
    public static final DeferredItem<BlockItem> O_FEUILLES_OMBRELIER =
            objet(FEUILLES_OMBRELIER);
    public static final DeferredItem<BlockItem> O_POUSSE_OMBRELIER =
            objet(POUSSE_OMBRELIER);

    /**
     * The Ombrelline is edible through ALIMENT: 5 hunger points and a 0.6 saturation modifier. The
     * block register runs before the item register, so the leaves look this item up through a
     * supplier rather than at block construction.
     */
    public static final DeferredItem<Item> OMBRELLINE =
            FentetiaHole.OBJETS.register("hole_ombrelline",
                    () -> new Item(new Item.Properties().food(ALIMENT)));

    public static final DeferredItem<BlockItem> O_BUCHE_PLEURNACRE =
            objet(BUCHE_PLEURNACRE);
    public static final DeferredItem<BlockItem> O_PLANCHES_PLEURNACRE =
            objet(PLANCHES_PLEURNACRE);
    public static final DeferredItem<BlockItem> O_FEUILLES_PLEURNACRE =
            objet(FEUILLES_PLEURNACRE);
    public static final DeferredItem<BlockItem> O_POUSSE_PLEURNACRE =
            objet(POUSSE_PLEURNACRE);
    /**
     * The tall plants use haut instead of objet so their item is a DoubleHighBlockItem, which
     * places both halves. The name passed must match the block's own registry name by hand,
     * because haut does not read it from the block.
     */
    public static final DeferredItem<DoubleHighBlockItem> O_HAMPE_SOLEIL =
            haut("hole_hampe_soleil", HAMPE_SOLEIL);
    public static final DeferredItem<BlockItem> O_CLOCHELUNE =
            objet(CLOCHELUNE);
    public static final DeferredItem<BlockItem> O_ROSACE =
            objet(ROSACE);
    public static final DeferredItem<BlockItem> O_ETOILETTE =
            objet(ETOILETTE);
    public static final DeferredItem<BlockItem> O_HERBE_PLUMEUSE =
            objet(HERBE_PLUMEUSE);
    /**
     * Same two-block item handling as the hampe-soleil, with the name repeated from the block
     * registration.
     */
    public static final DeferredItem<DoubleHighBlockItem> O_HERBE_SOIE =
            haut("hole_herbe_soie", HERBE_SOIE);
    public static final DeferredItem<DoubleHighBlockItem> O_ROSEAU =
            haut("hole_roseau_rive", ROSEAU);
    /**
     * The vine gets an ordinary block item even though its light depends on the BOUT state
     * property of the placed block.
     */
    public static final DeferredItem<BlockItem> O_LIANE =
            objet(LIANE);

    public static final DeferredItem<BlockItem> O_BUCHE_COLOSSIER =
            objet(BUCHE_COLOSSIER);
    public static final DeferredItem<BlockItem> O_PLANCHES_COLOSSIER =
            objet(PLANCHES_COLOSSIER);
    public static final DeferredItem<BlockItem> O_FEUILLES_COLOSSIER =
            objet(FEUILLES_COLOSSIER);
    public static final DeferredItem<BlockItem> O_POUSSE_COLOSSIER =
            objet(POUSSE_COLOSSIER);

    public static final DeferredItem<BlockItem> O_BUCHE_FUSELIER =
            objet(BUCHE_FUSELIER);
    public static final DeferredItem<BlockItem> O_PLANCHES_FUSELIER =
            objet(PLANCHES_FUSELIER);
    public static final DeferredItem<BlockItem> O_FEUILLES_FUSELIER =
            objet(FEUILLES_FUSELIER);
    public static final DeferredItem<BlockItem> O_POUSSE_FUSELIER =
            objet(POUSSE_FUSELIER);

    /**
     * The Tordelier set follows the same order; its fruit, BRAISELLE, is declared just after the
     * sapling.
     */
    public static final DeferredItem<BlockItem> O_BUCHE_TORDELIER =
            objet(BUCHE_TORDELIER);
    public static final DeferredItem<BlockItem> O_PLANCHES_TORDELIER =
            objet(PLANCHES_TORDELIER);
    public static final DeferredItem<BlockItem> O_FEUILLES_TORDELIER =
            objet(FEUILLES_TORDELIER);
    public static final DeferredItem<BlockItem> O_POUSSE_TORDELIER =
            objet(POUSSE_TORDELIER);

    /// Fruit du Tordelier, vite mangé.
    public static final DeferredItem<Item> BRAISELLE =
            FentetiaHole.OBJETS.register("hole_braiselle",
                    () -> new Item(new Item.Properties()
                            .food(new FoodProperties.Builder()
                                    .nutrition(3).saturationModifier(0.4F)
                                    .fast().build())));

    /**
     * Ciergier items come last among the woods. Their leaves glow at level 2 through the
     * properties set on the block.
     */
    public static final DeferredItem<BlockItem> O_BUCHE_CIERGIER =
            objet(BUCHE_CIERGIER);
    public static final DeferredItem<BlockItem> O_PLANCHES_CIERGIER =
            objet(PLANCHES_CIERGIER);
    public static final DeferredItem<BlockItem> O_FEUILLES_CIERGIER =
            objet(FEUILLES_CIERGIER);
    public static final DeferredItem<BlockItem> O_POUSSE_CIERGIER =
            objet(POUSSE_CIERGIER);

    /**
     * The rock items follow the same objet pattern as the soil blocks.
     */
    public static final DeferredItem<BlockItem> O_ROCHE =
            objet(ROCHE);
    public static final DeferredItem<BlockItem> O_ROCHE_MOUSSUE =
            objet(ROCHE_MOUSSUE);

    /**
     * The heather and fern items are registered last. In setup these two blocks get leaf-level
     * fire odds rather than plant-level ones.
     */
    public static final DeferredItem<BlockItem> O_BRUYERE =
            objet(BRUYERE);
    public static final DeferredItem<BlockItem> O_FOUGERE =
            objet(FOUGERE);

    // ------------------------------------------------------------------
    // Générateur de cette strate
    // ------------------------------------------------------------------

    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>>
            GENERATEURS = DeferredRegister.create(
                    Registries.CHUNK_GENERATOR, "fentetia_hole");

    /**
     * The generator type is registered as strate_3 in the mod namespace. The holder simply returns
     * GenerateurStrate3.CODEC, so a chunk generator whose type is fentetia_hole:strate_3 is
     * decoded through that codec.
     */
    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>,
            MapCodec<GenerateurStrate3>> GENERATEUR =
            GENERATEURS.register("strate_3", () -> GenerateurStrate3.CODEC);

    // ------------------------------------------------------------------
    // Saignement et coagulation
    // ------------------------------------------------------------------

    public static final DeferredRegister<MobEffect> EFFETS =
            DeferredRegister.create(Registries.MOB_EFFECT,
                    "fentetia_hole");

    /// Effet de saignement : dégâts périodiques.
    public static final DeferredHolder<MobEffect, MobEffect> SAIGNEMENT =
            EFFETS.register("hole_saignement", Saignement::new);

    /// Coagulation : empêche le saignement.
    public static final DeferredHolder<MobEffect, MobEffect> COAGULATION =
            EFFETS.register("hole_coagulation",
                    () -> new MobEffect(MobEffectCategory.BENEFICIAL,
                            0xC9A04A) {});

    /// Intervalle, en ticks, entre deux dégâts de saignement.
    public static final int PERIODE_SAIGNEMENT = 100;

    /// Durée appliquée au saignement, en ticks.
    public static final int DUREE_SAIGNEMENT =
            PERIODE_SAIGNEMENT * 2 + PERIODE_SAIGNEMENT - 1;

    /// Sous cette durée restante, le saignement est renouvelé.
    static final int RENOUVELLEMENT = PERIODE_SAIGNEMENT * 2;

    /**
     * Le saignement : inflige {@code 2 × (force + 1)} dégâts toutes les
     * {@link #PERIODE_SAIGNEMENT} ticks, sauf sous coagulation.
     */
    static final class Saignement extends MobEffect {
        /**
         * A harmful effect with a fixed display colour. Everything it does happens in the two
         * overrides below.
         */
        Saignement() {
            super(MobEffectCategory.HARMFUL, 0x8E1B1B);
        }

        /**
         * The effect runs only on ticks where the remaining duration is a multiple of
         * PERIODE_SAIGNEMENT. The force argument is ignored.
         */
        @Override
        public boolean shouldApplyEffectTickThisTick(int duree, int force) {
            // Example: DUREE_SAIGNEMENT is 100 × 2 + 100 − 1 = 299. The remaining duration then
            // passes 200 and 100, each divisible by 100, so a fresh application hits twice. The
            // first hit comes 99 ticks after the effect is applied.
            return duree % PERIODE_SAIGNEMENT == 0;
        }

        /**
         * The effect deals damage on each selected tick and reports whether it should continue.
         */
        @Override
        public boolean applyEffectTick(LivingEntity e, int force) {
            // Under coagulation the effect returns false without dealing damage, and the game's
            // effect ticking removes an effect whose tick returns false. Coagulation therefore
            // ends an existing bleed at its next scheduled tick.
            if (e.hasEffect(COAGULATION)) {
                return false;
            }
            // Damage uses the DEGATS_SAIGNEMENT damage type, looked up from the entity's level.
            // The amount is 2 × (force + 1): force 0 gives 2 damage and force 1 gives 4.
            e.hurt(e.level().damageSources().source(DEGATS_SAIGNEMENT),
                    2.0F * (force + 1));
            return true;
        }
    }

    // ------------------------------------------------------------------
    // Propriétés communes
    // ------------------------------------------------------------------

    private static BlockBehaviour.Properties sol(MapColor c, float durete, SoundType son) {
        // A single strength value sets both hardness and blast resistance. For example, 0.6 for
        // the grass gives 0.6 for both.
        return BlockBehaviour.Properties.of().mapColor(c).strength(durete).sound(son);
    }

    /**
     * Shared base for logs and planks: bass note-block instrument, wood sound, hardness and
     * resistance 2.0, and it can be set alight by nearby lava. Planks then override the strength.
     */
    private static BlockBehaviour.Properties bois(MapColor c) {
        return BlockBehaviour.Properties.of().mapColor(c)
                .instrument(NoteBlockInstrument.BASS).strength(2.0F)
                .sound(SoundType.WOOD).ignitedByLava();
    }

    /**
     * Shared leaf properties. Random ticks are enabled, and the lambdas make the block never a mob
     * spawn spot, never suffocating, never view-blocking and never a redstone conductor.
     * noOcclusion lets light and faces behind the leaves show. Pistons destroy the block instead
     * of pushing it.
     */
    private static BlockBehaviour.Properties feuilles(MapColor c, SoundType son) {
        return BlockBehaviour.Properties.of().mapColor(c).strength(0.2F)
                .randomTicks().sound(son).noOcclusion()
                .isValidSpawn((s, g, p, t) -> false)
                .isSuffocating((s, g, p) -> false)
                .isViewBlocking((s, g, p) -> false)
                .ignitedByLava().pushReaction(PushReaction.DESTROY)
                .isRedstoneConductor((s, g, p) -> false);
    }

    /**
     * Sapling properties: no collision, instant break, random ticks (which drive growth in the
     * sapling class) and destroyed by pistons.
     */
    private static BlockBehaviour.Properties pousse() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.PLANT)
                .noCollission().randomTicks().instabreak()
                .sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY);
    }

    /**
     * Plant properties: no collision, instant break, replaceable, and a random XZ offset per
     * position. The light level is the constant lumiere for every state, so 0 means no light and
     * Clochelune's 4 gives a dim glow.
     */
    private static BlockBehaviour.Properties plante(MapColor c, int lumiere) {
        return BlockBehaviour.Properties.of().mapColor(c).noCollission()
                .instabreak().sound(SoundType.GRASS)
                .offsetType(BlockBehaviour.OffsetType.XZ)
                .pushReaction(PushReaction.DESTROY).replaceable()
                .lightLevel(s -> lumiere);
    }

    /**
     * registerSimpleBlockItem derives the item name from the block holder, so item and block share
     * one id.
     */
    private static DeferredItem<BlockItem> objet(DeferredBlock<? extends Block> b) {
        return FentetiaHole.OBJETS.registerSimpleBlockItem(b);
    }

    /**
     * The block holder is resolved inside the supplier, not when this method is called. This works
     * because blocks are registered before items, so b.get() is valid by the time the item is
     * created.
     */
    private static DeferredItem<DoubleHighBlockItem> haut(String nom, DeferredBlock<? extends Block> b) {
        return FentetiaHole.OBJETS.register(nom,
                () -> new DoubleHighBlockItem(b.get(), new Item.Properties()));
    }

    // ------------------------------------------------------------------
    // Application du saignement
    // ------------------------------------------------------------------

    public static void saigner(ServerPlayer j) {
        // Shortcut for the weakest bleed, amplifier 0, which deals 2 damage per hit.
        saigner(j, 0);
    }

    /// Applique ou renouvelle le saignement, sauf sous coagulation ;
    /// prévient le joueur au premier saignement.
    public static void saigner(ServerPlayer j, int force) {
        // Coagulation blocks both new and refreshed bleeding, so a coagulated player is never
        // given the effect here.
        if (j.hasEffect(COAGULATION)) {
            return;
        }
        // getEffect returns null when the player is not bleeding. That null decides both whether
        // to apply and whether to send the message.
        MobEffectInstance actuel = j.getEffect(SAIGNEMENT);
        // The effect is reapplied in three cases: when none is present, when less than
        // RENOUVELLEMENT (200) ticks remain, or when the requested force exceeds the current
        // amplifier. Example: at 250 ticks left with amplifier 0 and force 0, nothing changes; at
        // 150 ticks left it is reset to 299. A weaker or equal call never shortens or weakens a
        // running bleed.
        if (actuel == null || actuel.getDuration() < RENOUVELLEMENT
                || actuel.getAmplifier() < force) {
            // The effect is created with a duration of 299 ticks and the requested amplifier. The
            // flags turn off the ambient and particle display but keep the icon shown.
            j.addEffect(new MobEffectInstance(SAIGNEMENT, DUREE_SAIGNEMENT,
                    force, false, false, true));
            // The warning is sent only when no bleed was active. Refreshes and force increases
            // stay silent.
            if (actuel == null) {
                // The true argument sends the translated text to the action bar rather than the
                // chat.
                j.displayClientMessage(Component.translatable(
                        "message.fentetia_hole.hole.mal_remontee_s3"), true);
            }
        }
    }

    // ------------------------------------------------------------------
    // Installation
    // ------------------------------------------------------------------

    public static void init(IEventBus bus) {
        // Attaching both of this class's own registers to the mod bus lets the generator codec and
        // the effects be created during registration. Blocks and items go through FentetiaHole's
        // registers instead.
        GENERATEURS.register(bus);
        EFFETS.register(bus);
        // The setup listener is added here. Calling init more than once would register the
        // deferred registers again and add a second listener.
        bus.addListener(Strate3::installation);
    }

    /**
     * Runs on common setup, after every block in this class exists, so each get() call below
     * resolves.
     */
    private static void installation(final FMLCommonSetupEvent e) {
        // enqueueWork moves the fire-table changes onto the main thread after the parallel setup
        // phase. FireBlock's flammability maps are not meant to be written from several mod
        // threads at once.
        e.enqueueWork(() -> {
            // Inflammabilité : bois, puis feuilles et bruyère/fougère,
            // puis plantes et liane.
            FireBlock feu = (FireBlock) Blocks.FIRE;
            // All twelve logs and planks share the lowest odds in this method.
            for (Block b : new Block[]{BUCHE_OMBRELIER.get(), BUCHE_PLEURNACRE.get(),
                    PLANCHES_OMBRELIER.get(), PLANCHES_PLEURNACRE.get(),
                    BUCHE_COLOSSIER.get(), PLANCHES_COLOSSIER.get(),
                    BUCHE_FUSELIER.get(), PLANCHES_FUSELIER.get(),
                    BUCHE_TORDELIER.get(), PLANCHES_TORDELIER.get(),
                    BUCHE_CIERGIER.get(), PLANCHES_CIERGIER.get()}) {
                // In setFlammable, the first number is how readily fire spreads to the block and
                // the second is how readily the block burns away. Wood is the slowest of the three
                // groups at 5 and 20.
                feu.setFlammable(b, 5, 20);
            }
            // Four of the leaf blocks are set in this loop, and the heather and fern get the same
            // odds as leaves rather than the plant odds used further down.
            for (Block b : new Block[]{FEUILLES_COLOSSIER.get(), FEUILLES_FUSELIER.get(),
                    FEUILLES_TORDELIER.get(), FEUILLES_CIERGIER.get(),
                    BRUYERE.get(), FOUGERE.get()}) {
                // Leaves, heather and fern catch faster than wood: 30 and 60.
                feu.setFlammable(b, 30, 60);
            }
            // The Ombrelier and Pleurnacre leaves are set individually, but with the same 30 and
            // 60, so all six leaf blocks end up with equal odds.
            feu.setFlammable(FEUILLES_OMBRELIER.get(), 30, 60);
            feu.setFlammable(FEUILLES_PLEURNACRE.get(), 30, 60);
            // This covers the three tall plants, four of the small flowers and the vine. The
            // heather and fern were already set above.
            for (Block b : new Block[]{HAMPE_SOLEIL.get(), CLOCHELUNE.get(),
                    ROSACE.get(), ETOILETTE.get(),
                    HERBE_PLUMEUSE.get(), HERBE_SOIE.get(),
                    ROSEAU.get(), LIANE.get()}) {
                // Plants and the vine catch and burn fastest, at 60 and 100.
                feu.setFlammable(b, 60, 100);
            }
        });
    }
}
