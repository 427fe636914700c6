/*
 * Client-only rendering for the funnel water: during client setup both its source and flowing
 * blocks go on the translucent layer, and a client fluid-type extension reuses the vanilla water
 * still, flow and overlay textures with a fixed tint.
 */
package com.fentetia.hole.strate5.client;

import com.fentetia.hole.strate5.EauEntonnoir;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/** Rendu client de l'eau de l'entonnoir : couche translucide et textures de l'eau
 *  vanilla, teintées. */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class EauEntonnoirClient {
    private static final ResourceLocation STILL = ResourceLocation.withDefaultNamespace("block/water_still");
    private static final ResourceLocation FLOW  = ResourceLocation.withDefaultNamespace("block/water_flow");
    private static final ResourceLocation OVERLAY = ResourceLocation.withDefaultNamespace("block/water_overlay");

    private EauEntonnoirClient() {}

    @SubscribeEvent
    public static void installation(FMLClientSetupEvent event) {
        // Both blocks need the same layer so that source and flowing cells blend alike where they
        // meet.
        ItemBlockRenderTypes.setRenderLayer(EauEntonnoir.SOURCE.get(), RenderType.translucent());
        ItemBlockRenderTypes.setRenderLayer(EauEntonnoir.FLUANTE.get(), RenderType.translucent());
    }

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        // Registered against the fluid type rather than a block, so the same textures and tint
        // apply to every fluid of that type.
        event.registerFluidType(new IClientFluidTypeExtensions() {
            @Override
            public net.minecraft.resources.ResourceLocation getStillTexture() {
                return STILL;
            }

            @Override
            public net.minecraft.resources.ResourceLocation getFlowingTexture() {
                return FLOW;
            }

            @Override
            public net.minecraft.resources.ResourceLocation getOverlayTexture() {
                return OVERLAY;
            }

            @Override
            public int getTintColor() {
                // ARGB value: alpha 0xC0 (192 of 255, about 75% opaque), with red 0x50, green 0x7A
                // and blue 0x6E multiplied into the vanilla textures.
                return 0xC0507A6E;
            }
        }, EauEntonnoir.TYPE.value());
    }
}
