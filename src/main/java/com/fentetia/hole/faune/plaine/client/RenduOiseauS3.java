/*
 * One renderer class serves every bird species, with one instance per species. The constructor
 * takes the species and builds the model from that species' geometry and baked layer. It also
 * picks the shadow radius and fixes one texture path from the species name. scale shrinks only
 * babies. getTextureLocation returns the path fixed at construction.
 */
package com.fentetia.hole.faune.plaine.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.faune.plaine.OiseauS3;

import java.util.Locale;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Rendu partagé des espèces d'oiseaux — une texture par espèce. */
public class RenduOiseauS3 extends MobRenderer<OiseauS3, ModeleOiseauS3> {
    private final ResourceLocation texture;

    public RenduOiseauS3(EntityRendererProvider.Context ctx, OiseauS3.Espece e) {
        // Shadow radius is 0.3 for ECHASSINE and PIE_MOUSSE and 0.2 for any other species.
        super(ctx, new ModeleOiseauS3(ctx.bakeLayer(ModeleOiseauS3.geo(e).couche()), ModeleOiseauS3.geo(e)),
                (e == OiseauS3.Espece.ECHASSINE || e == OiseauS3.Espece.PIE_MOUSSE) ? 0.3F : 0.2F);
        // Locale.ROOT keeps the lowercasing independent of the machine's locale, so a species
        // named ECHASSINE maps to textures/entity/hole/echassine.png.
        this.texture = ResourceLocation.fromNamespaceAndPath(
                "fentetia_hole", "textures/entity/hole/" + e.name().toLowerCase(Locale.ROOT) + ".png");
    }

    @Override
    protected void scale(OiseauS3 e, PoseStack pose, float pt) {
        // Adults get no scaling here and render at model size.
        if (e.isBaby()) pose.scale(0.6F, 0.6F, 0.6F);
    }

    @Override
    public ResourceLocation getTextureLocation(OiseauS3 e) {
        return this.texture;
    }
}
