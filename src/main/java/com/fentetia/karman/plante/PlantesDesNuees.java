/*
 * Registers six cloud plant blocks, each with a simple block item, through the shared block and
 * item registers held by NuageFluids. Each static field runs bloc() when the class loads, so
 * preparer(), whose body is empty, only forces that load during module setup. Two of the blocks
 * are Plante bushes that stand on any sturdy top face. The mushroom grows from a configured
 * feature of the same name, and the nut hangs with no collision.
 */
package com.fentetia.karman.plante;

import com.fentetia.karman.nuage.NuageFluids;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.MushroomBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;

/** Les plantes des nuées : buisson de rosée, canne, champignon, mousse et son
 *  tapis, et la noix qui pend sous les branches. */
public final class PlantesDesNuees {
    private PlantesDesNuees() {}

    /**
     * Like every plante() block, it has no collision, breaks instantly and is destroyed rather
     * than pushed by pistons.
     */
    public static final DeferredBlock<Block> BUISSON_DE_ROSEE = bloc("buisson_de_rosee",
            () -> new Plante(plante(MapColor.PLANT)));
    public static final DeferredBlock<Block> CANNE = bloc("canne_des_nuees",
            () -> new Plante(plante(MapColor.PLANT)));
    /**
     * MushroomBlock grows the huge form from the configured feature under this key. The lightLevel
     * lambda ignores the state and always gives light 1.
     */
    public static final DeferredBlock<Block> CHAMPIGNON = bloc("champignon_des_nuees",
            () -> new MushroomBlock(ResourceKey.create(Registries.CONFIGURED_FEATURE,
                    ResourceLocation.fromNamespaceAndPath("fentetia_karman", "champignon_des_nuees")),
                    plante(MapColor.COLOR_LIGHT_BLUE).lightLevel(etat -> 1)));
    /**
     * Strength 0.1 makes the moss break almost at once, and pistons destroy it.
     */
    public static final DeferredBlock<Block> MOUSSE = bloc("mousse_des_nuees",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_GREEN)
                    .strength(0.1F).sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY)));
    public static final DeferredBlock<Block> TAPIS_DE_MOUSSE = bloc("tapis_de_mousse_des_nuees",
            () -> new CarpetBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_GREEN)
                    .strength(0.1F).sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY)));
    /** La noix pend sous une branche ; elle ne pose sur rien. */
    public static final DeferredBlock<Block> NOIX_PENDUE = bloc("noix_pendue",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN)
                    .noCollission().instabreak().sound(SoundType.WOOD).noOcclusion()
                    .pushReaction(PushReaction.DESTROY)));

    /**
     * The item is made from the same DeferredBlock holder, so the block and its item always share
     * the name.
     */
    private static DeferredBlock<Block> bloc(String nom, Supplier<? extends Block> fabrique) {
        DeferredBlock<Block> bloc = NuageFluids.BLOCKS.register(nom, fabrique);
        NuageFluids.ITEMS.registerSimpleBlockItem(bloc);
        return bloc;
    }

    /**
     * Each call builds new Properties, so CHAMPIGNON can chain lightLevel without changing the
     * other plants.
     */
    private static BlockBehaviour.Properties plante(MapColor couleur) {
        return BlockBehaviour.Properties.of().mapColor(couleur).noCollission().instabreak()
                .sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY);
    }

    /** Une petite plante qui tient sur tout dessus plein, nuage compris. */
    public static class Plante extends BushBlock {
        /**
         * Rebuilds a Plante from its properties alone, because the class has no other state.
         */
        public static final MapCodec<Plante> CODEC = simpleCodec(Plante::new);

        public Plante(BlockBehaviour.Properties proprietes) {
            super(proprietes);
        }

        @Override
        protected MapCodec<? extends Plante> codec() {
            return CODEC;
        }

        /**
         * Replaces BushBlock's soil check: any block whose top face is sturdy will hold the plant.
         * A top slab holds it, but a bottom slab does not, because its top face is not full.
         */
        @Override
        protected boolean mayPlaceOn(BlockState etat, BlockGetter niveau, BlockPos pos) {
            return etat.isFaceSturdy(niveau, pos, Direction.UP);
        }
    }

    /** Charge la classe (et ses enregistrements) — appelé au câblage du module. */
    public static void preparer() {}
}
