/*
 * Registers the client-side rendering of the lava species on the mod event bus, on the client
 * only. Each species has an Allure constant and a layer location. couches registers a layer
 * definition built by ModeleS6.creer from that species' geometry class under its location. rendus
 * binds the matching FauneS7 entity type to a renderer from RenduS6.de, whose model is a ModeleS7
 * built from the same geometry's NOMS and PARENTS plus the Allure. The two handlers share only
 * these static constants, so a species added to one handler must also be added to the other under
 * the same location.
 */
package com.fentetia.hole.faune.s7.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s6.client.RenduS6;
import com.fentetia.hole.faune.s7.FauneS7;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Enregistrements client — modèles et rendus de la Strate 7. */
@SuppressWarnings("unused")
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientS7 {
    /**
     * Only static members and event handlers are used, so the class is never instantiated.
     */
    private ClientS7() {}

    /**
     * Every layer shares the "fentetia_hole" namespace and the "main" layer name, so the path alone
     * tells species apart and must differ for each one.
     */
    static ModelLayerLocation couche(String nom) {
        // For example, couche("hole_kasha") yields the id fentetia_hole:hole_kasha with layer name
        // "main", which KASHA then holds for both handlers.
        return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", nom), "main");
    }

    // --- Braisillon ---
    static final ModeleS6.Allure A_BRAISILLON = new ModeleS6.Allure(0.9f, 1.0f, 3.4f, 0.4f);
    /**
     * Each species pairs an Allure, which is passed only to its ModeleS7 in rendus, with a layer
     * location, which is passed to both rendus and couches.
     */
    static final ModelLayerLocation BRAISILLON = couche("hole_braisillon");
    // --- Axolave ---
    static final ModeleS6.Allure A_AXOLAVE = new ModeleS6.Allure(0.6f, 0.7f, 3.0f, 0.2f);
    static final ModelLayerLocation AXOLAVE = couche("hole_axolave");
    // --- Belette-de-Lave ---
    static final ModeleS6.Allure A_BELETTE = new ModeleS6.Allure(0.9f, 1.1f, 3.4f, 0.6f);
    static final ModelLayerLocation BELETTE = couche("hole_belette_lave");
    // --- Renard-de-Feu ---
    static final ModeleS6.Allure A_RENARD = new ModeleS6.Allure(0.8f, 0.8f, 3.0f, 0.6f);
    static final ModelLayerLocation RENARD = couche("hole_renard_feu");
    // --- Phénix-Nain ---
    static final ModeleS6.Allure A_PHENIX = new ModeleS6.Allure(0.7f, 1.2f, 3.0f, 0.3f);
    /**
     * PHENIX uses the smallest of the two trailing per-species renderer values below (0.2f). Its
     * Allure has the second-highest second parameter (1.2f, shared with SCORPION; only SALAMANDRE
     * is higher).
     */
    static final ModelLayerLocation PHENIX = couche("hole_phenix_nain");
    // --- Élémentaire-de-Feu ---
    static final ModeleS6.Allure A_ELEMENTAIRE = new ModeleS6.Allure(0.3f, 0.5f, 2.0f, 0.6f);
    static final ModelLayerLocation ELEMENTAIRE = couche("hole_elementaire_feu");
    // --- Cerf-de-Feu ---
    static final ModeleS6.Allure A_CERF = new ModeleS6.Allure(0.55f, 0.5f, 2.6f, 0.7f);
    static final ModelLayerLocation CERF = couche("hole_cerf_feu");
    // --- Scorpion-de-Lave ---
    static final ModeleS6.Allure A_SCORPION = new ModeleS6.Allure(0.5f, 1.2f, 3.0f, 0.2f);
    static final ModelLayerLocation SCORPION = couche("hole_scorpion_lave");
    // --- Salamandre ---
    static final ModeleS6.Allure A_SALAMANDRE = new ModeleS6.Allure(0.9f, 1.4f, 3.6f, 0.1f);
    static final ModelLayerLocation SALAMANDRE = couche("hole_salamandre");
    // --- Ifrit ---
    static final ModeleS6.Allure A_IFRIT = new ModeleS6.Allure(0.4f, 0.6f, 2.4f, 0.5f);
    /**
     * The Allure values are tuned per species and are independent of the geometry arrays, so they
     * can change without touching the layer definitions.
     */
    static final ModelLayerLocation IFRIT = couche("hole_ifrit");
    // --- Kasha ---
    static final ModeleS6.Allure A_KASHA = new ModeleS6.Allure(0.8f, 0.9f, 3.2f, 0.5f);
    static final ModelLayerLocation KASHA = couche("hole_kasha");

    /**
     * Each FauneS7 get() call runs when this event fires, not inside the lambda, so every entity
     * type must already be registered by then. The ctx lambdas run later, when the game builds its
     * renderers.
     */
    @SubscribeEvent
    public static void rendus(EntityRenderersEvent.RegisterRenderers e) {
        // NOMS and PARENTS must come from the same geometry class whose layer couches registers
        // under the same location. The texture name string is
        // separate from the layer path, so renaming one leaves the other unchanged.
        e.registerEntityRenderer(FauneS7.BRAISILLON.get(), ctx -> RenduS6.de(ctx,
                r -> new ModeleS7<>(r, GeometrieBraisillon.NOMS, GeometrieBraisillon.PARENTS, A_BRAISILLON),
                BRAISILLON, "braisillon", 0.35f, 1.0f));
        // The two trailing floats are per-species values handed to RenduS6.de. The second is 1.0f
        // for every species registered here, and only the first varies, from 0.2f to 0.7f.
        e.registerEntityRenderer(FauneS7.AXOLAVE.get(), ctx -> RenduS6.de(ctx,
                r -> new ModeleS7<>(r, GeometrieAxolave.NOMS, GeometrieAxolave.PARENTS, A_AXOLAVE),
                AXOLAVE, "axolave", 0.35f, 1.0f));
        e.registerEntityRenderer(FauneS7.BELETTE.get(), ctx -> RenduS6.de(ctx,
                r -> new ModeleS7<>(r, GeometrieBelette.NOMS, GeometrieBelette.PARENTS, A_BELETTE),
                BELETTE, "belette_lave", 0.35f, 1.0f));
        e.registerEntityRenderer(FauneS7.RENARD.get(), ctx -> RenduS6.de(ctx,
                r -> new ModeleS7<>(r, GeometrieRenard.NOMS, GeometrieRenard.PARENTS, A_RENARD),
                RENARD, "renard_feu", 0.5f, 1.0f));
        e.registerEntityRenderer(FauneS7.PHENIX.get(), ctx -> RenduS6.de(ctx,
                r -> new ModeleS7<>(r, GeometriePhenix.NOMS, GeometriePhenix.PARENTS, A_PHENIX),
                PHENIX, "phenix_nain", 0.2f, 1.0f));
        e.registerEntityRenderer(FauneS7.ELEMENTAIRE.get(), ctx -> RenduS6.de(ctx,
                r -> new ModeleS7<>(r, GeometrieElementaire.NOMS, GeometrieElementaire.PARENTS, A_ELEMENTAIRE),
                ELEMENTAIRE, "elementaire_feu", 0.3f, 1.0f));
        // CERF and SCORPION share the largest first trailing value, 0.7f.
        e.registerEntityRenderer(FauneS7.CERF.get(), ctx -> RenduS6.de(ctx,
                r -> new ModeleS7<>(r, GeometrieCerf.NOMS, GeometrieCerf.PARENTS, A_CERF),
                CERF, "cerf_feu", 0.7f, 1.0f));
        e.registerEntityRenderer(FauneS7.SCORPION.get(), ctx -> RenduS6.de(ctx,
                r -> new ModeleS7<>(r, GeometrieScorpion.NOMS, GeometrieScorpion.PARENTS, A_SCORPION),
                SCORPION, "scorpion_lave", 0.7f, 1.0f));
        e.registerEntityRenderer(FauneS7.SALAMANDRE.get(), ctx -> RenduS6.de(ctx,
                r -> new ModeleS7<>(r, GeometrieSalamandre.NOMS, GeometrieSalamandre.PARENTS, A_SALAMANDRE),
                SALAMANDRE, "salamandre", 0.3f, 1.0f));
        e.registerEntityRenderer(FauneS7.IFRIT.get(), ctx -> RenduS6.de(ctx,
                r -> new ModeleS7<>(r, GeometrieIfrit.NOMS, GeometrieIfrit.PARENTS, A_IFRIT),
                IFRIT, "ifrit", 0.5f, 1.0f));
        // KASHA is the last of eleven registrations, and couches registers a layer for each of the
        // same eleven locations in the same order.
        e.registerEntityRenderer(FauneS7.KASHA.get(), ctx -> RenduS6.de(ctx,
                r -> new ModeleS7<>(r, GeometrieKasha.NOMS, GeometrieKasha.PARENTS, A_KASHA),
                KASHA, "kasha", 0.45f, 1.0f));
    }

    /**
     * Texture sizes are read from each geometry class's TEX_L and TEX_H. Each pair must match the
     * texture and the box offsets of its geometry class.
     */
    @SubscribeEvent
    public static void couches(EntityRenderersEvent.RegisterLayerDefinitions e) {
        // The supplier is lazy, so the geometry arrays are read only when the layer definitions
        // are baked. For Axolave this builds 16 parts on a 64 by 64 texture.
        e.registerLayerDefinition(BRAISILLON, () -> ModeleS6.creer(GeometrieBraisillon.NOMS,
                GeometrieBraisillon.PARENTS, GeometrieBraisillon.POSES, GeometrieBraisillon.BOITES, GeometrieBraisillon.TEX_L, GeometrieBraisillon.TEX_H));
        e.registerLayerDefinition(AXOLAVE, () -> ModeleS6.creer(GeometrieAxolave.NOMS,
                GeometrieAxolave.PARENTS, GeometrieAxolave.POSES, GeometrieAxolave.BOITES, GeometrieAxolave.TEX_L, GeometrieAxolave.TEX_H));
        e.registerLayerDefinition(BELETTE, () -> ModeleS6.creer(GeometrieBelette.NOMS,
                GeometrieBelette.PARENTS, GeometrieBelette.POSES, GeometrieBelette.BOITES, GeometrieBelette.TEX_L, GeometrieBelette.TEX_H));
        e.registerLayerDefinition(RENARD, () -> ModeleS6.creer(GeometrieRenard.NOMS,
                GeometrieRenard.PARENTS, GeometrieRenard.POSES, GeometrieRenard.BOITES, GeometrieRenard.TEX_L, GeometrieRenard.TEX_H));
        e.registerLayerDefinition(PHENIX, () -> ModeleS6.creer(GeometriePhenix.NOMS,
                GeometriePhenix.PARENTS, GeometriePhenix.POSES, GeometriePhenix.BOITES, GeometriePhenix.TEX_L, GeometriePhenix.TEX_H));
        e.registerLayerDefinition(ELEMENTAIRE, () -> ModeleS6.creer(GeometrieElementaire.NOMS,
                GeometrieElementaire.PARENTS, GeometrieElementaire.POSES, GeometrieElementaire.BOITES, GeometrieElementaire.TEX_L, GeometrieElementaire.TEX_H));
        e.registerLayerDefinition(CERF, () -> ModeleS6.creer(GeometrieCerf.NOMS,
                GeometrieCerf.PARENTS, GeometrieCerf.POSES, GeometrieCerf.BOITES, GeometrieCerf.TEX_L, GeometrieCerf.TEX_H));
        e.registerLayerDefinition(SCORPION, () -> ModeleS6.creer(GeometrieScorpion.NOMS,
                GeometrieScorpion.PARENTS, GeometrieScorpion.POSES, GeometrieScorpion.BOITES, GeometrieScorpion.TEX_L, GeometrieScorpion.TEX_H));
        e.registerLayerDefinition(SALAMANDRE, () -> ModeleS6.creer(GeometrieSalamandre.NOMS,
                GeometrieSalamandre.PARENTS, GeometrieSalamandre.POSES, GeometrieSalamandre.BOITES, GeometrieSalamandre.TEX_L, GeometrieSalamandre.TEX_H));
        e.registerLayerDefinition(IFRIT, () -> ModeleS6.creer(GeometrieIfrit.NOMS,
                GeometrieIfrit.PARENTS, GeometrieIfrit.POSES, GeometrieIfrit.BOITES, GeometrieIfrit.TEX_L, GeometrieIfrit.TEX_H));
        // Every call in this method passes the six arrays and sizes from a single geometry class.
        // Mixing two classes in one call would give part names that do not match the boxes.
        e.registerLayerDefinition(KASHA, () -> ModeleS6.creer(GeometrieKasha.NOMS,
                GeometrieKasha.PARENTS, GeometrieKasha.POSES, GeometrieKasha.BOITES, GeometrieKasha.TEX_L, GeometrieKasha.TEX_H));
    }
}
