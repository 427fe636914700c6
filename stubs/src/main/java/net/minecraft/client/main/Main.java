// Stand-in for Minecraft 1.21.1 (host): the start of the client (the host part only; nothing is drawn).
package net.minecraft.client.main;

import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.IExtensionPoint;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * The same start as the server's with Dist.CLIENT, plus the client setup and the client
 * registration events, so that the client side's registrations are seen to be joined; then the
 * integrated server runs as the dedicated one does (same arguments).
 */
public class Main {
    /** The client registration events, posted in this order (each with its no-argument constructor). */
    private static final String[] EVENEMENTS_CLIENT = {
        "net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent",
        "net.neoforged.neoforge.client.event.EntityRenderersEvent$RegisterLayerDefinitions",
        "net.neoforged.neoforge.client.event.EntityRenderersEvent$RegisterRenderers",
        "net.neoforged.neoforge.client.event.EntityRenderersEvent$AddLayers",
        "net.neoforged.neoforge.client.event.RegisterMenuScreensEvent",
        "net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent",
        "net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent",
        "net.neoforged.neoforge.client.event.RegisterColorHandlersEvent$Block",
        "net.neoforged.neoforge.client.event.RegisterColorHandlersEvent$Item",
        "net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent",
        "net.neoforged.neoforge.client.event.RegisterGuiLayersEvent",
        "net.neoforged.neoforge.client.event.ModelEvent$RegisterAdditional",
        "net.neoforged.neoforge.client.event.RegisterDimensionTransitionScreenEvent",
    };

    public static void main(String[] args) throws Exception {
        net.minecraft.server.Main.executer(demarrer(args), args);
    }

    /** Loads the mod with Dist.CLIENT, posts the client events, and starts the integrated server (without its loop). */
    public static MinecraftServer demarrer(String[] args) throws Exception {
        net.minecraft.server.Main.charger(Dist.CLIENT);
        FMLClientSetupEvent setup = net.minecraft.server.Main.modBus.post(new FMLClientSetupEvent());
        setup.runEnqueuedWork();
        for (String nom : EVENEMENTS_CLIENT) {
            Class<?> c;
            try {
                c = Class.forName(nom);
            } catch (ClassNotFoundException e) {
                continue;
            }
            if (!Event.class.isAssignableFrom(c)) {
                continue;
            }
            try {
                Event e = (Event) c.getConstructor().newInstance();
                net.minecraft.server.Main.modBus.post(e);
                System.out.println("[start] " + c.getName().substring(c.getPackageName().length() + 1) + " poste");
            } catch (NoSuchMethodException e) {
                System.out.println("[start] " + c.getSimpleName() + " : pas de constructeur sans argument, non poste");
            }
        }
        MinecraftServer serveur = net.minecraft.server.Main.demarrer(args);
        ModList.get().getModContainerById("fentetia").ifPresent(c -> System.out.println("[start] ecran de configuration : "
                + (c.getCustomExtension(IExtensionPoint.class).isPresent() ? "enregistre" : "aucun")));
        return serveur;
    }
}
