/*
 * Every tenth tick, a server player standing on the ground in Strate 13 below Y 290 triggers the
 * storm achievement.
 */
package com.fentetia.hole.succes;

import com.fentetia.hole.strate.Strates;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Détection des succès de la Strate 13 — l'orage. */
@EventBusSubscriber(modid = "fentetia")
public final class EvenementsS13 {

    private EvenementsS13() {}

    /** L'orage : au sol sous la hauteur 290. */
    @SubscribeEvent
    public static void apres(PlayerTickEvent.Post evenement) {
        if (!(evenement.getEntity() instanceof ServerPlayer joueur)) return;
        if (joueur.tickCount % 10 != 0) return;
        if (!Strates.estS13(joueur.level())) return;
        // Being airborne below 290, or grounded at or above it, awards nothing.
        if (joueur.onGround() && joueur.getY() < 290) Succes.declencher(joueur, "s13_orage");
    }
}
