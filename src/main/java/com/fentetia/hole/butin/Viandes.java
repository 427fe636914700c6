/*
 * Registers one raw and one cooked food item per creature through viande, which builds the food
 * properties and appends each item to TOUTES. The list ends up with 16 items in declaration order,
 * each raw meat directly followed by its cooked version. init has no body; calling it forces the
 * class to load so these registrations happen.
 */
package com.fentetia.hole.butin;

import com.fentetia.hole.FentetiaHole;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * VIANDES DU HOLE — crues et cuites, toutes enregistrées par viande().
 */
public final class Viandes {

    /**
     * Nothing creates instances; everything is static.
     */
    private Viandes() {}

    /** Toutes les viandes enregistrées par viande(). */
    public static final List<DeferredItem<Item>> TOUTES = new ArrayList<>();

    /** Enregistre une viande (nutrition, saturation) et l'ajoute à TOUTES. */
    private static DeferredItem<Item> viande(String nom, int faim, float saturation) {
        // Vanilla turns the modifier into saturation as nutrition × modifier × 2. For example,
        // hole_viande_rodeur_cuite gives 9 × 0.9 × 2 = 16.2.
        DeferredItem<Item> viande = FentetiaHole.OBJETS.registerSimpleItem(nom,
                new Item.Properties().food(new FoodProperties.Builder()
                        .nutrition(faim).saturationModifier(saturation).build()));
        // Items are added only during static initialisation, in the order the fields are declared.
        TOUTES.add(viande);
        return viande;
    }

    public static final DeferredItem<Item> PLUMOBULLE = viande("hole_viande_plumobulle", 3, 0.3f);
    public static final DeferredItem<Item> PLUMOBULLE_CUITE = viande("hole_viande_plumobulle_cuite", 6, 0.6f);

    /**
     * The weakest tier, shared by piquemite and mimoroche: 1 nutrition and 0.2 saturation raw.
     */
    public static final DeferredItem<Item> GRIMPINETTE = viande("hole_viande_grimpinette", 1, 0.1f);

    public static final DeferredItem<Item> GRIMPINETTE_CUITE = viande("hole_viande_grimpinette_cuite", 3, 0.4f);

    public static final DeferredItem<Item> RODEUR = viande("hole_viande_rodeur", 4, 0.3f);
    /**
     * Cooking the rodeur more than doubles both values, from 4/0.3 to 9/0.9, the highest meat
     * here.
     */
    public static final DeferredItem<Item> RODEUR_CUITE = viande("hole_viande_rodeur_cuite", 9, 0.9f);

    public static final DeferredItem<Item> PIQUEMITE = viande("hole_viande_piquemite", 1, 0.1f);
    public static final DeferredItem<Item> PIQUEMITE_CUITE = viande("hole_viande_piquemite_cuite", 3, 0.4f);

    public static final DeferredItem<Item> GUETTEMARE = viande("hole_viande_guettemare", 3, 0.3f);
    public static final DeferredItem<Item> GUETTEMARE_CUITE = viande("hole_viande_guettemare_cuite", 7, 0.7f);

    public static final DeferredItem<Item> HAPPEVOILE = viande("hole_viande_happevoile", 4, 0.3f);
    public static final DeferredItem<Item> HAPPEVOILE_CUITE = viande("hole_viande_happevoile_cuite", 8, 0.8f);

    public static final DeferredItem<Item> BOURREBOUCHE = viande("hole_viande_bourrebouche", 2, 0.3f);
    public static final DeferredItem<Item> BOURREBOUCHE_CUITE = viande("hole_viande_bourrebouche_cuite", 6, 0.7f);

    public static final DeferredItem<Item> MIMOROCHE = viande("hole_viande_mimoroche", 1, 0.1f);
    public static final DeferredItem<Item> MIMOROCHE_CUITE = viande("hole_viande_mimoroche_cuite", 3, 0.4f);

    /** Force le chargement de la classe, donc l'enregistrement des viandes. */
    public static void init() {}
}
