package com.fentetia.mixin;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Binds the player to the food context at the start of each tick.
 */
@Mixin(net.minecraft.world.entity.player.Player.class)
public class PlayerFoodMixin {

    /**
     * At the HEAD of tick, so the binding is in place before anything later in the tick reads the
     * food context.
     */
    @org.spongepowered.asm.mixin.injection.Inject(method = "tick",
            at = @org.spongepowered.asm.mixin.injection.At("HEAD"))
    private void fentetia$bindFoodContext(
            org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        com.fentetia.faction.FentetiaFoodContext.bind(
                (net.minecraft.world.entity.player.Player) (Object) this);
    }
}
