package com.fentetia.hole.strate11.client;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.fentetia.hole.strate11.Resine;

import net.minecraft.client.Camera;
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

/** Côté client de la résine : couche de rendu translucide, textures et teinte ambre, et brume
 *  dense autour de la caméra quand elle est plongée dans le fluide. */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ResineClient {

    /** Textures « eau » vanilla : la résine les reprend, modulées en ambre par la teinte. */
    private static final ResourceLocation STILL = ResourceLocation.withDefaultNamespace("block/water_still");
    /**
     * The still, flowing and overlay textures are the vanilla water ones; only the tint below
     * makes them amber.
     */
    private static final ResourceLocation FLOW = ResourceLocation.withDefaultNamespace("block/water_flow");
    private static final ResourceLocation OVERLAY = ResourceLocation.withDefaultNamespace("block/water_overlay");

    /** Alpha de la teinte ambre, assez translucide pour laisser voir les ondulations. */
    public static final int ALPHA_TEINTE = 144; // 0x90

    /** Début et fin de la brume ambre, en blocs depuis la caméra. */
    public static final float BRUME_DEBUT = 2F;
    public static final float BRUME_FIN = 22F;

    private ResineClient() {}

    @SubscribeEvent
    public static void installation(FMLClientSetupEvent e) {
        // Both the source and the flowing fluid need the translucent layer, or the alpha of the
        // tint is not blended.
        ItemBlockRenderTypes.setRenderLayer(Resine.SOURCE.get(), RenderType.translucent());
        ItemBlockRenderTypes.setRenderLayer(Resine.FLUANTE.get(), RenderType.translucent());
    }

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent e) {
        e.registerFluidType(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return STILL;
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return FLOW;
            }

            @Override
            public ResourceLocation getOverlayTexture() {
                return OVERLAY;
            }

            // Ambre, pour teindre les textures d'eau sans cacher les ondulations.
            @Override
            public int getTintColor() {
                // Alpha 144 goes in the top byte and 0xF0A030 fills the RGB bytes, giving
                // 0x90F0A030. ALPHA_TEINTE must stay between 0 and 255 to fit that byte.
                return ALPHA_TEINTE << 24 | 0xF0A030;
            }

            /** Brume ambre quand la caméra est dans la résine. */
            @Override
            public Vector3f modifyFogColor(Camera camera, float pt, ClientLevel niveau, int distance, float assombrissement, Vector3f couleur) {
                // This colour is the same whatever the camera, distance or darkening passed in.
                return new Vector3f(0.85F, 0.50F, 0.10F);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void modifyFogRender(Camera camera, FogRenderer.FogMode mode, float distance, float pt,
                                        float pres, float loin, FogShape forme) {
                // Start and end are forced for every fog mode, and the near and far values passed
                // in are ignored. The result is a fog from 2 to 22 blocks.
                RenderSystem.setShaderFogStart(BRUME_DEBUT);
                RenderSystem.setShaderFogEnd(BRUME_FIN);
            }
        }, Resine.TYPE.value());
    }
}
