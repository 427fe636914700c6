package com.fentetia.hole.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.puits.ObjetsPuits;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;

/**
 * Les ailes du voile : une membrane sur chaque bras du porteur, vue de l'extérieur comme à la
 * première personne.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class AilesClient {

    /** La texture de la membrane. */
    static final ResourceLocation TEXTURE = HoleMod.id("textures/entity/hole/ailes_happevoile.png");

    /** Le contour de la membrane, côté droit, en pixels du modèle autour du point du bras. */
    private static final float[][] CONTOUR = {{0, -2}, {-1, 14}, {6, 11}, {9, 4}, {6, -1}};

    /**
     * Holds only static members, so it is never instantiated.
     */
    private AilesClient() {}

    /** Vrai quand le porteur se sert du voile — donc les ailes sont dehors. */
    public static boolean deployee(LivingEntity porteur) {
        return porteur.isUsingItem() && porteur.getUseItem().getItem() instanceof ObjetsPuits.Voile;
    }

    /**
     * La membrane au bras : le contour découpé en deux quadrilatères, mis en miroir pour le côté
     * gauche.
     */
    static void membrane(PoseStack pose, MultiBufferSource tampons, int lumiere, float miroir) {
        // No culling because the left side is drawn with x negated, which reverses the winding. A
        // culled type would hide that side's membrane from the front.
        VertexConsumer encre = tampons.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        PoseStack.Pose repere = pose.last();
        // Les deux moitiés du contour ; la seconde répète son dernier sommet pour former un quad
        int[] haut = {0, 1, 2, 3};
        // The five contour points split along the edge 0–3: the top quad uses 0,1,2,3, and the
        // bottom repeats point 4 so the triangle 0,3,4 can go in a quad buffer.
        int[] bas = {0, 3, 4, 4};
        for (int[] moitie : new int[][] {haut, bas}) {
            for (int i : moitie) {
                // Only x is mirrored. The UV below reads the unmirrored contour, so the left
                // membrane shows the same texture flipped.
                float x = CONTOUR[i][0] * miroir;
                float y = CONTOUR[i][1];
                // Dividing by 16 turns model pixels into blocks. The contour spans x −1..9 and y
                // −2..14, which the UV maps onto 0..1: point {9, 4} gives u = 1.0, v = 0.375.
                encre.addVertex(repere, x / 16f, y / 16f, 0.13125f)
                        .setColor(0xFFFFFFFF)
                        .setUv((CONTOUR[i][0] + 1) / 10f, (y + 2) / 16f)
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(lumiere)
                        .setNormal(repere, 0f, 0f, 1f);
            }
        }
    }

    /** La membrane sur les bras d'un joueur vu de l'extérieur. */
    public static final class Couche extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

        public Couche(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource tampons, int lumiere, AbstractClientPlayer porteur,
                float pas, float vitesse, float partiel, float temps, float lacet, float tangage) {
            // Nothing is drawn while the voile is not in use or the wearer is invisible.
            if (!deployee(porteur) || porteur.isInvisible()) return;
            ModelPart[] bras = {getParentModel().rightArm, getParentModel().leftArm};
            for (int cote = 0; cote < 2; cote++) {
                pose.pushPose();
                // The arm's current pose is applied so the membrane follows the arm animation.
                // Push and pop keep the two sides independent.
                bras[cote].translateAndRotate(pose);
                membrane(pose, tampons, lumiere, cote == 0 ? 1 : -1);
                pose.popPose();
            }
        }
    }

    // ==================== 1re personne ====================

    /**
     * À la première personne, les deux bras écartés portent chacun une membrane, qui bat quand
     * le joueur n'est pas au sol.
     */
    @SubscribeEvent
    public static void main(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        Player joueur = minecraft.player;
        if (joueur == null || !deployee(joueur)) return;
        // The event fires once per hand. Cancelling before the hand check suppresses the vanilla
        // render of both hands, and the return below makes the drawing happen only once.
        event.setCanceled(true);
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        // If the renderer is not a PlayerRenderer, nothing is drawn, but the vanilla hands stay
        // cancelled.
        if (!((Object) minecraft.getEntityRenderDispatcher().getRenderer(joueur) instanceof PlayerRenderer rendu)) return;
        float temps = joueur.tickCount + event.getPartialTick();
        boolean enVol = !joueur.onGround();
        // The flap swings ±18° with a period of about 7 ticks (2π / 0.9). In the air the arm tilt
        // below ranges over 7..43°; on the ground it stays at 10°.
        float bat = enVol ? Mth.sin(temps * 0.9f) * 18f : 0f;

        PoseStack pose = event.getPoseStack();
        for (int cote = 0; cote < 2; cote++) {
            float miroir = cote == 0 ? 1f : -1f;
            pose.pushPose();
            // The order matters: each translate and rotate acts in the frame left by the previous
            // ones. Negating x offsets and the Y and Z angles mirrors the right side onto the
            // left.
            pose.translate(miroir * 0.64f, -0.6f, -0.72f);
            pose.mulPose(Axis.YP.rotationDegrees(miroir * 45f));
            pose.mulPose(Axis.ZP.rotationDegrees(miroir * (enVol ? 25f + bat : 10f)));
            pose.translate(miroir * -1f, 3.6f, 3.5f);
            pose.mulPose(Axis.ZP.rotationDegrees(miroir * 120f));
            // Not mirrored: negating x leaves a rotation about the X axis unchanged.
            pose.mulPose(Axis.XP.rotationDegrees(200f));
            // Le bras s'ouvre vers l'extérieur, et la membrane suit son repère
            pose.mulPose(Axis.YP.rotationDegrees(miroir * -135f));
            pose.translate(miroir * 5.6f, 0f, 0f);
            int lumiere = event.getPackedLight();
            if (cote == 0) {
                // The arm transform is applied after the hand render, so the membrane is placed in
                // the arm's frame without shifting the drawn hand.
                rendu.renderRightHand(pose, event.getMultiBufferSource(), lumiere, (AbstractClientPlayer) joueur);
                rendu.getModel().rightArm.translateAndRotate(pose);
            } else {
                rendu.renderLeftHand(pose, event.getMultiBufferSource(), lumiere, (AbstractClientPlayer) joueur);
                rendu.getModel().leftArm.translateAndRotate(pose);
            }
            membrane(pose, event.getMultiBufferSource(), lumiere, miroir);
            pose.popPose();
        }
    }

    /**
     * Renderer layers and client setup are dispatched on the mod bus, not the game bus.
     */
    @EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class BusMod {
        private BusMod() {}

        @SubscribeEvent
        public static void couches(EntityRenderersEvent.AddLayers event) {
            // Each skin model, wide or slim, has its own renderer and needs its own layer.
            for (PlayerSkin.Model type : event.getSkins()) {
                if (event.getSkin(type) instanceof PlayerRenderer rendu) {
                    rendu.addLayer(new Couche(rendu));
                }
            }
        }

        /** « deploye » : 1 tant que le porteur se sert de cette pile, 0 sinon. */
        @SubscribeEvent
        public static void proprietes(FMLClientSetupEvent event) {
            // The registration is deferred to the main thread through enqueueWork. The identity
            // test means only the stack actually in use reads 1, not another voile stack.
            event.enqueueWork(() -> ItemProperties.register(ObjetsPuits.VOILE.get(),
                    HoleMod.id("deploye"),
                    (pile, niveau, porteur, graine) ->
                            porteur != null && porteur.isUsingItem() && porteur.getUseItem() == pile
                                    ? 1.0F : 0.0F));
        }
    }
}
