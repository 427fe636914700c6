package com.fentetia.client;

import com.fentetia.faction.DualBladesComboState;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

/**
 * Coup du combo des deux lames vu chez un autre joueur : le bras de l'étape frappe, et la
 * finition croisée frappe des deux bras avec un balayage devant le joueur.
 */
public final class FrontalierDualBladesAnimation {

    private FrontalierDualBladesAnimation() {
    }

    public static void playComboSwing(AbstractClientPlayer joueur, int etape) {
        if (etape == DualBladesComboState.STEP_CROSS_FINISHER) {
            joueur.swing(InteractionHand.MAIN_HAND);
            joueur.swing(InteractionHand.OFF_HAND);
            // Balayage à un bloc devant, à hauteur de poitrine.
            Vec3 regard = joueur.getLookAngle();
            joueur.level().addParticle(ParticleTypes.SWEEP_ATTACK,
                    joueur.getX() + regard.x, joueur.getY() + joueur.getBbHeight() * 0.6, joueur.getZ() + regard.z,
                    0.0, 0.0, 0.0);
            return;
        }
        joueur.swing(DualBladesComboState.isOffHandStep(etape) ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
    }
}
