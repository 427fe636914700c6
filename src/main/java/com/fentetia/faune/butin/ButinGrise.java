/*
 * Registers items in FentetiaFaune.OBJETS: plain items with default properties, two foods, and
 * three items whose behaviour lives in LimonFiltre, PlaqueBernacles and ArcCourtGris. init hooks
 * PlaqueBernacles.epines onto the game event bus, so the plate's reaction only happens once init
 * has been called.
 */
package com.fentetia.faune.butin;

import com.fentetia.faune.FentetiaFaune;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Butin de la baleine grise : bernacles, viandes, fanon, limon filtré, mortier, plaque et arc court.
 */
public final class ButinGrise {

    public static final DeferredItem<Item> BERNACLES = FentetiaFaune.OBJETS.registerSimpleItem(
            "gray_whale_barnacles");

    public static final DeferredItem<Item> VIANDE = FentetiaFaune.OBJETS.registerSimpleItem(
            "gray_whale_meat", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.4F).build()));

    public static final DeferredItem<Item> VIANDE_CUITE = FentetiaFaune.OBJETS.registerSimpleItem(
            "cooked_gray_whale_meat", new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(9).saturationModifier(0.8F)
                            .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 0), 1.0F)
                            .build()));

    public static final DeferredItem<Item> FANON = FentetiaFaune.OBJETS.registerSimpleItem(
            "gray_whale_baleen");

    public static final DeferredItem<LimonFiltre> LIMON = FentetiaFaune.OBJETS.register(
            "filtered_rich_silt", LimonFiltre::new);

    public static final DeferredItem<Item> MORTIER = FentetiaFaune.OBJETS.registerSimpleItem(
            "marine_barnacle_mortar");

    public static final DeferredItem<PlaqueBernacles> PLAQUE = FentetiaFaune.OBJETS.register(
            "gray_whale_barnacle_plate", PlaqueBernacles::new);

    public static final DeferredItem<ArcCourtGris> ARC = FentetiaFaune.OBJETS.register(
            "gray_whale_short_bow", ArcCourtGris::new);

    private ButinGrise() {
    }

    /**
     * Calling init also initialises the class, so every field above is queued with its register
     * before the listener is added.
     */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(PlaqueBernacles::epines);
    }
}
