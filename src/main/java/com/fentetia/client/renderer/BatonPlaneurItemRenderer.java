package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.item.BatonPlaneurItem;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * L'objet tenu : le modèle de {@link PlaneurModele}, ouvert ou fermé selon la pile, incliné
 * pour la main.
 */
public class BatonPlaneurItemRenderer extends BlockEntityWithoutLevelRenderer {
    public BatonPlaneurItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modeles) {
        super(dispatcher, modeles);
    }

    @Override
    public void renderByItem(
            ItemStack pile,
            ItemDisplayContext contexte,
            PoseStack pose,
            MultiBufferSource tampons,
            int lumiere,
            int overlay
    ) {
        boolean ouvert = BatonPlaneurItem.estOuvert(pile);
        // Every transform below is undone by popPose, so nothing leaks to the caller.
        pose.pushPose();
        if (contexte == ItemDisplayContext.GUI) {
            // Réduire dans la case d'inventaire, autour de son centre.
            pose.translate(0.5F, 0.5F, 0.5F);
            pose.scale(0.7F, 0.7F, 0.7F);
            pose.translate(-0.5F, -0.5F, -0.5F);
        }
        // Applied after the GUI scaling, so in the inventory this offset shrinks too.
        pose.translate(-0.22F, -0.22F, 0.5F);
        // Inclinaison de 45° dans tous les contextes.
        pose.mulPose(Axis.ZP.rotationDegrees(-45.0F));
        PlaneurModele.dessiner(pose, tampons, lumiere, ouvert, 2.05F, 0.5F);
        pose.popPose();
    }
}
