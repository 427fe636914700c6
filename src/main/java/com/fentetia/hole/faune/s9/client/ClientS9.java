/*
 * Registers, on the client only, how each S9 creature is drawn. Each creature has a model layer
 * location built by couche, a renderer per entity type in rendus, and a layer definition per
 * location in couches. The two event handlers share the static ModelLayerLocation constants, and
 * that shared constant is what ties each renderer to the geometry ModeleS6.creer builds for the
 * same location. The Aéro-Léviathan gets RenduLeviathan and three layer definitions, while each of
 * the other fifteen creatures gets a RenduS6 and one definition. One Allure constant per creature
 * is kept alongside as a package-private value.
 */
package com.fentetia.hole.faune.s9.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s6.client.RenduS6;
import com.fentetia.hole.faune.s9.FauneS9;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Couche rendu client des créatures du palier S9. L'Aéro-Léviathan a son
 * propre rendu ; les autres passent par le rendu modulaire S6. Chaque
 * modèle porte son allure.
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientS9 {

    /**
     * The class only holds static constants and static event handlers, and the annotation
     * registers those handlers without an instance, so the constructor is private.
     */
    private ClientS9() {}

    /**
     * Every layer of this tier uses the "fentetia_hole" namespace and the "main" layer name. A
     * renderer and its layer definition only meet when both use the same location, so build both
     * through this method.
     */
    static ModelLayerLocation couche(String nom) {
        // ResourceLocation.fromNamespaceAndPath rejects paths with characters outside its allowed
        // set. Because couche runs while the static fields below initialise, a bad name fails when
        // ClientS9 loads rather than at render time.
        return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", nom), "main");
    }

    // Aéro-Léviathan (3 couches).
    static final ModelLayerLocation LEVIATHAN = couche("hole_aero_leviathan");
    /**
     * ANNEAU and QUEUE get no renderer of their own in rendus; couches only registers their layer
     * definitions, next to LEVIATHAN's.
     */
    static final ModelLayerLocation ANNEAU = couche("hole_aero_leviathan_anneau");
    static final ModelLayerLocation QUEUE = couche("hole_aero_leviathan_queue");

    /**
     * Each Allure takes four floats, one constant per creature. They are static and
     * package-private, so they are built once when ClientS9 loads, and any class in this package
     * can read them by name.
     */
    static final ModeleS6.Allure A_LEVIATHAN = new ModeleS6.Allure(0.3F, 0.3F, 0.8F, 0.0F);
    /**
     * Seven creatures use four zeros: A_PHENIX, A_RAIE_ETOILEE, A_LEZARD_FEUILLE, A_PAPILLOR,
     * A_MEDUSE_AIR, A_COLIBRI_CORAIL and A_POISSON_BRUME. Each builds its own instance, so editing
     * one leaves the others unchanged.
     */
    static final ModeleS6.Allure A_PHENIX = new ModeleS6.Allure(0.0F, 0.0F, 0.0F, 0.0F);
    static final ModeleS6.Allure A_COURSAILE = new ModeleS6.Allure(1.0F, 0.9F, 2.0F, 0.6F);
    static final ModeleS6.Allure A_HIBOUCHAT = new ModeleS6.Allure(0.4F, 0.8F, 1.0F, 0.1F);
    static final ModeleS6.Allure A_LAPINUAGE = new ModeleS6.Allure(0.6F, 0.9F, 1.2F, 0.5F);
    static final ModeleS6.Allure A_RAIE_ETOILEE = new ModeleS6.Allure(0.0F, 0.0F, 0.0F, 0.0F);
    static final ModeleS6.Allure A_LEZARD_FEUILLE = new ModeleS6.Allure(0.0F, 0.0F, 0.0F, 0.0F);
    static final ModeleS6.Allure A_PAPILLOR = new ModeleS6.Allure(0.0F, 0.0F, 0.0F, 0.0F);
    static final ModeleS6.Allure A_ESCARGOT_MARBRE = new ModeleS6.Allure(0.1F, 0.3F, 0.2F, 0.0F);
    static final ModeleS6.Allure A_LEZARD_VITRAIL = new ModeleS6.Allure(0.6F, 1.2F, 1.6F, 0.2F);
    static final ModeleS6.Allure A_MEDUSE_AIR = new ModeleS6.Allure(0.0F, 0.0F, 0.0F, 0.0F);
    static final ModeleS6.Allure A_COLIBRI_CORAIL = new ModeleS6.Allure(0.0F, 0.0F, 0.0F, 0.0F);
    static final ModeleS6.Allure A_BERNARD_RUINE = new ModeleS6.Allure(0.5F, 1.4F, 1.5F, 0.1F);
    static final ModeleS6.Allure A_POISSON_BRUME = new ModeleS6.Allure(0.0F, 0.0F, 0.0F, 0.0F);
    static final ModeleS6.Allure A_FOURMI_SEL = new ModeleS6.Allure(0.7F, 2.0F, 2.0F, 0.0F);
    static final ModeleS6.Allure A_AMASA = new ModeleS6.Allure(0.5F, 0.9F, 1.4F, 0.05F);

    /**
     * Each layer path is "hole_" plus a key, and that same key without the prefix is the string
     * the matching RenduS6 lambda returns in rendus, for example "hole_phenix" and "phenix".
     * Renaming a creature therefore means changing both places.
     */
    static final ModelLayerLocation PHENIX = couche("hole_phenix");
    static final ModelLayerLocation COURSAILE = couche("hole_coursaile");
    static final ModelLayerLocation HIBOUCHAT = couche("hole_hibouchat");
    static final ModelLayerLocation LAPINUAGE = couche("hole_lapinuage");
    static final ModelLayerLocation RAIE_ETOILEE = couche("hole_raie_etoilee");
    static final ModelLayerLocation LEZARD_FEUILLE = couche("hole_lezard_feuille");
    static final ModelLayerLocation PAPILLOR = couche("hole_papillor");
    static final ModelLayerLocation ESCARGOT_MARBRE = couche("hole_escargot_marbre");
    static final ModelLayerLocation LEZARD_VITRAIL = couche("hole_lezard_vitrail");
    static final ModelLayerLocation MEDUSE_AIR = couche("hole_meduse_air");
    static final ModelLayerLocation COLIBRI_CORAIL = couche("hole_colibri_corail");
    static final ModelLayerLocation BERNARD_RUINE = couche("hole_bernard_ruine");
    static final ModelLayerLocation POISSON_BRUME = couche("hole_poisson_brume");
    static final ModelLayerLocation FOURMI_SEL = couche("hole_fourmi_sel");
    static final ModelLayerLocation AMASA = couche("hole_amasa");

    /**
     * Maps each S9 entity type to a renderer factory. The lambdas run later, when the client
     * builds its renderers, which is why the context ctx only exists inside them. Each FauneS9
     * field is read with get(), so its entity type must already be registered when this event
     * fires.
     */
    @SubscribeEvent
    public static void rendus(EntityRenderersEvent.RegisterRenderers e) {
        // RenduLeviathan::new fits the provider shape by taking just the context, so no layer,
        // name or float from this class is passed to it.
        e.registerEntityRenderer(FauneS9.LEVIATHAN.get(), RenduLeviathan::new);
        // Each RenduS6 receives five things after the context. These are the model constructor,
        // the layer to bake (the same constant couches defines), a function that ignores its
        // argument and returns a fixed key, and two floats. The first float is set per creature,
        // from 0.15F for COLIBRI_CORAIL up to 1.0F for RAIE_ETOILEE, and the second is 1.0F in
        // every call except FOURMI_SEL's.
        e.registerEntityRenderer(FauneS9.PHENIX.get(), ctx -> new RenduS6<>(ctx, ModelePhenix::new, PHENIX, r -> "phenix", 0.6F, 1.0F));
        e.registerEntityRenderer(FauneS9.COURSAILE.get(), ctx -> new RenduS6<>(ctx, ModeleCoursaile::new, COURSAILE, r -> "coursaile", 0.7F, 1.0F));
        e.registerEntityRenderer(FauneS9.HIBOUCHAT.get(), ctx -> new RenduS6<>(ctx, ModeleHibouchat::new, HIBOUCHAT, r -> "hibouchat", 0.5F, 1.0F));
        e.registerEntityRenderer(FauneS9.LAPINUAGE.get(), ctx -> new RenduS6<>(ctx, ModeleLapinuage::new, LAPINUAGE, r -> "lapinuage", 0.4F, 1.0F));
        e.registerEntityRenderer(FauneS9.RAIE_ETOILEE.get(), ctx -> new RenduS6<>(ctx, ModeleRaieEtoilee::new, RAIE_ETOILEE, r -> "raie_etoilee", 1.0F, 1.0F));
        e.registerEntityRenderer(FauneS9.LEZARD_FEUILLE.get(), ctx -> new RenduS6<>(ctx, ModeleLezardFeuille::new, LEZARD_FEUILLE, r -> "lezard_feuille", 0.4F, 1.0F));
        e.registerEntityRenderer(FauneS9.PAPILLOR.get(), ctx -> new RenduS6<>(ctx, ModelePapillor::new, PAPILLOR, r -> "papillor", 0.2F, 1.0F));
        e.registerEntityRenderer(FauneS9.ESCARGOT_MARBRE.get(), ctx -> new RenduS6<>(ctx, ModeleEscargotMarbre::new, ESCARGOT_MARBRE, r -> "escargot_marbre", 0.25F, 1.0F));
        e.registerEntityRenderer(FauneS9.LEZARD_VITRAIL.get(), ctx -> new RenduS6<>(ctx, ModeleLezardVitrail::new, LEZARD_VITRAIL, r -> "lezard_vitrail", 0.25F, 1.0F));
        e.registerEntityRenderer(FauneS9.MEDUSE_AIR.get(), ctx -> new RenduS6<>(ctx, ModeleMeduseAir::new, MEDUSE_AIR, r -> "meduse_air", 0.3F, 1.0F));
        e.registerEntityRenderer(FauneS9.COLIBRI_CORAIL.get(), ctx -> new RenduS6<>(ctx, ModeleColibriCorail::new, COLIBRI_CORAIL, r -> "colibri_corail", 0.15F, 1.0F));
        e.registerEntityRenderer(FauneS9.BERNARD_RUINE.get(), ctx -> new RenduS6<>(ctx, ModeleBernardRuine::new, BERNARD_RUINE, r -> "bernard_ruine", 0.3F, 1.0F));
        e.registerEntityRenderer(FauneS9.POISSON_BRUME.get(), ctx -> new RenduS6<>(ctx, ModelePoissonBrume::new, POISSON_BRUME, r -> "poisson_brume", 0.25F, 1.0F));
        // This is the one renderer whose last argument is 0.3F rather than 1.0F.
        e.registerEntityRenderer(FauneS9.FOURMI_SEL.get(), ctx -> new RenduS6<>(ctx, ModeleFourmiSel::new, FOURMI_SEL, r -> "fourmi_sel", 0.35F, 0.3F));
        e.registerEntityRenderer(FauneS9.AMASA.get(), ctx -> new RenduS6<>(ctx, ModeleAmasa::new, AMASA, r -> "amasa", 0.5F, 1.0F));
    }

    /**
     * Registers 18 layer definitions: the three Léviathan layers and one for each of the fifteen
     * other creatures. Each definition is a supplier, so ModeleS6.creer and the geometry arrays
     * are only touched when the definitions are built. A renderer whose layer has no definition
     * here would fail when baking it, so a new creature needs a line in both handlers.
     */
    @SubscribeEvent
    public static void couches(EntityRenderersEvent.RegisterLayerDefinitions e) {
        // Every call passes one Geometrie class's members in the same order: names, parents,
        // poses, boxes, texture width and texture height. Taking a member from another class would
        // pair one creature's part list with another's boxes or texture size.
        e.registerLayerDefinition(LEVIATHAN, () -> ModeleS6.creer(GeometrieAeroLeviathan.NOMS, GeometrieAeroLeviathan.PARENTS, GeometrieAeroLeviathan.POSES, GeometrieAeroLeviathan.BOITES, GeometrieAeroLeviathan.TEX_L, GeometrieAeroLeviathan.TEX_H));
        e.registerLayerDefinition(ANNEAU, () -> ModeleS6.creer(GeometrieAeroLeviathanAnneau.NOMS, GeometrieAeroLeviathanAnneau.PARENTS, GeometrieAeroLeviathanAnneau.POSES, GeometrieAeroLeviathanAnneau.BOITES, GeometrieAeroLeviathanAnneau.TEX_L, GeometrieAeroLeviathanAnneau.TEX_H));
        e.registerLayerDefinition(QUEUE, () -> ModeleS6.creer(GeometrieAeroLeviathanQueue.NOMS, GeometrieAeroLeviathanQueue.PARENTS, GeometrieAeroLeviathanQueue.POSES, GeometrieAeroLeviathanQueue.BOITES, GeometrieAeroLeviathanQueue.TEX_L, GeometrieAeroLeviathanQueue.TEX_H));
        e.registerLayerDefinition(PHENIX, () -> ModeleS6.creer(GeometriePhenix.NOMS, GeometriePhenix.PARENTS, GeometriePhenix.POSES, GeometriePhenix.BOITES, GeometriePhenix.TEX_L, GeometriePhenix.TEX_H));
        e.registerLayerDefinition(COURSAILE, () -> ModeleS6.creer(GeometrieCoursaile.NOMS, GeometrieCoursaile.PARENTS, GeometrieCoursaile.POSES, GeometrieCoursaile.BOITES, GeometrieCoursaile.TEX_L, GeometrieCoursaile.TEX_H));
        e.registerLayerDefinition(HIBOUCHAT, () -> ModeleS6.creer(GeometrieHibouchat.NOMS, GeometrieHibouchat.PARENTS, GeometrieHibouchat.POSES, GeometrieHibouchat.BOITES, GeometrieHibouchat.TEX_L, GeometrieHibouchat.TEX_H));
        e.registerLayerDefinition(LAPINUAGE, () -> ModeleS6.creer(GeometrieLapinuage.NOMS, GeometrieLapinuage.PARENTS, GeometrieLapinuage.POSES, GeometrieLapinuage.BOITES, GeometrieLapinuage.TEX_L, GeometrieLapinuage.TEX_H));
        e.registerLayerDefinition(RAIE_ETOILEE, () -> ModeleS6.creer(GeometrieRaieEtoilee.NOMS, GeometrieRaieEtoilee.PARENTS, GeometrieRaieEtoilee.POSES, GeometrieRaieEtoilee.BOITES, GeometrieRaieEtoilee.TEX_L, GeometrieRaieEtoilee.TEX_H));
        e.registerLayerDefinition(LEZARD_FEUILLE, () -> ModeleS6.creer(GeometrieLezardFeuille.NOMS, GeometrieLezardFeuille.PARENTS, GeometrieLezardFeuille.POSES, GeometrieLezardFeuille.BOITES, GeometrieLezardFeuille.TEX_L, GeometrieLezardFeuille.TEX_H));
        e.registerLayerDefinition(PAPILLOR, () -> ModeleS6.creer(GeometriePapillor.NOMS, GeometriePapillor.PARENTS, GeometriePapillor.POSES, GeometriePapillor.BOITES, GeometriePapillor.TEX_L, GeometriePapillor.TEX_H));
        e.registerLayerDefinition(ESCARGOT_MARBRE, () -> ModeleS6.creer(GeometrieEscargotMarbre.NOMS, GeometrieEscargotMarbre.PARENTS, GeometrieEscargotMarbre.POSES, GeometrieEscargotMarbre.BOITES, GeometrieEscargotMarbre.TEX_L, GeometrieEscargotMarbre.TEX_H));
        e.registerLayerDefinition(LEZARD_VITRAIL, () -> ModeleS6.creer(GeometrieLezardVitrail.NOMS, GeometrieLezardVitrail.PARENTS, GeometrieLezardVitrail.POSES, GeometrieLezardVitrail.BOITES, GeometrieLezardVitrail.TEX_L, GeometrieLezardVitrail.TEX_H));
        e.registerLayerDefinition(MEDUSE_AIR, () -> ModeleS6.creer(GeometrieMeduseAir.NOMS, GeometrieMeduseAir.PARENTS, GeometrieMeduseAir.POSES, GeometrieMeduseAir.BOITES, GeometrieMeduseAir.TEX_L, GeometrieMeduseAir.TEX_H));
        e.registerLayerDefinition(COLIBRI_CORAIL, () -> ModeleS6.creer(GeometrieColibriCorail.NOMS, GeometrieColibriCorail.PARENTS, GeometrieColibriCorail.POSES, GeometrieColibriCorail.BOITES, GeometrieColibriCorail.TEX_L, GeometrieColibriCorail.TEX_H));
        e.registerLayerDefinition(BERNARD_RUINE, () -> ModeleS6.creer(GeometrieBernardRuine.NOMS, GeometrieBernardRuine.PARENTS, GeometrieBernardRuine.POSES, GeometrieBernardRuine.BOITES, GeometrieBernardRuine.TEX_L, GeometrieBernardRuine.TEX_H));
        e.registerLayerDefinition(POISSON_BRUME, () -> ModeleS6.creer(GeometriePoissonBrume.NOMS, GeometriePoissonBrume.PARENTS, GeometriePoissonBrume.POSES, GeometriePoissonBrume.BOITES, GeometriePoissonBrume.TEX_L, GeometriePoissonBrume.TEX_H));
        e.registerLayerDefinition(FOURMI_SEL, () -> ModeleS6.creer(GeometrieFourmiSel.NOMS, GeometrieFourmiSel.PARENTS, GeometrieFourmiSel.POSES, GeometrieFourmiSel.BOITES, GeometrieFourmiSel.TEX_L, GeometrieFourmiSel.TEX_H));
        e.registerLayerDefinition(AMASA, () -> ModeleS6.creer(GeometrieAmasa.NOMS, GeometrieAmasa.PARENTS, GeometrieAmasa.POSES, GeometrieAmasa.BOITES, GeometrieAmasa.TEX_L, GeometrieAmasa.TEX_H));
    }
}
