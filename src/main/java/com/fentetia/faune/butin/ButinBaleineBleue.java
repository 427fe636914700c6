/*
 * Registers the blue whale loot: a harmful effect in its own effect register and items in the
 * mod's shared item register, three of them built by classes in this package. The effect's
 * per-tick hook nudges a target's horizontal motion in a drifting pattern while it is in water. It
 * skips targets for which BaleineBleue.estProtege returns true and effects with amplifier 0. No
 * event listeners are added here, so the effect acts only through that hook.
 */
package com.fentetia.faune.butin;

import com.fentetia.faune.FentetiaFaune;
import com.fentetia.faune.betes.BaleineBleue;

import net.minecraft.core.registries.Registries;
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
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Butin de la baleine bleue. La résonance abyssale fait osciller dans
 * l'eau ceux qui ne sont pas protégés.
 */
public final class ButinBaleineBleue {
    public static final DeferredRegister<MobEffect> EFFETS =
            DeferredRegister.create(Registries.MOB_EFFECT, "fentetia_faune");

    public static final DeferredHolder<MobEffect, MobEffect> RESONANCE = EFFETS.register(
            "resonance_abyssale",
            () -> new MobEffect(
                    MobEffectCategory.HARMFUL, 0x1A3E6E) {
                @Override
                public boolean shouldApplyEffectTickThisTick(int duree, int niveau) {
                    // The hook runs every tick, so the sway is continuous rather than pulsed.
                    return true;
                }

                @Override
                public boolean applyEffectTick(LivingEntity cible,
                                               int niveau) {
                    // Amplifier 0 (level I) passes without sway, so only level II or higher moves
                    // the target, and out of water nothing happens.
                    if (BaleineBleue.estProtege(cible) || niveau < 1 || !cible.isInWater()) {
                        return true;
                    }
                    // Two waves with different rates, 0.45 and 0.37 radians per tick (periods near
                    // 14 and 17 ticks), keep the x and z pushes out of step so the path wanders.
                    // At tickCount 10, sin(4.5)·0.035 ≈ -0.034 on x and cos(3.7)·0.035 ≈ -0.030 on
                    // z.
                    double onde = Math.sin(cible.tickCount * 0.45) * 0.035;
                    double autre = Math.cos(cible.tickCount * 0.37) * 0.035;
                    Vec3 vitesse = cible.getDeltaMovement();
                    // The push is added to the current velocity rather than replacing it, and
                    // vertical motion is kept as it is.
                    cible.setDeltaMovement(vitesse.x + onde, vitesse.y, vitesse.z + autre);
                    // This flag makes the server send the changed velocity to clients, which
                    // matters for players, whose motion the client controls.
                    cible.hurtMarked = true;
                    return true;
                }
            });

    public static final DeferredItem<Item> GRAISSE = FentetiaFaune.OBJETS.register("blue_whale_blubber",
            () -> new Item(new Item.Properties()) {
                @Override
                public int getBurnTime(ItemStack pile, RecipeType<?> type) {
                    // 4800 ticks of fuel is 24 items at 200 ticks each, half again the 3200 of the
                    // plain whale blubber.
                    return 4800;
                }
            });

    public static final DeferredItem<Item> VIANDE_CRUE = FentetiaFaune.OBJETS.registerSimpleItem(
            "raw_blue_whale_meat",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(5).saturationModifier(0.35f).build()));

    public static final DeferredItem<Item> VIANDE_CUITE = FentetiaFaune.OBJETS.registerSimpleItem(
            "cooked_blue_whale_meat",
            new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(12).saturationModifier(1.0f)
                    .effect(() -> new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 0), 1f)
                    .effect(() -> new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 600, 0), 1f)
                    .build()));

    public static final DeferredItem<Item> FANON = FentetiaFaune.OBJETS.registerSimpleItem("blue_whale_baleen");

    public static final DeferredItem<Item> SAC = FentetiaFaune.OBJETS.registerSimpleItem(
            "infrasonic_sac", new Item.Properties().rarity(Rarity.RARE));

    public static final DeferredItem<Item> FILM = FentetiaFaune.OBJETS.registerSimpleItem("diatom_film");

    public static final DeferredItem<Item> POUDRE = FentetiaFaune.OBJETS.registerSimpleItem("diatom_powder");

    public static final DeferredItem<CorneInfrason> CORNE = FentetiaFaune.OBJETS.register(
            "infrasonic_horn", CorneInfrason::new);

    public static final DeferredItem<PhiltreElan> PHILTRE = FentetiaFaune.OBJETS.register(
            "surge_blubber_draught", PhiltreElan::new);

    public static final DeferredItem<ChalutFanon> CHALUT = FentetiaFaune.OBJETS.register(
            "baleen_trawl", ChalutFanon::new);

    private ButinBaleineBleue() {}
}
