/*
 * For a player on whom ColosseSort reports the effect active, draws an enlarged stone armor, the
 * player's own head and hat offset inside it, held items in the armor's hands, and pulsing vein
 * and halo passes. All of it runs inside one pose scaled by ECHELLE, so the head, items and
 * effects share the armor's enlargement. The armor model is posed from the player's animation
 * before any pass, because the stone pass, the vein pass and rendreObjet's hand placement all read
 * that pose. The separate head model is re-hidden and re-copied from the parent on each call.
 */
package com.fentetia.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fentetia.client.model.GolemArmorModel;
import com.fentetia.client.renderer.FlowingSpriteVertexConsumer;
import com.fentetia.client.vfx.Cadre;
import com.fentetia.faction.ColosseSort;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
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
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Le Colosse : le joueur est enfermé dans une armure de pierre agrandie ; la tête de son skin reste
    visible, abaissée, et les objets tenus suivent les mains de l'armure. Des veines incandescentes
    pulsent par-dessus la pierre. */
@OnlyIn(Dist.CLIENT)
public class ColosseLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation PIERRE =
            ResourceLocation.withDefaultNamespace("block/polished_deepslate");
    /** Agrandissement de l'armure autour du joueur. */
    private static final float ECHELLE = 1.38f;
    /** Décalage vertical de la tête du skin. */
    private static final float TETE = -7f;

    private final GolemArmorModel modele;
    /** Modèle servant à rendre la tête seule du skin. */
    private final PlayerModel<AbstractClientPlayer> tete;

    public ColosseLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                        EntityRendererProvider.Context contexte) {
        super(parent);
        modele = new GolemArmorModel(contexte.bakeLayer(GolemArmorModel.LAYER));
        tete = new PlayerModel<>(contexte.bakeLayer(ModelLayers.PLAYER), false);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource tampons, int lumiere, AbstractClientPlayer joueur,
                       float swingAnim, float swingAmount, float partiel, float age,
                       float netHeadYaw, float headPitch) {
        if (!ColosseSort.estActif(joueur)) return;

        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(PIERRE);
        // Posed before any drawing, so both passes and translateToHand use this frame's limbs.
        modele.setupAnim(joueur, swingAnim, swingAmount, partiel, netHeadYaw, headPitch, 1f);

        // Scaling about y = 1.5, the feet level in player model space, keeps the armor standing on
        // the ground: a point at y = 0 moves to 1.5 − 1.5·1.38 = −0.57. This push also covers the
        // head, the items and the effects.
        pose.pushPose();
        pose.translate(0, 1.5, 0);
        pose.scale(ECHELLE, ECHELLE, ECHELLE);
        pose.translate(0, -1.5, 0);
        // La pierre, plaquée sur le sprite de l'atlas.
        VertexConsumer pierre = new FlowingSpriteVertexConsumer(
                tampons.getBuffer(RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS)),
                sprite, 0f, 0f);
        modele.renderToBuffer(pose, pierre, lumiere, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);

        // La tête du joueur, abaissée.
        PlayerModel<AbstractClientPlayer> parent = getParentModel();
        // Everything is hidden first, then the two parts are posed from the parent and then
        // offset. The offset comes after copyFrom, so it is reapplied to the parent's value each
        // frame rather than piling up.
        tete.setAllVisible(false);
        tete.head.copyFrom(parent.head);
        tete.hat.copyFrom(parent.hat);
        // TETE is in model units, which is 7/16 of a block before the ECHELLE scaling.
        tete.head.y += TETE;
        tete.hat.y += TETE;
        tete.head.visible = true;
        tete.hat.visible = true;
        VertexConsumer peau = tampons.getBuffer(RenderType.entityTranslucent(joueur.getSkin().texture()));
        tete.head.render(pose, peau, lumiere, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        tete.hat.render(pose, peau, lumiere, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);

        // Les objets tenus, dans les mains de l'armure.
        rendreObjet(pose, tampons, lumiere, joueur, HumanoidArm.RIGHT);
        rendreObjet(pose, tampons, lumiere, joueur, HumanoidArm.LEFT);

        // Les veines incandescentes, qui pulsent.
        float souffle = 0.6f + 0.4f * (0.5f + 0.5f * Mth.sin(age * 0.18f));
        pose.pushPose();
        pose.translate(0, 1.5, 0);
        // A slightly larger copy of the armor, applied on top of ECHELLE, so the vein pass sits
        // just over the stone.
        pose.scale(1.006f, 1.006f, 1.006f);
        pose.translate(0, -1.5, 0);
        VertexConsumer veines = tampons.getBuffer(Cadre.lueur(Cadre.FISSURES));
        // Full light, so the veins glow even in the dark.
        modele.renderToBuffer(pose, veines, 0xF000F0, OverlayTexture.NO_OVERLAY,
                Cadre.couleur(souffle, souffle, souffle));
        pose.popPose();

        // Made after the inner pop, so the halo is scaled by ECHELLE alone.
        Cadre c = Cadre.de(pose);
        VertexConsumer halo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        c.lueur(halo, 0f, 0.35f, 0f, 1.5f, 0.36f * souffle, 0.12f * souffle, 0.02f * souffle);
        c.sol(halo, 0f, 1.48f, 0f, 1.6f, 0f, 0.32f * souffle, 0.10f * souffle, 0.02f * souffle);
        // Closes the ECHELLE push.
        pose.popPose();
    }

    private void rendreObjet(PoseStack pose, MultiBufferSource tampons, int lumiere,
                             AbstractClientPlayer joueur, HumanoidArm bras) {
        // Matches the arm to the main hand or the off hand, so left-handed players hold their
        // items correctly.
        ItemStack pile = bras == joueur.getMainArm() ? joueur.getMainHandItem() : joueur.getOffhandItem();
        if (pile.isEmpty()) return;
        boolean gauche = bras == HumanoidArm.LEFT;
        pose.pushPose();
        modele.translateToHand(bras, pose);
        // The same turn and offset that the vanilla held-item layer uses, applied to the armor's
        // hand instead of the player's.
        pose.mulPose(Axis.XP.rotationDegrees(-90f));
        pose.mulPose(Axis.YP.rotationDegrees(180f));
        pose.translate(gauche ? -1f / 16f : 1f / 16f, 0.125f, -0.625f);
        // Objet agrandi à la mesure de la main de l'armure.
        pose.scale(1.6f, 1.6f, 1.6f);
        // The player's id serves as the seed for the item render.
        Minecraft.getInstance().getItemRenderer().renderStatic(joueur, pile,
                gauche ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                gauche, pose, tampons, joueur.level(), lumiere, OverlayTexture.NO_OVERLAY, joueur.getId());
        pose.popPose();
    }
}
