/*
 * Hooks the mod's client-side setup onto a mod event bus through init, which must run before the
 * relevant events fire. It adds three listeners. One pairs each creature model's layer location
 * with its geometry factory. One binds each entity type to its renderer, with a plain thrown-item
 * renderer for the harpoon. One attaches item properties that drive the draw animation of three
 * bows and the use animation of two horns. The listeners share no state, but rendus and proprietes
 * call get() on registry holders, so those entries must be registered by the time their events
 * arrive.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.betes.Anguilles;
import com.fentetia.faune.betes.Baleines;
import com.fentetia.faune.betes.BaleinesBleues;
import com.fentetia.faune.betes.Boreales;
import com.fentetia.faune.betes.Cachalots;
import com.fentetia.faune.betes.Calmars;
import com.fentetia.faune.betes.Crabes;
import com.fentetia.faune.betes.Crevettes;
import com.fentetia.faune.betes.Espadons;
import com.fentetia.faune.betes.Grises;
import com.fentetia.faune.betes.Hippocampes;
import com.fentetia.faune.betes.Homards;
import com.fentetia.faune.betes.Marteaux;
import com.fentetia.faune.betes.Morses;
import com.fentetia.faune.betes.Orques;
import com.fentetia.faune.betes.PoissonLanternes;
import com.fentetia.faune.betes.Raies;
import com.fentetia.faune.betes.Renards;
import com.fentetia.faune.betes.Requins;
import com.fentetia.faune.betes.Thons;
import com.fentetia.faune.betes.Tigres;
import com.fentetia.faune.butin.ButinBaleine;
import com.fentetia.faune.butin.ButinBaleineBleue;
import com.fentetia.faune.butin.ButinBoreal;
import com.fentetia.faune.butin.ButinCachalot;
import com.fentetia.faune.butin.ButinGrise;

import java.util.List;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Enregistrement client des modeles, des rendus et des proprietes d'objets. */
public final class FauneClient {

    /**
     * Holds only static members, so no instance is ever needed.
     */
    private FauneClient() {
    }

    /**
     * addListener works out each listener's event type from its parameter, so the order of these
     * three calls does not decide which event is handled first; the bus passed in must be the one
     * that posts these events.
     */
    public static void init(IEventBus bus) {
        bus.addListener(FauneClient::calques);
        bus.addListener(FauneClient::rendus);
        bus.addListener(FauneClient::proprietes);
    }

    /** Proprietes d'animation des arcs et des cornes. */
    private static void proprietes(FMLClientSetupEvent evenement) {
        // Client setup listeners run in parallel across mods, and enqueueWork defers these
        // registrations to a single-threaded step afterwards, so writes to the shared
        // ItemProperties registry do not race with other mods.
        evenement.enqueueWork(() -> {
            // The holders are resolved here, inside the queued work, so each bow item must already
            // exist in the registry; every bow in the list gets the same two properties.
            for (Item arc : List.of(
                    ButinBaleine.ARC.get(),
                    ButinBoreal.ARC.get(),
                    ButinGrise.ARC.get())) {
                // The pull value is the number of ticks spent using the item divided by 20, since
                // the remaining ticks count down from the use duration. With a duration of 72000
                // and 71990 remaining, it yields 10 / 20 = 0.5, and it keeps rising past 1.0 after
                // 20 ticks. The == test ties the value to this exact stack, so an idle bow in the
                // other hand reads 0, as does a bow with no holder.
                ItemProperties.register(
                        arc,
                        ResourceLocation.withDefaultNamespace("pull"),
                        (pile, monde, porteur, graine) -> porteur != null
                                && porteur.getUseItem() == pile
                                ? (pile.getUseDuration(porteur)
                                - porteur.getUseItemRemainingTicks()) / 20.0F
                                : 0.0F
                );
                // Unlike pull, this also requires isUsingItem, and it is a plain flag: 1 while
                // this stack is in use, 0 otherwise.
                ItemProperties.register(
                        arc,
                        ResourceLocation.withDefaultNamespace("pulling"),
                        (pile, monde, porteur, graine) -> porteur != null
                                && porteur.isUsingItem()
                                && porteur.getUseItem() == pile ? 1.0F : 0.0F
                );
            }

            // Each horn gets one tooting flag built with the same test as pulling; like the bow
            // properties, it sits in the minecraft namespace because withDefaultNamespace is used.
            for (Item corne : List.of(
                    ButinBaleine.CORNE.get(),
                    ButinBaleineBleue.CORNE.get())) {
                ItemProperties.register(
                        corne,
                        ResourceLocation.withDefaultNamespace("tooting"),
                        (pile, monde, porteur, graine) -> porteur != null
                                && porteur.isUsingItem()
                                && porteur.getUseItem() == pile ? 1.0F : 0.0F
                );
            }
        });
    }

