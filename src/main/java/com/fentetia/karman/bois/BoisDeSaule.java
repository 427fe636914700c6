/*
 * Declares the willow's blocks in the shared BoisDesNues register: four pillar variants, leaves, a
 * hanging curtain block and a sapling that grows through CROISSANCE. The suppliers create the
 * blocks only when the register fires. The static fields exist only once the class is loaded,
 * which preparer triggers.
 */
package com.fentetia.karman.bois;

import java.util.Optional;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;

/** Le saule des Nues : ses bûches et bois (écorcés ou non), ses feuilles, le
 *  rideau de branches qui en pend, et sa pousse. */
public final class BoisDeSaule {
    private BoisDeSaule() {}

    /**
     * Only the ordinary tree slot is filled, with the key BoisDesNues.cle builds for "saule"; the
     * mega-tree and flowering slots are empty, so the sapling has no 2x2 or flowered variant.
     */
    public static final TreeGrower CROISSANCE = new TreeGrower("fentetia_karman_saule",
            Optional.empty(), Optional.of(BoisDesNues.cle("saule")), Optional.empty());

    private static final MapColor ECORCE = MapColor.TERRACOTTA_LIGHT_GRAY;
    private static final MapColor COEUR = MapColor.TERRACOTTA_WHITE;

    /**
     * The four pillar blocks differ only in the two colours given to BoisDesNues.buche. The log
     * takes COEUR then ECORCE, the wood takes ECORCE twice, and both stripped forms take COEUR
     * twice, so the two stripped blocks have identical properties.
     */
    public static final DeferredBlock<Block> BUCHE = BoisDesNues.bloc("buche_de_saule",
            () -> new RotatedPillarBlock(BoisDesNues.buche(COEUR, ECORCE)));
    public static final DeferredBlock<Block> BOIS = BoisDesNues.bloc("bois_de_saule",
            () -> new RotatedPillarBlock(BoisDesNues.buche(ECORCE, ECORCE)));
    public static final DeferredBlock<Block> BUCHE_ECORCEE = BoisDesNues.bloc("buche_de_saule_ecorcee",
            () -> new RotatedPillarBlock(BoisDesNues.buche(COEUR, COEUR)));
    public static final DeferredBlock<Block> BOIS_ECORCE = BoisDesNues.bloc("bois_de_saule_ecorce",
            () -> new RotatedPillarBlock(BoisDesNues.buche(COEUR, COEUR)));
    public static final DeferredBlock<Block> FEUILLES = BoisDesNues.bloc("feuilles_de_saule",
            () -> new LeavesBlock(feuillage()));
    /** Le rideau : les longues branches qui pendent du saule, sans collision. */
    public static final DeferredBlock<Block> RIDEAU = BoisDesNues.bloc("rideau_de_saule",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT)
                    .noCollission().instabreak().replaceable().sound(SoundType.GRASS).noOcclusion()
                    .pushReaction(PushReaction.DESTROY)));
    /**
     * The sapling needs randomTicks to receive growth ticks. Like the curtain, it has no
     * collision, breaks instantly and is destroyed when a piston pushes it.
     */
    public static final DeferredBlock<Block> POUSSE = BoisDesNues.bloc("pousse_de_saule",
            () -> new SaplingBlock(CROISSANCE, BlockBehaviour.Properties.of().mapColor(MapColor.PLANT)
                    .noCollission().randomTicks().instabreak().sound(SoundType.GRASS)
                    .pushReaction(PushReaction.DESTROY)));

    /**
     * The leaves never suffocate, block vision or conduct redstone, can be set alight by lava, and
     * are destroyed when pushed. randomTicks keeps the LeavesBlock decay running.
     */
    private static BlockBehaviour.Properties feuillage() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.PLANT)
                .strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion()
                .isSuffocating((s, g, p) -> false).isViewBlocking((s, g, p) -> false)
                .ignitedByLava().pushReaction(PushReaction.DESTROY)
                .isRedstoneConductor((s, g, p) -> false);
    }

    /** Charge la classe (et ses enregistrements) — appelé au câblage du module. */
    public static void preparer() {}
}
