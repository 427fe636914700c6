package com.fentetia.hole.atelier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Action appliquee a un point d'un niveau, avec une source d'alea.
 */
@FunctionalInterface
public interface Tour13 {
    /**
     * Applique le tour.
     *
     * @param level le niveau
     * @param cale  le point vise
     * @param alea  la source d'alea
     */
    void f(ServerLevel level, Vec3 cale, RandomSource alea);
}
