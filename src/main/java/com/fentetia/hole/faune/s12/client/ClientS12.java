/*
 * Registers client-side renderers for the s12 creatures and three projectiles when the mod bus
 * fires the renderer registration event. Each creature gets a GeckoLib GeoEntityRenderer whose
 * model, texture and animations are looked up under "hole/<name>" in the "fentetia_hole"
 * namespace, plus an auto-glowing layer, at scale 1. Lucilose, Virecuvier and Clochebrume use
 * anonymous subclasses that change the render type, flight pose or tint. The projectiles are drawn
 * as flat item sprites.
 */
package com.fentetia.hole.faune.s12.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.hole.faune.s12.Clochebrume;
import com.fentetia.hole.faune.s12.Cuivargot;
import com.fentetia.hole.faune.s12.FauneS12;
import com.fentetia.hole.faune.s12.Herissacide;
import com.fentetia.hole.faune.s12.Leopacide;
import com.fentetia.hole.faune.s12.Lotaceratops;
import com.fentetia.hole.faune.s12.Lucilose;
import com.fentetia.hole.faune.s12.Nenupizard;
import com.fentetia.hole.faune.s12.Ricanacide;
import com.fentetia.hole.faune.s12.Rubanacide;
import com.fentetia.hole.faune.s12.Virecuvier;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.Color;

