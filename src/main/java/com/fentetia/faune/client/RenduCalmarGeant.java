/*
 * Draws CalmarGeant at a fixed 1.5 scale with a single texture. It also banks the squid around the
 * middle of its hitbox in proportion to its smoothed turning speed, after the parent's rotations
 * have run.
 */
package com.fentetia.faune.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.faune.betes.CalmarGeant;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Rendu du calmar géant, grossi de moitié. */
public class RenduCalmarGeant extends MobRenderer<CalmarGeant, ModeleCalmarGeant> {

    /**
     * One factor for all three axes. It does not change the 2.2 shadow radius passed to the
     * parent.
     */
    public static final float ECHELLE = 1.5f;

    public RenduCalmarGeant(EntityRendererProvider.Context contexte) {
        super(contexte, new ModeleCalmarGeant(contexte.bakeLayer(ModeleCalmarGeant.COUCHE)), 2.2f);
    }

    @Override
    protected void scale(CalmarGeant calmar, PoseStack pose, float partiel) {
        pose.scale(ECHELLE, ECHELLE, ECHELLE);
    }

    @Override
    protected void setupRotations(CalmarGeant calmar, PoseStack pose, float balancement, float lacet,
            float partiel, float echelle) {
        // The parent applies the body yaw first, so the bank added below is a roll in the squid's
        // own heading.
        super.setupRotations(calmar, pose, balancement, lacet, partiel, echelle);
        // Gîte sur l'axe Z selon la vitesse de virage lissée, bornée à ±7°.
        float gite = Mth.clamp(calmar.getVitesseVirageLissee() * 1.1f, -7.0f, 7.0f);
        // Rotation autour du milieu de la boîte de collision.
        float milieu = calmar.getBbHeight() * 0.5f;
        // Shift up, rotate, shift back, so the roll pivots on the box midpoint rather than the
        // feet. A box 2.0 high pivots at 1.0. A smoothed speed of 3 gives 3.3 degrees, while 10
        // gives 11, which is clamped to 7.
        pose.translate(0.0f, milieu, 0.0f);
        pose.mulPose(Axis.ZP.rotationDegrees(gite));
        pose.translate(0.0f, -milieu, 0.0f);
    }

    @Override
    public ResourceLocation getTextureLocation(CalmarGeant calmar) {
        return ModeleCalmarGeant.TEXTURE;
    }
}
