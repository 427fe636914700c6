/*
 * Sets up client-side rendering for the acid fluid and some of the mod's blocks, through two
 * client-only mod-bus events. Client setup assigns render layers: translucent for the SOURCE and
 * FLUANTE fluids and for BULBE, and cutout for four other blocks. Extension registration gives the
 * acid fluid type textures, a tint and underwater fog. The constant fields are the only state the
 * two handlers share.
 */
package com.fentetia.hole.strate12.client;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.strate12.Strate12;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;

import org.joml.Vector3f;

/**
 * Rendu client du fluide acide : textures, teinte, brouillard.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class AcideClient {
    /**
     * Vanilla water textures in the default namespace are reused, so the acid's distinct colour
     * comes only from the tint.
     */
    private static final ResourceLocation STILL = ResourceLocation.withDefaultNamespace("block/water_still");
    private static final ResourceLocation FLOW = ResourceLocation.withDefaultNamespace("block/water_flow");
    private static final ResourceLocation OVERLAY = ResourceLocation.withDefaultNamespace("block/water_overlay");
    /**
     * ARGB value: alpha 0xB0 (176 of 255, about 69% opaque) over RGB 0x40F0B0.
     */
    public static final int TEINTE = 0xB040F0B0; // vert translucide

    private AcideClient() {}

    @SubscribeEvent
    public static void installation(final FMLClientSetupEvent event) {
        // The translucent layer is needed for the tint's alpha to blend with what is behind the
        // fluid.
        ItemBlockRenderTypes.setRenderLayer((Fluid) Acide.SOURCE.get(), RenderType.translucent());
        ItemBlockRenderTypes.setRenderLayer((Fluid) Acide.FLUANTE.get(), RenderType.translucent());

        // Cutout draws each pixel either fully opaque or fully transparent, with no blending.
        for (DeferredBlock<? extends Block> block : List.of(
                Strate12.ROSEAU, Strate12.BULLE, Strate12.LICHEN, Strate12.LIANE)) {
            ItemBlockRenderTypes.setRenderLayer((Block) block.get(), RenderType.cutout());
        }
        // BULBE is the only block put on the translucent layer rather than cutout.
        ItemBlockRenderTypes.setRenderLayer(Strate12.BULBE.get(), RenderType.translucent());
    }

    @SubscribeEvent
    public static void extensions(final RegisterClientExtensionsEvent event) {
        // The anonymous extension object is bound to the acid fluid type given as the second
        // argument.
        event.registerFluidType(new IClientFluidTypeExtensions() {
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

            @Override
            public int getTintColor() {
                return TEINTE;
            }

            @Override
            public Vector3f modifyFogColor(
                    final Camera camera, final float partial, final ClientLevel level,
                    final int renderDistance, final float darkness, final Vector3f colorFichee) {
                // All parameters, including the incoming colour, are ignored, so the fog colour
                // under acid is the same constant every frame.
                return new Vector3f(0.25f, 0.85f, 0.65f); // sous-acide : brouillard vert
            }

            @Override
            public void modifyFogRender(
                    final Camera camera, final FogRenderer.FogMode mode, final float renderDistance,
                    final float partial, final float nearDistance, final float farDistance,
                    final FogShape fogShape) {
                // Fog starts half a block from the camera and is fully opaque at six blocks. The
                // passed near and far distances and the fog shape are ignored.
                RenderSystem.setShaderFogStart(0.5f);
                RenderSystem.setShaderFogEnd(6.0f);
            }
        }, Acide.TYPE.value());
    }
}
