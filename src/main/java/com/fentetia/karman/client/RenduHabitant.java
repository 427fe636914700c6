/*
 * Renders HabitantDesNues with the player's humanoid model and one fixed texture.
 */
package com.fentetia.karman.client;

import com.fentetia.karman.habitant.HabitantDesNues;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Le rendu d'un habitant des Nues : une silhouette humaine à sa propre texture. */
public class RenduHabitant extends HumanoidMobRenderer<HabitantDesNues, HumanoidModel<HabitantDesNues>> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fentetia_karman", "textures/entity/habitant_des_nues.png");

    public RenduHabitant(EntityRendererProvider.Context contexte) {
        // Bakes the vanilla player model layer for the body; 0.5F is the radius of the shadow.
        super(contexte, new HumanoidModel<>(contexte.bakeLayer(ModelLayers.PLAYER)), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(HabitantDesNues habitant) {
        // Every habitant gets the same skin, and the entity passed in is never consulted.
        return TEXTURE;
    }
}
