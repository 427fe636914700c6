package com.fentetia.hole.faune.plaine.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.faune.plaine.Rubanelle;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

// Rendu de la rubanelle — agrandie via la passe de rendu (pose.scale), pas via le modèle.
public class RenduRubanelle extends MobRenderer<Rubanelle, ModeleRubanelle> {

    /** Multiplicateur d'échelle du rendu (pas du modèle). */
    public static final float ECHELLE = 1.5F;

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/rubanelle.png");

    public RenduRubanelle(EntityRendererProvider.Context ctx) {
        // The 0.9 shadow is fixed; changing ECHELLE does not resize it.
        super(ctx, new ModeleRubanelle(ctx.bakeLayer(ModeleRubanelle.COUCHE)), 0.9F);
    }

    @Override
    protected void scale(Rubanelle e, PoseStack pose, float pt) {
        // Age is not checked, so babies also render at 1.5×. The hitbox is not affected by this
        // scale.
        pose.scale(ECHELLE, ECHELLE, ECHELLE);
    }

    @Override
    public ResourceLocation getTextureLocation(Rubanelle e) {
        return TEXTURE;
    }
}
