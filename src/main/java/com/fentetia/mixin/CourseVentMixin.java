/*
 * Lets a player whose wind run is on (VentEtat.course) stand on water and climb any wall they push
 * against. It does this by forcing true at the head of two LivingEntity queries. When a condition
 * fails, vanilla answers unchanged, and holding sneak turns both effects off.
 */
package com.fentetia.mixin;

import com.fentetia.faction.VentEtat;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Course du vent : le joueur court sur l’eau et grimpe aux murs, sauf s’il est accroupi. */
@Mixin(LivingEntity.class)
public abstract class CourseVentMixin {

    @Inject(method = "canStandOnFluid", at = @At("HEAD"), cancellable = true)
    private void fentetia$surLEau(FluidState fluide, CallbackInfoReturnable<Boolean> retour) {
        LivingEntity soi = (LivingEntity) (Object) this;
        // Only water matches the tag test here, so lava and other fluids keep vanilla behaviour.
        if (soi instanceof Player joueur
            && !joueur.isShiftKeyDown()
            && fluide.is(FluidTags.WATER)
            && VentEtat.course(joueur)) {
            retour.setReturnValue(true);
        }
    }

    @Inject(method = "onClimbable", at = @At("HEAD"), cancellable = true)
    private void fentetia$surLeMur(CallbackInfoReturnable<Boolean> retour) {
        LivingEntity soi = (LivingEntity) (Object) this;
        // horizontalCollision comes from the last move, so climbing needs the player pressed
        // against a block; spectators never climb.
        if (soi instanceof Player joueur
            && joueur.horizontalCollision
            && !joueur.isShiftKeyDown()
            && !joueur.isSpectator()
            && VentEtat.course(joueur)) {
            retour.setReturnValue(true);
        }
    }
}
