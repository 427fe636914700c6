package com.fentetia.hole.details.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.details.Survivant;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

// Le modèle du joueur, texturé et posé assis ou debout selon la variante du rescapé.
public class RenduSurvivant extends HumanoidMobRenderer<Survivant, PlayerModel<Survivant>> {

    public RenduSurvivant(EntityRendererProvider.Context contexte) {
        // The final 0.5F is the shadow radius.
        super(contexte, new Modele(contexte.bakeLayer(ModelLayers.PLAYER)), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(Survivant rescape) {
        // One texture per variant, named after the variant id under textures/entity/survivant/.
        return HoleMod.id("textures/entity/survivant/" + rescape.variante().id() + ".png");
    }

    @Override
    public Vec3 getRenderOffset(Survivant rescape, float tempsPartiel) {
        // Seated variants are drawn 0.6 blocks lower. Standing ones keep their position.
        return rescape.variante().assis() ? new Vec3(0, -0.6, 0) : Vec3.ZERO;
    }

    @Override
    protected void scale(Survivant rescape, PoseStack pile, float tempsPartiel) {
        // Un rescapé est un peu plus petit que le joueur.
        pile.scale(0.9375F, 0.9375F, 0.9375F);
    }

    /** Le modèle du joueur, les jambes pliées si le rescapé est assis. */
    static class Modele extends PlayerModel<Survivant> {
        Modele(ModelPart racine) {
            // False selects the wide-armed player model rather than the slim one.
            super(racine, false);
        }

        @Override
        public void setupAnim(Survivant rescape, float pendule, float elan, float age, float tirY, float tirX) {
            // This must be set before super.setupAnim, which reads riding to bend the legs into
            // the sitting pose. Set after it, the pose would only show up one frame late.
            this.riding = rescape.variante().assis();
            super.setupAnim(rescape, pendule, elan, age, tirY, tirX);
        }
    }
}
