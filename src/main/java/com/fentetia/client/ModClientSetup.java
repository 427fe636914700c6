/*
 * Registers every client-side hook the mod needs: config screen, baked model layers and extra
 * models, block-entity and entity renderers, player render layers, menu screens, item client
 * extensions, particle providers, and the brine fluid's look and colours. Each public static
 * method takes exactly one NeoForge event and only passes registry handles to it, so the methods
 * do not depend on each other and can run in any order. The only shared state is the immutable
 * constants at the top. The brine tint is used by the fluid extension, the bucket colour handler
 * and the block colour handler.
 */
package com.fentetia.client;

import com.fentetia.ModRegistry;
import com.fentetia.astrede.AstreDe;
import com.fentetia.astrede.DeAstreRendu;
import com.fentetia.astrede.DeLanceRendu;
import com.fentetia.astrede.EcranAstreDe;
import com.fentetia.astrede.SacDeDesEcran;
import com.fentetia.astrede.SiegeAstreDeRendu;
import com.fentetia.catalog.CatalogMobRegistry;
import com.fentetia.client.model.EssenceLaveModel;
import com.fentetia.client.model.GolemArmorModel;
import com.fentetia.client.renderer.CanonRenderer;
import com.fentetia.client.renderer.ColosseRenderer;
import com.fentetia.client.renderer.CorpsMeditationRenderer;
import com.fentetia.client.renderer.CouleeRenderer;
import com.fentetia.client.renderer.EpeeFeuItemRenderer;
import com.fentetia.client.renderer.EruptionRenderer;
import com.fentetia.client.renderer.FilsSangRenderer;
import com.fentetia.client.renderer.FormeFeuRenderer;
import com.fentetia.client.renderer.FormeVentRenderer;
import com.fentetia.client.renderer.LanceObsidienneRenderer;
import com.fentetia.client.renderer.NavireRenderer;
import com.fentetia.client.renderer.PicObsidienneRenderer;
import com.fentetia.client.renderer.PlayerIllusionRenderer;
import com.fentetia.client.renderer.SiphonChaleurRenderer;
import com.fentetia.client.renderer.SphereVentRenderer;
import com.fentetia.client.renderer.layer.ColosseLayer;
import com.fentetia.client.renderer.layer.CrouteMagmaLayer;
import com.fentetia.client.renderer.layer.FeuCoqueLayer;
import com.fentetia.client.renderer.layer.VentLayer;
import com.fentetia.client.screen.ChimerePackScreen;
import com.fentetia.fluid.BrineFluids;

import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Enregistrements du client, ajoutés au bus du mod par {@code ModMain} : écran de configuration,
 * couches de modèles, modèles additionnels, rendus des entités, couches du joueur, écrans des
 * menus, extensions d'objets, particules et saumure.
 */
public final class ModClientSetup {

    /**
     * The brine reuses the vanilla water textures, still, flowing and overlay, so it needs no
     * texture files of its own. Only the tint below sets it apart from water.
     */
    private static final ResourceLocation EAU_IMMOBILE = ResourceLocation.withDefaultNamespace("block/water_still");
    private static final ResourceLocation EAU_COURANTE = ResourceLocation.withDefaultNamespace("block/water_flow");
    private static final ResourceLocation EAU_VOILE = ResourceLocation.withDefaultNamespace("block/water_overlay");
    /** Teinte de la saumure : un vert d'algue sombre, un peu trouble (ARGB). */
    private static final int TEINTE_SAUMURE = 0xD0305848;

    /**
     * Holds only static registration methods, so it is never instantiated.
     */
    private ModClientSetup() {
    }

    /** L'écran générique de NeoForge édite les deux configurations communes du mod. */
    public static void registerConfigScreen(ModContainer modContainer) {
        // ConfigurationScreen::new matches the factory shape of container plus parent screen. No
        // custom screen class is needed to edit the config values.
        modContainer.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    /**
     * Each layer location is paired with the method that builds its mesh. A model class such as
     * EssenceLaveModel can only be built from a ModelPart baked from this definition, so removing
     * a line here leaves that model with no geometry to load.
     */
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(EssenceLaveModel.LAYER, EssenceLaveModel::createBodyLayer);
        event.registerLayerDefinition(GolemArmorModel.LAYER, GolemArmorModel::createBodyLayer);
    }

    /** Les deux pièces du tube du canon, dessinées pointées par {@link CanonRenderer}. */
    public static void registerCanonModels(ModelEvent.RegisterAdditional event) {
        // RegisterAdditional asks the model manager to bake these models even though no block
        // state or item refers to them. The canon renderer can then fetch the two tube pieces at
        // draw time.
        event.register(CanonRenderer.CULASSE);
        event.register(CanonRenderer.VOLEE);
    }

