package com.fentetia.karman.nuage;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/** Les légumes célestes : le pied qu'on plante sur la ferme de nuage. */
public final class LegumesCelestes {
    private LegumesCelestes() {}

    public static final DeferredBlock<LegumeCelesteBlock> PIED = NuageFluids.BLOCKS.register("legume_celeste",
            () -> new LegumeCelesteBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT)
                    .noCollission().randomTicks().instabreak().sound(SoundType.GRASS)
                    .pushReaction(PushReaction.DESTROY)));
    public static final DeferredItem<BlockItem> PIED_OBJET = NuageFluids.ITEMS.registerSimpleBlockItem(PIED);

    /** Charge la classe (et ses enregistrements) — appelé au câblage du module. */
    public static void preparer() {}
}
