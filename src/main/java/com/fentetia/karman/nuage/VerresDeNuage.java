package com.fentetia.karman.nuage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/** Le verre et la vitre de nuage clairs, et les listes des variantes teintes
 *  (remplies par {@link NuagesDeLAbysse#enregistrer}, dans le même ordre). */
public final class VerresDeNuage {
    private VerresDeNuage() {}

    public static final DeferredBlock<VerreDeNuageBlock> VERRE = NuageFluids.BLOCKS.register("verre_de_nuage",
            () -> new VerreDeNuageBlock(verre()));
    public static final DeferredBlock<VitreDeNuageBlock> VITRE = NuageFluids.BLOCKS.register("vitre_de_nuage",
            () -> new VitreDeNuageBlock(verre()));
    public static final DeferredItem<BlockItem> VERRE_OBJET = NuageFluids.ITEMS.registerSimpleBlockItem(VERRE);
    public static final DeferredItem<BlockItem> VITRE_OBJET = NuageFluids.ITEMS.registerSimpleBlockItem(VITRE);

    /** Les ids des teintes ; l'indice i désigne la même variante dans chaque liste. */
    public static final List<String> TEINTES = new ArrayList<>();
    public static final List<DeferredBlock<VerreDeNuageBlock>> VERRES_TEINTES = new ArrayList<>();
    public static final List<DeferredItem<BlockItem>> VERRES_TEINTES_OBJETS = new ArrayList<>();
    public static final List<DeferredBlock<VitreDeNuageBlock>> VITRES_TEINTES = new ArrayList<>();
    public static final List<DeferredItem<BlockItem>> VITRES_TEINTES_OBJETS = new ArrayList<>();

    /** Les mêmes propriétés que les verres teints de {@link NuagesDeLAbysse}. */
    private static BlockBehaviour.Properties verre() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(0.3F)
                .sound(SoundType.GLASS).noOcclusion()
                .isValidSpawn((etat, niveau, pos, type) -> false)
                .isRedstoneConductor((etat, niveau, pos) -> false)
                .isSuffocating((etat, niveau, pos) -> false)
                .isViewBlocking((etat, niveau, pos) -> false);
    }

    /** Charge la classe (et ses enregistrements) — appelé au câblage du module. */
    public static void preparer() {}
}