/**
 * Dist.CLIENT means this handler is only subscribed on the client, where the renderer classes it
 * refers to exist.
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientS12 {

    /**
     * Never instantiated; the class only holds the static event handler.
     */
    private ClientS12() {
    }

    @SubscribeEvent
    public static void rendus(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(FauneS12.LEOPACIDE.get(), ctx -> {
            // The true second argument makes GeckoLib turn the model's head bone to follow the
            // entity's head rotation; only Leopacide and Lotaceratops do this.
            var rendu = new GeoEntityRenderer<>(ctx, new DefaultedEntityGeoModel<Leopacide>(
                    ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/leopacide"), true));
            // The glowing layer draws the model again with its glowmask texture at full
            // brightness, so marked parts stay lit in darkness.
            rendu.addRenderLayer(new AutoGlowingGeoLayer<>(rendu));
            // Scale 1 keeps the model at its authored size; changing it resizes only the drawing,
            // not the entity's hitbox.
            rendu.withScale(1.0f);
            return rendu;
        });
        event.registerEntityRenderer(FauneS12.LOTACERATOPS.get(), ctx -> {
            var rendu = new GeoEntityRenderer<>(ctx, new DefaultedEntityGeoModel<Lotaceratops>(
                    ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/lotaceratops"), true));
            rendu.addRenderLayer(new AutoGlowingGeoLayer<>(rendu));
            rendu.withScale(1.0f);
            return rendu;
        });
        event.registerEntityRenderer(FauneS12.NENUPIZARD.get(), ctx -> {
            var rendu = new GeoEntityRenderer<>(ctx, new DefaultedEntityGeoModel<Nenupizard>(
                    ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/nenupizard"), false));
            rendu.addRenderLayer(new AutoGlowingGeoLayer<>(rendu));
            rendu.withScale(1.0f);
            return rendu;
        });
        event.registerEntityRenderer(FauneS12.HERISSACIDE.get(), ctx -> {
            var rendu = new GeoEntityRenderer<>(ctx, new DefaultedEntityGeoModel<Herissacide>(
                    ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/herissacide"), false));
            rendu.addRenderLayer(new AutoGlowingGeoLayer<>(rendu));
            rendu.withScale(1.0f);
            return rendu;
        });
        event.registerEntityRenderer(FauneS12.RICANACIDE.get(), ctx -> {
            var rendu = new GeoEntityRenderer<>(ctx, new DefaultedEntityGeoModel<Ricanacide>(
                    ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/ricanacide"), false));
            rendu.addRenderLayer(new AutoGlowingGeoLayer<>(rendu));
            rendu.withScale(1.0f);
            return rendu;
        });
        event.registerEntityRenderer(FauneS12.LUCILOSE.get(), ctx -> {
            GeoEntityRenderer<Lucilose> rendu = new GeoEntityRenderer<>(ctx,
                    new DefaultedEntityGeoModel<Lucilose>(
                            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/lucilose"), false)) {
                @Override
                public RenderType getRenderType(Lucilose a, ResourceLocation t,
                        @Nullable MultiBufferSource buf, float p) {
                    // The translucent type blends partly transparent texels with what lies behind
                    // them, instead of drawing them solid or dropping them.
                    return RenderType.entityTranslucent(t);
                }
            };
            rendu.addRenderLayer(new AutoGlowingGeoLayer<>(rendu));
            rendu.withScale(1.0f);
            return rendu;
        });
        event.registerEntityRenderer(FauneS12.VIRECUVIER.get(), ctx -> {
            GeoEntityRenderer<Virecuvier> rendu = new GeoEntityRenderer<>(ctx,
                    new DefaultedEntityGeoModel<Virecuvier>(
                            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/virecuvier"), false)) {
                @Override
                public RenderType getRenderType(Virecuvier a, ResourceLocation t,
                        @Nullable MultiBufferSource buf, float p) {
                    // Cutout drops fully transparent texels, and no-cull draws back faces, so
                    // single-sided planes stay visible from both sides.
                    return RenderType.entityCutoutNoCull(t);
                }

                @Override
                protected void applyRotations(Virecuvier a, PoseStack pose, float age,
                        float rotationYaw, float partialTicks, float echelle) {
                    // The base rotations, yaw and the death tip-over, run first; the flight tilt
                    // is composed on top of them.
                    super.applyRotations(a, pose, age, rotationYaw, partialTicks, echelle);
                    // On the ground or while dying, the pose is left as the base class made it, so
                    // tilting never mixes with the death rotation.
                    if (a.isDeadOrDying() || a.onGround())
                        return;
                    // en vol : tangage et roulis autour du milieu du corps
                    float m = a.getBbHeight() * 0.5f;
                    // Translating up by half the bounding-box height, rotating, then translating
                    // back makes the body's middle the pivot; for a height of 1.0 the pivot is at
                    // 0.5.
                    pose.translate(0, m, 0);
                    // Interpolating between the previous and current tick smooths motion between
                    // ticks; xRotO 10, xRot 20 and partialTicks 0.25 give 12.5 degrees.
                    float tangage = Mth.lerp(partialTicks, a.xRotO, a.getXRot());
                    float roulis = Mth.lerp(partialTicks, a.roulisO, a.roulis);
                    // Pitch is applied about X with its sign negated, then roll about Z; swapping
                    // the two calls changes the combined tilt.
                    pose.mulPose(Axis.XP.rotationDegrees(-tangage));
                    pose.mulPose(Axis.ZP.rotationDegrees(roulis));
                    pose.translate(0, -m, 0);
                }
            };
            rendu.addRenderLayer(new AutoGlowingGeoLayer<>(rendu));
            rendu.withScale(1.0f);
            return rendu;
        });
        event.registerEntityRenderer(FauneS12.CLOCHEBRUME.get(), ctx -> {
            GeoEntityRenderer<Clochebrume> rendu = new GeoEntityRenderer<>(ctx,
                    new DefaultedEntityGeoModel<Clochebrume>(
                            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/clochebrume"), false)) {
                @Override
                public RenderType getRenderType(Clochebrume a, ResourceLocation t,
                        @Nullable MultiBufferSource buf, float p) {
                    return RenderType.entityTranslucent(t);
                }

                @Override
                public Color getRenderColor(Clochebrume a,
                        float p, int lumiere) {
                    // The state is read every frame, so the tint changes as soon as the entity's
                    // state changes.
                    int etat = a.etat();
                    // The returned colour multiplies the texture; both special tints use full
                    // alpha, so they do not make the body more transparent.
                    if (etat == Clochebrume.SIGNAL)
                        return new Color(0xFFFFC8F4);
                    if (etat == Clochebrume.PULSE)
                        return new Color(0xFFE6FFD2);
                    // Any other state leaves the texture colours unchanged.
                    return Color.WHITE;
                }
            };
            rendu.addRenderLayer(new AutoGlowingGeoLayer<>(rendu));
            rendu.withScale(1.0f);
            return rendu;
        });
        event.registerEntityRenderer(FauneS12.CUIVARGOT.get(), ctx -> {
            var rendu = new GeoEntityRenderer<>(ctx, new DefaultedEntityGeoModel<Cuivargot>(
                    ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/cuivargot"), false));
            rendu.addRenderLayer(new AutoGlowingGeoLayer<>(rendu));
            rendu.withScale(1.0f);
            return rendu;
        });
        event.registerEntityRenderer(FauneS12.RUBANACIDE.get(), ctx -> {
            var rendu = new GeoEntityRenderer<>(ctx, new DefaultedEntityGeoModel<Rubanacide>(
                    ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/rubanacide"), false));
            rendu.addRenderLayer(new AutoGlowingGeoLayer<>(rendu));
            rendu.withScale(1.0f);
            return rendu;
        });
        // Projectiles : rendus comme l'objet lancé (sprite) ; le crachat acide est pleinement éclairé.
        event.registerEntityRenderer(FauneS12.GEL_ADHESIF.get(),
                ctx -> new ThrownItemRenderer<>(ctx, 1.0f, false));
        // The arguments are sprite scale and full brightness: the acid spit is drawn 10% larger,
        // while the other two use scale 1 and world light.
        event.registerEntityRenderer(FauneS12.CRACHAT_ACIDE.get(),
                ctx -> new ThrownItemRenderer<>(ctx, 1.1f, true));
        event.registerEntityRenderer(FauneS12.LEURRE.get(),
                ctx -> new ThrownItemRenderer<>(ctx, 1.0f, false));
    }
}
