/*
 * Sets up client rendering for the boiling water fluid through mod-bus events on the client only.
 * At client setup the source and flowing fluids both go on the translucent layer. When client
 * extensions are registered, one anonymous object is bound to the fluid type. It supplies the
 * still, flowing and overlay textures, a full-screen image while the camera is submerged, and a
 * fixed orange fog held close to the camera.
 */
package com.fentetia.hole.strate1.eau.client;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.fentetia.hole.strate1.eau.EauBouillante;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.joml.Vector3f;

/**
 * Rendu client de l'eau bouillante : couche translucide, textures, image sous l'eau
 * et brouillard orangé serré.
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class EauBouillanteClient {
    private EauBouillanteClient() {}

    /**
     * All textures use the fentetia_hole namespace, not the modid of the annotation.
     */
    private static final ResourceLocation STILL = rl("block/hole_eau_bouillante_still");
    /**
     * These are atlas sprite ids with no textures/ prefix or extension, unlike DESSOUS, which
     * names a full texture file for the screen image.
     */
    private static final ResourceLocation FLOW = rl("block/hole_eau_bouillante_flow");
    private static final ResourceLocation OVERLAY = rl("block/hole_eau_bouillante_overlay");
    /** Image affichée à l'écran quand la caméra est sous l'eau bouillante. */
    private static final ResourceLocation DESSOUS = rl("textures/misc/hole_eau_bouillante_dessous.png");

    private static ResourceLocation rl(String chemin) {
        return ResourceLocation.fromNamespaceAndPath("fentetia_hole", chemin);
    }

    @SubscribeEvent
    public static void installation(FMLClientSetupEvent evenement) {
        // Each fluid has its own layer entry, so the flowing variant needs its own call; the
        // deferred holders are filled by the time client setup runs.
        ItemBlockRenderTypes.setRenderLayer(EauBouillante.SOURCE.get(), RenderType.translucent());
        ItemBlockRenderTypes.setRenderLayer(EauBouillante.FLUANTE.get(), RenderType.translucent());
    }

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent evenement) {
        // The object is tied to TYPE, which the source and flowing fluids share, so this one
        // object serves both.
        evenement.registerFluidType(new IClientFluidTypeExtensions() {
            @Override public ResourceLocation getStillTexture() { return STILL; }
            @Override public ResourceLocation getFlowingTexture() { return FLOW; }
            @Override public ResourceLocation getOverlayTexture() { return OVERLAY; }
            /** Vue sous l'eau : image affichée à l'écran. */
            @Override public ResourceLocation getRenderOverlayTexture(Minecraft client) { return DESSOUS; }
            @Override
            public Vector3f modifyFogColor(Camera camera, float partialTick, ClientLevel level,
                                           int renderDistance, float darkenWorldAmount, Vector3f fluidFogColor) {
                // The fluidFogColor passed in is ignored, so the tint stays constant.
                return new Vector3f(0.38F, 0.16F, 0.07F);   // orange sombre
            }
            @Override
            public void modifyFogRender(Camera camera, FogRenderer.FogMode mode, float renderDistance,
                                        float partialTick, float nearDistance, float farDistance, FogShape shape) {
                // Brouillard serré autour de la caméra ; la couleur vient de modifyFogColor.
                RenderSystem.setShaderFogStart(-2.0F);
                // A spherical fog shape measures straight-line distance from the camera. Starting
                // at -2 fogs even the nearest blocks slightly, and beyond 10 blocks everything is
                // fully hidden. The near and far distances passed in are not used.
                RenderSystem.setShaderFogEnd(10.0F);
                RenderSystem.setShaderFogShape(FogShape.SPHERE);
            }
        }, EauBouillante.TYPE.value());
    }
}
