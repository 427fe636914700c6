/*
 * Draws climbing gear on humanoid models in third person. BusMod registers one standalone model
 * per variant and per leg, then adds a Couche layer to every humanoid player-skin renderer and to
 * the armor stand renderer. On each frame the layer reads the feet slot. It draws the crampons
 * attached to those boots and, when the boots are Chaussons, the boots themselves, once per leg,
 * using the leg's transform. It also redraws a main-hand ObjetPioletsTech in the opposite hand
 * when the off hand is empty. Model names are built by piece() both when registering and when
 * drawing, so the two must stay in step.
 */
package com.fentetia.hole.escalade.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.escalade.Chaussons;
import com.fentetia.hole.escalade.Grimpe;
import com.fentetia.hole.escalade.ObjetPioletsTech;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;

/** Côté client : chaussons + crampons portés sur les jambes en vue tierce. */
public final class GrimpeClient {
    private GrimpeClient() {}

    /**
     * Builds the standalone model location item/porte/<id>_<piece> through HoleMod.id. For
     * example, variant v with piece crampon_g gives item/porte/v_crampon_g.
     */
    public static ModelResourceLocation piece(String id, String piece) {
        return ModelResourceLocation.standalone(HoleMod.id("item/porte/" + id + "_" + piece));
    }

    /** Couche des jambes. */
    public static final class Couche<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
        public Couche(RenderLayerParent<T, M> parent) {
            super(parent);
        }

        /**
         * Runs once per rendered entity per frame. Each draw is wrapped in push/pop, so a leg or
         * hand transform never leaks into the next draw or into later layers.
         */
        @Override
        public void render(PoseStack poseStack, MultiBufferSource buf, int lumiere, T entity, float limbSwing,
                float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // An invisible entity gets nothing from this layer, including the ice axe.
            if (entity.isInvisible()) return;
            M m = getParentModel();
            // Index 0 is the right leg and index 1 the left leg. Entry i of PIECES_CRAMPONS and
            // PIECES_CHAUSSONS is drawn on jambes[i], so both arrays must keep this
            // right-then-left order.
            ModelPart[] jambes = {m.rightLeg, m.leftLeg};

            ItemStack bottes = entity.getItemBySlot(EquipmentSlot.FEET);

            // Crampons fixés aux bottes portées
            ItemStack crampons = Grimpe.cramponsDe(bottes);
            // This block and the Chaussons block below are independent, so boots that are
            // Chaussons and carry crampons show both.
            if (!crampons.isEmpty()) {
                // Only the registry path is kept, with no namespace. Models exist only for the
                // names in Grimpe.V_CRAMPONS, because those are the only ones registered in
                // BusMod.modeles.
                String id = BuiltInRegistries.ITEM.getKey(crampons.getItem()).getPath();
                for (int i = 0; i < 2; i++) {
                    poseStack.pushPose();
                    // Moves the origin to the leg's pivot and rotation, so the piece follows the
                    // leg's swing.
                    jambes[i].translateAndRotate(poseStack);
                    EscaladeClient.Couche.dessiner(poseStack, buf, lumiere, crampons,
                            piece(id, PIECES_CRAMPONS[i]));
                    poseStack.popPose();
                }
            }

            // Chaussons : les bottes portées elles-mêmes
            if (bottes.getItem() instanceof Chaussons) {
                String id = BuiltInRegistries.ITEM.getKey(bottes.getItem()).getPath();
                for (int i = 0; i < 2; i++) {
                    poseStack.pushPose();
                    jambes[i].translateAndRotate(poseStack);
                    EscaladeClient.Couche.dessiner(poseStack, buf, lumiere, bottes,
                            piece(id, PIECES_CHAUSSONS[i]));
                    poseStack.popPose();
                }
            }

            // Piolet en 3D, vue tierce (main principale, seule)
            ItemStack mainStack = entity.getMainHandItem();
            if (mainStack.getItem() instanceof ObjetPioletsTech
                    && entity.getOffhandItem().isEmpty()) {
                // The axe goes on the arm opposite the main arm. A right-handed entity gets it in
                // the left hand, with the left-hand display context, and the left-hand flag is
                // true.
                boolean droitier = entity.getMainArm() == HumanoidArm.RIGHT;
                ModelPart bras = droitier ? m.leftArm : m.rightArm;
                poseStack.pushPose();
                m.translateToHand(droitier ? HumanoidArm.LEFT : HumanoidArm.RIGHT, poseStack);
                poseStack.mulPose(Axis.XP.rotationDegrees(-90F));
                poseStack.mulPose(Axis.YP.rotationDegrees(180F));
                // Shifts one sixteenth of a block sideways, mirrored by side (negative for the
                // left hand), then 0.125 up and -0.625 along the rotated Z axis.
                poseStack.translate((droitier ? -1F : 1F) / 16F, 0.125F, -0.625F);
                Minecraft.getInstance().getItemRenderer().renderStatic(entity, mainStack,
                        droitier ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                                : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                        droitier, poseStack, buf, entity.level(), lumiere,
                        OverlayTexture.NO_OVERLAY, entity.getId() + 7);
                poseStack.popPose();
            }
        }
    }

    /** Les pièces portables (vue tierce). */
    public static final String[] PIECES_CRAMPONS = {"crampon_d", "crampon_g"};
    /**
     * Uses the same right-then-left order as PIECES_CRAMPONS, matching the jambes array in render.
     */
    public static final String[] PIECES_CHAUSSONS = {"chausson_d", "chausson_g"};

    /**
     * Returns true only when the location resolves to a baked model other than the model manager's
     * missing model.
     */
    static boolean existe(ModelResourceLocation location) {
        BakedModel bakedModel = Minecraft.getInstance().getModelManager().getModel(location);
        return bakedModel != Minecraft.getInstance().getModelManager().getMissingModel();
    }

    /**
     * Listens on the mod bus, on the client side only.
     */
    @EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class BusMod {
        private BusMod() {}

        /**
         * Registers every variant and piece pair, so the model manager bakes these standalone
         * models. Two crampon variants give four crampon models.
         */
        @SubscribeEvent
        public static void modeles(ModelEvent.RegisterAdditional e) {
            for (String v : Grimpe.V_CRAMPONS)
                for (String piece : PIECES_CRAMPONS) e.register(piece(v, piece));
            for (String v : Grimpe.V_CHAUSSONS)
                for (String piece : PIECES_CHAUSSONS) e.register(piece(v, piece));
        }

        /**
         * The layer is added only to skin renderers whose model is humanoid, because Couche reads
         * the humanoid legs and arms.
         */
        @SubscribeEvent
        public static void couches(EntityRenderersEvent.AddLayers e) {
            for (PlayerSkin.Model skin : e.getSkins()) {
                if (e.getSkin(skin) instanceof LivingEntityRenderer r
                        && r.getModel() instanceof HumanoidModel<?>) {
                    r.addLayer(new Couche<>(r));
                }
            }
            var rs = e.getRenderer(EntityType.ARMOR_STAND);
            if (rs instanceof LivingEntityRenderer r) r.addLayer(new Couche<>(r));
        }
    }
}
