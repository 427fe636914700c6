/*
 * Adds ship collisions to two player movement checks. canFallAtLeast is checked after the original
 * has run, and a true result becomes false when a hull lies in the probed box below the feet.
 * maybeBackOffFromEdge is intercepted first, and when the player is sneaking on ground above a
 * ship, the ship computes the held-back movement.
 */
package com.fentetia.mixin;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Lets a ship's hull count as ground for the player: no falling through it,
 * and sneaking holds the player back at the edge of the deck.
 */
@Mixin(Player.class)
public abstract class PlayerNavireBordMixin {

    @Shadow protected abstract boolean isStayingOnGroundSurface();

    @Shadow private boolean isAboveGround(float maxUpStep) {
        throw new AssertionError();
    }

    // A hull just below the feet means the player cannot fall there.
    @org.spongepowered.asm.mixin.injection.Inject(method = "canFallAtLeast",
            at = @org.spongepowered.asm.mixin.injection.At("RETURN"),
            cancellable = true)
    private void fentetia$solDuPont(double x, double z, float distance,
                                  org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Boolean> cir) {
        // A false answer already means the player is supported, so only a "can fall" answer needs
        // the hull check.
        if (!cir.getReturnValueZ()) {
            return;
        }
        net.minecraft.world.entity.player.Player self =
                (net.minecraft.world.entity.player.Player) (Object) this;
        net.minecraft.world.phys.AABB boite = self.getBoundingBox();
        // The probe is the player's footprint shifted by (x, z), reaching from the feet down by
        // distance plus 1.0E-5. For example, with minY 64.0 and distance 0.6, it spans about
        // 63.39999 to 64.0.
        net.minecraft.world.phys.AABB dessous = new net.minecraft.world.phys.AABB(
                boite.minX + x, (boite.minY - distance) - 1.0E-5F,
                boite.minZ + z, boite.maxX + x, boite.minY,
                boite.maxZ + z);
        if (com.fentetia.navire.NavireCollisions.coqueDans(self, dessous)) {
            cir.setReturnValue(false);
        }
    }

    @org.spongepowered.asm.mixin.injection.Inject(method = "maybeBackOffFromEdge",
            at = @org.spongepowered.asm.mixin.injection.At("HEAD"),
            cancellable = true)
    private void fentetia$bordDuPont(net.minecraft.world.phys.Vec3 mouvement,
                                   net.minecraft.world.entity.MoverType type,
                                   org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<net.minecraft.world.phys.Vec3> cir) {
        net.minecraft.world.entity.player.Player self =
                (net.minecraft.world.entity.player.Player) (Object) this;
        float marche = self.maxUpStep();
        // The hook steps aside, leaving the original edge logic to run, when the player is flying
        // or moving upward. It also steps aside when the move is not self- or player-driven, or
        // when the player is not staying on ground surface or not above ground within step height.
        if (self.getAbilities().flying || mouvement.y > 0.0D
                || (type != net.minecraft.world.entity.MoverType.SELF
                        && type != net.minecraft.world.entity.MoverType.PLAYER)
                || !isStayingOnGroundSurface() || !isAboveGround(marche)) {
            return;
        }
        com.fentetia.navire.NavireEntity navire =
                com.fentetia.navire.NavireCollisions.navireSous(self, marche);
        // With no ship under the player, the original edge handling runs unchanged.
        if (navire != null) {
            cir.setReturnValue(navire.retenirAuBord(self, mouvement, marche));
        }
    }
}
