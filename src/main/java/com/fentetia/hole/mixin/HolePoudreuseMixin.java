/*
 * Before vanilla decides whether an entity can walk on powder snow, answers true when
 * Grimpe.portePoudreuse accepts the entity; otherwise vanilla's own check runs.
 */
package com.fentetia.hole.mixin;

import com.fentetia.hole.escalade.Grimpe;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.PowderSnowBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Laisse marcher sur la neige poudreuse les entités que Grimpe reconnaît
 * comme équipées pour cela.
 */
@Mixin(PowderSnowBlock.class)
public class HolePoudreuseMixin {

    @Inject(method = "canEntityWalkOnPowderSnow", at = @At("HEAD"), cancellable = true)
    private static void fentetia_hole$crampons(Entity entite, CallbackInfoReturnable<Boolean> retour) {
        // A false result from Grimpe leaves the return value unset, so this hook never forbids
        // walking that vanilla allows.
        if (Grimpe.portePoudreuse(entite)) {
            retour.setReturnValue(true);
        }
    }
}
