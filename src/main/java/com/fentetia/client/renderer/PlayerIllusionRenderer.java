package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.entity.PlayerIllusionEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * L'illusion d'un joueur : le modèle du joueur, revêtu du skin de son propriétaire quand celui-ci
 * est connu du client, à la taille d'un joueur.
 */
@OnlyIn(Dist.CLIENT)
public class PlayerIllusionRenderer extends LivingEntityRenderer<PlayerIllusionEntity, PlayerModel<PlayerIllusionEntity>> {

    private static final ResourceLocation SKIN_PAR_DEFAUT =
            ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");

    public PlayerIllusionRenderer(EntityRendererProvider.Context contexte) {
        super(contexte, new PlayerModel<>(contexte.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(PlayerIllusionEntity illusion) {
        if (Minecraft.getInstance().level != null
                && Minecraft.getInstance().level.getPlayerByUUID(illusion.getOwnerUuid()) instanceof AbstractClientPlayer proprietaire) {
            return proprietaire.getSkin().texture();
        }
        return SKIN_PAR_DEFAUT;
    }

    /** Échelle du modèle du joueur (15/16), comme le rendu des joueurs. */
    @Override
    protected void scale(PlayerIllusionEntity illusion, PoseStack pose, float partiel) {
        pose.scale(0.9375F, 0.9375F, 0.9375F);
    }
}
