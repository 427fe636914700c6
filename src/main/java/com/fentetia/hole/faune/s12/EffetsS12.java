/*
 * Registers the Faune S12 mob effects under the fentetia_hole namespace through one
 * DeferredRegister. The holders resolve only after init attaches EFFETS to an event bus. ADHERENCE
 * adds a 0.4 knockback-resistance modifier identified as fentetia_hole:effect.adherence.
 */
package com.fentetia.hole.faune.s12;

import com.fentetia.hole.strate12.Acide;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Effets de la Faune S12. {@link #ACIDE_RONGE} est une brûlure dont la
 * cadence augmente avec l'amplifiant.
 */
public final class EffetsS12 {

    private EffetsS12() {}

    public static final DeferredRegister<MobEffect> EFFETS = DeferredRegister.create(
            Registries.MOB_EFFECT, "fentetia_hole");

    /** Brûlure acide : 1 dégât de type Acide.DEGATS, toutes les 20 >> amplifiant ticks. */
    public static final DeferredHolder<MobEffect, MobEffect> ACIDE_RONGE = EFFETS.register("hole_acide_ronge",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0x9AD020) {
                @Override
                public boolean shouldApplyEffectTickThisTick(int duree, int amplifiant) {
                    // The interval halves with each amplifier level: 0 gives 20 ticks, 1 gives 10,
                    // 2 gives 5, 3 gives 2 and 4 gives 1. From 5 up the shift yields 0, which max
                    // raises back to 1.
                    int cadence = Math.max(1, 20 >> amplifiant);
                    // The effect fires when the remaining duration is a multiple of the interval.
                    return duree % cadence == 0;
                }

                @Override
                public boolean applyEffectTick(LivingEntity entite, int amplifiant) {
                    // Damage is a fixed 1 regardless of amplifier; only the rate scales.
                    entite.hurt(entite.damageSources().source(Acide.DEGATS), 1.0F);
                    // Returning true keeps the effect active until its duration runs out.
                    return true;
                }
            });

    /**
     * GARDE_LOTUS, MIMETISME, EPINES_ACIDES and PAS_FEUTRES define only a category and a colour
     * here, with no tick or attribute behaviour.
     */
    public static final DeferredHolder<MobEffect, MobEffect> GARDE_LOTUS = EFFETS.register("hole_garde_lotus",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xF39AB2) {
            });

    public static final DeferredHolder<MobEffect, MobEffect> MIMETISME = EFFETS.register("hole_mimetisme",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x5C8A34) {
            });

    public static final DeferredHolder<MobEffect, MobEffect> EPINES_ACIDES = EFFETS.register("hole_epines_acides",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xC2DC2A) {
            });

    public static final DeferredHolder<MobEffect, MobEffect> PAS_FEUTRES = EFFETS.register("hole_pas_feutres",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x8E84A8) {
            });

    /** Résistance au recul. */
    public static final DeferredHolder<MobEffect, MobEffect> ADHERENCE = EFFETS.register("hole_adherence",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x3C9692) {
            }.addAttributeModifier(Attributes.KNOCKBACK_RESISTANCE,
                    ResourceLocation.fromNamespaceAndPath("fentetia_hole", "effect.adherence"), 0.4,
                    AttributeModifier.Operation.ADD_VALUE));

    /**
     * init needs the bus the registry events fire on; until then no effect here is registered.
     */
    public static void init(IEventBus bus) {
        EFFETS.register(bus);
    }
}
