/*
 * The glow layer is registered in the constructor once the parent is built. On each frame the
 * parent draws the body with TEXTURE and then runs its layers, where the EyesLayer subclass draws
 * the same model again with LUEUR.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.PoissonLanterne;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Rendu du poisson-lanterne : la texture du modèle puis, par-dessus, une couche
 * de lueur peinte à pleine luminosité.
 */
public class RenduPoissonLanterne extends MobRenderer<PoissonLanterne, ModelePoissonLanterne> {

    private static final ResourceLocation TEXTURE = FauneMod.id("textures/entity/poisson_lanterne.png");
    /**
     * Made once when the class loads and handed back on every renderType call, rather than rebuilt
     * per frame.
     */
    private static final RenderType LUEUR =
            RenderType.eyes(FauneMod.id("textures/entity/poisson_lanterne_lueur.png"));

    public RenduPoissonLanterne(EntityRendererProvider.Context contexte) {
        // 0.25 is the shadow radius passed to the parent.
        super(contexte, new ModelePoissonLanterne(contexte.bakeLayer(ModelePoissonLanterne.COUCHE)), 0.25f);
        // The anonymous layer only supplies the render type. It reuses the parent's model and
        // pose, so the glow follows the body's animation.
        addLayer(new EyesLayer<PoissonLanterne, ModelePoissonLanterne>(this) {
            @Override
            public RenderType renderType() {
                return LUEUR;
            }
        });
    }

    @Override
    public ResourceLocation getTextureLocation(PoissonLanterne poisson) {
        return TEXTURE;
    }
}
