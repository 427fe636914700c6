package com.fentetia.hole.client;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.journal.GraveLocal;
import com.fentetia.hole.journal.GraveObjet;
import com.fentetia.hole.journal.Inscriptions;
import com.fentetia.hole.outils.Filet;
import com.fentetia.hole.outils.Gourde;
import com.fentetia.hole.outils.Outils;
import com.fentetia.hole.outils.Parapluie;

import net.minecraft.client.renderer.item.CompassItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.component.DataComponents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Enregistre les propriétés de modèle des outils, qui lisent la donnée stockée : l'aiguille de la
 * boussole, le contenu de la gourde, le parapluie ouvert/fermé, le filet plein/vide et le mot des
 * objets gravés.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class OutilsClient {
    private OutilsClient() {}

    @SubscribeEvent
    public static void proprietes(FMLClientSetupEvent e) {
        // Item property registration is not thread-safe and setup events run in parallel, so the
        // work is queued to the main thread.
        e.enqueueWork(() -> {
            // la boussole vise la cible de son traqueur de magnétite, s'il y en a un
            ItemProperties.register(Outils.BOUSSOLE.get(), HoleMod.id("angle"),
                    new CompassItemPropertyFunction((niveau, pile, entite) -> {
                        var tracker = pile.get(DataComponents.LODESTONE_TRACKER);
                        // With no tracker, or with a tracker that has no target, the function
                        // receives null.
                        return tracker == null ? null : tracker.target().orElse(null);
                    }));
            // le contenu de la gourde : 0 vide, 1 glace, 0,5 sinon
            ItemProperties.register(Outils.GOURDE.get(), HoleMod.id("plein"),
                    (pile, niveau, entite, graine) -> {
                        String c = Gourde.contenu(pile);
                        // contenu must not return null, because isEmpty is called before any
                        // comparison.
                        return c.isEmpty() ? 0f : "glace".equals(c) ? 1f : 0.5f;
                    });
            // le parapluie ouvert (0/1)
            ItemProperties.register(Outils.PARAPLUIE.get(), HoleMod.id("ouvert"),
                    (pile, niveau, entite, graine) -> Parapluie.ouvert(pile) ? 1f : 0f);
            // le filet plein (0/1)
            ItemProperties.register(Outils.FILET.get(), HoleMod.id("plein"),
                    (pile, niveau, entite, graine) -> Filet.plein(pile) ? 1f : 0f);
            // les objets gravés : le mot qu'ils portent, ramené au millième
            for (var m : Inscriptions.OBJETS) {
                // Model overrides compare these predicates as floats against thresholds, so word 7
                // reads as 0.007. The item models must use the same scale.
                ItemProperties.register(m.get(), HoleMod.id("mot"),
                        (pile, niveau, entite, g) -> GraveObjet.mot(pile, GraveLocal.MOT) / 1000f);
            }
        });
    }
}
