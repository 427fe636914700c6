package com.fentetia.hole.faune.s6.client;

import com.fentetia.hole.faune.s6.EffetsS6;
import com.fentetia.hole.strate6.Strate6;

import net.minecraft.client.player.Input;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;

/**
 * Marche forcée, côté client : sous l'effet, les impulsions de déplacement du
 * joueur sont converties par {@link Strate6#forcer} et la touche « avancer »
 * est forcée. Sans effet en spectateur.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class MarcheForceeClient {

    private MarcheForceeClient() {
    }

    @SubscribeEvent
    public static void entree(MovementInputUpdateEvent e) {
        // Players without the effect, and spectators, keep their input unchanged.
        if (!e.getEntity().hasEffect(EffetsS6.MARCHE_FORCEE) || e.getEntity().isSpectator())
            return;
        Input in = e.getInput();
        float[] f = Strate6.forcer(in.forwardImpulse, in.leftImpulse);
        float lent = in.shiftKeyDown ? 0.3f : 1.0f; // ralentit en sneak
        // Forward is held and backward cleared, whatever keys are pressed.
        in.up = true;
        in.down = false;
        // Sneaking scales only the forward part (1.0 becomes 0.3). The sideways part from forcer
        // is kept as is.
        in.forwardImpulse = f[0] * lent;
        in.leftImpulse = f[1];
    }
}
