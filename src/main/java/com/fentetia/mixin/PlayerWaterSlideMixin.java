package com.fentetia.mixin;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Hydroplaning: prepared at the start of each {@code aiStep}, and while it
 * runs on the water surface the block speed factor stays neutral.
 */
@Mixin(Player.class)
public abstract class PlayerWaterSlideMixin {

    /**
     * Runs at the top of aiStep, so the hydroplaning state is ready before this tick's movement is
     * computed.
     */
    @org.spongepowered.asm.mixin.injection.Inject(method = "aiStep",
            at = @org.spongepowered.asm.mixin.injection.At("HEAD"))
    private void fentetia$prepareWaterSlideBeforeTravel(
            org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        com.fentetia.faction.WaterSlideHelper.prepareHydroplaningBeforeTravel(
                (Player) (Object) this);
    }

    @org.spongepowered.asm.mixin.injection.Inject(method = "getBlockSpeedFactor",
            at = @org.spongepowered.asm.mixin.injection.At("HEAD"),
            cancellable = true)
    private void fentetia$hydroplaningBlockSpeedFactor(
            org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Float> cir) {
        Player self = (Player) (Object) this;
        if (com.fentetia.faction.WaterSlideHelper.isHydroplaningOnSurface(self)) {
            // 1.0 is neutral: while hydroplaning on the surface, the block below neither slows nor
            // speeds the player. Otherwise vanilla's factor applies.
            cir.setReturnValue(1.0F);
        }
    }
}
