/*
 * Renders RequinMarteau at a fixed 1.38 scale with one texture. Whenever ButinOrque.tonique
 * returns true, it flips the shark 180 degrees about Z around its hitbox midpoint, so it is drawn
 * upside down.
 */
package com.fentetia.faune.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.faune.betes.RequinMarteau;
import com.fentetia.faune.butin.ButinOrque;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class RenduRequinMarteau extends MobRenderer<RequinMarteau, ModeleRequinMarteau> {
    public RenduRequinMarteau(EntityRendererProvider.Context contexte) {
        // 1.6 is the shadow radius. It is set here and not changed by scale.
        super(contexte, new ModeleRequinMarteau(contexte.bakeLayer(ModeleRequinMarteau.COUCHE)), 1.6f);
    }

    @Override
    protected void scale(RequinMarteau requin, PoseStack pose, float partiel) {
        // A literal factor applied equally on all three axes, enlarging the model by 38%.
        pose.scale(1.38f, 1.38f, 1.38f);
    }

    @Override
    protected void setupRotations(RequinMarteau requin, PoseStack pose, float balancement, float lacet,
            float partiel, float echelle) {
        super.setupRotations(requin, pose, balancement, lacet, partiel, echelle);
        // When the test is false, the parent's rotations stand unchanged.
        if (ButinOrque.tonique(requin)) {
            float milieu = requin.getBbHeight() * 0.5f;
            // The flip pivots on half the hitbox height, read in blocks because it runs before the
            // scale step. A box 1.0 high pivots at 0.5, so the shark turns over in place.
            pose.translate(0.0f, milieu, 0.0f);
            pose.mulPose(Axis.ZP.rotationDegrees(180.0f));
            pose.translate(0.0f, -milieu, 0.0f);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(RequinMarteau requin) {
        return ModeleRequinMarteau.TEXTURE;
    }
}
