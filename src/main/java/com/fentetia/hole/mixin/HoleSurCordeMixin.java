/*
 * Adjusts player climbing in two places. SurCorde.vitesse may replace the motion returned by
 * handleOnClimbable. onClimbable is forced false when SurCorde.lache says the player lets go.
 * Non-player entities keep vanilla behaviour.
 */
package com.fentetia.hole.mixin;

import com.fentetia.hole.escalade.SurCorde;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Laisse SurCorde ajuster la vitesse d'escalade des joueurs et leur faire
 * lâcher prise.
 */
@Mixin(LivingEntity.class)
public abstract class HoleSurCordeMixin {

    @Shadow protected boolean jumping;

    @Inject(method = "handleOnClimbable", at = @At("RETURN"), cancellable = true)
    private void fentetia_hole$surCorde(Vec3 vecteur, CallbackInfoReturnable<Vec3> cir) {
        LivingEntity entite = (LivingEntity) (Object) this;
        if (entite instanceof Player) {
            // Receives vanilla's already adjusted motion and the shadowed jump flag. A null answer
            // keeps vanilla's vector.
            Vec3 nouvelle = SurCorde.vitesse(entite, cir.getReturnValue(), jumping);
            if (nouvelle != null) {
                cir.setReturnValue(nouvelle);
            }
        }
    }

    @Inject(method = "onClimbable", at = @At("HEAD"), cancellable = true)
    private void fentetia_hole$lache(CallbackInfoReturnable<Boolean> cir) {
        // Checked at HEAD, so vanilla's climbable test is skipped for a player who has let go, and
        // the false result stops the climb.
        if ((Object) this instanceof Player joueur && SurCorde.lache(joueur)) {
            cir.setReturnValue(false);
        }
    }
}
