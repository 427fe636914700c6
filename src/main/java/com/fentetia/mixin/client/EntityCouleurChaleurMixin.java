package com.fentetia.mixin.client;

import com.fentetia.client.FeuEffetsClient;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Côté client, les entités repérées par le Sens de Chaleur prennent comme
 * {@link Entity#getTeamColor} la couleur donnée par {@link FeuEffetsClient}.
 * Une valeur négative laisse la couleur d'origine.
 */
@Mixin(Entity.class)
public abstract class EntityCouleurChaleurMixin {

    @Inject(method = "getTeamColor", at = @At("HEAD"), cancellable = true)
    private void fentetia$couleurDeChaleur(CallbackInfoReturnable<Integer> retour) {
        Entity moi = (Entity) (Object) this;

        // Server-side calls always keep the vanilla team color.
        if (moi.level().isClientSide()) {
            int couleur = FeuEffetsClient.couleurDuSens(moi);
            // Only negative means "no color". 0 is a real color and is applied.
            if (couleur >= 0) {
                retour.setReturnValue(couleur);
            }
        }
    }
}
