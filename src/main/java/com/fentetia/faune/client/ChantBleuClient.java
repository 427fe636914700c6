/*
 * Sways the local player's camera each frame while that player has the RESONANCE effect from
 * ButinBaleineBleue, and leaves creative and spectator players alone. Roll and pitch offsets are
 * added to the angles already in the event, and they fade linearly once fewer than 40 ticks of the
 * effect remain.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.butin.ButinBaleineBleue;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * <p>Fait osciller la camera du joueur local sous l'effet Resonance,
 * l'oscillation s'attenuant sur les dernieres 40 ticks de l'effet.</p>
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class ChantBleuClient {

    private ChantBleuClient() {
    }

    @SubscribeEvent
    public static void angles(ViewportEvent.ComputeCameraAngles evenement) {
        Player joueur = Minecraft.getInstance().player;
        if (joueur == null || joueur.isCreative() || joueur.isSpectator()) {
            return;
        }

        MobEffectInstance effet = joueur.getEffect(ButinBaleineBleue.RESONANCE);
        if (effet == null) {
            return;
        }

        // The ratio stays at full strength while 40 or more ticks remain, then fades linearly:
        // with 10 ticks left it is 10 / 40 = 0.25.
        float ratio = Mth.clamp(effet.getDuration() / 40.0F, 0.0F, 1.0F);
        float intensite = (effet.getAmplifier() >= 1 ? 1.6F : 0.75F) * ratio;
        // Adding the partial tick keeps the sine smooth between game ticks.
        float temps = joueur.tickCount + (float) evenement.getPartialTick();
        evenement.setRoll(evenement.getRoll()
                + intensite * 1.7F * Mth.sin(temps * 0.32F));
        evenement.setPitch(evenement.getPitch()
                + intensite * 0.42F * Mth.sin(temps * 0.21F + 0.6F));
    }
}
