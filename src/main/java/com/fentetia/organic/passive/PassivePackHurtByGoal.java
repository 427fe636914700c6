package com.fentetia.organic.passive;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;

/**
 * Réagit à une attaque sans jamais viser le maître d'un animal apprivoisé ni un animal du
 * même maître : une cible ou un agresseur protégé est oublié et le goal s'arrête.
 */
public final class PassivePackHurtByGoal extends HurtByTargetGoal {
    public PassivePackHurtByGoal(PathfinderMob mob) {
        super(mob);
    }

    @Override
    public boolean canUse() {
        // protegeLeMaitre clears a protected target or attacker as a side effect. It runs first so
        // super.canUse() never sees the owner or a companion as the attacker.
        return !protegeLeMaitre() && super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        if (protegeLeMaitre()) {
            return false;
        }
        LivingEntity target = mob.getTarget();
        // The goal keeps running while the current target lives, even after the parent goal would
        // stop.
        return (target != null && target.isAlive()) || super.canContinueToUse();
    }

    private boolean protegeLeMaitre() {
        // Wild and untamed animals protect nobody.
        if (!(mob instanceof TamableAnimal apprivoise) || !apprivoise.isTame()) {
            return false;
        }

        LivingEntity cible = mob.getTarget();
        LivingEntity agresseur = mob.getLastHurtByMob();
        boolean cibleProtegee = PassiveSpeciesPack.memeMaitre(apprivoise, cible);
        boolean agresseurProtege = PassiveSpeciesPack.memeMaitre(apprivoise, agresseur);
        if (cibleProtegee) {
            mob.setTarget(null);
        }
        if (agresseurProtege) {
            mob.setLastHurtByMob(null);
        }
        return cibleProtegee || agresseurProtege;
    }
}
