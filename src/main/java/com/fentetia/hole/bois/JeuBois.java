package com.fentetia.hole.bois;

import com.fentetia.hole.FentetiaHole;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.HangingSignItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * Une essence de bois complète, fabriquée d'un coup par {@link #JeuBois} :
 * planches, escalier, dalle, barrière, portillon, porte, trappe, bouton, plaque
 * de pression, panneau, panneau mural, suspendu, suspendu mural, ainsi que
 * le jeu de blocs et l'essence qui alimentent portes, portillons et panneaux.
 */
public final class JeuBois {

    public final String nom;
    public final BlockSetType jeu;
    public final WoodType essence;
    public final boolean inflammable;
    public final Supplier<? extends Block> planches;

    public DeferredBlock<Block> planchesPropres;
    public DeferredBlock<Block> escalier, dalle, barriere, portillon;
    public DeferredBlock<Block> porte;
    public DeferredBlock<Block> trappe;
    public final DeferredBlock<Block> bouton;
    public final DeferredBlock<Block> plaque;
    public final DeferredBlock<Block> panneau;
    public final DeferredBlock<Block> panneauMural;
    public final DeferredBlock<Block> suspendu;
    public final DeferredBlock<Block> suspenduMural;

    /** Les blocs du jeu, dans l'ordre de fabrication, pour le feu. */
    public final List<DeferredBlock<Block>> pieces = new ArrayList<>();

    /**
     * @param planchesExistantes planches déjà enregistrées ; {@code null} fait
     *                           créer des planches propres au jeu
     * @param jeuExistant jeu de blocs à réutiliser ; {@code null} en enregistre un nouveau
     * @param essenceExistante essence à réutiliser ; {@code null} en enregistre une nouvelle
     */
    JeuBois(String nom, Supplier<? extends Block> planchesExistantes, MapColor couleur,
                   boolean inflammable, boolean complet,
                   BlockSetType jeuExistant, WoodType essenceExistante) {
        this.nom = nom;
        this.inflammable = inflammable;
        // The block set is registered before the wood type because the wood type is built from it.
        // A set passed in is reused as is, and the id becomes "fentetia_hole:hole/<nom>".
        jeu = jeuExistant != null ? jeuExistant : BlockSetType.register(new BlockSetType("fentetia_hole:hole/" + nom));
        essence = essenceExistante != null ? essenceExistante
                : WoodType.register(new WoodType("fentetia_hole:hole/" + nom, jeu));
        String p = "hole_" + nom;

        // With no planks passed in, the set registers its own planks. Only then is planchesPropres
        // non-null, and only then do the planks join pieces.
        if (planchesExistantes == null) {
            planchesPropres = bloc(p + "_planks", () -> new Block(bois(couleur, 2f)));
            planches = planchesPropres;
        } else {
            planches = planchesExistantes;
        }

        // When complet is false, escalier, dalle, barriere, portillon, porte and trappe stay null.
        // The door check further down relies on that.
        if (complet) {
            // The stairs read the planks inside the supplier. The planks therefore only have to
            // exist when the registry runs it, not when the set is built.
            escalier = bloc(p + "_stairs", () ->
                    new StairBlock(planches.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(planches.get())));
            dalle = bloc(p + "_slab", () -> new SlabBlock(bois(couleur, 2f)));
            barriere = bloc(p + "_fence", () -> new FenceBlock(bois(couleur, 2f)));
            portillon = bloc(p + "_fence_gate", () -> new FenceGateBlock(essence, bois(couleur, 2f).forceSolidOn()));
            // la porte a son propre objet (DoubleHighBlockItem), enregistré plus bas
            porte = FentetiaHole.BLOCS.register(p + "_door", () -> new DoorBlock(jeu,
                    bois(couleur, 3f).noOcclusion().pushReaction(PushReaction.DESTROY)));
            // The door is registered without a simple item, so it is added to pieces by hand to
            // still be made flammable.
            pieces.add(porte);
            trappe = bloc(p + "_trapdoor", () -> new TrapDoorBlock(jeu,
                    bois(couleur, 3f).noOcclusion().isValidSpawn((s, g, q, t) -> false)));
        }

        // The 30 is the number of ticks the button stays pressed.
        bouton = bloc(p + "_button", () -> new ButtonBlock(jeu, 30,
                BlockBehaviour.Properties.of().noCollission().strength(0.5f).pushReaction(PushReaction.DESTROY)));
        plaque = bloc(p + "_pressure_plate", () -> new PressurePlateBlock(jeu,
                bois(couleur, 0.5f).forceSolidOn().noCollission().pushReaction(PushReaction.DESTROY)));

        // les variantes murales lâchent l'objet de leur panneau
        panneau = FentetiaHole.BLOCS.register(p + "_sign", () -> new StandingSignBlock(essence, panneau(couleur)));
        // dropsLike reads panneau inside the supplier, so the standing sign must be registered
        // first. The same holds for suspendu below.
        panneauMural = FentetiaHole.BLOCS.register(p + "_wall_sign",
                () -> new WallSignBlock(essence, panneau(couleur).dropsLike(panneau.get())));
        // Signs bypass bloc(), which would give them a simple item, so they are listed in pieces
        // here.
        pieces.add(panneau);
        pieces.add(panneauMural);
        suspendu = FentetiaHole.BLOCS.register(p + "_hanging_sign",
                () -> new CeilingHangingSignBlock(essence, panneau(couleur)));
        suspenduMural = FentetiaHole.BLOCS.register(p + "_wall_hanging_sign",
                () -> new WallHangingSignBlock(essence, panneau(couleur).dropsLike(suspendu.get())));
        pieces.add(suspendu);
        pieces.add(suspenduMural);

        // objets des blocs qui n'ont pas d'objet simple
        if (porte != null) {
            // The door item takes the same id as its block.
            FentetiaHole.OBJETS.register(p + "_door", () -> new DoubleHighBlockItem(porte.get(), new Item.Properties()));
        }
        // A sign item places the standing or the wall block depending on the face clicked.
        FentetiaHole.OBJETS.register(p + "_sign", () ->
                new SignItem(new Item.Properties().stacksTo(16), panneau.get(), panneauMural.get()));
        FentetiaHole.OBJETS.register(p + "_hanging_sign", () ->
                new HangingSignItem(suspendu.get(), suspenduMural.get(), new Item.Properties().stacksTo(16)));

    }

    /** Bloc + son item simple, ajouté aux pièces du jeu. */
    private DeferredBlock<Block> bloc(String id, Supplier<Block> f) {
        // The simple item is registered under the same id as the block.
        DeferredBlock<Block> b = FentetiaHole.BLOCS.register(id, f);
        FentetiaHole.OBJETS.registerSimpleBlockItem(b);
        pieces.add(b);
        return b;
    }

    /** Propriétés de bois communes : son de chêne ou du Nether selon l'inflammabilité. */
    private BlockBehaviour.Properties bois(MapColor couleur, float dur) {
        BlockBehaviour.Properties pr = BlockBehaviour.Properties.of()
                .mapColor(couleur)
                .instrument(NoteBlockInstrument.BASS)
                .strength(dur, dur + 1f)
                .sound(inflammable ? SoundType.WOOD : SoundType.NETHER_WOOD);
        // Only flammable sets catch fire from nearby lava.
        return inflammable ? pr.ignitedByLava() : pr;
    }

    private BlockBehaviour.Properties panneau(MapColor couleur) {
        // Signs get hardness 1 and resistance 2, and no collision box.
        return bois(couleur, 1f).forceSolidOn().noCollission();
    }

}
