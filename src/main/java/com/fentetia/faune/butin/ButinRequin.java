/*
 * Declares two effects on its own effect register, a periodic bleed and a per-tick buoyancy aid,
 * and registers the great white shark's items on the shared FentetiaFaune.OBJETS register when the
 * class loads. The effect holders resolve only once EFFETS is registered on the mod event bus,
 * which this class does not do itself. init adds the leggings' abrasion listener to the NeoForge
 * game bus and would add it again on each further call.
 */
package com.fentetia.faune.butin;

import com.fentetia.faune.FentetiaFaune;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Butin du grand requin blanc : saignement, flottabilité au squalène, dent,
 * peau, huile, viande et équipement.
 */
public final class ButinRequin {
    /**
     * Uses the same fentetia_faune namespace as the effect registers in ButinOrque and ButinTigre,
     * so effect names must differ across all three.
     */
    public static final DeferredRegister<MobEffect> EFFETS = DeferredRegister.create(Registries.MOB_EFFECT, "fentetia_faune");

    /** Dégâts magiques toutes les 20 ticks, croissant avec la force de l'effet. */
    public static final DeferredHolder<MobEffect, MobEffect> SAIGNEMENT = EFFETS.register("saignement",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0x8E1A22) {
                // duree is the remaining duration, so a bleed given 100 ticks hits at 100, 80, 60,
                // 40 and 20 ticks left, five times in all.
                public boolean shouldApplyEffectTickThisTick(int duree, int force) {
                    return duree % 20 == 0;
                }

                @Override
                public boolean applyEffectTick(LivingEntity porteur, int force) {
                    // Damage is dealt only on the server so it lands once, and not on a carrier
                    // already at zero health.
                    if (!porteur.level().isClientSide && !(porteur.getHealth() <= 0.0F)) {
                        // Amplifier 0 deals 1 point per hit; amplifier 2 deals 3.
                        porteur.hurt(porteur.damageSources().magic(), 1.0F + force);
                    }
                    // Returning true keeps the effect until it runs out.
                    return true;
                }
            });

    /** Supprime le gel et ralentit la descente dans l'eau tant que le porteur ne s'accroupit pas. */
    public static final DeferredHolder<MobEffect, MobEffect> FLOTTABILITE = EFFETS.register("flottabilite_squalene",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xE6C56A) {
                // Runs every tick so the sinking brake is continuous.
                public boolean shouldApplyEffectTickThisTick(int duree, int force) {
                    return true;
                }

                @Override
                public boolean applyEffectTick(LivingEntity porteur, int force) {
                    if (porteur.getTicksFrozen() > 0) {
                        porteur.setTicksFrozen(0); // le squalène protège aussi du gel
                    }
                    // Holding sneak lets the carrier sink normally; out of water only the frost
                    // clearing applies.
                    if (porteur.isInWater() && !porteur.isShiftKeyDown()) {
                        Vec3 v = porteur.getDeltaMovement();
                        if (v.y < 0) {
                            // Only downward speed is scaled, keeping 12 percent each tick: a speed
                            // of -0.5 becomes -0.06, while upward and horizontal motion stay as
                            // they are.
                            porteur.setDeltaMovement(v.x, v.y * 0.12, v.z);
                            porteur.hasImpulse = true;
                        }
                    }
                    return true;
                }
            });

    public static final DeferredItem<Item> DENT = FentetiaFaune.OBJETS.registerSimpleItem("great_white_tooth", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> PEAU = FentetiaFaune.OBJETS.registerSimpleItem("shark_dermal_skin");
    /**
     * Stacks to 16 and leaves a glass bottle behind when used in crafting.
     */
    public static final DeferredItem<Item> HUILE = FentetiaFaune.OBJETS.registerSimpleItem("shark_liver_oil", new Item.Properties().stacksTo(16).craftRemainder(Items.GLASS_BOTTLE));
    public static final DeferredItem<Item> PAVE_CRU = FentetiaFaune.OBJETS.registerSimpleItem("raw_shark_steak", new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.4F).build()));
    public static final DeferredItem<Item> PAVE_CUIT = FentetiaFaune.OBJETS.registerSimpleItem("cooked_shark_steak", new Item.Properties().food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.9F).build()));
    public static final DeferredItem<JambieresRequin> JAMBIERES = FentetiaFaune.OBJETS.register("hydrodynamic_sharkskin_leggings", JambieresRequin::new);
    public static final DeferredItem<LanceRequin> LANCE = FentetiaFaune.OBJETS.register("serrated_shark_spear", LanceRequin::new);
    public static final DeferredItem<ElixirSqualene> ELIXIR = FentetiaFaune.OBJETS.register("squalene_buoyancy_elixir", ElixirSqualene::new);

    private ButinRequin() {
    }

    public static void init() {
        NeoForge.EVENT_BUS.addListener(JambieresRequin::abrasion);
    }
}
