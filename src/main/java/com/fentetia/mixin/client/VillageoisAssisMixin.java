/*
 * Poses a villager as seated when its vehicle is a SiegeAstreDe whose shouldRiderSit returns true:
 * the legs are folded forward and splayed, and the jacket part is shortened vertically. A head
 * hook first restores the jacket scale to 1 and the leg Z rotations to 0, because those values
 * stay on the model parts between calls. Without that reset, a seated pose would carry over to the
 * next villager drawn with the same model. The tail hook then applies the seated values after the
 * normal animation has run.
 */
package com.fentetia.mixin.client;

import com.fentetia.astrede.SiegeAstreDe;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Assied le villageois sur un {@link SiegeAstreDe} : jambes pliées et robe raccourcie,
 *  rétablie à pleine hauteur à chaque image. */
@Mixin(VillagerModel.class)
public class VillageoisAssisMixin {
    @Shadow private ModelPart root;
    @Shadow private ModelPart rightLeg;
    @Shadow private ModelPart leftLeg;

    @Inject(method = "setupAnim", at = @At("HEAD"))
    private void fentetia$robeDroite(Entity entite, float membre, float amplitude, float age,
                                   float tete, float tangage, CallbackInfo ci) {
        this.robe(1f);
        this.rightLeg.zRot = 0f;
        this.leftLeg.zRot = 0f;
    }

    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void fentetia$assis(Entity entite, float membre, float amplitude, float age, float tete,
                              float tangage, CallbackInfo ci) {
        // Both conditions are needed: a villager on a seat whose shouldRiderSit is false keeps the
        // normal animation.
        if (!(entite.getVehicle() instanceof SiegeAstreDe siege) || !siege.shouldRiderSit()) return;
        this.rightLeg.xRot = -1.45f;
        this.rightLeg.yRot = 0.28f;
        this.rightLeg.zRot = 0.08f;
        this.leftLeg.xRot = -1.45f;
        this.leftLeg.yRot = -0.28f;
        this.leftLeg.zRot = -0.08f;
        this.robe(0.62f);
    }

    /**
     * Looks the jacket up by name under body and does nothing if either part is absent, so models
     * without these children are left untouched.
     */
    private void robe(float echelle) {
        if (!this.root.hasChild("body")) return;
        ModelPart corps = this.root.getChild("body");
        if (corps.hasChild("jacket")) corps.getChild("jacket").yScale = echelle;
    }
}
