/*
 * Registers client-side renderers through the mod event bus: an entity renderer for each S13
 * creature type and one for the electric arrow entity. Each entry pairs an entity type, taken from
 * the FauneS13 holders, with a renderer constructor. The arrow uses the nested RenduFleche, which
 * keeps the vanilla arrow drawing and only swaps the texture.
 */
package com.fentetia.hole.faune.s13.client;

import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s13.FlecheElectrique;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** S13 — enregistrement des rendus des créatures S13 et de la flèche électrique. */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientS13 {
    /**
     * Static holder only; it is never instantiated.
     */
    private ClientS13() {}

    /**
     * The annotation subscribes this method for the renderer registration event. The .get() calls
     * need the entity types to be registered before that event fires.
     */
    @SubscribeEvent
    public static void rendus(EntityRenderersEvent.RegisterRenderers e) {
        // The raw EntityType cast lets each constructor reference fit the generic signature of
        // registerEntityRenderer without matching type arguments.
        e.registerEntityRenderer((EntityType) FauneS13.FAUCHEUX.get(), RenduFaucheux::new);
        e.registerEntityRenderer((EntityType) FauneS13.FLECHE_ENTITE.get(), RenduFleche::new);
        e.registerEntityRenderer((EntityType) FauneS13.CERF.get(), RenduCerf::new);
        e.registerEntityRenderer((EntityType) FauneS13.ECLAIRVOL.get(), RenduEclairvol::new);
        e.registerEntityRenderer((EntityType) FauneS13.BOURRASQUIN.get(), RenduBourrasquin::new);
        e.registerEntityRenderer((EntityType) FauneS13.NIMBODRAC.get(), RenduNimbodrac::new);
        e.registerEntityRenderer((EntityType) FauneS13.PARATONNELLE.get(), RenduParatonnelle::new);
        e.registerEntityRenderer((EntityType) FauneS13.GOUTTELIN.get(), RenduGouttelin::new);
        e.registerEntityRenderer((EntityType) FauneS13.BRUMIVORE.get(), RenduBrumivore::new);
        e.registerEntityRenderer((EntityType) FauneS13.GRONDECROC.get(), RenduGrondecroc::new);
        e.registerEntityRenderer((EntityType) FauneS13.FULGUROPHIDE.get(), RenduFulgurophide::new);
        e.registerEntityRenderer((EntityType) FauneS13.ESSAIM_ROUILLE.get(), RenduEssaim::new);
    }

    /** Rendu de la flèche électrique : le rendu de flèche vanille avec sa propre texture. */
    static final class RenduFleche extends ArrowRenderer<FlecheElectrique> {
        /**
         * A single texture location is shared by every arrow instance, whatever its state.
         */
        static final ResourceLocation T = ResourceLocation.fromNamespaceAndPath("fentetia_hole",
                "textures/entity/hole/fleche_electrique.png");

        /**
         * The context goes straight to ArrowRenderer, which takes care of model and drawing.
         */
        RenduFleche(EntityRendererProvider.Context c) {
            super(c);
        }

        @Override
        public ResourceLocation getTextureLocation(FlecheElectrique f) {
            return T;
        }
    }
}
