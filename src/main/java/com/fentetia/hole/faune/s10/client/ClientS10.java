/*
 * Registers, on the client side of the mod event bus, the renderer and model layer for each
 * creature species, plus a thrown-item renderer for the guardian's projectile. The six layer
 * locations are built once by couche and shared. rendus hands each location to a RenduS6 factory,
 * and couches binds the same location to a geometry supplier from ModeleS6.creer, so the two
 * handlers must stay in step. The five amber variants reuse the base species' layer and model
 * constructor and differ only by texture name and the last float.
 */
package com.fentetia.hole.faune.s10.client;

import com.fentetia.hole.faune.s10.FauneS10;
import com.fentetia.hole.faune.s10.GardienS10;
import com.fentetia.hole.faune.s11.FauneS11;
import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s6.client.RenduS6;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Rendus client des créatures S10 et de leurs variantes d'ambre S11 :
 * enregistre les rendus et les couches de modèle de chaque espèce.
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class ClientS10 {

    /**
     * Holds only static members, and the event bus calls the annotated static handlers, so no
     * instance is needed.
     */
    private ClientS10() {
    }

    /**
     * Every layer uses the "fentetia_hole" namespace and the "main" layer name, so the path alone
     * must be unique per species. The amber variants reuse these paths and do not get their own.
     */
    static ModelLayerLocation couche(String nom) {
        // The location returned here reaches both rendus and couches through the constants below,
        // which is how a renderer finds the geometry registered for it.
        return new ModelLayerLocation(
                ResourceLocation.fromNamespaceAndPath("fentetia_hole", nom), "main");
    }

    /**
     * Each species pairs a four-value Allure with its layer location; the fields are
     * package-visible so other classes in this package can reach them.
     */
    static final ModeleS6.Allure A_CHAROGNARD =
            new ModeleS6.Allure(0.6F, 0.9F, 1.4F, 0.1F);
    static final ModelLayerLocation CHAROGNARD = couche("hole_charognard_moelle");

    static final ModeleS6.Allure A_CRABE =
            new ModeleS6.Allure(0.5F, 1.4F, 1.5F, 0.1F);
    static final ModelLayerLocation CRABE = couche("hole_crabe_vertebre");

    static final ModeleS6.Allure A_VER =
            new ModeleS6.Allure(0.6F, 1.2F, 1.6F, 0.2F);
    static final ModelLayerLocation VER = couche("hole_ver_perce_os");

    static final ModeleS6.Allure A_RAPTOR =
            new ModeleS6.Allure(0.2F, 0.6F, 1.0F, 0.0F);
    static final ModelLayerLocation RAPTOR = couche("hole_raptor_ossuaire");

    static final ModeleS6.Allure A_OISEAU =
            new ModeleS6.Allure(0.3F, 1.0F, 1.0F, 0.0F);
    static final ModelLayerLocation OISEAU = couche("hole_oiseau_epine");

    static final ModeleS6.Allure A_GARDIEN =
            new ModeleS6.Allure(0.2F, 0.5F, 1.0F, 0.0F);
    static final ModelLayerLocation GARDIEN = couche("hole_gardien_moelle");

    @SubscribeEvent
    public static void rendus(EntityRenderersEvent.RegisterRenderers e) {
        // Each factory runs later with the renderer context. It passes the model constructor, the
        // layer location, a texture-name function that ignores its argument and returns one fixed
        // name, and two floats.
        e.registerEntityRenderer(FauneS10.CHAROGNARD.get(),
                ctx -> new RenduS6<>(ctx, ModeleCharognardMoelle::new, CHAROGNARD,
                        r -> "charognard_moelle", 0.5F, 1.0F));
        e.registerEntityRenderer(FauneS10.CRABE.get(),
                ctx -> new RenduS6<>(ctx, ModeleCrabeVertebre::new, CRABE,
                        r -> "crabe_vertebre", 0.35F, 1.0F));
        e.registerEntityRenderer(FauneS10.VER.get(),
                ctx -> new RenduS6<>(ctx, ModeleVerPerceOs::new, VER,
                        r -> "ver_perce_os", 0.15F, 1.0F));
        e.registerEntityRenderer(FauneS10.RAPTOR.get(),
                ctx -> new RenduS6<>(ctx, ModeleRaptorOssuaire::new, RAPTOR,
                        r -> "raptor_ossuaire", 0.6F, 1.5F));
        e.registerEntityRenderer(FauneS10.OISEAU.get(),
                ctx -> new RenduS6<>(ctx, ModeleOiseauEpine::new, OISEAU,
                        r -> "oiseau_epine", 0.2F, 0.9F));
        // The guardian entity comes from GardienS10 rather than FauneS10 and has the largest pair
        // of floats, 1.4 and 2.0; it has no amber counterpart below.
        e.registerEntityRenderer(GardienS10.GARDIEN.get(),
                ctx -> new RenduS6<>(ctx, ModeleGardienMoelle::new, GARDIEN,
                        r -> "gardien_moelle", 1.4F, 2.0F));
        // Projectile rendu comme un objet lancé, agrandi et toujours éclairé.
        e.registerEntityRenderer(GardienS10.CRACHAT.get(),
                ctx -> new ThrownItemRenderer<>(ctx, 1.6F, true));

        // Variantes d'ambre : mêmes géométries, textures distinctes.
        e.registerEntityRenderer(FauneS11.CHAROGNARD_AMBRE.get(),
                ctx -> new RenduS6<>(ctx, ModeleCharognardMoelle::new, CHAROGNARD,
                        r -> "charognard_moelle_ambre", 0.5F, 1.15F));
        // Amber registrations reuse the base layer constant and model constructor, so the geometry
        // registered for CRABE in couches shapes both entities. The last float rises from 1.0 to
        // 1.15, and the texture name gains an _ambre suffix.
        e.registerEntityRenderer(FauneS11.CRABE_AMBRE.get(),
                ctx -> new RenduS6<>(ctx, ModeleCrabeVertebre::new, CRABE,
                        r -> "crabe_vertebre_ambre", 0.35F, 1.15F));
        e.registerEntityRenderer(FauneS11.VER_AMBRE.get(),
                ctx -> new RenduS6<>(ctx, ModeleVerPerceOs::new, VER,
                        r -> "ver_perce_os_ambre", 0.15F, 1.15F));
        // For the raptor the last float goes from 1.5 to 1.65, the same +0.15 step used for the
        // charognard, crab and worm.
        e.registerEntityRenderer(FauneS11.RAPTOR_AMBRE.get(),
                ctx -> new RenduS6<>(ctx, ModeleRaptorOssuaire::new, RAPTOR,
                        r -> "raptor_ossuaire_ambre", 0.6F, 1.65F));
        // The bird is the exception: 0.9 becomes 1.0, a step of 0.1.
        e.registerEntityRenderer(FauneS11.OISEAU_AMBRE.get(),
                ctx -> new RenduS6<>(ctx, ModeleOiseauEpine::new, OISEAU,
                        r -> "oiseau_epine_ambre", 0.2F, 1.0F));
    }

    /**
     * Six definitions cover all eleven creature renderers because the amber variants share these
     * locations.
     */
    @SubscribeEvent
    public static void couches(EntityRenderersEvent.RegisterLayerDefinitions e) {
        // The charognard and crab read their texture size from their geometry class, so TEX_L and
        // TEX_H stay next to the box coordinates.
        e.registerLayerDefinition(CHAROGNARD, () -> ModeleS6.creer(
                GeometrieCharognardMoelle.NOMS, GeometrieCharognardMoelle.PARENTS,
                GeometrieCharognardMoelle.POSES, GeometrieCharognardMoelle.BOITES,
                GeometrieCharognardMoelle.TEX_L, GeometrieCharognardMoelle.TEX_H));
        e.registerLayerDefinition(CRABE, () -> ModeleS6.creer(
                GeometrieCrabeVertebre.NOMS, GeometrieCrabeVertebre.PARENTS,
                GeometrieCrabeVertebre.POSES, GeometrieCrabeVertebre.BOITES,
                GeometrieCrabeVertebre.TEX_L, GeometrieCrabeVertebre.TEX_H));
        // From here on the texture size is written inline: 64 by 64 for the worm and bird, 128 by
        // 64 for the raptor and 128 by 128 for the guardian, so a change to one of those texture
        // sizes has to be made here.
        e.registerLayerDefinition(VER, () -> ModeleS6.creer(
                GeometrieVerPerceOs.NOMS, GeometrieVerPerceOs.PARENTS,
                GeometrieVerPerceOs.POSES, GeometrieVerPerceOs.BOITES,
                64, 64));
        e.registerLayerDefinition(RAPTOR, () -> ModeleS6.creer(
                GeometrieRaptorOssuaire.NOMS, GeometrieRaptorOssuaire.PARENTS,
                GeometrieRaptorOssuaire.POSES, GeometrieRaptorOssuaire.BOITES,
                128, 64));
        e.registerLayerDefinition(OISEAU, () -> ModeleS6.creer(
                GeometrieOiseauEpine.NOMS, GeometrieOiseauEpine.PARENTS,
                GeometrieOiseauEpine.POSES, GeometrieOiseauEpine.BOITES,
                64, 64));
        e.registerLayerDefinition(GARDIEN, () -> ModeleS6.creer(
                GeometrieGardienMoelle.NOMS, GeometrieGardienMoelle.PARENTS,
                GeometrieGardienMoelle.POSES, GeometrieGardienMoelle.BOITES,
                128, 128));
    }
}
