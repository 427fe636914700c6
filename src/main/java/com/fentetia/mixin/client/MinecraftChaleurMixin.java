/*
 * Makes an entity glow whenever FeuEffetsClient.couleurDuSens returns a non-negative colour for
 * it, the same test EntityCouleurChaleurMixin uses to give that colour as the team colour; all
 * other entities keep the vanilla glow check.
 */
package com.fentetia.mixin.client;

import com.fentetia.client.FeuEffetsClient;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fait luire toute entité teintée par {@link FeuEffetsClient}, via
 * {@link net.minecraft.client.Minecraft#shouldEntityAppearGlowing}.
 */
@Mixin(Minecraft.class)
public abstract class MinecraftChaleurMixin {

    @Inject(method = "shouldEntityAppearGlowing", at = @At("HEAD"), cancellable = true)
    private void fentetia$sensDeChaleur(Entity entite, CallbackInfoReturnable<Boolean> retour) {
        // A negative colour means no heat tint, so nothing is set and vanilla still decides,
        // keeping other glow sources intact.
        if (FeuEffetsClient.couleurDuSens(entite) >= 0) {
            retour.setReturnValue(true);
        }
    }
}
