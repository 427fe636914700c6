package com.fentetia.navire;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.phys.Vec3;

/** Le sommeil à bord : un lit de navire n'est pas dans le monde, on n'y recale donc pas le dormeur. */
public final class SommeilNavire {

    private SommeilNavire() {
    }

    /** {@code true} si le lit du dormeur est à bord d'un navire (le monde n'a pas de lit là). */
    public static boolean empecherSnapDuLit(LivingEntity dormeur, BlockPos lit) {
        if (dormeur.level().getBlockState(lit).getBlock() instanceof BedBlock) return false;
        Vec3 centre = Vec3.atCenterOf(lit);
        for (NavireEntity navire : RegistreNavires.tous(dormeur.level())) {
            if (navire.getBoundingBox().inflate(1.0).contains(centre)) return true;
        }
        return false;
    }
}
