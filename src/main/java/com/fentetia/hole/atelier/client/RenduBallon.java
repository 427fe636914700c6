/*
 * Draws the balloon entity each frame. It bakes ModeleBallon's layer once, then render turns the
 * model to the interpolated yaw and flips it from model space into world space. It then advances
 * the animation with a partial-tick age and draws with one fixed texture before the base renderer
 * runs.
 */
package com.fentetia.hole.atelier.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.hole.atelier.BallonColis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class RenduBallon extends EntityRenderer<BallonColis> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/ballon_colis.png");

    private final ModeleBallon modele;

    public RenduBallon(EntityRendererProvider.Context c) {
        super(c);
        this.modele = new ModeleBallon(c.bakeLayer(ModeleBallon.COUCHE));
        // Shadow radius in blocks.
        this.shadowRadius = 0.45f;
    }

    @Override
    public void render(BallonColis e, float yaw, float pt, PoseStack p, MultiBufferSource buf, int light) {
        p.pushPose();
        // le modele est monte vers le haut -> on le retourne pour qu'il se tienne
        p.mulPose(Axis.YP.rotationDegrees(180f - Mth.rotLerp(pt, e.yRotO, e.getYRot())));
        // Negating x and y turns the model's Y-down layout upright.
        p.scale(-1f, -1f, 1f);
        // Applied after the scale, so it acts in flipped space. The basket bottom sits at model y
        // 24 = 1.5 blocks, and (1.5 - 1.501) × -1 = 0.001, just above the entity's position.
        p.translate(0, -1.501f, 0);
        // Adding pt keeps the sway smooth between ticks; the other arguments are unused by
        // setupAnim.
        modele.setupAnim(e, 0, 0, e.tickCount + pt, 0, 0);
        // An opaque white tint leaves the texture colours unchanged.
        modele.renderToBuffer(p, buf.getBuffer(modele.renderType(TEXTURE)), light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        // Popped before super so the base renderer works in the unflipped pose.
        p.popPose();
        super.render(e, yaw, pt, p, buf, light);
    }

    @Override
    public ResourceLocation getTextureLocation(BallonColis e) {
        return TEXTURE;
    }
}
