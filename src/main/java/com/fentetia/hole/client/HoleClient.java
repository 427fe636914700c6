/*
 * Registers the mod's client-only pieces on the mod event bus. Each public static method handles
 * one NeoForge event, and the bus finds them through the class annotation. Entity types get
 * renderer factories in rendus, and the model layers those renderers bake get their definitions in
 * couches, so a layer named in one must also appear in the other. Setup queues wood-type
 * registration for sign textures and installs the egg-screen hook and two other client installers.
 * Each strate id gets its dimension effects, each crossing between neighbouring strates gets a
 * transition screen, and mossy leaves take a tint from biome foliage through teinte, for the block
 * and for its item.
 */
package com.fentetia.hole.client;

import com.fentetia.hole.atelier.Atelier;
import com.fentetia.hole.atelier.client.ModeleBallon;
import com.fentetia.hole.atelier.client.RenduBallon;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.details.Survivant;
import com.fentetia.hole.details.client.RenduSurvivant;
import com.fentetia.hole.faune.fond.FauneFond;
import com.fentetia.hole.faune.fond.client.ModeleGuettemare;
import com.fentetia.hole.faune.fond.client.ModelePiquemite;
import com.fentetia.hole.faune.fond.client.ModeleStalagmime;
import com.fentetia.hole.faune.fond.client.RenduGuettemare;
import com.fentetia.hole.faune.fond.client.RenduPiquemite;
import com.fentetia.hole.faune.fond.client.RenduStalagmime;
import com.fentetia.hole.faune.grimpinette.Grimpinettes;
import com.fentetia.hole.faune.grimpinette.client.ModeleGrimpinette;
import com.fentetia.hole.faune.grimpinette.client.RenduGrimpinette;
import com.fentetia.hole.faune.plaine.FaunePlaine;
import com.fentetia.hole.faune.plaine.OiseauS3;
import com.fentetia.hole.faune.plaine.client.ModeleArpenteur;
import com.fentetia.hole.faune.plaine.client.ModeleCarapince;
import com.fentetia.hole.faune.plaine.client.ModeleCornelanterne;
import com.fentetia.hole.faune.plaine.client.ModeleCranepine;
import com.fentetia.hole.faune.plaine.client.ModeleFloracaille;
import com.fentetia.hole.faune.plaine.client.ModeleFrondelame;
import com.fentetia.hole.faune.plaine.client.ModeleOiseauS3;
import com.fentetia.hole.faune.plaine.client.ModelePelotin;
import com.fentetia.hole.faune.plaine.client.ModeleRubanelle;
import com.fentetia.hole.faune.plaine.client.ModeleSucorail;
import com.fentetia.hole.faune.plaine.client.ModeleSylvemousse;
import com.fentetia.hole.faune.plaine.client.RenduArpenteur;
import com.fentetia.hole.faune.plaine.client.RenduCarapince;
import com.fentetia.hole.faune.plaine.client.RenduCornelanterne;
import com.fentetia.hole.faune.plaine.client.RenduCranepine;
import com.fentetia.hole.faune.plaine.client.RenduEpineCranepine;
import com.fentetia.hole.faune.plaine.client.RenduFloracaille;
import com.fentetia.hole.faune.plaine.client.RenduFrondelame;
import com.fentetia.hole.faune.plaine.client.RenduOiseauS3;
import com.fentetia.hole.faune.plaine.client.RenduPelotin;
import com.fentetia.hole.faune.plaine.client.RenduRubanelle;
import com.fentetia.hole.faune.plaine.client.RenduSucorail;
import com.fentetia.hole.faune.plaine.client.RenduSylvemousse;
import com.fentetia.hole.faune.plumobulle.Plumobulles;
import com.fentetia.hole.faune.plumobulle.client.ModelePlumobulle;
import com.fentetia.hole.faune.plumobulle.client.RenduPlumobulle;
import com.fentetia.hole.faune.puits.FaunePuits;
import com.fentetia.hole.faune.puits.client.ModeleBourrebouche;
import com.fentetia.hole.faune.puits.client.ModeleHappevoile;
import com.fentetia.hole.faune.puits.client.ModeleMimoroche;
import com.fentetia.hole.faune.puits.client.RenduBourrebouche;
import com.fentetia.hole.faune.puits.client.RenduHappevoile;
import com.fentetia.hole.faune.puits.client.RenduMimoroche;
import com.fentetia.hole.faune.rodeur.Rodeurs;
import com.fentetia.hole.faune.rodeur.client.ModeleRodeur;
import com.fentetia.hole.faune.rodeur.client.RenduRodeur;
import com.fentetia.hole.faune.s4.FauneS4;
import com.fentetia.hole.faune.s4.client.ModeleCoconnelle;
import com.fentetia.hole.faune.s4.client.ModeleGriffaile;
import com.fentetia.hole.faune.s4.client.ModeleLuisargot;
import com.fentetia.hole.faune.s4.client.ModeleMilleGueule;
import com.fentetia.hole.faune.s4.client.ModeleMimichampi;
import com.fentetia.hole.faune.s4.client.ModeleSporelle;
import com.fentetia.hole.faune.s4.client.ModeleTisseuse;
import com.fentetia.hole.faune.s4.client.RenduCoconnelle;
import com.fentetia.hole.faune.s4.client.RenduGriffaile;
import com.fentetia.hole.faune.s4.client.RenduLuisargot;
import com.fentetia.hole.faune.s4.client.RenduMilleGueule;
import com.fentetia.hole.faune.s4.client.RenduMimichampi;
import com.fentetia.hole.faune.s4.client.RenduSporelle;
import com.fentetia.hole.faune.s4.client.RenduTisseuse;
import com.fentetia.hole.faune.s5.FauneS5;
import com.fentetia.hole.faune.s5.client.ModeleCoeur;
import com.fentetia.hole.faune.s5.client.ModeleGrimpe;
import com.fentetia.hole.faune.s5.client.ModeleJaillisseur;
import com.fentetia.hole.faune.s5.client.ModeleLucioles;
import com.fentetia.hole.faune.s5.client.ModeleRacinon;
import com.fentetia.hole.faune.s5.client.ModeleSangsue;
import com.fentetia.hole.faune.s5.client.ModeleTisseur;
import com.fentetia.hole.faune.s5.client.RenduCoeur;
import com.fentetia.hole.faune.s5.client.RenduS5;
import com.fentetia.hole.faune.s6.FauneS6;
import com.fentetia.hole.faune.s6.client.ModeleCarbunclo;
import com.fentetia.hole.faune.s6.client.RenduCarbunclo;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.oeuf.client.EcranOeuf;
import com.fentetia.hole.oeuf.client.RenduEchoOrgueil;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate8.Strate8;
import com.fentetia.hole.strate9.Strate9;

