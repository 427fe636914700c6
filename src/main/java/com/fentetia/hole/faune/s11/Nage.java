package com.fentetia.hole.faune.s11;

import com.fentetia.hole.strate11.Resine;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Outils partagés par les nageurs de résine : détection de la résine, choix
 *  d'un cap, déplacement 3D lissé.
 *
 *  On déplace l'entité directement (deltaMovement), ce qui permet le mouvement
 *  en Y ; la vitesse est lissée pour qu'il dérive dans le fluide. */
final class Nage {

    private Nage() {}

    static boolean resine(Mob mob, BlockPos pos) {
        return mob.level().getFluidState(pos).getFluidType() == Resine.TYPE.value();
    }

    /** Un cap aléatoire dans la résine, dans le rayon donné ; null si aucun
     *  bloc de résine n'est trouvé en 10 essais. */
    static Vec3 cap(Mob mob, int portee) {
        for (int i = 0; i < 10; i++) {
            BlockPos pos = mob.blockPosition().offset(
                    mob.getRandom().nextInt(2 * portee + 1) - portee,
                    mob.getRandom().nextInt(7) - 3,
                    mob.getRandom().nextInt(2 * portee + 1) - portee);
            if (resine(mob, pos)) return Vec3.atCenterOf(pos);
        }
        return null;
    }

    /** Pousse le mob vers la cible en lissant sa vitesse ; rien si la cible
     *  est à moins d'un bloc. */
    static void vers(Mob mob, Vec3 cible, double vitesse) {
        Vec3 delta = cible.subtract(mob.position());
        // Below 1 block there is no push, and normalize is never called on a near-zero vector.
        if (delta.lengthSqr() < 1.0) return;
        Vec3 poussee = delta.normalize().scale(vitesse);
        // Keeps 60% of the old velocity and adds 40% of the thrust. Starting from rest, speed is
        // 0.4·vitesse after one tick and approaches vitesse over following ticks.
        mob.setDeltaMovement(mob.getDeltaMovement().scale(0.6).add(poussee.scale(0.4)));
        orienter(mob);
    }

    /** Le corps suit sa vélocité, lissé par interpolation angulaire. */
    static void orienter(Mob mob) {
        Vec3 vel = mob.getDeltaMovement();
        // Horizontal speed under 0.01 leaves the yaw unchanged, so a nearly still mob does not
        // snap to a random heading.
        if (vel.horizontalDistanceSqr() > 1.0e-4) {
            // atan2(z, x) minus 90° converts the heading to Minecraft yaw.
            float yaw = (float) (Mth.atan2(vel.z, vel.x) * (180F / (float) Math.PI)) - 90F;
            mob.setYRot(Mth.rotLerp(0.3F, mob.getYRot(), yaw));
            mob.yBodyRot = mob.getYRot();
            mob.setYHeadRot(mob.getYRot());
        }
    }
}
