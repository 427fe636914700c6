/*
 * Mixin into AbstractArrow that replaces the water inertia an arrow reports, so arrows fired from
 * any of three bows lose less speed in water; the result of getWaterInertia is overwritten at its
 * return and stays unchanged for any other weapon.
 */
package com.fentetia.faune.mixin;

import com.fentetia.faune.butin.ButinBaleine;
import com.fentetia.faune.butin.ButinBoreal;
import com.fentetia.faune.butin.ButinGrise;

import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractArrow.class)
public abstract class FlecheFanonMixin {

    /**
     * Les fleches tirees par l'un des arcs de fanon gardent leur elan sous l'eau :
     * leur inertie dans l'eau est portee a 0.99.
     */
    @Inject(method = "getWaterInertia", at = @At("RETURN"), cancellable = true)
    private void fentetiaFaune$inertie(CallbackInfoReturnable<Float> retour) {
        ItemStack arme = ((AbstractArrow) (Object) this).getWeaponItem();
        // A null weapon item, or any item other than these three bows, keeps the original return
        // value.
        if (arme != null && (arme.is(ButinBaleine.ARC.get())
                || arme.is(ButinBoreal.ARC.get())
                || arme.is(ButinGrise.ARC.get()))) {
            retour.setReturnValue(0.99F);
        }
    }
}
