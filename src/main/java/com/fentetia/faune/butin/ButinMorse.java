/*
 * Registers the walrus drops and gear on the shared FentetiaFaune.OBJETS register when the class
 * first loads, which calling init triggers, and reduces impact damage for coat wearers. init adds
 * one listener to the NeoForge game bus; a second call would add it again and the reduction would
 * apply twice, 0.65 × 0.65. The listener sees every incoming damage to any living entity and acts
 * only on fall or wall-impact damage to an entity wearing the coat.
 */
package com.fentetia.faune.butin;

import com.fentetia.faune.FentetiaFaune;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.registries.DeferredItem;

/** Butin du morse : défense d'ivoire, lard, viande, piolet-harpon et manteau. */
public final class ButinMorse {
    public static final DeferredItem<Item> DEFENSE = FentetiaFaune.OBJETS.registerSimpleItem("walrus_ivory_tusk", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> LARD = FentetiaFaune.OBJETS.registerSimpleItem("thick_arctic_blubber", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> VIANDE_CRUE = FentetiaFaune.OBJETS.registerSimpleItem("raw_walrus_meat", new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3F).build()));
    public static final DeferredItem<Item> VIANDE_CUITE = FentetiaFaune.OBJETS.registerSimpleItem("cooked_walrus_meat", new Item.Properties().food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.8F).build()));
    public static final DeferredItem<PioletHarpon> PIOLET = FentetiaFaune.OBJETS.register("ivory_tusk_pickaxe_harpoon", PioletHarpon::new);
    public static final DeferredItem<ManteauMorse> MANTEAU = FentetiaFaune.OBJETS.register("blubber_insulated_coat", ManteauMorse::new);

    private ButinMorse() {
    }

    public static void init() {
        NeoForge.EVENT_BUS.addListener(ButinMorse::chute);
    }

    /** Le manteau porté réduit les dégâts de chute et de choc contre un mur. */
    private static void chute(LivingIncomingDamageEvent evenement) {
        // The test is on the item's class, so any ManteauMorse instance in the chest slot counts;
        // an empty slot holds air and returns here.
        if (!(evenement.getEntity().getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof ManteauMorse)) {
            return;
        }
        if (evenement.getSource().is(DamageTypes.FALL) || evenement.getSource().is(DamageTypes.FLY_INTO_WALL)) {
            // Keeps 65 percent: a 10-point fall becomes 6.5.
            evenement.setAmount(evenement.getAmount() * 0.65F);
        }
    }
}
