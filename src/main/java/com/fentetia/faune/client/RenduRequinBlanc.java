/*
 * Renders RequinBlanc with one texture. Whenever ButinOrque.tonique returns true for it, the shark
 * is rolled 180 degrees about Z around the middle of its hitbox, so it is drawn upside down.
 */
package com.fentetia.faune.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.faune.betes.RequinBlanc;
import com.fentetia.faune.butin.ButinOrque;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class RenduRequinBlanc extends MobRenderer<RequinBlanc, ModeleRequinBlanc> {
    public RenduRequinBlanc(EntityRendererProvider.Context contexte) {
        // Shadow radius 1.3. There is no scale override, so the model keeps its baked size.
        super(contexte, new ModeleRequinBlanc(contexte.bakeLayer(ModeleRequinBlanc.COUCHE)), 1.3f);
    }

    @Override
    protected void setupRotations(RequinBlanc requin, PoseStack pose, float balancement, float lacet,
            float partiel, float echelle) {
        super.setupRotations(requin, pose, balancement, lacet, partiel, echelle);
        // When the test is false, the parent's pose is left exactly as it was.
        if (ButinOrque.tonique(requin)) {
            float milieu = requin.getBbHeight() * 0.5f;
            // Raise to the midpoint, flip, lower again, so the shark turns over in place. With a
            // box 1.2 high the pivot is 0.6 up; flipping at the origin would put the body below
            // its hitbox.
            pose.translate(0.0f, milieu, 0.0f);
            pose.mulPose(Axis.ZP.rotationDegrees(180.0f));
            pose.translate(0.0f, -milieu, 0.0f);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(RequinBlanc requin) {
        return ModeleRequinBlanc.TEXTURE;
    }
}
