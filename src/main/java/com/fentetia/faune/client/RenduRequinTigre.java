/*
 * Renders RequinTigre at ECHELLE with one texture. Whenever ButinOrque.tonique returns true, the
 * shark is flipped 180 degrees about Z around its hitbox midpoint, so it is drawn belly up.
 */
package com.fentetia.faune.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.faune.betes.RequinTigre;
import com.fentetia.faune.butin.ButinOrque;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class RenduRequinTigre extends MobRenderer<RequinTigre, ModeleRequinTigre> {
    /**
     * 1.04 enlarges the model by 4% on each axis.
     */
    public static final float ECHELLE = 1.04f;

    public RenduRequinTigre(EntityRendererProvider.Context contexte) {
        // The 1.4 shadow radius is fixed, independent of ECHELLE.
        super(contexte, new ModeleRequinTigre(contexte.bakeLayer(ModeleRequinTigre.COUCHE)), 1.4f);
    }

    @Override
    protected void scale(RequinTigre requin, PoseStack pose, float partiel) {
        pose.scale(ECHELLE, ECHELLE, ECHELLE);
    }

    @Override
    protected void setupRotations(RequinTigre requin, PoseStack pose, float balancement, float lacet,
            float partiel, float echelle) {
        super.setupRotations(requin, pose, balancement, lacet, partiel, echelle);
        // When the test is false, the parent's rotations are kept as they are.
        if (ButinOrque.tonique(requin)) {
            float milieu = requin.getBbHeight() * 0.5f;
            // The pivot is half the hitbox height, taken before the scale step. For a box 1.3 high
            // it sits 0.65 up, so the flipped body stays where the upright one was.
            pose.translate(0.0f, milieu, 0.0f);
            pose.mulPose(Axis.ZP.rotationDegrees(180.0f));
            pose.translate(0.0f, -milieu, 0.0f);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(RequinTigre requin) {
        return ModeleRequinTigre.TEXTURE;
    }
}
