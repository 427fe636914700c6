/*
 * Draws the arpenteur with ModeleArpenteur baked from its layer and a fixed texture, enlarging it
 * sevenfold.
 */
package com.fentetia.hole.faune.plaine.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.faune.plaine.Arpenteur;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** L'arpenteur — rendu à l'échelle 7. */
public class RenduArpenteur extends MobRenderer<Arpenteur, ModeleArpenteur> {
    /**
     * Public, and used both as the shadow radius and as the model scale.
     */
    public static final float ECHELLE = 7f;
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/arpenteur.png");

    public RenduArpenteur(EntityRendererProvider.Context ctx) {
        // Shadow radius equals the scale, 7.
        super(ctx, new ModeleArpenteur(ctx.bakeLayer(ModeleArpenteur.COUCHE)), ECHELLE);
    }

    @Override
    protected void scale(Arpenteur e, PoseStack pose, float pt) {
        // Uniform scale for every entity, babies included.
        pose.scale(ECHELLE, ECHELLE, ECHELLE);
    }

    @Override
    public ResourceLocation getTextureLocation(Arpenteur e) { return TEXTURE; }
}
