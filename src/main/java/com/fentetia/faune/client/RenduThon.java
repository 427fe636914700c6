/*
 * Renders Thon with a texture chosen by its species. After the parent's rotations, it either flips
 * the fish 180 degrees or tips it 75 degrees about Z around its hitbox midpoint, with the flip
 * taking precedence.
 */
package com.fentetia.faune.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.faune.betes.Thon;
import com.fentetia.faune.butin.ButinOrque;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class RenduThon extends MobRenderer<Thon, ModeleThon> {
    public RenduThon(EntityRendererProvider.Context contexte) {
        // 0.55 is the shadow radius passed to the parent.
        super(contexte, new ModeleThon(contexte.bakeLayer(ModeleThon.COUCHE)), 0.55f);
    }

    @Override
    public ResourceLocation getTextureLocation(Thon thon) {
        // Each species supplies its own texture location.
        return thon.espece().texture();
    }

    @Override
    protected void setupRotations(Thon thon, PoseStack pose, float balancement, float lacet, float partiel, float echelle) {
        super.setupRotations(thon, pose, balancement, lacet, partiel, echelle);
        // Checked first, so a fish for which tonique is true and that is also stranded on the
        // ground is only flipped, never tipped.
        if (ButinOrque.tonique(thon)) {
            float milieu = thon.getBbHeight() * 0.5f;
            pose.translate(0.0f, milieu, 0.0f);
            pose.mulPose(Axis.ZP.rotationDegrees(180.0f));
            pose.translate(0.0f, -milieu, 0.0f);
        } else if (!thon.nage() && thon.onGround()) {
            float milieu = thon.getBbHeight() * 0.5f;
            // Same midpoint pivot as the flip. With a box 0.6 high the 75 degree roll turns around
            // a point 0.3 up.
            pose.translate(0.0f, milieu, 0.0f);
            pose.mulPose(Axis.ZP.rotationDegrees(75.0f));
            pose.translate(0.0f, -milieu, 0.0f);
        }
    }
}
