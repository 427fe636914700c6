package com.fentetia.mixin;

import com.fentetia.navire.SommeilNavire;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Dans un lit de navire, le dormeur n’est pas recalé sur la position du lit si {@link SommeilNavire} l’empêche. */
@Mixin(LivingEntity.class)
public abstract class LivingEntitySommeilNavireMixin {

    /**
     * Cancelling at HEAD skips the whole repositioning. Only sleeping entities are checked; all
     * others are always moved onto the bed as in vanilla.
     */
    @Inject(method = "setPosToBed", at = @At("HEAD"), cancellable = true)
    private void fentetia$litDuBord(BlockPos pos, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self.isSleeping() && SommeilNavire.empecherSnapDuLit(self, pos)) {
            ci.cancel();
        }
    }
}
