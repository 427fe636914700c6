/*
 * After vanilla collide clips an entity's movement against blocks, NavireCollisions.borner clips
 * it again against ship hulls, and that result becomes the return value.
 */
package com.fentetia.mixin;

import com.fentetia.navire.NavireCollisions;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Borne le déplacement de chaque entité contre les coques des navires, après la collision avec le décor. */
@Mixin(Entity.class)
public abstract class EntityNavireCollisionMixin {

    @Inject(method = "collide", at = @At("RETURN"), cancellable = true)
    private void fentetia$bornerContreLesCoques(Vec3 mouvement, CallbackInfoReturnable<Vec3> cir) {
        Entity self = (Entity) (Object) this;
        // Entities with noPhysics skip the hull clipping.
        if (self.noPhysics) return;

        Vec3 apresDecor = cir.getReturnValue();
        Vec3 apresCoques = NavireCollisions.borner(self, apresDecor);
        // This is a reference test: the return value is replaced only when borner hands back a
        // different object than it received.
        if (apresCoques != apresDecor) {
            cir.setReturnValue(apresCoques);
        }
    }
}
