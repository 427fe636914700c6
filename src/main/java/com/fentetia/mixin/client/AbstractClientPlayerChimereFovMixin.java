package com.fentetia.mixin.client;

import com.fentetia.chimere.ChimereFlightHelper;

import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fixe le FOV du joueur qui vole grâce à la bénédiction de Chimère
 * à la valeur d'un vol en créatif.
 */
@Mixin(AbstractClientPlayer.class)
public class AbstractClientPlayerChimereFovMixin {

    private static final float CREATIVE_FLIGHT_FOV = 1.1F;

    /**
     * Runs at RETURN, so vanilla computes its value first and this replaces it only while blessed
     * flight is on. In every other case the vanilla value stands.
     */
    @Inject(method = "getFieldOfViewModifier", at = @At("RETURN"), cancellable = true)
    private void fentetia$stabilizeChimereFlightFov(CallbackInfoReturnable<Float> cir) {
        AbstractClientPlayer player = (AbstractClientPlayer) (Object) this;

        if (ChimereFlightHelper.hasFlightBlessing(player) && player.getAbilities().flying) {
            cir.setReturnValue(CREATIVE_FLIGHT_FOV);
        }
    }
}
