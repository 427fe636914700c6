/*
 * Replaces the answer of NeoForge's default mayFly for non-creative, non-spectator players. When
 * the chimere flight helper says its logic applies and flight can start, the answer becomes true;
 * otherwise the original answer stands.
 */
package com.fentetia.mixin;

import com.fentetia.chimere.ChimereFlightHelper;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.extensions.IPlayerExtension;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = IPlayerExtension.class, remap = false)
public interface PlayerChimereMayFlyMixin {

    @Inject(method = "mayFly()Z", at = @At("HEAD"), cancellable = true, remap = false)
    private void fentetia$chimereMayFly(CallbackInfoReturnable<Boolean> cir) {
        // The default method runs on its implementer, so anything that is not a Player is left
        // alone.
        if (!(this instanceof Player player)) {
            return;
        }
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        if (!ChimereFlightHelper.shouldApplyChimereFlightLogic(player)) {
            return;
        }
        // This hook only ever forces true; a false from canStartFlight never denies flight that
        // the default would allow.
        if (ChimereFlightHelper.canStartFlight(player)) {
            cir.setReturnValue(true);
        }
    }
}
