package com.fentetia.hole.faune.fond.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.hole.faune.fond.Guettemare;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Rendu de la Guettemare : texture, lueur émissive, ombre qui s'efface avec le guet, et corps
 * incliné dans le sens du mouvement pendant le bond ou la nage.
 */
public class RenduGuettemare extends MobRenderer<Guettemare, ModeleGuettemare> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/guettemare.png");
    // Lueur auto-éclairée (eyes) : visible même dans le noir.
    private static final RenderType LUEUR = RenderType.eyes(ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/guettemare_lueur.png"));

    public RenduGuettemare(EntityRendererProvider.Context ctx) {
        super(ctx, new ModeleGuettemare(ctx.bakeLayer(ModeleGuettemare.COUCHE)), 0.6f);
        addLayer(new Lueur(this));
    }

    @Override
    public ResourceLocation getTextureLocation(Guettemare e) { return TEXTURE; }

    /** L'ombre au sol s'efface à mesure que {@code animGuet} approche 1. */
    @Override
    public void render(Guettemare e, float lacet, float pt, PoseStack pose, MultiBufferSource tampons, int lumiere) {
        // Radius 0.6 at animGuet 0 and none at 1; 0.5 gives 0.3.
        shadowRadius = 0.6f * (1f - e.animGuet);
        super.render(e, lacet, pt, pose, tampons, lumiere);
    }

    /** Le corps s'incline dans le sens de sa vitesse pendant le bond ou la nage, autour du centre
     *  de la hitbox ; l'angle est lissé dans {@code e.rendTangage} côté client. */
    @Override
    protected void setupRotations(Guettemare e, PoseStack pose, float animOrigine, float yBody, float pt, float totalH) {
        super.setupRotations(e, pose, animOrigine, yBody, pt, totalH);
        // The bond tilts at full weight and swimming at 60%.
        float w = Math.max(e.animBond, e.animNage * 0.6f);
        if (w > 0.01f) {
            Vec3 v = e.getDeltaMovement();
            double hz = Math.sqrt(v.x * v.x + v.z * v.z);
            // Velocity pitch is atan2 of vertical over horizontal speed, clamped to ±1.1 rad.
            // Speeds under 0.01 aim for level.
            float cible = v.lengthSqr() > 1e-4 ? (float) Mth.clamp(Mth.atan2(v.y, hz), -1.1, 1.1) : 0f;
            // Covers 30% of the remaining gap on each call.
            e.rendTangage += (cible - e.rendTangage) * 0.3f;
            float h = e.getBbHeight() * 0.5f;
            // Rotating between these two moves pivots the body on the hitbox centre instead of the
            // feet.
            pose.translate(0f, h, 0f);
            pose.mulPose(Axis.XP.rotation(e.rendTangage * w));
            pose.translate(0f, -h, 0f);
        } else {
            // Cleared so the next bond or swim starts level.
            e.rendTangage = 0f;
        }
    }

    private static final class Lueur extends EyesLayer<Guettemare, ModeleGuettemare> {
        Lueur(RenderLayerParent<Guettemare, ModeleGuettemare> p) { super(p); }
        @Override public RenderType renderType() { return LUEUR; }
    }
}
