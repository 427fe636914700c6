package com.fentetia.mixin;

import com.fentetia.item.BatonPlaneurItem;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Starts gliding straight away when the glider is open and the player is an
 * air master, airborne, not already gliding, out of water and not levitating.
 */
@Mixin(Player.class)
public abstract class PlaneurDepartMixin {

    /**
     * Runs before vanilla's own start checks; when every check below passes, those vanilla checks
     * are skipped entirely.
     */
    @org.spongepowered.asm.mixin.injection.Inject(method = "tryToStartFallFlying",
            at = @org.spongepowered.asm.mixin.injection.At("HEAD"),
            cancellable = true)
    private void fentetia$planeur(org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Boolean> retour) {
        Player joueur = (Player) (Object) this;
        // If either check fails, the call falls through to vanilla unchanged.
        if (!BatonPlaneurItem.planeurOuvert(joueur)
                || !BatonPlaneurItem.maitreDeLAir(joueur)) {
            return;
        }
        if (joueur.onGround() || joueur.isFallFlying() || joueur.isInWater()
                || joueur.hasEffect(net.minecraft.world.effect.MobEffects.LEVITATION)) {
            return;
        }
        joueur.startFallFlying();
        // Setting true cancels vanilla's method, so the caller sees a successful start.
        retour.setReturnValue(true);
    }
}
