/*
 * Registers the whale loot: one mob effect in its own register and a set of items in the mod's
 * shared item register, three of them built by classes in this package. The insulation effect acts
 * in two ways. Its per-tick hook clears freezing ticks, and the two listeners added by init halve
 * air loss underwater and cancel freeze damage while the effect is present. init must be called
 * once for those listeners to run.
 */
package com.fentetia.faune.butin;

import com.fentetia.faune.FentetiaFaune;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingBreatheEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Butin de la baleine. L'isolation polaire ralentit la perte d'air sous
 * l'eau et annule les dégâts de gel tant qu'elle dure.
 */
public final class ButinBaleine {
    /**
     * As with any DeferredRegister, the effect is only created once this register is attached to
     * the mod event bus and registration fires; ISOLATION resolves after that.
     */
    public static final DeferredRegister<MobEffect> EFFETS =
            DeferredRegister.create(Registries.MOB_EFFECT, "fentetia_faune");

    public static final DeferredHolder<MobEffect, MobEffect> ISOLATION = EFFETS.register(
            "isolation_polaire",
            () -> new MobEffect(
                    MobEffectCategory.BENEFICIAL, 0xE4D2A2) {
                // l'effet s'applique à chaque tick
                @Override
                public boolean shouldApplyEffectTickThisTick(int duree, int niveau) {
                    // Both arguments are ignored, so even the effect's last tick, at any level,
                    // still clears frost.
                    return true;
                }

                @Override
                public boolean applyEffectTick(LivingEntity cible,
                                               int niveau) {
                    // Resetting frozen ticks every tick stops powder-snow freezing from building
                    // up; freeze damage from other paths is cancelled separately by gel.
                    if (cible.getTicksFrozen() > 0) {
                        cible.setTicksFrozen(0); // la graisse tient le chaud
                    }
                    // Returning true keeps the effect running; false would remove it early.
                    return true;
                }
            });

    public static final DeferredItem<Item> GRAISSE = FentetiaFaune.OBJETS.register("whale_blubber",
            () -> new Item(new Item.Properties()) {
                @Override
                public int getBurnTime(ItemStack pile, RecipeType<?> type) {
                    // Fuel time in ticks; a standard furnace spends 200 ticks per item, so one
                    // blubber smelts 16 items.
                    return 3200;
                }
            });

    /**
     * Plain food with no side effect; the cooked version gives more nutrition plus two 600-tick
     * (30 second) buffs.
     */
    public static final DeferredItem<Item> VIANDE_CRUE = FentetiaFaune.OBJETS.registerSimpleItem(
            "raw_whale_meat",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(4).saturationModifier(0.4f).build()));

    public static final DeferredItem<Item> VIANDE_CUITE = FentetiaFaune.OBJETS.registerSimpleItem(
            "cooked_whale_meat",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(10).saturationModifier(1.2f)
                    .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 600, 0), 1f)
                    .effect(() -> new MobEffectInstance(MobEffects.DAMAGE_BOOST, 600, 0), 1f)
                    .build()));

    public static final DeferredItem<Item> FANON = FentetiaFaune.OBJETS.registerSimpleItem("whale_baleen");

    public static final DeferredItem<Item> AMBRE = FentetiaFaune.OBJETS.registerSimpleItem(
            "abyssal_ambergris", new Item.Properties().rarity(Rarity.RARE));

    public static final DeferredItem<Item> BALANES = FentetiaFaune.OBJETS.registerSimpleItem("whale_barnacles");

    public static final DeferredItem<Item> POUDRE = FentetiaFaune.OBJETS.registerSimpleItem("marine_limestone_powder");

    public static final DeferredItem<CorneProfondeurs> CORNE = FentetiaFaune.OBJETS.register(
            "deep_whale_horn", CorneProfondeurs::new);

    public static final DeferredItem<BaumeIsolation> BAUME = FentetiaFaune.OBJETS.register(
            "blubber_insulation_balm", BaumeIsolation::new);

    public static final DeferredItem<ArcFanon> ARC = FentetiaFaune.OBJETS.register(
            "baleen_bow", ArcFanon::new);

    private ButinBaleine() {}

    public static void init() {
        // Each addListener call adds a new subscription, so calling init twice would run air and
        // gel twice per event and halve air loss twice.
        NeoForge.EVENT_BUS.addListener(ButinBaleine::air);
        NeoForge.EVENT_BUS.addListener(ButinBaleine::gel);
    }

    /** Avec l'isolation, l'air se perd deux fois moins vite. */
    private static void air(LivingBreatheEvent evenement) {
        if (!evenement.getEntity().hasEffect(ISOLATION)) {
            return;
        }
        if (evenement.canBreathe()) {
            return;
        }
        // For example, a loss of 4 becomes 2, and a loss of 3 becomes 1 because integer division
        // rounds down. A loss of 1 is kept only on odd tickCount values, so it also averages out
        // to half.
        int perte = evenement.getConsumeAirAmount();
        if (perte <= 1) {
            // une perte unitaire n'est gardée qu'un tick sur deux
            if ((evenement.getEntity().tickCount & 1) == 0) {
                evenement.setConsumeAirAmount(0);
            }
        } else {
            evenement.setConsumeAirAmount(perte / 2);
        }
    }

    /** Annule les dégâts de gel sous isolation. */
    private static void gel(LivingIncomingDamageEvent evenement) {
        // Only freeze-type damage is affected, and any other damage passes through untouched.
        if (evenement.getSource().is(DamageTypes.FREEZE)
                && evenement.getEntity().hasEffect(ISOLATION)) {
            evenement.setCanceled(true);
        }
    }
}
