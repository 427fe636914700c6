/*
 * Renders Espadon with one texture. When it is on the ground and not swimming, it is rolled 75
 * degrees about Z around the middle of its hitbox, so it is drawn tipped onto its side.
 */
package com.fentetia.faune.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.faune.betes.Espadon;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Rendu de l'espadon. */
public class RenduEspadon extends MobRenderer<Espadon, ModeleEspadon> {

    public RenduEspadon(EntityRendererProvider.Context contexte) {
        // Shadow radius 1.0. There is no scale override, so the model is drawn at its baked size.
        super(contexte, new ModeleEspadon(contexte.bakeLayer(ModeleEspadon.COUCHE)), 1.0f);
    }

    @Override
    public ResourceLocation getTextureLocation(Espadon espadon) {
        return ModeleEspadon.TEXTURE;
    }

    @Override
    protected void setupRotations(Espadon espadon, PoseStack pose, float balancement, float lacet,
            float partiel, float echelle) {
        super.setupRotations(espadon, pose, balancement, lacet, partiel, echelle);
        // Both conditions must hold. A grounded swordfish whose nage() is true, or one off the
        // ground, keeps the parent's upright pose.
        if (!espadon.nage() && espadon.onGround()) {
            float milieu = espadon.getBbHeight() * 0.5f;
            // Translate up half the box height, roll, then translate back, so the pivot is the
            // midpoint. For a box 0.8 high the pivot sits 0.4 up. Rolling at the origin would
            // instead swing the body out beside its hitbox.
            pose.translate(0.0f, milieu, 0.0f);
            pose.mulPose(Axis.ZP.rotationDegrees(75.0f));
            pose.translate(0.0f, -milieu, 0.0f);
        }
    }
}
