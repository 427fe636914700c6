package com.fentetia.hole.mixin;

import com.fentetia.hole.strate9.PlateformeQuai;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Une entité à bord d'une plateforme de quai n'est jamais vue par le serveur
 * comme sans bloc autour d'elle.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class HoleVolPontMixin {

    /**
     * For an entity aboard a quay platform, the server always sees blocks around it. Every other
     * entity gets vanilla's answer.
     */
    @Inject(method = "noBlocksAround", at = @At("HEAD"), cancellable = true)
    private void fentetia_hole$pont(Entity entite, CallbackInfoReturnable<Boolean> cir) {
        if (PlateformeQuai.aBord(entite)) {
            cir.setReturnValue(false);
        }
    }
}
