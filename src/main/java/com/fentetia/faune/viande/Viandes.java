/*
 * Registers the marine meats as food items in FentetiaFaune.OBJETS while the class initializes,
 * one field at a time in declaration order. Most entries go through poisson, which gives plain
 * food with the nutrition and saturation it is passed. Entries built with dangereux also carry
 * effects that apply every time the item is eaten. The crab pair uses the ChairCrabe item classes,
 * so the state stored on each stack decides what happens when it is eaten.
 */
package com.fentetia.faune.viande;

import com.fentetia.faune.FentetiaFaune;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Viandes de la faune marine, crues et cuites. Certaines viandes crues appliquent
 * des effets néfastes quand on les mange.
 */
public final class Viandes {

    private Viandes() {}

    /** Appelée pour charger la classe (qui enregistre les objets). */
    public static void init() {}

    /**
     * Registered directly rather than through poisson, but built with the same food properties
     * that poisson would give for 3 and 0.3.
     */
    public static final DeferredItem<Item> STEAK_CRU = FentetiaFaune.OBJETS.registerSimpleItem("steak_espadon_cru",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3f).build()));
    /**
     * Raw forms get low nutrition and saturation and cooked forms get higher ones, for example 3
     * and 0.3 raw against 8 and 0.8 cooked for this pair.
     */
    public static final DeferredItem<Item> PAVE_CRU = poisson("pave_calmar_cru", 3, 0.3f);
    public static final DeferredItem<Item> PAVE = poisson("pave_calmar", 8, 0.8f);
    public static final DeferredItem<Item> STEAK = FentetiaFaune.OBJETS.registerSimpleItem("steak_espadon", new Item.Properties().food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.8f).build()));
    public static final DeferredItem<Item> LISTAO_CRU = poisson("thon_listao_cru", 2, 0.1f);
    public static final DeferredItem<Item> LISTAO = poisson("thon_listao", 6, 0.7f);
    public static final DeferredItem<Item> GERMON_CRU = poisson("thon_germon_cru", 2, 0.1f);
    public static final DeferredItem<Item> GERMON = poisson("thon_germon", 6, 0.8f);
    public static final DeferredItem<Item> ALBACORE_CRU = poisson("thon_albacore_cru", 3, 0.2f);
    public static final DeferredItem<Item> ALBACORE = poisson("thon_albacore", 7, 0.8f);
    public static final DeferredItem<Item> OBESE_CRU = poisson("thon_obese_cru", 3, 0.2f);
    public static final DeferredItem<Item> OBESE = poisson("thon_obese", 8, 0.85f);
    public static final DeferredItem<Item> ROUGE_CRU = poisson("thon_rouge_cru", 3, 0.3f);
    public static final DeferredItem<Item> ROUGE = poisson("thon_rouge", 8, 0.9f);
    public static final DeferredItem<Item> AILE_AIGLE_CRUE = poisson("aile_aigle_crue", 2, 0.1f);
    public static final DeferredItem<Item> AILE_AIGLE = poisson("aile_aigle", 7, 0.8f);

    /**
     * Confusion for 240 ticks, which is 12 seconds at 20 ticks per second, at amplifier 0, meaning
     * level I.
     */
    public static final DeferredItem<Item> AILE_SKATE_CRUE = dangereux("aile_skate_crue", 2, 0.1f,
            new Effet(MobEffects.CONFUSION, 240, 0));
    public static final DeferredItem<Item> AILE_SKATE = poisson("aile_skate", 8, 0.85f);

    public static final DeferredItem<Item> AILE_PASTENAGUE_CRUE = dangereux("aile_pastenague_crue", 2, 0.1f,
            new Effet(MobEffects.POISON, 200, 0));
    public static final DeferredItem<Item> AILE_PASTENAGUE = poisson("aile_pastenague", 6, 0.7f);

    /**
     * Both Effet values are added to the same builder, so eating this item applies weakness for
     * 400 ticks and slowness for 160 ticks together.
     */
    public static final DeferredItem<Item> AILE_TORPILLE_CRUE = dangereux("aile_torpille_crue", 1, 0.05f,
            new Effet(MobEffects.WEAKNESS, 400, 0),
            new Effet(MobEffects.MOVEMENT_SLOWDOWN, 160, 0));
    public static final DeferredItem<Item> AILE_TORPILLE = poisson("aile_torpille", 5, 0.6f);

    public static final DeferredItem<Item> AILE_MANTA_CRUE = dangereux("aile_manta_crue", 1, 0.05f,
            new Effet(MobEffects.CONFUSION, 300, 0),
            new Effet(MobEffects.HUNGER, 400, 0));
    public static final DeferredItem<Item> AILE_MANTA = poisson("aile_manta", 6, 0.6f);

    public static final DeferredItem<Item> LANTERNE_CRU = poisson("poisson_lanterne_cru", 2, 0.1f);
    public static final DeferredItem<Item> LANTERNE = poisson("poisson_lanterne", 5, 0.6f);

    public static final DeferredItem<Item> HIPPOCAMPE_CRU = poisson("hippocampe_cru", 2, 0.1f);
    public static final DeferredItem<Item> HIPPOCAMPE = poisson("hippocampe", 6, 0.7f);

    public static final DeferredItem<Item> HOMARD_CRU = poisson("homard_cru", 2, 0.1f);
    public static final DeferredItem<Item> HOMARD = poisson("homard", 8, 0.8f);

    /** Chair de crabe, dont la fraîcheur est suivie par les composants de {@link ComposantsFaune}. */
    public static final DeferredItem<ChairCrabe.Crue> CRABE_CRU = FentetiaFaune.OBJETS.register("crabe_cru", ChairCrabe.Crue::new);
    /**
     * Unlike the other entries, these are created from constructor references, so the registered
     * items are ChairCrabe.Crue and ChairCrabe.Cuite instances, and their food values come from
     * those classes.
     */
    public static final DeferredItem<ChairCrabe.Cuite> CRABE = FentetiaFaune.OBJETS.register("crabe", ChairCrabe.Cuite::new);

    /**
     * Builds plain food properties from the two numbers and registers a simple Item under id, with
     * no effects attached.
     */
    private static DeferredItem<Item> poisson(String id, int nutrition, float saturation) {
        return FentetiaFaune.OBJETS.registerSimpleItem(id, new Item.Properties()
                .food(new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation).build()));
    }

    /** Un effet appliqué en mangeant un cru. */
    private record Effet(Holder<MobEffect> type, int duree, int niveau) {}


    /** Viande crue qui applique à coup sûr chacun de ses effets quand on la mange. */
    private static DeferredItem<Item> dangereux(String id, int nutrition, float saturation, Effet... effets) {
        // Nutrition and saturation are set before the loop, and each effect is then appended to
        // this same builder, so the effects keep the order of the arguments.
        FoodProperties.Builder nourriture = new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation);
        for (Effet effet : effets) {
            // The supplier captures this iteration's effet and builds a new MobEffectInstance from
            // it. The chance of 1.0f means the effect is never skipped. With no Effet arguments
            // the loop does nothing, and the item ends up like one made by poisson.
            nourriture.effect(() -> new MobEffectInstance(effet.type(), effet.duree(), effet.niveau()), 1.0f);
        }
        return FentetiaFaune.OBJETS.registerSimpleItem(id, new Item.Properties().food(nourriture.build()));
    }
}
