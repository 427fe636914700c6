/*
 * In the strate 14 dimension, makes the camera report water as its fluid whenever it sits below
 * the tide height given by Maree14 for the current frame, so water fog is drawn; otherwise the
 * normal lookup runs.
 */
package com.fentetia.hole.mixin.client;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate14.Maree14;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.material.FogType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Dans la strate 14, une camera sous la hauteur rendue de la maree est traitee
 * comme etant sous l'eau (brouillard WATER).
 */
@Mixin(Camera.class)
public abstract class HoleMareeCameraMixin {

    @Inject(method = "getFluidInCamera", at = @At("HEAD"), cancellable = true)
    private void fentetia_hole$maree(CallbackInfoReturnable<FogType> cir) {
        Camera c = (Camera) (Object) this;
        Minecraft mc = Minecraft.getInstance();
        // An uninitialized camera or a missing level returns early and keeps the vanilla result.
        if (!c.isInitialized() || mc.level == null) return;
        if (mc.level.dimension() != Strates.STRATE_14) return;
        // The partial tick lets the tide height follow the rendered frame rather than the last
        // tick.
        if (c.getPosition().y < Maree14.hauteurRendu(mc.level, mc.getTimer().getGameTimeDeltaPartialTick(false))) {
            cir.setReturnValue(FogType.WATER);
        }
    }
}