    /** Les pièces de l'épée de feu, rendues séparément par son rendu d'objet. */
    public static void registerModelesEpee(ModelEvent.RegisterAdditional event) {
        // The same mechanism as the canon models: the guard and blade are baked standalone so the
        // sword's item renderer can draw each piece on its own.
        event.register(EpeeFeuItemRenderer.GARDE);
        event.register(EpeeFeuItemRenderer.LAME);
    }

    public static void registerBlockEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The canon's block entity gets its renderer here. The two tube models registered above
        // are the ones that renderer draws.
        event.registerBlockEntityRenderer(ModRegistry.CANON_BE.get(), CanonRenderer::new);
    }

    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each entity type gets a renderer factory, which is called with the renderer context when
        // renderers are built. Types from AstreDe are registered alongside those from ModRegistry.
        event.registerEntityRenderer(ModRegistry.NAVIRE.get(), NavireRenderer::new);
        event.registerEntityRenderer(ModRegistry.ERUPTION.get(), EruptionRenderer::new);
        event.registerEntityRenderer(ModRegistry.SIPHON_CHALEUR.get(), SiphonChaleurRenderer::new);
        event.registerEntityRenderer(ModRegistry.COULEE.get(), CouleeRenderer::new);
        event.registerEntityRenderer(ModRegistry.LANCE_OBSIDIENNE.get(), LanceObsidienneRenderer::new);
        event.registerEntityRenderer(ModRegistry.PIC_OBSIDIENNE.get(), PicObsidienneRenderer::new);
        event.registerEntityRenderer(ModRegistry.COLOSSE.get(), ColosseRenderer::new);
        event.registerEntityRenderer(ModRegistry.FORME_FEU.get(), FormeFeuRenderer::new);
        event.registerEntityRenderer(ModRegistry.FORME_VENT.get(), FormeVentRenderer::new);
        event.registerEntityRenderer(ModRegistry.SPHERE_VENT.get(), SphereVentRenderer::new);
        event.registerEntityRenderer(ModRegistry.CORPS_MEDITATION.get(), CorpsMeditationRenderer::new);
        event.registerEntityRenderer(ModRegistry.FILS_SANG.get(), FilsSangRenderer::new);
        event.registerEntityRenderer(ModRegistry.PLAYER_ILLUSION.get(), PlayerIllusionRenderer::new);
        event.registerEntityRenderer(AstreDe.DE_LANCE.get(), DeLanceRendu::new);
        event.registerEntityRenderer(AstreDe.SIEGE.get(), SiegeAstreDeRendu::new);

        // Sans rendu propre : rien n'est dessiné (les sorts montrent leurs particules).
        event.registerEntityRenderer(ModRegistry.BOULET_CANON.get(), NoopRenderer::new);
        // NoopRenderer draws nothing, so these entities are visible only through whatever
        // particles they spawn themselves.
        event.registerEntityRenderer(ModRegistry.THROWN_SWORD.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.WATER_BALL.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.BLOOD_BALL.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.LAVA_BALL.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.BLOOD_SPIKE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.BLOOD_SLASH.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.WATER_SHIELD.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.ICE_SPIKE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.WATER_COCOON.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.WATER_SLIDE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.EARTH_SLIDE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.WATER_SLASH.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.WATER_SIPHON.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.BLOOD_SIPHON.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.BLOOD_TORNADO.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.WATER_WAVE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.ICE_WAVE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.WATER_PILLAR.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.ICE_PRISON.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.ICE_CRUSH.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.MEGA_PIC_GLACE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.MEGA_PIC_TERRE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.EARTH_BLOCK.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.EARTH_CRUSH.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.EARTH_PILLAR.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.EARTH_DOME_SHARD.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.METEORE_TELLURIQUE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.RAMPE_TELLURIQUE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.DISQUE_TELLURIQUE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModRegistry.LAME_SISMIQUE.get(), NoopRenderer::new);
        // The catalog mob also uses NoopRenderer, so it draws no model of its own.
        event.registerEntityRenderer(CatalogMobRegistry.CATALOG_MOB.get(), NoopRenderer::new);
    }

    /**
     * Les couches des formes du joueur, sur les deux rendus de joueur (large et fin) : Colosse,
     * croûte de magma, coque de feu, vent.
     */
    public static void registerPlayerLayers(EntityRenderersEvent.AddLayers event) {
        // getSkins yields each player model variant, wide and slim, and each has its own renderer.
        // Both need the layers, or players with the other variant would not show the forms.
        for (PlayerSkin.Model skin : event.getSkins()) {
            EntityRenderer<? extends net.minecraft.world.entity.player.Player> rendu = event.getSkin(skin);
            // Only living-entity renderers accept layers; any other kind is skipped rather than
            // cast.
            if (!(rendu instanceof LivingEntityRenderer<?, ?> vivant)) {
                continue;
            }
            // Player renderers are typed over AbstractClientPlayer and PlayerModel, which the
            // layer constructors expect. The cast cannot be checked because of generic erasure,
            // hence the suppression.
            @SuppressWarnings("unchecked")
            LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> joueur =
                    (LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>) vivant;
            // Layers are drawn in the order they are added, so the Colosse layer is drawn first
            // and the wind layer last over the player model.
            joueur.addLayer(new ColosseLayer(joueur, event.getContext()));
            // The slim flag is true only for the slim variant, so the magma crust layer can match
            // the thinner arm model.
            joueur.addLayer(new CrouteMagmaLayer(joueur, event.getContext(), skin == PlayerSkin.Model.SLIM));
            joueur.addLayer(new FeuCoqueLayer(joueur, event.getContext()));
            joueur.addLayer(new VentLayer(joueur, event.getContext()));
        }
    }

    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // The four pack menus, horse, donkey, mule and llama, share one screen class, which builds
        // its screen from whichever menu it is given.
        event.register(ModRegistry.CHEVAL_SADDLEBAG_MENU.get(), ChimerePackScreen::new);
        event.register(ModRegistry.ANE_PACK_MENU.get(), ChimerePackScreen::new);
        event.register(ModRegistry.MULE_PACK_MENU.get(), ChimerePackScreen::new);
        event.register(ModRegistry.LAMA_PACK_MENU.get(), ChimerePackScreen::new);
        // La soute du navire est un coffre.
        event.register(ModRegistry.NAVIRE_MENU.get(), ContainerScreen::new);
        // The two AstreDe menus each get their own screen class.
        event.register(AstreDe.MENU.get(), EcranAstreDe::new);
        event.register(AstreDe.MENU_SAC.get(), SacDeDesEcran::new);
    }

    /** Les objets à rendu propre : épée de feu, bâton planeur, essence de feu et dé d'astre. */
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // Each item is bound to the client extension object that supplies its special rendering.
        // The dice item uses an EXTENSIONS constant from its renderer class rather than an
        // INSTANCE singleton.
        event.registerItem(EpeeFeuClientExtensions.INSTANCE, ModRegistry.EPEE_FEU.get());
        event.registerItem(BatonPlaneurClientExtensions.INSTANCE, ModRegistry.BATON_PLANEUR.get());
        event.registerItem(EssenceFeuClientExtensions.INSTANCE, ModRegistry.ESSENCE_FEU.get());
        event.registerItem(DeAstreRendu.EXTENSIONS, AstreDe.DE.get());
    }

    /** Les particules du fumeur noir. */
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        // registerSpriteSet hands each provider the sprite set loaded for that particle type, so
        // the ink and bubble particles can pick their textures from it.
        event.registerSpriteSet(ModRegistry.SMOKER_INK.get(), FumeroleParticules.FournisseurEncre::new);
        event.registerSpriteSet(ModRegistry.SMOKER_BUBBLE.get(), FumeroleParticules.FournisseurBulle::new);
    }

    /**
     * La saumure se dessine avec les textures de l'eau, à sa teinte ; ses deux formes passent par
     * la couche translucide, pour que l'alpha de la teinte compte.
     */
    public static void registerBrine(RegisterClientExtensionsEvent event) {
        // Both the source and the flowing fluid must be set to the translucent layer. Setting only
        // one would make that form draw with a different layer than the other.
        ItemBlockRenderTypes.setRenderLayer(BrineFluids.SOURCE.get(), RenderType.translucent());
        ItemBlockRenderTypes.setRenderLayer(BrineFluids.FLOWING.get(), RenderType.translucent());
        // An anonymous extension attached to the brine fluid type. It supplies the three water
        // textures and the tint used when the fluid is drawn.
        event.registerFluidType(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return EAU_IMMOBILE;
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return EAU_COURANTE;
            }

            @Override
            public ResourceLocation getOverlayTexture() {
                return EAU_VOILE;
            }

            @Override
            public int getTintColor() {
                // The same ARGB constant is returned here as in the two colour handlers below, so
                // the fluid, its block and its bucket all show one colour.
                return TEINTE_SAUMURE;
            }
        }, BrineFluids.TYPE.get());
    }

    /** Le seau de saumure : son contenu (calque 1) prend la teinte de la saumure. */
    public static void registerBrineColors(RegisterColorHandlersEvent.Item event) {
        // Only tint layer 1, the bucket's contents, gets the brine colour. Any other layer returns
        // opaque white, which leaves the bucket texture unchanged.
        event.register((pile, calque) -> calque == 1 ? TEINTE_SAUMURE : 0xFFFFFFFF, ModRegistry.BRINE_BUCKET.get());
    }

    public static void registerBrineBlockColors(RegisterColorHandlersEvent.Block event) {
        // The handler ignores state, level and position, so every brine block is tinted the same
        // regardless of biome or fluid level.
        event.register((etat, niveau, pos, calque) -> TEINTE_SAUMURE, ModRegistry.BRINE.get());
    }
}
