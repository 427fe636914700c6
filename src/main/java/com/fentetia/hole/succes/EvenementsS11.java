/*
 * This fires the Strate 11 achievements: standing on the ground there, checked every tenth tick;
 * dying while under the amber effect or from amber damage; and outliving the effect until it
 * expires. It keeps no state between events.
 */
package com.fentetia.hole.succes;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate11.AmbreVeines;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Détection des succès de la Strate 11 — l'ambre. Blocs et faune intouchés. */
@EventBusSubscriber(modid = "fentetia")
public final class EvenementsS11 {

    private EvenementsS11() {}

    /** L'arrivée au sol à Yanatara. */
    @SubscribeEvent
    public static void apres(PlayerTickEvent.Post evenement) {
        if (!(evenement.getEntity() instanceof ServerPlayer joueur)) return;
        // Ten-tick throttle: only ticks 0, 10, 20 and so on are checked.
        if (joueur.tickCount % 10 != 0) return;
        if (!Strates.estS11(joueur.level())) return;
        if (joueur.onGround()) Succes.declencher(joueur, "s11_yanatara");
    }

    /** Mort dans l'ambre : sous l'effet, ou par ses dégâts. */
    @SubscribeEvent
    public static void mort(LivingDeathEvent evenement) {
        // Deaths already cancelled by an earlier listener are ignored, because the player did not
        // actually die.
        if (!(evenement.getEntity() instanceof ServerPlayer joueur) || evenement.isCanceled()) return;
        if (joueur.hasEffect(AmbreVeines.EFFET)
                || evenement.getSource().is(AmbreVeines.DEGATS)) {
            Succes.declencher(joueur, "mort_s11_ambre");
        }
    }

    /** L'effet d'ambre tenu jusqu'au bout sans mourir. */
    @SubscribeEvent
    public static void fin(MobEffectEvent.Expired evenement) {
        // Expired fires when the duration runs out, not when the effect is cured. isAlive excludes
        // a player whose effect ends in the same moment as death.
        if (evenement.getEntity() instanceof ServerPlayer joueur && joueur.isAlive()
                && evenement.getEffectInstance() != null
                && evenement.getEffectInstance().getEffect().is(AmbreVeines.EFFET)) {
            Succes.declencher(joueur, "mal_s11_survie");
        }
    }
}
