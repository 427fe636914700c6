/*
 * For a player on whom CrouteMagma reports the effect active, covers the torso, arms and legs with
 * a swollen blackstone shell, a slightly larger glowing vein layer and a halo. render copies the
 * parent model's pose into its own player model and hides everything except five parts. It then
 * draws those parts twice through peindre: first the stone at world light, then the veins at full
 * light with a pulsing tint. peindre swells a part only for its own draw and resets the scale to 1
 * afterwards.
 */
package com.fentetia.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.client.renderer.FlowingSpriteVertexConsumer;
import com.fentetia.client.vfx.Cadre;
import com.fentetia.faction.CrouteMagma;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** La Croûte de Magma : le torse, les bras et les jambes du joueur se couvrent d'une roche sombre
    gonflée, parcourue de veines incandescentes qui pulsent, avec un halo autour du joueur. */
@OnlyIn(Dist.CLIENT)
public class CrouteMagmaLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation CROUTE =
            ResourceLocation.withDefaultNamespace("block/blackstone");
    /** Gonflement de la roche par membre. */
    private static final float JAMBES = 1.14f, TORSE = 1.07f, BRAS = 1.09f;
    /**
     * Added to each part's scale for the vein pass; the legs, for instance, go from 1.14 to 1.152.
     */
    private static final float VEINES = 0.012f; // surplus de gonflement des veines par-dessus la roche

    /**
     * A separate model, so scaling and hiding parts never touches the parent model the player
     * itself is drawn with.
     */
    private final PlayerModel<AbstractClientPlayer> modele;

    public CrouteMagmaLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                            EntityRendererProvider.Context contexte, boolean slim) {
        super(parent);
        // slim selects the thinner-armed layer, matching the skin's arm width.
        modele = new PlayerModel<>(contexte.bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource tampons, int lumiere, AbstractClientPlayer joueur,
                       float swingAnim, float swingAmount, float partiel, float age,
                       float netHeadYaw, float headPitch) {
        if (!CrouteMagma.estActive(joueur)) return;

        // La pose du joueur, sans la tête.
        PlayerModel<AbstractClientPlayer> parent = getParentModel();
        // Flags and part transforms are copied from the parent every frame, so the shell follows
        // crouching and animation.
        modele.crouching = parent.crouching;
        modele.riding = parent.riding;
        modele.young = parent.young;
        modele.body.copyFrom(parent.body);
        modele.leftLeg.copyFrom(parent.leftLeg);
        modele.rightLeg.copyFrom(parent.rightLeg);
        modele.leftArm.copyFrom(parent.leftArm);
        modele.rightArm.copyFrom(parent.rightArm);
        // Hides everything, including the head, hat and outer skin layers, then shows only the
        // five parts drawn below.
        modele.setAllVisible(false);
        modele.body.visible = true;
        modele.leftLeg.visible = true;
        modele.rightLeg.visible = true;
        modele.leftArm.visible = true;
        modele.rightArm.visible = true;

        TextureAtlasSprite croute = Cadre.sprite(CROUTE);

        // La roche, plaquée sur le sprite de l'atlas.
        VertexConsumer roche = new FlowingSpriteVertexConsumer(
                tampons.getBuffer(RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS)),
                croute, 0f, 0f);
        // The stone pass uses the world light passed in, with no tint.
        peindre(modele.leftLeg, pose, roche, lumiere, 0xFFFFFFFF, JAMBES);
        peindre(modele.rightLeg, pose, roche, lumiere, 0xFFFFFFFF, JAMBES);
        peindre(modele.body, pose, roche, lumiere, 0xFFFFFFFF, TORSE);
        peindre(modele.leftArm, pose, roche, lumiere, 0xFFFFFFFF, BRAS);
        peindre(modele.rightArm, pose, roche, lumiere, 0xFFFFFFFF, BRAS);

        // Pulsation des veines.
        float souffle = 0.62f + 0.38f * (0.5f + 0.5f * Mth.sin(age * 0.22f));
        int braise = Cadre.couleur(souffle, souffle, souffle);

        // Les veines, juste au-dessus de la roche, en pleine lumière.
        VertexConsumer veines = tampons.getBuffer(Cadre.lueur(Cadre.FISSURES));
        // Draws the same parts again at full light, tinted by the pulse, with VEINES added to the
        // scale.
        peindre(modele.leftLeg, pose, veines, 0xF000F0, braise, JAMBES + VEINES);
        peindre(modele.rightLeg, pose, veines, 0xF000F0, braise, JAMBES + VEINES);
        peindre(modele.body, pose, veines, 0xF000F0, braise, TORSE + VEINES);
        peindre(modele.leftArm, pose, veines, 0xF000F0, braise, BRAS + VEINES);
        peindre(modele.rightArm, pose, veines, 0xF000F0, braise, BRAS + VEINES);

        // Le halo autour du joueur et au sol.
        Cadre c = Cadre.de(pose);
        VertexConsumer halo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        c.lueur(halo, 0f, 0.75f, 0f, 1.3f, 0.32f * souffle, 0.11f * souffle, 0.02f * souffle);
        c.sol(halo, 0f, 1.48f, 0f, 1.1f, 0f, 0.40f * souffle, 0.13f * souffle, 0.02f * souffle);
    }

    /**
     * Scale applies around the part's pivot, so a leg swells outward from its hip. The part is
     * reset to 1 after drawing because the model keeps the value otherwise, and the next pass sets
     * its own scale.
     */
    private static void peindre(ModelPart membre, PoseStack pose, VertexConsumer consumer,
                                int lumiere, int couleur, float echelle) {
        membre.xScale = echelle;
        membre.yScale = echelle;
        membre.zScale = echelle;
        membre.render(pose, consumer, lumiere, OverlayTexture.NO_OVERLAY, couleur);
        membre.xScale = 1f;
        membre.yScale = 1f;
        membre.zScale = 1f;
    }
}
