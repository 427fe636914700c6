/*
 * Multiplies the scale that vanilla computes for a living entity by the Grandeurs factor, applied
 * at return so vanilla's own scale is kept as the base.
 */
package com.fentetia.mixin;

import com.fentetia.grandeur.Grandeurs;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applique les grandeurs Fentetia à {@link LivingEntity#getScale()} ; un facteur
 * de 1.0 laisse l’échelle d’origine intacte.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityGrandeurMixin {

    @Inject(method = "getScale", at = @At("RETURN"), cancellable = true)
    private void fentetia$grandeur(CallbackInfoReturnable<Float> cir) {
        float facteur = Grandeurs.facteur((LivingEntity) (Object) this);
        // Example: vanilla 1.0 with factor 2.5 gives 2.5, and a baby at 0.5 with factor 2 gives
        // 1.0.
        if (facteur != 1.0F) {
            cir.setReturnValue(cir.getReturnValue() * facteur);
        }
    }
}
