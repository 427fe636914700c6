/*
 * Makes Player.isScoping report true while the player is actively using an ObjetLongueVue item, so
 * code that checks isScoping treats it like the vanilla spyglass.
 */
package com.fentetia.hole.mixin;

import com.fentetia.hole.escalade.ObjetLongueVue;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Un joueur qui utilise la longue-vue du mod est considéré comme en train de
 * viser.
 */
@Mixin(Player.class)
public abstract class HoleScopingMixin {

    @Inject(method = "isScoping", at = @At("HEAD"), cancellable = true)
    private void fentetia_hole$longueVue(CallbackInfoReturnable<Boolean> ci) {
        Player joueur = (Player) (Object) this;
        // Both tests are needed: an ObjetLongueVue that is held but not in use does not count. In
        // every other case vanilla's answer stands.
        if (joueur.isUsingItem() && joueur.getUseItem().getItem() instanceof ObjetLongueVue) {
            ci.setReturnValue(true);
        }
    }
}
