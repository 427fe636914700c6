package com.fentetia.navire;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.CanContinueSleepingEvent;

/** Le sommeil à bord : un lit de navire n'est pas dans le monde, on n'y recale donc pas le dormeur. */
@EventBusSubscriber(modid = "fentetia")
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

    /** Le dormeur d'un lit du bord dort tant que le navire porte son lit. */
    @SubscribeEvent
    public static void continuerABord(CanContinueSleepingEvent event) {
        LivingEntity dormeur = event.getEntity();
        if (event.getProblem() == Player.BedSleepingProblem.OTHER_PROBLEM
                && empecherSnapDuLit(dormeur, dormeur.blockPosition())) {
            event.setContinueSleeping(true);
        }
    }
}
