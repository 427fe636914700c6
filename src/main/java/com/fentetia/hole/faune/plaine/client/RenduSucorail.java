package com.fentetia.hole.faune.plaine.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.hole.faune.plaine.Sucorail;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Rend le sucorail incliné selon sa nage (pente de sa vitesse dans l'eau) et penché vers le
 * bas selon son accroche (animAccroche).
 */
public class RenduSucorail extends MobRenderer<Sucorail, ModeleSucorail> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/sucorail.png");

    public RenduSucorail(EntityRendererProvider.Context ctx) {
        super(ctx, new ModeleSucorail(ctx.bakeLayer(ModeleSucorail.COUCHE)), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(Sucorail e) {
        return TEXTURE;
    }

    @Override
    protected void setupRotations(Sucorail e, PoseStack pose, float bob, float lacetCorps, float pt, float echelle) {
        // The base yaw and death rotations are applied first; the pitch below stacks on top of
        // them.
        super.setupRotations(e, pose, bob, lacetCorps, pt, echelle);
        float tangage = 0F;
        // Dans l'eau (hors état 2) : tangage selon la pente de la vitesse réelle.
        if (e.isInWater() && e.etat() != 2) {
            Vec3 v = e.getDeltaMovement();
            double h = Math.sqrt(v.x * v.x + v.z * v.z);
            // Below a squared speed of 1e-4 (about 0.01 block per tick) the direction is noise, so
            // the pitch stays 0.
            if (v.lengthSqr() > 1.0E-4D) {
                // The climb angle is capped at ±0.8 rad, then multiplied by animNage, so the tilt
                // fades in with the swim animation.
                tangage = (float) Mth.clamp(
                        Mth.atan2(v.y, h), -0.8D, 0.8D) * e.animNage;
            }
        }
        // Accroche : penché d'autant plus que l'animation est avancée.
        tangage -= 0.35F * e.animAccroche;
        if (tangage != 0F) {
            float demi = e.getBbHeight() * 0.5F;
            // Rotating between two opposite translations pivots the body on its mid-height instead
            // of its feet.
            pose.translate(0F, demi, 0F);
            pose.mulPose(Axis.XP.rotation(tangage));
            pose.translate(0F, -demi, 0F);
        }
    }
}