import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.world.level.FoliageColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Enregistrements côté client : rendus d'entités, couches de modèles,
 * effets de dimension, écrans de passage et couleurs des feuilles.
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class HoleClient {
    private static final int OLIVE = 0x7A8F2E;

    /**
     * Every member is a static handler, and the annotation registers the class itself rather than
     * an instance, so the handlers must stay static and the private constructor keeps the class
     * from being instantiated.
     */
    private HoleClient() {
    }

    /**
     * Maps each entity type to a renderer factory. The game calls each factory with a context
     * later, when it builds the renderers, not during this event. Each .get() reads a registry
     * holder that has a value only after registration has run, as it has by the time this event
     * fires. A type left out here gets no renderer.
     */
    @SubscribeEvent
    public static void rendus(EntityRenderersEvent.RegisterRenderers evenement) {
        evenement.registerEntityRenderer(Survivant.TYPE.get(), RenduSurvivant::new);
        // ThrownItemRenderer draws the item the entity supplies as a flat sprite facing the
        // camera. Its generic bound requires the entity class to implement ItemSupplier, and the
        // same holds for FIL and LANCE below.
        evenement.registerEntityRenderer(Strate8.BOULE_ENTITE.get(), ThrownItemRenderer::new);
        // RenduPlateformeQuai needs no import because it sits in this same client package.
        evenement.registerEntityRenderer(Strate9.PLATEFORME.get(), RenduPlateformeQuai::new);
        // The balloon's layer definition is registered in couches through ModeleBallon::couche
        // rather than through a creer method.
        evenement.registerEntityRenderer(Atelier.BALLON_COLIS.get(), RenduBallon::new);
        evenement.registerEntityRenderer(Plumobulles.TYPE.get(), RenduPlumobulle::new);
        evenement.registerEntityRenderer(Grimpinettes.TYPE.get(), RenduGrimpinette::new);
        evenement.registerEntityRenderer(Rodeurs.TYPE.get(), RenduRodeur::new);
        evenement.registerEntityRenderer(FauneFond.PIQUEMITE.get(), RenduPiquemite::new);
        evenement.registerEntityRenderer(FaunePlaine.SUCORAIL.get(), RenduSucorail::new);
        evenement.registerEntityRenderer(FaunePlaine.CARAPINCE.get(), RenduCarapince::new);
        evenement.registerEntityRenderer(FauneS4.TISSEUSE.get(), RenduTisseuse::new);
        evenement.registerEntityRenderer(FauneS4.GRIFFAILE.get(), RenduGriffaile::new);
        evenement.registerEntityRenderer(FauneS4.MILLE_GUEULE.get(), RenduMilleGueule::new);
        evenement.registerEntityRenderer(FauneS4.COCONNELLE.get(), RenduCoconnelle::new);
        // FauneS6.CARBUNCLO sits among the FauneS4 registrations. The order inside this method has
        // no effect, because each call only pairs one type with one factory.
        evenement.registerEntityRenderer(FauneS6.CARBUNCLO.get(), RenduCarbunclo::new);
        evenement.registerEntityRenderer(FauneS4.LUISARGOT.get(), RenduLuisargot::new);
        evenement.registerEntityRenderer(FauneS4.SPORELLE.get(), RenduSporelle::new);
        evenement.registerEntityRenderer(FauneS4.MIMICHAMPI.get(), RenduMimichampi::new);
        evenement.registerEntityRenderer(FauneS5.COEUR.get(), RenduCoeur::new);
        // Six espèces servies par le même rendu générique : modèle, couche,
        // nom de texture et taille d'ombre.
        evenement.registerEntityRenderer(FauneS5.TISSEUR.get(),
                c -> new RenduS5<>(c, ModeleTisseur::new, ModeleTisseur.COUCHE,
                        "tisseur_spores", 0.9f));
        // Every ModeleX.COUCHE handed to RenduS5 has a matching definition at the end of couches.
        // A layer with no definition fails to bake when the renderer is created, so this list and
        // that one must change together.
        evenement.registerEntityRenderer(FauneS5.RACINON.get(),
                c -> new RenduS5<>(c, ModeleRacinon::new, ModeleRacinon.COUCHE,
                        "racinon", 0.5f));
        // The texture name is a bare string that need not equal the entity name, as grimpe_noeud
        // and sangsue_racine show, so renaming an entity does not rename its texture.
        evenement.registerEntityRenderer(FauneS5.GRIMPE.get(),
                c -> new RenduS5<>(c, ModeleGrimpe::new, ModeleGrimpe.COUCHE,
                        "grimpe_noeud", 0.4f));
        evenement.registerEntityRenderer(FauneS5.SANGSUE.get(),
                c -> new RenduS5<>(c, ModeleSangsue::new, ModeleSangsue.COUCHE,
                        "sangsue_racine", 0.3f));
        evenement.registerEntityRenderer(FauneS5.JAILLISSEUR.get(),
                c -> new RenduS5<>(c, ModeleJaillisseur::new, ModeleJaillisseur.COUCHE,
                        "jaillisseur", 0.5f));
        // The last argument here is 0f, where the other five species sharing RenduS5 use values
        // from 0.3 to 0.9.
        evenement.registerEntityRenderer(FauneS5.LUCIOLES.get(),
                c -> new RenduS5<>(c, ModeleLucioles::new, ModeleLucioles.COUCHE,
                        "lucioles_spores", 0f));
        evenement.registerEntityRenderer(FauneS4.FIL.get(), ThrownItemRenderer::new);
        evenement.registerEntityRenderer(FaunePlaine.SYLVEMOUSSE.get(), RenduSylvemousse::new);
        evenement.registerEntityRenderer(FaunePlaine.RUBANELLE.get(), RenduRubanelle::new);
        evenement.registerEntityRenderer(FaunePlaine.CORNELANTERNE.get(), RenduCornelanterne::new);
        evenement.registerEntityRenderer(FaunePlaine.FLORACAILLE.get(), RenduFloracaille::new);
        // Les cinq oiseaux du palier 3 : un moteur de rendu, cinq modèles.
        evenement.registerEntityRenderer(FaunePlaine.CARILLONNET.get(),
                c -> new RenduOiseauS3(c, OiseauS3.Espece.CARILLONNET));
        evenement.registerEntityRenderer(FaunePlaine.ECHASSINE.get(),
                c -> new RenduOiseauS3(c, OiseauS3.Espece.ECHASSINE));
        evenement.registerEntityRenderer(FaunePlaine.PLANELLE.get(),
                c -> new RenduOiseauS3(c, OiseauS3.Espece.PLANELLE));
        evenement.registerEntityRenderer(FaunePlaine.PIE_MOUSSE.get(),
                c -> new RenduOiseauS3(c, OiseauS3.Espece.PIE_MOUSSE));
        evenement.registerEntityRenderer(FaunePlaine.BAIECRETE.get(),
                c -> new RenduOiseauS3(c, OiseauS3.Espece.BAIECRETE));
        evenement.registerEntityRenderer(FaunePlaine.PELOTIN.get(), RenduPelotin::new);
        evenement.registerEntityRenderer(FaunePlaine.FRONDELAME.get(), RenduFrondelame::new);
        evenement.registerEntityRenderer(FaunePlaine.CRANEPINE.get(), RenduCranepine::new);
        evenement.registerEntityRenderer(FaunePlaine.ARPENTEUR.get(), RenduArpenteur::new);
        evenement.registerEntityRenderer(FaunePlaine.EPINE_CRANEPINE.get(), RenduEpineCranepine::new);
        evenement.registerEntityRenderer(FauneFond.GUETTEMARE.get(), RenduGuettemare::new);
        evenement.registerEntityRenderer(FauneFond.STALAGMIME.get(), RenduStalagmime::new);
        evenement.registerEntityRenderer(FaunePuits.HAPPEVOILE.get(), RenduHappevoile::new);
        evenement.registerEntityRenderer(FaunePuits.BOURREBOUCHE.get(), RenduBourrebouche::new);
        evenement.registerEntityRenderer(FaunePuits.MIMOROCHE.get(), RenduMimoroche::new);
        evenement.registerEntityRenderer(OeufsDesir.ECHO.get(), RenduEchoOrgueil::new);
        evenement.registerEntityRenderer(Cordes.LANCE.get(), ThrownItemRenderer::new);
    }

    /**
     * Supplies one LayerDefinition per model layer location. The game runs these suppliers when it
     * bakes entity models, which is where the renderer factories from rendus later look up their
     * layers.
     */
    @SubscribeEvent
    public static void couches(EntityRenderersEvent.RegisterLayerDefinitions evenement) {
        // The models from here on mostly follow one pattern: a static COUCHE location plus a
        // no-argument supplier that builds its definition.
        evenement.registerLayerDefinition(ModeleBallon.COUCHE, ModeleBallon::couche);
        evenement.registerLayerDefinition(ModelePlumobulle.COUCHE, ModelePlumobulle::creer);
        evenement.registerLayerDefinition(ModeleGrimpinette.COUCHE, ModeleGrimpinette::creer);
        evenement.registerLayerDefinition(ModeleRodeur.COUCHE, ModeleRodeur::creer);
        evenement.registerLayerDefinition(ModelePiquemite.COUCHE, ModelePiquemite::creer);
        evenement.registerLayerDefinition(ModeleSucorail.COUCHE, ModeleSucorail::creer);
        evenement.registerLayerDefinition(ModeleCarapince.COUCHE, ModeleCarapince::creer);
        evenement.registerLayerDefinition(ModeleSylvemousse.COUCHE, ModeleSylvemousse::creer);
        evenement.registerLayerDefinition(ModeleRubanelle.COUCHE, ModeleRubanelle::creer);
        evenement.registerLayerDefinition(ModeleCornelanterne.COUCHE, ModeleCornelanterne::creer);
        evenement.registerLayerDefinition(ModeleFloracaille.COUCHE, ModeleFloracaille::creer);
        // Le modèle d'oiseau fournit une couche par espèce.
        evenement.registerLayerDefinition(ModeleOiseauS3.CARILLONNET.couche(),
                () -> ModeleOiseauS3.creer(ModeleOiseauS3.CARILLONNET));
        evenement.registerLayerDefinition(ModeleOiseauS3.ECHASSINE.couche(),
                () -> ModeleOiseauS3.creer(ModeleOiseauS3.ECHASSINE));
        evenement.registerLayerDefinition(ModeleOiseauS3.PLANELLE.couche(),
                () -> ModeleOiseauS3.creer(ModeleOiseauS3.PLANELLE));
        evenement.registerLayerDefinition(ModeleOiseauS3.PIE_MOUSSE.couche(),
                () -> ModeleOiseauS3.creer(ModeleOiseauS3.PIE_MOUSSE));
        evenement.registerLayerDefinition(ModeleOiseauS3.BAIECRETE.couche(),
                () -> ModeleOiseauS3.creer(ModeleOiseauS3.BAIECRETE));
        evenement.registerLayerDefinition(ModelePelotin.COUCHE, ModelePelotin::creer);
        evenement.registerLayerDefinition(ModeleFrondelame.COUCHE, ModeleFrondelame::creer);
        evenement.registerLayerDefinition(ModeleCranepine.COUCHE, ModeleCranepine::creer);
        evenement.registerLayerDefinition(ModeleArpenteur.COUCHE, ModeleArpenteur::creer);
        evenement.registerLayerDefinition(ModeleGuettemare.COUCHE, ModeleGuettemare::creer);
        evenement.registerLayerDefinition(ModeleStalagmime.COUCHE, ModeleStalagmime::creer);
        evenement.registerLayerDefinition(ModeleHappevoile.COUCHE, ModeleHappevoile::creer);
        evenement.registerLayerDefinition(ModeleBourrebouche.COUCHE, ModeleBourrebouche::creer);
        evenement.registerLayerDefinition(ModeleMimoroche.COUCHE, ModeleMimoroche::creer);
        evenement.registerLayerDefinition(ModeleTisseuse.COUCHE, ModeleTisseuse::creer);
        evenement.registerLayerDefinition(ModeleGriffaile.COUCHE, ModeleGriffaile::creer);
        evenement.registerLayerDefinition(ModeleMilleGueule.COUCHE, ModeleMilleGueule::creer);
        evenement.registerLayerDefinition(ModeleCoconnelle.COUCHE, ModeleCoconnelle::creer);
        evenement.registerLayerDefinition(ModeleCarbunclo.COUCHE, ModeleCarbunclo::creer);
        evenement.registerLayerDefinition(ModeleLuisargot.COUCHE, ModeleLuisargot::creer);
        evenement.registerLayerDefinition(ModeleSporelle.COUCHE, ModeleSporelle::creer);
        evenement.registerLayerDefinition(ModeleMimichampi.COUCHE, ModeleMimichampi::creer);
        evenement.registerLayerDefinition(ModeleCoeur.COUCHE, ModeleCoeur::creer);
        // These six layers back the RenduS5 registrations in rendus and must stay in step with
        // them.
        evenement.registerLayerDefinition(ModeleTisseur.COUCHE, ModeleTisseur::creer);
        evenement.registerLayerDefinition(ModeleRacinon.COUCHE, ModeleRacinon::creer);
        evenement.registerLayerDefinition(ModeleGrimpe.COUCHE, ModeleGrimpe::creer);
        evenement.registerLayerDefinition(ModeleSangsue.COUCHE, ModeleSangsue::creer);
        evenement.registerLayerDefinition(ModeleJaillisseur.COUCHE, ModeleJaillisseur::creer);
        evenement.registerLayerDefinition(ModeleLucioles.COUCHE, ModeleLucioles::creer);
    }

    /**
     * Installation client : essences de bois pour les panneaux, crochet
     * d'ouverture de l'écran de l'œuf, passages et effets de la strate 1.
     */
    @SubscribeEvent
    public static void installation(FMLClientSetupEvent evenement) {
        // Sheets.addWoodType writes into shared static maps. It is therefore queued with
        // enqueueWork to run on the main thread after the parallel setup dispatch, instead of on
        // the worker thread that delivers this event.
        evenement.enqueueWork(() -> net.minecraft.client.renderer.Sheets.addWoodType(
                com.fentetia.hole.bois.BoisMoussier.ESSENCE));
        // Les essences de menuiserie aussi.
        evenement.enqueueWork(() -> com.fentetia.hole.bois.Menuiseries.ESSENCES
                .forEach(net.minecraft.client.renderer.Sheets::addWoodType));
        // L'objet, commun aux deux côtés, ouvre l'écran par ce crochet client.
        com.fentetia.hole.oeuf.ObjetOeufDesir.ouvrirEcran = EcranOeuf::ouvrir;
        // PassageClient.installer and EffetsStrate1.installer are called directly, not through
        // enqueueWork, so they run on the setup worker thread while other mods' setup may run in
        // parallel.
        PassageClient.installer();
        EffetsStrate1.installer();
    }

    /** Effets visuels propres à chaque strate. */
    @SubscribeEvent
    public static void effetsDimension(
            net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent evenement) {
        // These ids are matched against the effects field of the dimension types, so those
        // definitions must use the fentetia_hole namespace, which differs from the fentetia mod id
        // in the class annotation. Each strate gets one instance, created here.
        evenement.register(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "fentetia_hole", "strate_1"), new EffetsStrate1());
        evenement.register(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "fentetia_hole", "strate_2"), new EffetsStrate2());
        evenement.register(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "fentetia_hole", "strate_3"), new EffetsStrate3());
        evenement.register(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "fentetia_hole", "strate_4"), new EffetsStrate4());
        evenement.register(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "fentetia_hole", "strate_5"), new EffetsStrate5());
        evenement.register(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "fentetia_hole", "strate_6"), new EffetsStrate6());
        evenement.register(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "fentetia_hole", "strate_7"), new EffetsStrate7());
        evenement.register(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "fentetia_hole", "strate_8"), new EffetsStrate8());
        evenement.register(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "fentetia_hole", "strate_9"), new EffetsStrate9());
        evenement.register(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "fentetia_hole", "strate_10"), new EffetsStrate10());
        evenement.register(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "fentetia_hole", "strate_11"), new EffetsStrate11());
        evenement.register(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "fentetia_hole", "strate_12"), new EffetsStrate12());
        evenement.register(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "fentetia_hole", "strate_13"), new EffetsStrate13());
        evenement.register(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "fentetia_hole", "strate_14"), new EffetsStrate14());
    }

    /**
     * Écran de passage dans les deux sens entre la surface et la strate 1,
     * puis entre chaque paire de strates voisines.
     */
    @SubscribeEvent
    public static void transitions(
            net.neoforged.neoforge.client.event.RegisterDimensionTransitionScreenEvent evenement) {
        // registerConditionalEffect takes the destination first and the origin second, so each
        // pair of calls covers both directions of one crossing; this first call covers strate 1
        // back up to the overworld. Only the overworld with strate 1, and strates exactly one
        // apart, are listed. Any other jump, such as strate 1 straight to strate 3, keeps the
        // default loading screen.
        evenement.registerConditionalEffect(Strates.STRATE_1,
                net.minecraft.world.level.Level.OVERWORLD, PassageClient::ecran);
        evenement.registerConditionalEffect(net.minecraft.world.level.Level.OVERWORLD,
                Strates.STRATE_1, PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_2, Strates.STRATE_1,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_1, Strates.STRATE_2,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_3, Strates.STRATE_2,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_2, Strates.STRATE_3,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_4, Strates.STRATE_3,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_3, Strates.STRATE_4,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_5, Strates.STRATE_4,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_4, Strates.STRATE_5,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_6, Strates.STRATE_5,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_5, Strates.STRATE_6,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_7, Strates.STRATE_6,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_6, Strates.STRATE_7,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_8, Strates.STRATE_7,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_7, Strates.STRATE_8,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_9, Strates.STRATE_8,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_8, Strates.STRATE_9,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_10, Strates.STRATE_9,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_9, Strates.STRATE_10,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_11, Strates.STRATE_10,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_10, Strates.STRATE_11,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_12, Strates.STRATE_11,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_11, Strates.STRATE_12,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_13, Strates.STRATE_12,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_12, Strates.STRATE_13,
                PassageClient::ecran);
        // Strate 14 is the deepest crossing registered, matching the last effects id in
        // effetsDimension.
        evenement.registerConditionalEffect(Strates.STRATE_14, Strates.STRATE_13,
                PassageClient::ecran);
        evenement.registerConditionalEffect(Strates.STRATE_13, Strates.STRATE_14,
                PassageClient::ecran);
    }

    /** Couleur de feuillage assombrie (7/10) puis décalée vers l'olive. */
    static int teinte(int feuillage) {
        // Each channel is scaled by 7/10 with integer division, then raised by a fixed offset. For
        // example, 0x48B518 gives red 72*7/10+36=86, green 181*7/10+42=168 and blue 24*7/10+13=29,
        // which makes 0x56A81D. The largest possible result, 255*7/10+42=220 for green, stays
        // below 256, so no channel spills into its neighbour. Masking with 0xFF drops any alpha in
        // the input, so the top byte of the result is always zero.
        int r = ((feuillage >> 16) & 0xFF) * 7 / 10 + 36;
        int v = ((feuillage >> 8) & 0xFF) * 7 / 10 + 42;
        int b = (feuillage & 0xFF) * 7 / 10 + 13;
        return (r << 16) | (v << 8) | b;
    }

    /** Teinte des feuilles moussues d'après le feuillage du biome. */
    @SubscribeEvent
    public static void couleursBlocs(RegisterColorHandlersEvent.Block evenement) {
        // The view or the position can be null when the colour is requested without a placed
        // block, and then the default foliage colour stands in for the biome average. The tint
        // index is ignored, so every tinted face of the leaves gets the same colour, and faces
        // with no tint index in the model stay untinted.
        evenement.register(
                (etat, vue, pos, indice) -> teinte(vue != null && pos != null
                        ? BiomeColors.getAverageFoliageColor(vue, pos)
                        : FoliageColor.getDefaultColor()),
                com.fentetia.hole.bois.BoisMoussier.FEUILLES.get());
    }

    /**
     * The item has no world position, so it always takes the default foliage colour, passed
     * through the same teinte as the block.
     */
    @SubscribeEvent
    public static void couleursObjets(RegisterColorHandlersEvent.Item evenement) {
        // OR-ing in 0xFF000000 sets the alpha byte that teinte leaves at zero, so the item tint is
        // fully opaque. The block handler returns the colour without that byte.
        evenement.register((pile, indice) -> 0xFF000000 | teinte(FoliageColor.getDefaultColor()),
                com.fentetia.hole.bois.BoisMoussier.FEUILLES.get());
    }

    // Aucun écran de menu : celui de l'œuf passe par ObjetOeufDesir.ouvrirEcran.
    @SubscribeEvent
    public static void ecrans(RegisterMenuScreensEvent evenement) {
    }
}
