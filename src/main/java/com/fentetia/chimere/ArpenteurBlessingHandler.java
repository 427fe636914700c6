package com.fentetia.chimere;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Bénédiction de l'Arpenteur : le joueur marche sur la lave comme l'arpenteur. En se baissant, il
 * s'y enfonce.
 */
public final class ArpenteurBlessingHandler {
    /** Vitesse verticale qui remonte le joueur à la surface de la lave. */
    private static final double REMONTEE = 0.12D;

    private ArpenteurBlessingHandler() {
    }

    public static boolean canStandOnLava(Player player) {
        return ChimereBlessingService.hasBlessing(player, GodIds.ARPENTEUR) && !player.isShiftKeyDown();
    }

    /**
     * Avant le déplacement du tick : un joueur béni pris dans la lave remonte vers la surface, où
     * la station sur le fluide prend le relais.
     */
    public static void prepareLavaSurfaceBeforeTravel(Player player) {
        if (!canStandOnLava(player) || !player.isInLava()) {
            return;
        }
        Vec3 motion = player.getDeltaMovement();
        if (motion.y < REMONTEE) {
            player.setDeltaMovement(motion.x, REMONTEE, motion.z);
        }
        player.fallDistance = 0.0F;
    }
}
