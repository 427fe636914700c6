/*
 * Registers the Nues wood family into NuageFluids.BLOCKS and NuageFluids.ITEMS from static
 * initialisers, so loading the class is what queues every entry. Most blocks go through bloc,
 * which pairs each block with a plain item of the same name. The door is registered by hand so
 * that its item can be a DoubleHighBlockItem. Shared property builders keep logs, roots and planks
 * alike, and the sapling grows through CROISSANCE into the configured feature that cle names.
 */
package com.fentetia.karman.bois;

import com.fentetia.karman.nuage.NuageFluids;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/** Le bois des Nues : l'arbre des îles de nuage, ses racines, ses planches et
 *  ce qu'on en bâtit (escalier, dalle, porte). */
public final class BoisDesNues {
    private BoisDesNues() {}

    /** Registered when this class loads; the door depends on it. */
    public static final BlockSetType JEU =
            BlockSetType.register(new BlockSetType("fentetia_karman:bois_des_nues"));

    /**
     * The grower has no giant-tree variant and no flower variant, only the normal tree feature
     * arbre_des_nues. The string is its identifier among growers.
     */
    public static final TreeGrower CROISSANCE = new TreeGrower("fentetia_karman_bois_des_nues",
            Optional.empty(), Optional.of(cle("arbre_des_nues")), Optional.empty());

    private static final MapColor ECORCE = MapColor.QUARTZ;
    private static final MapColor COEUR = MapColor.SAND;

    public static final DeferredBlock<Block> BUCHE = bloc("buche_des_nues",
            () -> new RotatedPillarBlock(buche()));
    /** Les racines qui pendent sous les îles ; le village en fait ses poteaux. */
    public static final DeferredBlock<Block> RACINE = bloc("racine_des_nues",
            () -> new RotatedPillarBlock(buche()));
    public static final DeferredBlock<Block> PLANCHES = bloc("planches_des_nues",
            () -> new Block(bois()));
    /**
     * The supplier calls PLANCHES.get(), so it only works once the planks are registered. PLANCHES
     * is declared above and is therefore added to the register first. The stair copies every plank
     * property and uses the plank state as its model base.
     */
    public static final DeferredBlock<Block> ESCALIER = bloc("escalier_des_nues",
            () -> new StairBlock(PLANCHES.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(PLANCHES.get())));
    public static final DeferredBlock<Block> DALLE = bloc("dalle_des_nues",
            () -> new SlabBlock(bois()));
    /**
     * A door is two blocks tall and needs a DoubleHighBlockItem, not the plain item that bloc
     * would add. JEU supplies its sounds and opening rules, and PushReaction.DESTROY lets a piston
     * break it.
     */
    public static final DeferredBlock<Block> PORTE = NuageFluids.BLOCKS.register("porte_des_nues",
            () -> new DoorBlock(JEU, BlockBehaviour.Properties.of().mapColor(COEUR)
                    .instrument(NoteBlockInstrument.BASS).strength(3.0F).noOcclusion()
                    .ignitedByLava().pushReaction(PushReaction.DESTROY)));
    /**
     * The name matches the block's name but lives in the item register, so the block and the item
     * share one id.
     */
    public static final DeferredItem<Item> PORTE_OBJET = NuageFluids.ITEMS.register("porte_des_nues",
            () -> new DoubleHighBlockItem(PORTE.get(), new Item.Properties()));
    /**
     * randomTicks lets LeavesBlock run its decay check. The three false predicates stop the leaves
     * from suffocating entities, blocking the view or conducting redstone.
     */
    public static final DeferredBlock<Block> FEUILLES = bloc("feuilles_des_nues",
            () -> new LeavesBlock(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW)
                    .strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion()
                    .isSuffocating((s, g, p) -> false).isViewBlocking((s, g, p) -> false)
                    .ignitedByLava().pushReaction(PushReaction.DESTROY)
                    .isRedstoneConductor((s, g, p) -> false)));
    /**
     * Random ticks give the sapling its chances to grow, which end with CROISSANCE placing the
     * tree. It has no collision and breaks in one hit.
     */
    public static final DeferredBlock<Block> POUSSE = bloc("pousse_des_nues",
            () -> new SaplingBlock(CROISSANCE, BlockBehaviour.Properties.of().mapColor(MapColor.PLANT)
                    .noCollission().randomTicks().instabreak().sound(SoundType.GRASS)
                    .pushReaction(PushReaction.DESTROY)));

    /** Le bloc et son objet, sous le même nom. */
    static DeferredBlock<Block> bloc(String nom, Supplier<? extends Block> fabrique) {
        DeferredBlock<Block> bloc = NuageFluids.BLOCKS.register(nom, fabrique);
        // The item takes the block's holder and its name, so callers never register items for
        // these blocks.
        NuageFluids.ITEMS.registerSimpleBlockItem(bloc);
        return bloc;
    }

    /**
     * For example, cle("arbre_des_nues") gives the configured-feature key
     * fentetia_karman:arbre_des_nues.
     */
    static ResourceKey<ConfiguredFeature<?, ?>> cle(String chemin) {
        return ResourceKey.create(Registries.CONFIGURED_FEATURE,
                ResourceLocation.fromNamespaceAndPath("fentetia_karman", chemin));
    }

    /**
     * The map colour follows AXIS: an upright log (Y) shows bout and a log on its side shows cote.
     * strength(2.0F) sets hardness and blast resistance both to 2.
     */
    static BlockBehaviour.Properties buche(MapColor bout, MapColor cote) {
        return BlockBehaviour.Properties.of()
                .mapColor(s -> s.getValue(RotatedPillarBlock.AXIS) == Direction.Axis.Y ? bout : cote)
                .instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD)
                .ignitedByLava();
    }

    private static BlockBehaviour.Properties buche() {
        return buche(COEUR, ECORCE);
    }

    /**
     * Unlike logs, planks and slabs pair hardness 2.0 with blast resistance 3.0.
     */
    private static BlockBehaviour.Properties bois() {
        return BlockBehaviour.Properties.of().mapColor(COEUR).instrument(NoteBlockInstrument.BASS)
                .strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava();
    }

    /** Charge la classe (et ses enregistrements) — appelé au câblage du module. */
    public static void preparer() {}
}
