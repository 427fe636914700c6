/*
 * Renders the Griffaile with a 0.7 shadow radius, a fixed texture and a glowing EyesLayer overlay.
 * setupRotations adds a flip driven by the entity's animPlie and the view pitch on top of the
 * standard body rotations. getFlipDegrees doubles the death tilt to 180.
 */
package com.fentetia.hole.faune.s4.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.hole.faune.s4.Griffaile;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

public class RenduGriffaile extends MobRenderer<Griffaile, ModeleGriffaile> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/griffaile.png");
    private static final RenderType LUEUR = RenderType.eyes(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/griffaile_lueur.png"));
    /** Hauteur du pivot des rotations (à mi-corps environ). */
    static final float PIVOT = 0.45f;

    public RenduGriffaile(EntityRendererProvider.Context ctx) {
        super(ctx, new ModeleGriffaile(ctx.bakeLayer(ModeleGriffaile.COUCHE)), 0.7f);
        // Couche lumineuse.
        addLayer(new EyesLayer<Griffaile, ModeleGriffaile>(this) {
            @Override public RenderType renderType() { return LUEUR; }
        });
    }

    @Override public ResourceLocation getTextureLocation(Griffaile e) { return TEXTURE; }

    /** Retournement (animPlie) et tangage de la vue, appliqués autour d'un pivot
     *  à mi-corps pour que le corps tourne sur lui-même et non autour des pieds. */
    @Override
    protected void setupRotations(Griffaile e, PoseStack pose, float bob, float lacetCorps, float pt, float echelle) {
        // Super runs first, so the body yaw and death tilt are already on the stack and the flip
        // and pitch below are applied in the body's own frame.
        super.setupRotations(e, pose, bob, lacetCorps, pt, echelle);
        float pl = e.animPlie;
        // Pitch fades out as the flip completes. At pl 0.5 only half the view pitch is applied,
        // and at pl 1 none.
        float tangage = e.getViewXRot(pt) * (1f - pl);
        // Moving up to PIVOT, rotating, then moving back by the same amount centres both rotations
        // on that height. Dropping either translate would shift the whole model.
        pose.translate(0f, PIVOT, 0f);
        // Near-zero angles are skipped, so no rotation is pushed when the entity is unflipped or
        // level.
        if (pl > 0.001f) pose.mulPose(Axis.XP.rotationDegrees(180f * pl));
        if (Math.abs(tangage) > 0.01f) pose.mulPose(Axis.XP.rotationDegrees(tangage));
        pose.translate(0f, -PIVOT, 0f);
    }

    @Override protected float getFlipDegrees(Griffaile e) { return 180f; }
}
