/*
 * Menuiseries builds sixteen wood sets as static fields when the class initializes, and each
 * constructor call registers that set's deferred blocks and items. TOUS gathers the sets, and
 * ESSENCES maps them to their wood types in the same order. init hooks two listeners onto the bus.
 * On common setup, the first marks every piece of each flammable set as burnable. While block
 * entity types collect their blocks, the second adds each set's four sign blocks to the vanilla
 * sign and hanging sign types.
 */
package com.fentetia.hole.bois;

import com.fentetia.hole.strate1.Strate1;
import com.fentetia.hole.strate11.Strate11;
import com.fentetia.hole.strate12.Strate12;
import com.fentetia.hole.strate14.Strate14;
import com.fentetia.hole.strate3.Strate3;
import com.fentetia.hole.strate4.Strate4;
import com.fentetia.hole.strate7.flore.BoisS7;
import com.fentetia.hole.strate7.flore.FloreS7;
import com.fentetia.hole.strate8.Strate8;

import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * Le catalogue des jeux de bois et leur câblage : installé sur le bus mod, il
 * rend inflammables les pièces des essences combustibles et ajoute les panneaux
 * aux types d'entités de bloc de Minecraft.
 */
public final class Menuiseries {

    private Menuiseries() {
    }

    public static final JeuBois SAPIN_RENVERSE = new JeuBois("sapin_renverse", Strate1.PLANCHES, MapColor.COLOR_BROWN, true, true,
            null, null);
    /**
     * Planks are null here, so the constructor registers its own hole_faillier_planks block and
     * adds it to pieces, making it flammable too.
     */
    public static final JeuBois FAILLIER = new JeuBois("faillier", null, MapColor.TERRACOTTA_LIGHT_GRAY, true, true,
            null, null);
    public static final JeuBois OMBRELIER = new JeuBois("ombrelier", Strate3.PLANCHES_OMBRELIER, MapColor.WOOD, true, true,
            null, null);
    public static final JeuBois PLEURNACRE = new JeuBois("pleurnacre", Strate3.PLANCHES_PLEURNACRE, MapColor.TERRACOTTA_WHITE, true, true,
            null, null);
    public static final JeuBois COLOSSIER = new JeuBois("colossier", Strate3.PLANCHES_COLOSSIER, MapColor.TERRACOTTA_BROWN, true, true,
            null, null);
    public static final JeuBois FUSELIER = new JeuBois("fuselier", Strate3.PLANCHES_FUSELIER, MapColor.SAND, true, true,
            null, null);
    public static final JeuBois TORDELIER = new JeuBois("tordelier", Strate3.PLANCHES_TORDELIER, MapColor.TERRACOTTA_RED, true, true,
            null, null);
    public static final JeuBois CIERGIER = new JeuBois("ciergier", Strate3.PLANCHES_CIERGIER, MapColor.TERRACOTTA_YELLOW, true, true,
            null, null);
    public static final JeuBois MYCETE = new JeuBois("mycete", Strate4.PLANCHES, MapColor.TERRACOTTA_PURPLE, true, true,
            null, null);
    /**
     * These three sets reuse the planks, block set type and wood type of strate 7. Because complet
     * is false, they only get a button, a pressure plate and signs, and because inflammable is
     * false, installation skips them.
     */
    public static final JeuBois CENDRIER = s7(FloreS7.CENDRIER, MapColor.TERRACOTTA_WHITE);
    public static final JeuBois BRAISIER = s7(FloreS7.BRAISIER, MapColor.COLOR_ORANGE);
    public static final JeuBois BUVELAVE = s7(FloreS7.BUVELAVE, MapColor.COLOR_RED);
    public static final JeuBois GIVRELLE = new JeuBois("givrelle", Strate8.PLANCHES, MapColor.COLOR_LIGHT_BLUE, true, true,
            null, null);
    /**
     * Not flammable: its pieces get the Nether wood sound, cannot be ignited by lava, and are left
     * out of the fire setup.
     */
    public static final JeuBois PETRIFIE = new JeuBois("petrifie", Strate11.PLANCHES, MapColor.TERRACOTTA_BLACK, false, true,
            null, null);
    public static final JeuBois VERROSE = new JeuBois("verrose", Strate12.PLANCHES, MapColor.COLOR_LIGHT_GREEN, true, true,
            null, null);
    public static final JeuBois PALETUVIER = new JeuBois("paletuvier", Strate14.PLANCHES, MapColor.TERRACOTTA_RED, true, true,
            null, null);

    /**
     * Both listeners walk this list, so a set missing from it gets no burn values and no sign
     * block entity for its signs.
     */
    public static final List<JeuBois> TOUS = List.of(SAPIN_RENVERSE, FAILLIER,
            OMBRELIER, PLEURNACRE, COLOSSIER, FUSELIER, TORDELIER, CIERGIER, MYCETE,
            CENDRIER, BRAISIER, BUVELAVE, GIVRELLE, PETRIFIE, VERROSE, PALETUVIER);

    /** Les essences de tous les jeux, dans l'ordre de {@link #TOUS}. */
    public static final List<WoodType> ESSENCES = TOUS.stream().map(j -> j.essence).toList();

    /** Jeu réduit de la strate 7 : réutilise planches, jeu et essence existants, sans inflammabilité. */
    private static JeuBois s7(BoisS7 b, MapColor couleur) {
        // Passing b.jeu and b.essence stops the constructor from registering a second block set
        // type and wood type under the same name.
        return new JeuBois(b.nom, b.planches, couleur, false, false, b.jeu, b.essence);
    }

    public static void init(IEventBus bus) {
        bus.addListener(Menuiseries::installation);
        bus.addListener(Menuiseries::panneaux);
    }

    private static void installation(FMLCommonSetupEvent e) {
        // The work is queued because common setup listeners can run in parallel, while
        // setFlammable writes to the fire block's shared tables.
        e.enqueueWork(() -> {
            FireBlock feu = (FireBlock) Blocks.FIRE;
            for (JeuBois j : TOUS) {
                if (j.inflammable) {
                    for (DeferredBlock<?> b : j.pieces) {
                        // 5 is the chance to catch fire and 20 the chance to burn away, the same
                        // pair vanilla uses for planks.
                        feu.setFlammable(b.get(), 5, 20);
                    }
                }
            }
        });
    }

    private static void panneaux(BlockEntityTypeAddBlocksEvent e) {
        for (JeuBois j : TOUS) {
            // Without this, the sign block entity types reject these blocks, so placed signs would
            // have no block entity to hold their text.
            e.modify(BlockEntityType.SIGN, j.panneau.get(), j.panneauMural.get());
            e.modify(BlockEntityType.HANGING_SIGN, j.suspendu.get(), j.suspenduMural.get());
        }
    }

}
