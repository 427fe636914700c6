/*
 * Two event handlers let players sleep in levels that Strates.estGouffre accepts: on entering a
 * bed, the "not possible here" and "not possible now" refusals are cleared, and while asleep, the
 * "not possible now" refusal is overridden. Other levels and other problems are left unchanged.
 */
package com.fentetia.hole.strate;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.CanContinueSleepingEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;

/**
 * Autorise le sommeil dans les gouffres : les refus « pas possible ici » et
 * « pas possible maintenant » y sont levés.
 */
@EventBusSubscriber(modid = "fentetia")
public final class LitsGouffre {

    private LitsGouffre() {}

    @SubscribeEvent
    public static void coucher(CanPlayerSleepEvent e) {
        if (!Strates.estGouffre(e.getLevel())) return;
        Player.BedSleepingProblem p = e.getProblem();
        if (p == Player.BedSleepingProblem.NOT_POSSIBLE_HERE
                || p == Player.BedSleepingProblem.NOT_POSSIBLE_NOW) {
            // A null problem lets the sleep attempt go ahead.
            e.setProblem(null);
        }
    }

    @SubscribeEvent
    public static void dormir(CanContinueSleepingEvent e) {
        if (!Strates.estGouffre(e.getEntity().level())) return;
        // Any other problem keeps its default outcome.
        if (e.getProblem() == Player.BedSleepingProblem.NOT_POSSIBLE_NOW) {
            e.setContinueSleeping(true);
        }
    }
}
