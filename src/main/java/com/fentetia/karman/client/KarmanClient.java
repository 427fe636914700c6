/*
 * Hooks the client-side registrations onto the mod event bus. init adds three listeners, and when
 * its event fires each one binds one of three things: a screen to the still's menu type, a
 * renderer to the habitant entity type, or still and flowing textures to the cloud fluid type. The
 * registered types are read with .get() inside the listeners, when the events run, not inside
 * init.
 */
package com.fentetia.karman.client;

import com.fentetia.karman.habitant.HabitantsDesNues;
import com.fentetia.karman.nuage.NuageCompresse;
import com.fentetia.karman.nuage.NuageFluids;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/** La partie client de la ligne de Karman : l'écran de l'alambic, le rendu
 *  des habitants et l'aspect du Nuage liquide. */
public final class KarmanClient {
    private KarmanClient() {}

    private static final ResourceLocation NUAGE_IMMOBILE =
            ResourceLocation.fromNamespaceAndPath("fentetia_karman", "block/nuage_immobile");
    private static final ResourceLocation NUAGE_COULANT =
            ResourceLocation.fromNamespaceAndPath("fentetia_karman", "block/nuage_coulant");

    /** Ces événements sont ceux du bus du mod. */
    public static void init(IEventBus bus) {
        // addListener works out each event class from the method's parameter type.
        bus.addListener(KarmanClient::ecrans);
        bus.addListener(KarmanClient::rendus);
        bus.addListener(KarmanClient::extensions);
    }

    private static void ecrans(RegisterMenuScreensEvent evenement) {
        // EcranAlambic::new fits the (menu, inventory, title) shape that the screen factory
        // expects.
        evenement.register(NuageCompresse.MENU_ALAMBIC.get(), EcranAlambic::new);
    }

    private static void rendus(EntityRenderersEvent.RegisterRenderers evenement) {
        evenement.registerEntityRenderer(HabitantsDesNues.HABITANT.get(), RenduHabitant::new);
    }

    private static void extensions(RegisterClientExtensionsEvent evenement) {
        // Both paths point into the block texture folder. The still texture is for a resting
        // source and the flowing one for moving Nuage liquid.
        evenement.registerFluidType(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return NUAGE_IMMOBILE;
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return NUAGE_COULANT;
            }
        }, NuageFluids.TYPE.get());
    }
}
