package com.fentetia.mixin;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;

/**
 * While the glider is open, takes over {@code updateFallFlying} for air
 * masters: the server keeps or stops gliding itself and the vanilla update is
 * skipped.
 */
@Mixin(net.minecraft.world.entity.LivingEntity.class)
public abstract class PlaneurVolMixin {

    /**
     * Cancels at HEAD, so for an air master with the glider open the vanilla update never runs, on
     * client or server.
     */
    @org.spongepowered.asm.mixin.injection.Inject(method = "updateFallFlying",
            at = @org.spongepowered.asm.mixin.injection.At("HEAD"),
            cancellable = true)
    private void fentetia$planeur(org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        net.minecraft.world.entity.LivingEntity soi =
                (net.minecraft.world.entity.LivingEntity) (Object) this;
        if (!(soi instanceof Player joueur)
                || !com.fentetia.item.BatonPlaneurItem.planeurOuvert(joueur)
                || !com.fentetia.item.BatonPlaneurItem.maitreDeLAir(joueur)) {
            return;
        }

        // Same conditions as starting a glide, plus riding: a passenger cannot keep gliding.
        boolean vole = joueur.isFallFlying() && !joueur.onGround()
                && !joueur.isPassenger() && !joueur.isInWater()
                && !joueur.hasEffect(net.minecraft.world.effect.MobEffects.LEVITATION);
        // Only the server changes the gliding flag; the client just skips vanilla's update.
        if (!joueur.level().isClientSide()) {
            if (vole) {
                // Re-asserted every tick while the conditions hold.
                joueur.startFallFlying();
            } else if (joueur.isFallFlying()) {
                joueur.stopFallFlying();
            }
        }
        // Skip the vanilla update on both sides.
        ci.cancel();
        return;
    }
}
