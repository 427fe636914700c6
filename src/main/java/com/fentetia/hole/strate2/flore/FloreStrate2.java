/*
 * Declares the flora blocks and items of the second stratum through the shared deferred registers
 * BLOCS and OBJETS, so each one is registered as soon as this class is initialised. Blocks come
 * first, then their block items, with the fruit food item between them. The blocks' light rules
 * read their own state properties: fruit on the leaves, the bottom segment on the vine, or a fixed
 * level for ground plants. The init method hooks a common-setup listener that queues flammability
 * values for the wood, leaves and plants once registration is over, when the deferred holders can
 * be resolved.
 */
package com.fentetia.hole.strate2.flore;

import com.fentetia.hole.FentetiaHole;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Flore de la faille (strate 2) : blocs et items.
 *
 * Le Faillier est le seul bois ; le reste est fait de feuilles et de plantes.
 */
public final class FloreStrate2 {

    /**
     * Holds only static registrations and is never instantiated.
     */
    private FloreStrate2() {
    }

    /** Tag des fruits de la strate 2. */
    public static final TagKey<Item> FRUITS = TagKey.create(
            Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "fruits_strate2"));

    /**
     * Shared properties for the ground plants: no collision, broken instantly, random horizontal
     * offset, destroyed by pistons, and replaceable when something is placed into them. The light
     * level is constant whatever the state, for example 6 for the fern, 2 for the grass and 11 for
     * the bell.
     */
    private static BlockBehaviour.Properties plante(MapColor c, int lumiere) {
        return BlockBehaviour.Properties.of()
                .mapColor(c)
                .noCollission()
                .instabreak()
                .sound(SoundType.GRASS)
                .offsetType(BlockBehaviour.OffsetType.XZ)
                .pushReaction(PushReaction.DESTROY)
                .replaceable()
                .lightLevel(e -> lumiere);
    }

    // --- Bois et feuilles du Faillier ---

    public static final DeferredBlock<Block> BUCHE = FentetiaHole.BLOCS.register(
            "hole_faillier_log",
            () -> new RotatedPillarBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_GRAY)
                    .instrument(NoteBlockInstrument.BASS)
                    .strength(2.0f).sound(SoundType.WOOD).ignitedByLava()));

    /**
     * Random ticks are enabled so the leaves receive random ticks. They never allow spawns,
     * suffocation, view blocking or redstone conduction, and only a state whose FRUIT property is
     * true gives light.
     */
    public static final DeferredBlock<FeuillesFaillier> FEUILLES = FentetiaHole.BLOCS.register(
            "hole_faillier_leaves",
            () -> new FeuillesFaillier(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WARPED_WART_BLOCK)
                    .strength(0.2f).randomTicks().sound(SoundType.AZALEA_LEAVES)
                    .noOcclusion().isValidSpawn((s, g, p, t) -> false)
                    .isSuffocating((s, g, p) -> false)
                    .isViewBlocking((s, g, p) -> false).ignitedByLava()
                    .pushReaction(PushReaction.DESTROY)
                    .isRedstoneConductor((s, g, p) -> false)
                    // Feuilles fruitées : lumière 7
                    .lightLevel(s -> s.getValue(FeuillesFaillier.FRUIT) ? 7 : 0)));

    /**
     * Without randomTicks the sapling's randomTick would never be called, and it could grow only
     * with bone meal.
     */
    public static final DeferredBlock<PousseFaillier> POUSSE = FentetiaHole.BLOCS.register(
            "hole_faillier_sapling",
            () -> new PousseFaillier(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PLANT)
                    .noCollission().randomTicks().instabreak()
                    .sound(SoundType.GRASS)
                    .pushReaction(PushReaction.DESTROY)));

    // --- Plantes de sol ---

    public static final DeferredBlock<PlanteFaille> FOUGERE = FentetiaHole.BLOCS.register(
            "hole_fougere_lueur",
            () -> new PlanteFaille(plante(MapColor.COLOR_CYAN, 6), 13.0));

    /**
     * The second argument is the height of the plant's hitbox in sixteenths of a block, so the
     * grass box stops at 7 while the fern's reaches 13.
     */
    public static final DeferredBlock<PlanteFaille> HERBE = FentetiaHole.BLOCS.register(
            "hole_herbe_cristal",
            () -> new PlanteFaille(plante(MapColor.COLOR_LIGHT_BLUE, 2), 7.0));

    // La clochette n'est pas décalée comme les autres plantes
    public static final DeferredBlock<ClochetteGoutte> CLOCHETTE = FentetiaHole.BLOCS.register(
            "hole_clochette_goutte",
            () -> new ClochetteGoutte(plante(MapColor.COLOR_PINK, 11)
                    .offsetType(BlockBehaviour.OffsetType.NONE)));

    // --- Liane et tapis ---

    public static final DeferredBlock<LianeFaille> LIANE = FentetiaHole.BLOCS.register(
            "hole_liane_faille",
            () -> new LianeFaille(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN).noCollission().instabreak()
                    .sound(SoundType.CAVE_VINES).pushReaction(PushReaction.DESTROY)
                    .replaceable()
                    .lightLevel(s -> s.getValue(LianeFaille.BOUT) ? 5 : 0)));

    /**
     * Uses the plain vanilla carpet block; only its colour, hardness and sound are set here.
     */
    public static final DeferredBlock<CarpetBlock> TAPIS = FentetiaHole.BLOCS.register(
            "hole_tapis_lichen",
            () -> new CarpetBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE).strength(0.1f)
                    .sound(SoundType.MOSS_CARPET).pushReaction(PushReaction.DESTROY)));

    // --- Items ---

    private static DeferredItem<BlockItem> objet(DeferredBlock<? extends Block> b) {
        // Registers a block item under the same name as the given block.
        return FentetiaHole.OBJETS.registerSimpleBlockItem(b);
    }

    /**
     * These fields must stay below the blocks they wrap, because static fields are initialised in
     * source order and objet needs an initialised block holder.
     */
    public static final DeferredItem<BlockItem> O_BUCHE = objet(BUCHE);
    public static final DeferredItem<BlockItem> O_FEUILLES = objet(FEUILLES);
    public static final DeferredItem<BlockItem> O_POUSSE = objet(POUSSE);

    /** Valeurs nutritives du fruit de la faille. */
    public static final FoodProperties ALIMENT = new FoodProperties.Builder()
            .nutrition(5).saturationModifier(0.5f).build();

    /**
     * ALIMENT is declared above so that it is already built when this supplier runs; eating the
     * fruit gives 5 nutrition with a saturation modifier of 0.5.
     */
    public static final DeferredItem<Item> FRUIT = FentetiaHole.OBJETS.register(
            "hole_fruit_faille",
            () -> new Item(new Item.Properties().food(ALIMENT)));

    public static final DeferredItem<BlockItem> O_FOUGERE = objet(FOUGERE);
    public static final DeferredItem<BlockItem> O_HERBE = objet(HERBE);
    public static final DeferredItem<BlockItem> O_CLOCHETTE = objet(CLOCHETTE);
    public static final DeferredItem<BlockItem> O_LIANE = objet(LIANE);
    public static final DeferredItem<BlockItem> O_TAPIS = objet(TAPIS);

    /** Enregistre l'inflammabilité des blocs au démarrage commun. */
    public static void init(IEventBus bus) {
        // Only adds the listener; the flammability work itself runs later, when the common-setup
        // event fires on this bus.
        bus.addListener(FloreStrate2::installation);
    }

    private static void installation(FMLCommonSetupEvent e) {
        // The values are set inside enqueueWork so that they are written on the main thread
        // instead of during parallel mod setup.
        e.enqueueWork(() -> {
            // Blocks.FIRE is typed as a plain Block, so the cast is needed to reach setFlammable.
            FireBlock feu = (FireBlock) Blocks.FIRE;
            // The first number is how readily the block catches fire and the second how readily it
            // burns away, so a log (5, 5) burns far more slowly than the leaves (30, 60).
            feu.setFlammable(BUCHE.get(), 5, 5);
            feu.setFlammable(FEUILLES.get(), 30, 60);
            // The five soft blocks (three ground plants, the vine and the carpet) all share the
            // highest values, 60 and 100.
            for (Block b : new Block[]{FOUGERE.get(), HERBE.get(),
                    CLOCHETTE.get(), LIANE.get(), TAPIS.get()}) {
                feu.setFlammable(b, 60, 100);
            }
        });
    }
}
