/*
 * This fires the Strate 12 achievements: standing on the ground below Y 290 there, checked every
 * tenth tick, and dying from acid damage. It keeps no state.
 */
package com.fentetia.hole.succes;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.Acide;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Détection des succès de la Strate 12 — les cuves et l'acide. */
@EventBusSubscriber(modid = "fentetia")
public final class EvenementsS12 {

    private EvenementsS12() {}

    /** Les cuves : au sol sous la hauteur 290. */
    @SubscribeEvent
    public static void apres(PlayerTickEvent.Post evenement) {
        if (!(evenement.getEntity() instanceof ServerPlayer joueur)) return;
        if (joueur.tickCount % 10 != 0) return;
        if (!Strates.estS12(joueur.level())) return;
        // Both conditions are needed. A player falling past Y 289 does not count until they land.
        if (joueur.onGround() && joueur.getY() < 290) Succes.declencher(joueur, "s12_cuves");
    }

    /** Mort par l'acide. */
    @SubscribeEvent
    public static void mort(LivingDeathEvent evenement) {
        // Cancelled deaths are skipped, so a prevented death never earns the acid achievement.
        if (!(evenement.getEntity() instanceof ServerPlayer joueur) || evenement.isCanceled()) return;
        if (evenement.getSource().is(Acide.DEGATS)) {
            Succes.declencher(joueur, "mort_s12_acide");
        }
    }
}