    /**
     * Each model's COUCHE location is paired with its creer factory. A renderer can only bake
     * layers registered here, so adding a model needs a line here and a matching renderer line in
     * rendus.
     */
    private static void calques(EntityRenderersEvent.RegisterLayerDefinitions evenement) {
        evenement.registerLayerDefinition(ModeleEspadon.COUCHE, ModeleEspadon::creer);
        evenement.registerLayerDefinition(ModeleThon.COUCHE, ModeleThon::creer);
        evenement.registerLayerDefinition(ModeleRaie.COUCHE, ModeleRaie::creer);
        evenement.registerLayerDefinition(ModelePoissonLanterne.COUCHE, ModelePoissonLanterne::creer);
        evenement.registerLayerDefinition(ModeleAnguille.COUCHE, ModeleAnguille::creer);
        evenement.registerLayerDefinition(ModeleHippocampe.COUCHE, ModeleHippocampe::creer);
        evenement.registerLayerDefinition(ModeleHomard.COUCHE, ModeleHomard::creer);
        evenement.registerLayerDefinition(ModeleCrabe.COUCHE, ModeleCrabe::creer);
        evenement.registerLayerDefinition(ModeleBaleine.COUCHE, ModeleBaleine::creer);
        evenement.registerLayerDefinition(ModeleBaleineBleue.COUCHE,
                ModeleBaleineBleue::creer);
        evenement.registerLayerDefinition(ModeleCachalot.COUCHE,
                ModeleCachalot::creer);
        evenement.registerLayerDefinition(ModeleBaleineBoreale.COUCHE,
                ModeleBaleineBoreale::creer);
        evenement.registerLayerDefinition(ModeleBaleineGrise.COUCHE,
                ModeleBaleineGrise::creer);
        evenement.registerLayerDefinition(ModeleCrevette.COUCHE,
                ModeleCrevette::creer);
        evenement.registerLayerDefinition(ModeleRequinBlanc.COUCHE,
                ModeleRequinBlanc::creer);
        evenement.registerLayerDefinition(ModeleRequinMarteau.COUCHE,
                ModeleRequinMarteau::creer);
        evenement.registerLayerDefinition(ModeleRequinRenard.COUCHE,
                ModeleRequinRenard::creer);
        evenement.registerLayerDefinition(ModeleRequinTigre.COUCHE,
                ModeleRequinTigre::creer);
        evenement.registerLayerDefinition(ModeleOrque.COUCHE,
                ModeleOrque::creer);
        evenement.registerLayerDefinition(ModeleCalmarGeant.COUCHE,
                ModeleCalmarGeant::creer);
        evenement.registerLayerDefinition(ModeleMorse.COUCHE,
                ModeleMorse::creer);
    }

    /**
     * Each factory receives the renderer context when renderers are built; TYPE.get() runs during
     * the event, so every entity type must already be registered.
     */
    private static void rendus(EntityRenderersEvent.RegisterRenderers evenement) {
        evenement.registerEntityRenderer(Espadons.TYPE.get(), RenduEspadon::new);
        evenement.registerEntityRenderer(Thons.TYPE.get(), RenduThon::new);
        evenement.registerEntityRenderer(Raies.TYPE.get(), RenduRaie::new);
        evenement.registerEntityRenderer(PoissonLanternes.TYPE.get(), RenduPoissonLanterne::new);
        evenement.registerEntityRenderer(Anguilles.TYPE.get(), RenduAnguille::new);
        evenement.registerEntityRenderer(Hippocampes.TYPE.get(), RenduHippocampe::new);
        evenement.registerEntityRenderer(Homards.TYPE.get(), RenduHomard::new);
        evenement.registerEntityRenderer(Crabes.TYPE.get(), RenduCrabe::new);
        evenement.registerEntityRenderer(Baleines.TYPE.get(), RenduBaleine::new);
        evenement.registerEntityRenderer(BaleinesBleues.TYPE.get(),
                RenduBaleineBleue::new);
        evenement.registerEntityRenderer(Cachalots.TYPE.get(),
                RenduCachalot::new);
        evenement.registerEntityRenderer(Boreales.TYPE.get(),
                RenduBaleineBoreale::new);
        evenement.registerEntityRenderer(Grises.TYPE.get(),
                RenduBaleineGrise::new);
        // The harpoon has no model of its own: ThrownItemRenderer draws its item as a
        // camera-facing sprite at scale 1.0, and the true argument makes it full-bright whatever
        // the light level.
        evenement.registerEntityRenderer(
                ButinCachalot.HARPON_TYPE.get(),
                contexte -> new ThrownItemRenderer<>(contexte, 1.0F, true)
        );
        evenement.registerEntityRenderer(Crevettes.TYPE.get(),
                RenduCrevette::new);
        evenement.registerEntityRenderer(Requins.TYPE.get(),
                RenduRequinBlanc::new);
        evenement.registerEntityRenderer(Marteaux.TYPE.get(),
                RenduRequinMarteau::new);
        evenement.registerEntityRenderer(Renards.TYPE.get(),
                RenduRequinRenard::new);
        evenement.registerEntityRenderer(Tigres.TYPE.get(),
                RenduRequinTigre::new);
        evenement.registerEntityRenderer(Orques.TYPE.get(),
                RenduOrque::new);
        evenement.registerEntityRenderer(Calmars.TYPE.get(),
                RenduCalmarGeant::new);
        evenement.registerEntityRenderer(Morses.TYPE.get(),
                RenduMorse::new);
    }
}
