package com.fentetia.mixin;

import com.fentetia.chimere.ChimereFlightHelper;
import com.fentetia.faction.SurfTerreHelper;
import com.fentetia.faction.WaterSlideHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fall-damage immunity for players protected by chimere flight, water slide or ground surf.
 *
 * Cancels by zeroing {@code fallDistance} at HEAD when the guarded player is protected.
 */
@Mixin(Entity.class)
public class EntityChimereFallMixin {

    /**
     * Nothing is cancelled. Zeroing fallDistance before vanilla reads it leaves no fall to damage,
     * while the rest of the landing logic still runs.
     */
    @Inject(method = "checkFallDamage", at = @At("HEAD"))
    private void fentetia$zeroProtectedFallDistance(double y, boolean onGround, BlockState state,
                                                  BlockPos pos, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (!(self instanceof Player player)) {
            return;
        }

        // Any one of the three protections is enough. Non-players keep vanilla fall handling.
        if (ChimereFlightHelper.shouldProtectFromFall(player)
                || WaterSlideHelper.shouldProtectFromFall(player)
                || SurfTerreHelper.shouldProtectFromFall(player)) {
            player.fallDistance = 0.0F;
        }
    }
}
