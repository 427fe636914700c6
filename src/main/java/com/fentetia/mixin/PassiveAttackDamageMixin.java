/*
 * Intercepts attribute reads on living entities and answers only one case: attack damage asked of
 * a Mob that has no such attribute instance and that OrganicEvolutionScope marks as organic
 * passive. Every other read falls through to vanilla.
 */
package com.fentetia.mixin;

import com.fentetia.organic.OrganicEvolutionScope;
import com.fentetia.organic.passive.OrganicPassiveCombat;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Passive organic mobs have no attack damage attribute, so
 * {@link LivingEntity#getAttributeValue} for it is supplied by
 * {@link OrganicPassiveCombat} when the attribute is missing.
 */
@Mixin(LivingEntity.class)
public abstract class PassiveAttackDamageMixin {

    @Inject(method = "getAttributeValue", at = @At("HEAD"), cancellable = true)
    private void fentetia$passiveAttackDamage(Holder<Attribute> attribute,
                                            CallbackInfoReturnable<Double> cir) {
        // The attribute test comes first, so reads of any other attribute leave at once.
        if (!attribute.is(Attributes.ATTACK_DAMAGE)) return;
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Mob mob)) return;
        // A mob that does carry the attribute keeps its vanilla value, so a real attribute always
        // wins over the supplied one.
        if (mob.getAttribute(Attributes.ATTACK_DAMAGE) != null) return;
        if (!OrganicEvolutionScope.isOrganicPassive(mob)) return;
        // The value comes from OrganicPassiveCombat for this mob, not from any attribute
        // modifiers.
        cir.setReturnValue(OrganicPassiveCombat.attackDamage(mob));
    }
}
