/*
 * Mod entry point. The loader runs the constructor once with the mod event bus. It attaches each
 * deferred register, registers two common config files and subscribes the event listeners, adding
 * the client-only ones on the physical client. Registration itself happens later, when the bus
 * fires its events, so the constructor only wires things up. Common setup then runs cross-module
 * initialisation. id builds namespaced locations used across the mod, such as the armor layer
 * texture.
 */
package com.fentetia;

import com.fentetia.astrede.AstreDe;
import com.fentetia.catalog.CatalogMobEvents;
import com.fentetia.catalog.CatalogMobRegistry;
import com.fentetia.chimere.ChimereGodsBootstrap;
import com.fentetia.client.CameraBarreClient;
import com.fentetia.client.KeyInputHandler;
import com.fentetia.client.ModClientSetup;
import com.fentetia.faction.MateriauxAbysse;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faune.FentetiaFaune;
import com.fentetia.faune.client.FauneClient;
import com.fentetia.fluid.BrineFluids;
import com.fentetia.grandeur.Grandeurs;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.karman.KarmanModule;
import com.fentetia.karman.client.KarmanClient;
import com.fentetia.karman.nuage.NuagesDeLAbysse;
import com.fentetia.mobhead.FentetiaMobHead;
import com.fentetia.network.ModNetworking;
import com.fentetia.organic.OrganicEvolutionAttachments;
import com.fentetia.structure.BlueHoleAnchors;
import com.fentetia.structure.StructureModule;
import com.fentetia.world.ModGameRules;
import com.fentetia.worldgen.ArchipelConfig;
import com.fentetia.worldgen.IslandBlueHoles;
import com.fentetia.worldgen.ModWorldgen;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(ModMain.MODID)
public class ModMain {
    /**
     * Namespace of the registers and of id(). Changing it renames every id built from it, such as
     * fentetia:armure_glace.
     */
    public static final String MODID = "fentetia";
    public static final Logger LOGGER = LogManager.getLogger();

