/*
 * Lets a player with the cochon blessing eat when canEat would otherwise refuse, as long as either
 * hand holds an item that CochonBlessingHandler treats as consumable.
 */
package com.fentetia.mixin;

import com.fentetia.chimere.ChimereBlessingService;
import com.fentetia.chimere.CochonBlessingHandler;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public class PlayerCochonMixin {

    @Inject(method = "canEat", at = @At("HEAD"), cancellable = true)
    private void fentetia$cochonCanEat(boolean canAlwaysEat, CallbackInfoReturnable<Boolean> cir) {
        // The override only matters when the caller does not already ask to eat regardless.
        if (canAlwaysEat) {
            return;
        }

        Player player = (Player) (Object) this;
        if (!ChimereBlessingService.hasBlessing(player, "cochon")) {
            return;
        }

        if (CochonBlessingHandler.isConsumable(player.getMainHandItem())
                || CochonBlessingHandler.isConsumable(player.getOffhandItem())) {
            cir.setReturnValue(true);
        }
    }
}
