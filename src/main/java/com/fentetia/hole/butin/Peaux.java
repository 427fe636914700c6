/*
 * Declares the creatures' hide items and turns six of them into armour materials through
 * Armures.materiau, each hide serving as its material's repair item. jeu then registers a helmet,
 * chestplate and leggings per material, plus boots unless existing ones are supplied, and appends
 * each set to JEUX. The Guettemare set reuses the material and boots from Armures. All of this
 * happens during static initialisation, which init triggers.
 */
package com.fentetia.hole.butin;

import com.fentetia.hole.FentetiaHole;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * PEAUX ET ARMURES DU HOLE — les peaux des créatures et les jeux d'armure qu'on en tire.
 */
public final class Peaux {

    private Peaux() {}

    /**
     * Only the full-size hides are passed below as repair items. The small hides are plain items
     * here.
     */
    public static final DeferredItem<Item> PEAU_PLUMOBULLE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_peau_plumobulle");

    public static final DeferredItem<Item> PETITE_PEAU_GRIMPINETTE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_petite_peau_grimpinette");

    public static final DeferredItem<Item> PEAU_GRIMPINETTE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_peau_grimpinette");

    public static final DeferredItem<Item> PEAU_RODEUR =
            FentetiaHole.OBJETS.registerSimpleItem("hole_peau_rodeur");

    public static final DeferredItem<Item> PETITE_PEAU_PIQUEMITE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_petite_peau_piquemite");

    public static final DeferredItem<Item> PEAU_PIQUEMITE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_peau_piquemite");

    public static final DeferredItem<Item> PEAU_GUETTEMARE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_peau_guettemare");

    public static final DeferredItem<Item> PEAU_HAPPEVOILE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_peau_happevoile");

    public static final DeferredItem<Item> PEAU_BOURREBOUCHE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_peau_bourrebouche");

    public static final DeferredItem<Item> PETITE_PEAU_MIMOROCHE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_petite_peau_mimoroche");

    /**
     * Defence is given as boots, leggings, chestplate, helmet: 1 + 3 + 4 + 1 gives 9 points for a
     * full set, with enchantability 15 and no toughness.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> PLUMOBULLE =
            Armures.materiau("hole_plumobulle",
                    1, 3, 4, 1, 15, 0.0f, PEAU_PLUMOBULLE);

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> GRIMPINETTE =
            Armures.materiau("hole_grimpinette",
                    1, 3, 3, 1, 18, 0.0f, PEAU_GRIMPINETTE);

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> RODEUR =
            Armures.materiau("hole_rodeur",
                    2, 4, 5, 2, 10, 0.0f, PEAU_RODEUR);

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> PIQUEMITE =
            Armures.materiau("hole_piquemite",
                    2, 4, 5, 1, 9, 0.0f, PEAU_PIQUEMITE);

    /**
     * The only material built here with toughness, at 1.0.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> HAPPEVOILE =
            Armures.materiau("hole_happevoile",
                    2, 5, 6, 2, 12, 1.0f, PEAU_HAPPEVOILE);

    /**
     * Uses the nine-argument overload, adding 0.1 knockback resistance.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> BOURREBOUCHE =
            Armures.materiau("hole_bourrebouche",
                    2, 4, 5, 2, 14, 0.0f, 0.1f, PEAU_BOURREBOUCHE);

    /** Un jeu complet d'armure du Hole : ses quatre pièces. */
    public record Jeu(String nom, DeferredItem<ArmorItem> casque, DeferredItem<ArmorItem> plastron,
                      DeferredItem<ArmorItem> jambieres, DeferredItem<ArmorItem> bottes) {
        /**
         * Lists the pieces head to feet, the reverse of the boots-first order that materiau takes.
         */
        public List<DeferredItem<ArmorItem>> pieces() {
            return List.of(casque, plastron, jambieres, bottes);
        }
    }

    /**
     * Filled as each J_ field initialises, so it ends up holding the seven sets in declaration
     * order.
     */
    public static final List<Jeu> JEUX = new ArrayList<>();

    /** Enregistre un jeu ; des bottes déjà enregistrées peuvent être reprises telles quelles. */
    private static Jeu jeu(String nom, Holder<ArmorMaterial> materiau, int solidite,
                           DeferredItem<ArmorItem> bottes) {
        // Item names follow hole_<piece>_<nom>, for example hole_casque_rodeur.
        var j = new Jeu(nom,
                Armures.piece("hole_casque_" + nom, materiau, ArmorItem.Type.HELMET, solidite),
                Armures.piece("hole_plastron_" + nom, materiau, ArmorItem.Type.CHESTPLATE, solidite),
                Armures.piece("hole_jambieres_" + nom, materiau, ArmorItem.Type.LEGGINGS, solidite),
                bottes != null ? bottes
                        : Armures.piece("hole_bottes_" + nom, materiau, ArmorItem.Type.BOOTS, solidite));
        // JEUX is only added to here, so each set appears once per field.
        JEUX.add(j);
        return j;
    }

    /**
     * solidite scales vanilla durability per slot: with 9, the helmet gets 99, the chestplate 144,
     * the leggings 135 and the boots 117.
     */
    public static final Jeu J_PLUMOBULLE = jeu("plumobulle", PLUMOBULLE, 9, null);
    public static final Jeu J_GRIMPINETTE = jeu("grimpinette", GRIMPINETTE, 8, null);
    public static final Jeu J_RODEUR      = jeu("rodeur", RODEUR, 12, null);
    public static final Jeu J_PIQUEMITE   = jeu("piquemite", PIQUEMITE, 16, null);
    /**
     * Reading Armures fields here loads that class if it is not loaded yet. Its boots were built
     * with the same solidite of 13.
     */
    public static final Jeu J_GUETTEMARE  = jeu("guettemare", Armures.GUETTEMARE, 13, Armures.BOTTES_GUETTEMARE);
    public static final Jeu J_HAPPEVOILE  = jeu("happevoile", HAPPEVOILE, 15, null);
    public static final Jeu J_BOURREBOUCHE = jeu("bourrebouche", BOURREBOUCHE, 13, null);

    /**
     * The empty body only forces class loading, which runs every registration above.
     */
    public static void init() {}
}
