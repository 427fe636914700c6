package com.fentetia.hole.faune.rodeur.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.hole.faune.rodeur.Rodeur;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Rendu du rôdeur. Le corps pivote selon la face d'appui (retourné au plafond, redressé sur une
 * paroi) et suit la trajectoire pendant le bond ; une couche de lueur s'ajoute à la texture.
 * La pose des membres, elle, est l'affaire du {@link ModeleRodeur}.
 */
public class RenduRodeur extends MobRenderer<Rodeur, ModeleRodeur> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/rodeur.png");
    private static final RenderType LUEUR = RenderType.eyes(
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/rodeur_lueur.png"));

    public RenduRodeur(EntityRendererProvider.Context ctx) {
        // 0.6F is the shadow radius.
        super(ctx, new ModeleRodeur(ctx.bakeLayer(ModeleRodeur.COUCHE)), 0.6F);
        addLayer(new Lueur(this));
    }

    @Override
    public ResourceLocation getTextureLocation(Rodeur e) {
        return TEXTURE;
    }

    @Override
    protected void setupRotations(Rodeur e, PoseStack pose, float bob, float lacetCorps, float pt, float echelle) {
        // rotations ordinaires d'abord, l'orientation sur la face s'y ajoute
        super.setupRotations(e, pose, bob, lacetCorps, pt, echelle);

        byte etat = e.etat();
        Direction face = e.appui();
        // à plat par défaut
        float roulisCible = 0F;
        float tangageCible = 0F;
        if (etat == 2 || etat == 3) {
            // l'arc de saut s'aligne sur la tangente : le nez plonge quand le saut descend
            Vec3 v = e.getDeltaMovement();
            double h = Math.sqrt(v.x * v.x + v.z * v.z);
            // Only the leap (state 2) follows the path; during the fall the body stays level.
            // Near-zero speed is skipped because the direction is undefined there.
            if (etat == 2 && v.lengthSqr() > 1e-4) {
                // Example: v.y = −h gives atan2 = −π/4, so the pitch is +0.785. The clamp of ±1.2
                // rad keeps a vertical leap from standing the body upright.
                tangageCible = (float) Mth.clamp(-Mth.atan2(v.y, h), -1.2, 1.2);
            }
        } else if (face == Direction.UP) {
            // au plafond, l'animal est retourné, ventre au ciel
            roulisCible = Mth.PI;
        } else if (face.getAxis().isHorizontal()) {
            // sur une paroi, le corps se redresse à la verticale
            tangageCible = -Mth.HALF_PI;
        }

        // lissage exponentiel vers la cible, indépendant de la cadence d'images
        float age = e.tickCount + pt;
        // This uses the same dt rules as the model. With dt = 1, k = 1 − 0.6 = 0.4 per tick.
        float dt = e.rendAge < 0 ? 100 : Mth.clamp(age - e.rendAge, 0, 10);
        e.rendAge = age;
        float k = 1 - (float) Math.pow(0.6, dt);
        e.rendRoulis += (roulisCible - e.rendRoulis) * k;
        e.rendTangage += (tangageCible - e.rendTangage) * k;
        // tangage et roulis autour du milieu du corps et non de la plante des pieds
        float demi = e.getBbHeight() * 0.5F;
        // Moving up by half the height, rotating, then moving back pivots the body around its
        // middle. Without this, a ceiling flip would swing the body around its feet.
        pose.translate(0, demi, 0);
        pose.mulPose(Axis.XP.rotation(-e.rendTangage));
        pose.mulPose(Axis.ZP.rotation(e.rendRoulis));
        pose.translate(0, -demi, 0);
    }

    /** Couche lumineuse, rendue sans tenir compte de l'éclairage. */
    private static final class Lueur extends EyesLayer<Rodeur, ModeleRodeur> {

        Lueur(RenderLayerParent<Rodeur, ModeleRodeur> parent) {
            super(parent);
        }

        @Override
        public RenderType renderType() {
            return LUEUR;
        }
    }
}
