package com.fentetia.client;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

/**
 * Saut mural vu chez un autre joueur : une bouffée de poussière contre le mur quitté, et le bras
 * qui pousse sur la paroi.
 */
public final class FrontalierWallJumpAnimation {

    private FrontalierWallJumpAnimation() {
    }

    /** {@code direction} est la poussée horizontale, déjà normalisée : le mur est à l'opposé. */
    public static void playRemoteWallJump(AbstractClientPlayer joueur, Vec3 direction) {
        double murX = joueur.getX() - direction.x * 0.4;
        double murZ = joueur.getZ() - direction.z * 0.4;
        double y = joueur.getY() + 0.6;
        for (int i = 0; i < 6; i++) {
            joueur.level().addParticle(ParticleTypes.POOF,
                    murX + (joueur.getRandom().nextDouble() - 0.5) * 0.3,
                    y + joueur.getRandom().nextDouble() * 0.8,
                    murZ + (joueur.getRandom().nextDouble() - 0.5) * 0.3,
                    direction.x * 0.05, 0.02, direction.z * 0.05);
        }
        joueur.swing(InteractionHand.MAIN_HAND);
    }
}
