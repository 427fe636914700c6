package com.fentetia.karman.nuage;

import com.fentetia.hole.teinture.Teintures;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Les variantes « Abysse » : un nuage colore, son verre et sa vitre pour chaque
 *  jeu de teinture de Hole. */
public final class NuagesDeLAbysse {

    /** Les objets d'une variante : le nuage colore, son verre, et sa vitre. */
    public record Variante(String id, int teinte,
                           DeferredItem<BlockItem> nuage,
                           DeferredItem<BlockItem> verre,
                           DeferredItem<BlockItem> vitre) {}

    /** Les variantes, dans l'ordre de {@link Teintures#JEUX}. Peuplee par
     *  {@link #enregistrer}. */
    public static final List<Variante> VARIANTES = new ArrayList<>();

    /**
     * These registers are separate from NuageFluids and are attached to the bus only at the end of
     * enregistrer.
     */
    private static final DeferredRegister.Blocks BLOCS = DeferredRegister.createBlocks("fentetia_karman");
    private static final DeferredRegister.Items OBJETS = DeferredRegister.createItems("fentetia_karman");

    private NuagesDeLAbysse() {}

    /** Enregistre, pour chaque jeu, les trois blocs et leurs objets. */
    public static void enregistrer(IEventBus bus) {
        // Once VARIANTES is filled, later calls return here, so no id is registered twice and the
        // VerresDeNuage lists do not grow twice.
        if (!VARIANTES.isEmpty()) return;
        for (Teintures.Jeu jeu : Teintures.JEUX) {
            // For jeu id "<c>" this gives "nuage_abysse_<c>", "verre_de_nuage_abysse_<c>" and
            // "vitre_de_nuage_abysse_<c>".
            String id = "abysse_" + jeu.id();
            // The wool block is read only inside the suppliers, when blocks are built, not during
            // this loop.
            DeferredBlock<? extends Block> laine = jeu.bloc("laine");
            // Nuage colore : couleur de carte reprise de la laine.
            DeferredBlock<NuageColoreBlock> nuage = BLOCS.register("nuage_" + id,
                    () -> new NuageColoreBlock(nuage(laine.get().defaultMapColor())));
            DeferredItem<BlockItem> nuageObjet = OBJETS.registerSimpleBlockItem(nuage);
            // Le verre et la vitre de la meme teinte.
            DeferredBlock<VerreDeNuageBlock> verre = BLOCS.register("verre_de_nuage_" + id,
                    () -> new VerreDeNuageBlock(verre(laine.get().defaultMapColor())));
            DeferredItem<BlockItem> verreObjet = OBJETS.registerSimpleBlockItem(verre);
            DeferredBlock<VitreDeNuageBlock> vitre = BLOCS.register("vitre_de_nuage_" + id,
                    () -> new VitreDeNuageBlock(verre(laine.get().defaultMapColor())));
            DeferredItem<BlockItem> vitreObjet = OBJETS.registerSimpleBlockItem(vitre);
            // The five lists grow in step, so index i names the same variant in each.
            VerresDeNuage.TEINTES.add(id);
            VerresDeNuage.VERRES_TEINTES.add(verre);
            VerresDeNuage.VERRES_TEINTES_OBJETS.add(verreObjet);
            VerresDeNuage.VITRES_TEINTES.add(vitre);
            VerresDeNuage.VITRES_TEINTES_OBJETS.add(vitreObjet);
            // This stores the bare jeu id without "abysse_", because de() compares against that.
            VARIANTES.add(new Variante(jeu.id(), jeu.teinte(), nuageObjet, verreObjet, vitreObjet));
        }
        BLOCS.register(bus);
        OBJETS.register(bus);
    }

    /** Variante dont le nuage colore se compose depuis la teinture donnee, ou
     *  {@code null} pour un autre item (resolution par l'identifiant, sans
     *  couplage de classe a Hole). */
    public static Variante de(Item teinture) {
        // Only items named "fentetia_hole:hole_teinture_<c>" qualify. <c> must equal a Variante id,
        // and the list is searched in order.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(teinture);
        if (id == null || !"fentetia_hole".equals(id.getNamespace())
                || !id.getPath().startsWith("hole_teinture_")) {
            return null;
        }
        String couleur = id.getPath().substring("hole_teinture_".length());
        for (Variante v : VARIANTES) if (v.id().equals(couleur)) return v;
        return null;
    }

    /** Ajoute les nuages colores a l'onglet. */
    public static void ajouterNuages(CreativeModeTab.Output sortie) {
        for (Variante v : VARIANTES) sortie.accept(v.nuage().get());
    }

    /**
     * Friction 0.8 is above the default 0.6, so entities slide a little on these clouds.
     */
    private static BlockBehaviour.Properties nuage(MapColor carte) {
        return BlockBehaviour.Properties.of().mapColor(carte).strength(0.5F)
                .friction(0.8F).sound(NuageSons.type());
    }

    /** Proprietes de verre : sans occlusion, sans apparition de creatures, ni
     *  conduction de redstone, ni suffocation, ni blocage de la vue. */
    private static BlockBehaviour.Properties verre(MapColor carte) {
        return BlockBehaviour.Properties.of().mapColor(carte).strength(0.3F)
                .sound(SoundType.GLASS).noOcclusion()
                .isValidSpawn((etat, niveau, pos, type) -> false)
                .isRedstoneConductor((etat, niveau, pos) -> false)
                .isSuffocating((etat, niveau, pos) -> false)
                .isViewBlocking((etat, niveau, pos) -> false);
    }
}
