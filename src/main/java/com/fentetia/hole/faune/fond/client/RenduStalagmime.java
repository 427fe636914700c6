/*
 * Renders the Stalagmime mob with its texture, a self-lit glow layer and a body that sinks into
 * the ground. The sunk fraction comes from ModeleStalagmime.enfoncement, based on the state and
 * the ticks spent in it. Both render and setupRotations compute it again from the same tickCount
 * plus partial tick, so the shadow and the downward offset stay in step without any shared state.
 */
package com.fentetia.hole.faune.fond.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.faune.fond.Stalagmime;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Rendu du Stalagmime : texture, lueur émissive ({@link EyesLayer}), enfoncement dans le sol
 * calculé par {@link ModeleStalagmime#enfoncement} avec l'ombre qui s'efface, et tremblement
 * à l'état 1.
 */
public class RenduStalagmime extends MobRenderer<Stalagmime, ModeleStalagmime> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/stalagmime.png");
    // Lueur auto-éclairée (eyes) : visible même dans le noir.
    private static final RenderType LUEUR = RenderType.eyes(ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/stalagmime_lueur.png"));

    /** Enfoncement maximal sous la surface, en blocs. */
    static final float ENFONCE = 1.0f;

    public RenduStalagmime(EntityRendererProvider.Context ctx) {
        // The 0.7 shadow radius passed here is only a starting value, because render overwrites
        // shadowRadius on every frame.
        super(ctx, new ModeleStalagmime(ctx.bakeLayer(ModeleStalagmime.COUCHE)), 0.7f);
        addLayer(new Lueur(this));
    }

    @Override
    public ResourceLocation getTextureLocation(Stalagmime e) { return TEXTURE; }

    @Override
    public void render(Stalagmime e, float lacet, float pt, PoseStack pose, MultiBufferSource tampons, int lumiere) {
        float enf = ModeleStalagmime.enfoncement(e, e.tickCount + pt);
        // Squaring makes the shadow shrink faster than the body sinks: at enf 0.5 the radius is
        // 0.7 × 0.25 = 0.175, and at full depth it is 0.
        shadowRadius = 0.7f * (1f - enf) * (1f - enf);   // l'ombre fond en s'enfonçant
        super.render(e, lacet, pt, pose, tampons, lumiere);
    }

    @Override
    protected void setupRotations(Stalagmime e, PoseStack pose, float animOrigine, float yBody, float pt, float totalH) {
        float enf = ModeleStalagmime.enfoncement(e, e.tickCount + pt);
        // The shake only happens in state 1, and it fades by (1 - enf), so a fully buried mob
        // stays still.
        float tr = e.etat() == 1 ? 0.025f * Mth.sin((e.tickCount + pt) * 2.9f) * (1f - enf) : 0f;
        // This translation runs before the parent applies the body yaw, so the shake stays along
        // world X and the sink goes straight down, up to ENFONCE, which is one block.
        pose.translate(tr, -ENFONCE * enf, 0f);
        super.setupRotations(e, pose, animOrigine, yBody, pt, totalH);
    }

    private static final class Lueur extends EyesLayer<Stalagmime, ModeleStalagmime> {
        Lueur(RenderLayerParent<Stalagmime, ModeleStalagmime> p) { super(p); }
        @Override public RenderType renderType() { return LUEUR; }
    }
}
