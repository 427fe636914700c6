package com.fentetia.hole.faune.s6;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * <b>Effets S6</b> — les effets de la faune S6 : antipoison, anti-hypnose,
 * marche forcee et sang-givre.
 */
public final class EffetsS6 {

    private EffetsS6() {
    }

    /**
     * Registered under the namespace "fentetia_hole".
     */
    public static final DeferredRegister<MobEffect> EFFETS =
            DeferredRegister.create(Registries.MOB_EFFECT, "fentetia_hole");

    /** BENEFICIAL : bloque le poison (voir {@link EvenementsS6#filtrer}). */
    public static final DeferredHolder<MobEffect, MobEffect> ANTIPOISON = EFFETS.register(
            "hole_antipoison", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x60C070) {
            });

    /** BENEFICIAL : anti-hypnose. */
    public static final DeferredHolder<MobEffect, MobEffect> ANTI_HYPNOSE = EFFETS.register(
            "hole_anti_hypnose", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x80A0F0) {
            });

    /** HARMFUL : marche forcee. */
    public static final DeferredHolder<MobEffect, MobEffect> MARCHE_FORCEE = EFFETS.register(
            "hole_marche_forcee", () -> new MobEffect(MobEffectCategory.HARMFUL, 0xB060C8) {
            });

    /** BENEFICIAL : sang-givre, remet le gel a zero a chaque tick. */
    public static final DeferredHolder<MobEffect, MobEffect> SANG_GIVRE = EFFETS.register(
            "hole_sang_givre",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xA8D4F4) {
                // Returning true makes applyEffectTick run on every tick, whatever the duration
                // and level.
                @Override
                public boolean shouldApplyEffectTickThisTick(int duree, int niveau) {
                    return true; // a chaque tick
                }

                @Override
                public boolean applyEffectTick(LivingEntity e, int niveau) {
                    // Freeze ticks go back to 0 on every tick, so the frozen state never builds up
                    // while the effect lasts. Returning true keeps the effect active.
                    e.setTicksFrozen(0);
                    return true;
                }
            });

    /**
     * Must be given the mod event bus during setup, or the holders above never resolve.
     */
    public static void init(IEventBus bus) {
        EFFETS.register(bus);
    }
}
