package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fentetia.client.vfx.Cadre;
import com.fentetia.client.vfx.Vent;
import com.fentetia.entity.SphereVentEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** La sphère de vent : trois sphères imbriquées qui tournent, un disque au sol et des anneaux qui
    défilent autour. */
public class SphereVentRenderer extends EntityRenderer<SphereVentEntity> {

    public SphereVentRenderer(EntityRendererProvider.Context contexte) {
        super(contexte);
        shadowRadius = 0.4f;
    }

    @Override
    public void render(SphereVentEntity sphere, float yaw, float partiel, PoseStack pose,
                       MultiBufferSource tampons, int lumiere) {
        float age = sphere.tickCount + partiel;
        // Horizontal speed in blocks per tick. It speeds up both the scroll and the outer roll.
        float vitesse = (float) sphere.getDeltaMovement().horizontalDistance();
        float tour = age * (0.25f + vitesse * 0.8f); // la vitesse accélère le défilement

        pose.pushPose();
        pose.translate(0f, 0.45f, 0f);
        pose.mulPose(Axis.YP.rotationDegrees(-sphere.getYRot())); // orientée selon le cap de la sphère

        // Cage extérieure, qui roule plus vite quand la sphère avance.
        pose.mulPose(Axis.XP.rotationDegrees(age * (8f + vitesse * 60f)));
        VertexConsumer dehors = tampons.getBuffer(Vent.souffle(tour, age * 0.1f));
        Vent.sphere(pose.last(), dehors, 0.52f, 18, 12, 0.9f, 3f);

        // Cage transversale : elle défile dans l'autre sens, plus vite.
        pose.mulPose(Axis.ZP.rotationDegrees(90f));
        VertexConsumer milieu = tampons.getBuffer(Vent.souffle(-tour * 1.3f, 0f));
        Vent.sphere(pose.last(), milieu, 0.42f, 16, 10, 0.8f, 2f);

        // Le noyau, plus serré encore.
        pose.mulPose(Axis.XP.rotationDegrees(55f));
        VertexConsumer coeur = tampons.getBuffer(Vent.souffle(tour * 1.8f, age * 0.3f));
        Vent.sphere(pose.last(), coeur, 0.30f, 14, 8, 0.85f, 2f);
        // Restores the entity origin, so the disc and rings are neither raised nor rotated.
        pose.popPose();

        // Le disque au sol.
        VertexConsumer sol = tampons.getBuffer(Vent.souffle(age * 0.2f, 0f));
        Vent.disque(pose.last(), sol, 0.25f, 1.1f, -0.3f, 20, 0.7f, 0f, 3f);

        // Les anneaux qui défilent autour de la sphère.
        Cadre c = Cadre.de(pose);
        VertexConsumer trainees = tampons.getBuffer(Vent.trainees());
        for (int i = 0; i < 3; i++) {
            // The three rings start about 1.05 rad apart and all tilt slowly with age.
            float incl = i * 1.05f + age * 0.02f;
            // The centre height of 0.45 matches the translation used for the cages.
            Vent.bague(c, trainees, 0f, 0.45f, 0f, 0.62f, 1f, 0f, 0f,
                    0f, Mth.cos(incl), Mth.sin(incl), age * 0.2f + i * 0.33f, 0.10f, 0.85f);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(SphereVentEntity entite) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
