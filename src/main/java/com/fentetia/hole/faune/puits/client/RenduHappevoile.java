/*
 * Draws the winged mob with its base texture, a glowing eyes-style overlay, a uniform scale of
 * ECHELLE and an extra body tilt. The tilt reads animAccroche, the weight that ModeleHappevoile
 * eases and stores on the entity, so the renderer and the model share that field.
 */
package com.fentetia.hole.faune.puits.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.hole.faune.puits.Happevoile;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Happevoile : texture, couche lumineuse, échelle et bascule du corps. L'animation
 * vit dans le modèle.
 */
public class RenduHappevoile extends MobRenderer<Happevoile, ModeleHappevoile> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/happevoile.png");
    /**
     * RenderType.eyes draws this texture as a glowing overlay, through the EyesLayer added in the
     * constructor.
     */
    private static final RenderType LUEUR = RenderType.eyes(
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/happevoile_lueur.png"));
    static final float ECHELLE = 1.3F;
    // Hauteur du pivot de la bascule.
    static final float PIVOT = 1.1F;
    static final float RECUL = 3.0F;

    public RenduHappevoile(EntityRendererProvider.Context ctx) {
        // 2.0 is the shadow radius passed to MobRenderer.
        super(ctx, new ModeleHappevoile(ctx.bakeLayer(ModeleHappevoile.COUCHE)), 2.0F);
        addLayer(new EyesLayer<>(this) {
            @Override
            public RenderType renderType() {
                return LUEUR;
            }
        });
    }

    @Override
    public ResourceLocation getTextureLocation(Happevoile e) {
        return TEXTURE;
    }

    @Override
    protected void setupRotations(Happevoile e, PoseStack pose, float bob, float lacetCorps, float pt, float echelle) {
        super.setupRotations(e, pose, bob, lacetCorps, pt, echelle);
        // Bascule autour du pivot : suit le tangage de la vue en vol, et tend vers
        // 90° accroché, l'origine reculée de RECUL d'autant.
        float ac = e.animAccroche;
        // Lifting to PIVOT before the rotation and dropping back after it makes the turn happen
        // around that height. The z shift grows with ac. For example, ac = 0.5 with a view pitch
        // of 20 gives 45 + 10 = 55 degrees and a z offset of -1.5.
        pose.translate(0.0F, PIVOT, -RECUL * ac);
        pose.mulPose(Axis.XP.rotationDegrees(90.0F * ac + e.getViewXRot(pt) * (1.0F - ac)));
        pose.translate(0.0F, -PIVOT, 0.0F);
    }

    @Override
    protected void scale(Happevoile e, PoseStack pose, float pt) {
        pose.scale(ECHELLE, ECHELLE, ECHELLE);
    }
}
