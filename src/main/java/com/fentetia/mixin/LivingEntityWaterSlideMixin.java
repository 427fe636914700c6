/*
 * Forces canStandOnFluid to true for a player who is hydroplaning on water or whom
 * ArpenteurBlessingHandler allows onto lava. In every other case vanilla answers.
 */
package com.fentetia.mixin;

import com.fentetia.chimere.ArpenteurBlessingHandler;
import com.fentetia.faction.WaterSlideHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityWaterSlideMixin {

    @Inject(method = "canStandOnFluid", at = @At("HEAD"), cancellable = true)
    private void fentetia$waterSlideCanStandOnFluid(FluidState fluidState, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Player player)) {
            return;
        }
        // A server player with a null connection gets the vanilla answer, and neither helper is
        // consulted for it.
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.connection == null) {
            return;
        }
        if (fluidState.is(FluidTags.WATER)) {
            if (WaterSlideHelper.isHydroplaningOnSurface(player)) {
                cir.setReturnValue(true);
            }
            // Water returns here whether or not hydroplaning holds, so the lava test only sees
            // other fluids.
            return;
        }
        // The test matches the LAVA fluid type itself rather than a tag, so a flowing-lava state
        // does not pass it.
        if (fluidState.is(Fluids.LAVA) && ArpenteurBlessingHandler.canStandOnLava(player)) {
            cir.setReturnValue(true);
        }
    }
}
