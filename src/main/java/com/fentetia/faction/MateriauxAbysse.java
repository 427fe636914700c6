package com.fentetia.faction;

import com.fentetia.ModRegistry;
import com.fentetia.hole.strate2.Strate2;
import com.fentetia.hole.strate3.Strate3;
import com.fentetia.hole.strate4.Strate4;
import com.fentetia.hole.strate5.EquipementS5;
import com.fentetia.hole.strate5.Strate5;
import com.fentetia.hole.strate6.EquipementS6;
import com.fentetia.hole.strate6.Strate6;
import com.fentetia.hole.strate7.EquipementS7;
import com.fentetia.hole.strate7.Strate7;
import com.fentetia.hole.teinture.Teintures;
import com.fentetia.item.EpeeTerreItem;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Table des blocs de matériaux de l'Abysse qui donnent chacun une épée.
 *
 * <p>Trois rangs ne diffèrent que par un <b>multiplicateur</b> ({@link Rang})
 * transmis à l'épée produite.</p>
 */
public final class MateriauxAbysse {

    /** Rang d'un matériau = multiplicateur de l'épée produite. */
    public enum Rang {
        SOL(1.0f),
        ROCHE(1.5f),
        MINERAI(2.0f);

        final float multiplicateur;

        Rang(float multiplicateur) {
            this.multiplicateur = multiplicateur;
        }
    }

    /**
     * The block is kept as a supplier because it cannot be resolved yet when the swords are
     * registered.
     */
    private record Entree(Supplier<Block> bloc, Rang rang, DeferredHolder<Item, Item> objet) {
    }

    private static final List<Entree> ENTREES = new ArrayList<>();

    /** Carte bloc → entrée, construite au premier usage une fois les blocs résolus. */
    private static Map<Block, Entree> resolues;

    private MateriauxAbysse() {
    }

    /**
     * Enregistre un item-épée par matériau de la table.
     */
    public static void enregistrer() {
        // --- Rang 1 · Sol (×1.0) ---
        sol("epee_herbe_plaine", () -> Strate3.HERBE.get());
        sol("epee_terre_plaine", () -> Strate3.TERRE.get());
        sol("epee_sable_rive", () -> Strate3.SABLE.get());
        sol("epee_limon_lac", () -> Strate3.LIMON.get());
        sol("epee_humus_racinaire", () -> Strate5.HUMUS.get());
        sol("epee_cendre", () -> Strate7.CENDRE.get());
        sol("epee_tapis_hyphes", () -> Strate4.HYPHES.get());

        // --- Rang 2 · Roche (×1.5) ---
        roche("epee_roche_plaine", () -> Strate3.ROCHE.get());
        roche("epee_roche_moussue", () -> Strate3.ROCHE_MOUSSUE.get());
        roche("epee_roche_suintante", () -> Strate4.ROCHE.get());
        roche("epee_roche_sombre", () -> Strate6.ROCHE.get());
        roche("epee_roche_cendree", () -> Strate7.ROCHE.get());
        roche("epee_croute_cendre", () -> Strate7.CENDRE_ROCHE.get());
        roche("epee_pierre_faille", () -> Strate2.PIERRE.get());
        roche("epee_pierre_faille_pavee", () -> Strate2.PAVEE.get());
        roche("epee_pierre_faille_polie", () -> Strate2.POLIE.get());
        roche("epee_briques_pierre_faille", () -> Strate2.BRIQUES.get());
        roche("epee_pierre_faille_ciselee", () -> Strate2.CISELEE.get());

        // --- Rang 3 · Minerai (×2.0) ---
        minerai("epee_minerai_solcite", () -> Strate3.MINERAI.get());
        minerai("epee_minerai_mycorite", () -> Strate4.MINERAI_MYCORITE.get());
        minerai("epee_minerai_rhizorite", () -> EquipementS5.MINERAI.get());
        minerai("epee_minerai_prismite", () -> EquipementS6.MINERAI.get());
        minerai("epee_minerai_pyrocite", () -> EquipementS7.MINERAI.get());

        // --- Rang 2 · terre cuite et émail de chaque jeu de teinture ---
        for (Teintures.Jeu jeu : Teintures.JEUX) {
            // Each dye set adds two Roche entries. The ids take jeu.id() as a suffix, so set ids
            // must be unique.
            DeferredBlock<?> cuite = jeu.bloc("terre_cuite");
            DeferredBlock<?> email = jeu.bloc("email");
            roche("epee_terre_cuite_" + jeu.id(), cuite::get);
            roche("epee_email_" + jeu.id(), email::get);
        }
    }

    /** @return vrai si {@code bloc} est un matériau de rang Sol. */
    public static boolean estSol(Block bloc) {
        // rang returns null for a block outside the table, so all three predicates are false for
        // it.
        return rang(bloc) == Rang.SOL;
    }

    /** @return vrai si {@code bloc} est un matériau de rang Roche. */
    public static boolean estRoche(Block bloc) {
        return rang(bloc) == Rang.ROCHE;
    }

    /** @return vrai si {@code bloc} est un matériau de rang Minerai. */
    public static boolean estMinerai(Block bloc) {
        return rang(bloc) == Rang.MINERAI;
    }

    /**
     * @return l'épée correspondant à ce bloc de l'Abysse, ou {@code null} s'il ne
     * fait pas partie de la table des matériaux.
     */
    public static Item epee(Block bloc) {
        Entree entree = trouver(bloc);
        return entree == null ? null : entree.objet.get();
    }

    /** Appelle {@code sortie} avec chacune des épées de la table. */
    public static void pourChaque(Consumer<Item> sortie) {
        for (Entree entree : ENTREES) {
            // Swords come out in registration order.
            sortie.accept(entree.objet.get());
        }
    }

    private static Rang rang(Block bloc) {
        Entree entree = trouver(bloc);
        return entree == null ? null : entree.rang;
    }

    /**
     * Blocks are matched by reference in an IdentityHashMap. The map is built once, at the first
     * lookup after registration, so every block supplier must resolve by then. Entries added after
     * that are not in the map. If two entries resolve to the same block, the later one wins.
     */
    private static Entree trouver(Block bloc) {
        // An empty table returns null without building the map, so a call made before enregistrer
        // does not store an empty map.
        if (bloc == null || ENTREES.isEmpty()) {
            return null;
        }
        Map<Block, Entree> carte = resolues;
        if (carte == null) {
            carte = new IdentityHashMap<>();
            for (Entree entree : ENTREES) {
                carte.put(entree.bloc.get(), entree);
            }
            resolues = carte;
        }
        return carte.get(bloc);
    }

    private static void sol(String id, Supplier<Block> bloc) {
        ajouter(id, bloc, Rang.SOL);
    }

    private static void roche(String id, Supplier<Block> bloc) {
        ajouter(id, bloc, Rang.ROCHE);
    }

    private static void minerai(String id, Supplier<Block> bloc) {
        ajouter(id, bloc, Rang.MINERAI);
    }

    private static void ajouter(String id, Supplier<Block> bloc, Rang rang) {
        // The id is both the item's registry name and the value given to the sword, with the
        // rank's multiplier. Every id must be unique.
        DeferredHolder<Item, Item> objet = ModRegistry.ITEMS.register(id, () -> new EpeeTerreItem(id, rang.multiplicateur));
        ENTREES.add(new Entree(bloc, rang, objet));
    }
}
