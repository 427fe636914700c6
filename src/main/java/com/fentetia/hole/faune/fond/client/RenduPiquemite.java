package com.fentetia.hole.faune.fond.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.hole.faune.fond.Piquemite;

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
 * Rendu du Piquemite : texture, lueur émissive ({@link EyesLayer}), enfoncement dans le sol
 * (8 tics pour s'enfoncer, 12 pour ressortir) avec l'ombre qui s'efface, tremblement à l'état 1
 * et inclinaison dans le sens du mouvement pendant le bond.
 */
public class RenduPiquemite extends MobRenderer<Piquemite, ModelePiquemite> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/piquemite.png");
    // Lueur auto-éclairée (eyes) : visible même dans le noir.
    private static final RenderType LUEUR = RenderType.eyes(ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/piquemite_lueur.png"));

    /** Enfoncement maximal sous la surface, en blocs. */
    static final float ENFONCE = 0.42f;

    public RenduPiquemite(EntityRendererProvider.Context ctx) {
        super(ctx, new ModelePiquemite(ctx.bakeLayer(ModelePiquemite.COUCHE)), 0.35f);
        addLayer(new Lueur(this));
    }

    @Override
    public ResourceLocation getTextureLocation(Piquemite e) { return TEXTURE; }

    @Override
    public void render(Piquemite e, float lacet, float pt, PoseStack pose, MultiBufferSource tampons, int lumiere) {
        // L'ombre fond à mesure qu'il s'enfonce.
        shadowRadius = 0.35f * (1f - e.rendEnfoui);
        super.render(e, lacet, pt, pose, tampons, lumiere);
    }

    @Override
    protected void setupRotations(Piquemite e, PoseStack pose, float animOrigine, float yBody, float pt, float totalH) {
        float age = e.tickCount + pt;
        // Tics since the last call, clamped to 0..10. The first call uses 100, so rendEnfoui snaps
        // straight to 0 or 1, since 100/8 and 100/12 both exceed 1.
        float dt = Float.isNaN(e.rendAge) ? 100f : Mth.clamp(age - e.rendAge, 0f, 10f);
        e.rendAge = age;
        byte etat = e.etat();
        // Enfoncement local, avancé selon le temps écoulé : s'enfonce en 8 tics à l'état 0,
        // ressort en 12 tics sinon.
        if (etat == 0) e.rendEnfoui = Math.min(1f, e.rendEnfoui + dt / 8f);
        else e.rendEnfoui = Math.max(0f, e.rendEnfoui - dt / 12f);
        // Sideways shake of ±0.025 blocks, only in state 1.
        float tr = etat == 1 ? 0.025f * Mth.sin(age * 2.7f) : 0f;
        // Applied before super.setupRotations so the body's yaw does not turn the offset. The mob
        // sinks straight down, at most 0.42 blocks.
        pose.translate(tr, -ENFONCE * e.rendEnfoui, 0f);
        super.setupRotations(e, pose, animOrigine, yBody, pt, totalH);
        // Pendant le bond, tangage selon la direction de la vitesse, autour du centre de la hitbox.
        if (e.animBond > 0.01f) {
            Vec3 v = e.getDeltaMovement();
            double hz = Math.sqrt(v.x * v.x + v.z * v.z);
            // Pitch of the velocity, clamped to ±1 rad and level below a speed of 0.01. It is
            // weighted by animBond each frame with no smoothing.
            float cible = v.lengthSqr() > 1e-4 ? (float) Mth.clamp(Mth.atan2(v.y, hz), -1.0, 1.0) : 0f;
            float h = e.getBbHeight() * 0.5f;
            // Pivot on the hitbox centre instead of the feet.
            pose.translate(0f, h, 0f);
            pose.mulPose(Axis.XP.rotation(cible * e.animBond));
            pose.translate(0f, -h, 0f);
        }
    }

    private static final class Lueur extends EyesLayer<Piquemite, ModelePiquemite> {
        Lueur(RenderLayerParent<Piquemite, ModelePiquemite> p) { super(p); }
        @Override public RenderType renderType() { return LUEUR; }
    }
}
