/*
 * Registers renderers for three of the mod's types, on the client only, when the mod bus fires the
 * renderer registration event. The NOEUD_BE block entity uses RenduNoeud, LANCEE is drawn as a
 * flat thrown item, and DEBRIS uses RenduDebris.
 */
package com.fentetia.hole.pont.client;

import com.fentetia.hole.pont.Ponts;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PontsClient {

    /**
     * The private constructor leaves only the static event handler in use.
     */
    private PontsClient() {}

    @SubscribeEvent
    public static void rendus(EntityRenderersEvent.RegisterRenderers e) {
        e.registerBlockEntityRenderer((BlockEntityType) Ponts.NOEUD_BE.get(), RenduNoeud::new);
        e.registerEntityRenderer((EntityType) Ponts.LANCEE.get(), ThrownItemRenderer::new);
        e.registerEntityRenderer((EntityType) Ponts.DEBRIS.get(), RenduDebris::new);
    }
}