    /** Identifiant namespacé dans le mod {@code fentetia}. */
    public static ResourceLocation id(String path) {
        // Example: id("armure_glace") gives fentetia:armure_glace.
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    /**
     * Called by the loader with the mod bus. Nothing here may read registry values, because the
     * deferred registers have not been filled yet.
     */
    public ModMain(IEventBus eventBus, ModContainer modContainer) {

        // Force le chargement de la classe des règles de jeu.
        ModGameRules.PER_PLAYER_ISLAND_SPAWN.toString();

        // Each register call only attaches a deferred register to the bus, and its entries are
        // created when the bus fires registration. A register left out here leaves its entries
        // unregistered.
        BrineFluids.FLUID_TYPES.register(eventBus);
        BrineFluids.FLUIDS.register(eventBus);
        ModRegistry.BLOCKS.register(eventBus);
        ModRegistry.ITEMS.register(eventBus);
        // The armor material must be registered for ModArmorMaterials.armureGlace() to resolve.
        ModArmorMaterials.ARMOR_MATERIALS.register(eventBus);
        ModRegistry.TILE_ENTITIES.register(eventBus);
        ModRegistry.ENTITIES.register(eventBus);
        ModRegistry.MENUS.register(eventBus);
        ModRegistry.PARTICLE_TYPES.register(eventBus);
        CatalogMobRegistry.ENTITY_TYPES.register(eventBus);
        CatalogMobRegistry.SPAWN_EGGS.register(eventBus);
        // Attaches both creative tabs. addToVanillaTabs is a separate listener and takes effect
        // only because it is subscribed below.
        ModCreativeTabs.CREATIVE_TABS.register(eventBus);
        ModAttachments.ATTACHMENT_TYPES.register(eventBus);
        OrganicEvolutionAttachments.ATTACHMENT_TYPES.register(eventBus);
        ModWorldgen.BIOME_SOURCES.register(eventBus);
        ModWorldgen.DENSITY_FUNCTIONS.register(eventBus);
        ModWorldgen.FEATURES.register(eventBus);
        StructureModule.FEATURES.register(eventBus);
        // Karman Line.
        KarmanModule.init(eventBus);
        // La Tache.
        FentetiaHole.enregistrer(eventBus);
        // Nuages de l'abysse.
        NuagesDeLAbysse.enregistrer(eventBus);
        // Faune Fentetia.
        FentetiaFaune.enregistrer(eventBus);
        // Matériaux d'abysse.
        MateriauxAbysse.enregistrer();
        // Matière De — Table d'OBJET + Banc d'OBJET (module .de).
        AstreDe.enregistrer(eventBus);
        // Crânes de mobs.
        FentetiaMobHead.init(eventBus, modContainer);
        // Grandeurs.
        Grandeurs.enregistrer(eventBus);

        // Until this common config loads, ConfigManager.maxMobsPerChunk falls back to 24 instead
        // of reading the spec.
        modContainer.registerConfig(ModConfig.Type.COMMON, ConfigManager.CONFIG);
        // Configuration de l'archipel, dans un fichier séparé.
        modContainer.registerConfig(ModConfig.Type.COMMON, ArchipelConfig.SPEC, "fentetia/archipel.toml");

        // These are method references bound to this instance. setup runs at common setup on both
        // sides.
        eventBus.addListener(this::setup);
        eventBus.addListener(this::setupClient);

        // Both attribute listeners handle the same event, and each supplies attributes for its own
        // entity types.
        eventBus.addListener(CatalogMobEvents::registerAttributes);
        eventBus.addListener(ModEntityEvents::registerAttributes);
        eventBus.addListener(ModNetworking::register);
        // Fires once per creative tab, including the mod's own, and the handler filters on vanilla
        // tab keys.
        eventBus.addListener(ModCreativeTabs::addToVanillaTabs);

        // Client registrations are added only on the physical client, so a dedicated server never
        // subscribes renderers, key mappings or screens.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ModClientSetup.registerConfigScreen(modContainer);
            eventBus.addListener(KeyInputHandler::registerKeyMappings);
            // Touche de la barre de caméra.
            eventBus.addListener(CameraBarreClient::enregistrerTouche);
            eventBus.addListener(ModClientSetup::registerLayerDefinitions);
            eventBus.addListener(ModClientSetup::registerCanonModels);
            eventBus.addListener(ModClientSetup::registerModelesEpee);
            eventBus.addListener(ModClientSetup::registerBlockEntityRenderers);
            eventBus.addListener(ModClientSetup::registerEntityRenderers);
            eventBus.addListener(ModClientSetup::registerPlayerLayers);
            eventBus.addListener(ModClientSetup::registerMenuScreens);
            eventBus.addListener(ModClientSetup::registerClientExtensions);
            eventBus.addListener(ModClientSetup::registerParticles);
            eventBus.addListener(ModClientSetup::registerBrine);
            eventBus.addListener(ModClientSetup::registerBrineColors);
            eventBus.addListener(ModClientSetup::registerBrineBlockColors);
            // Karman Line — partie client.
            KarmanClient.init(eventBus);
            // Faune Fentetia — partie client.
            FauneClient.init(eventBus);
        }
    }

    /**
     * ChimereGodsBootstrap.init and the blue hole binding run directly inside the event. The
     * dispenser hook is queued with enqueueWork, so it runs on the main thread after the parallel
     * setup phase.
     */
    private void setup(FMLCommonSetupEvent event) {
        // Dieux des chimères.
        ChimereGodsBootstrap.init();
        // Ancres des blue holes des îles.
        BlueHoleAnchors.bind(IslandBlueHoles.SOURCE);
        // Comportement du distributeur pour la saumure.
        event.enqueueWork(BrineFluids::registerDispenser);
    }

    private void setupClient(FMLClientSetupEvent event) {
    }
}
