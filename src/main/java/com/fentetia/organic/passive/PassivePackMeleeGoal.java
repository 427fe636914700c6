package com.fentetia.organic.passive;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

/**
 * Melee used by riposte packs. It ignores dead targets and keeps attacking a visible target
 * even when vanilla would otherwise stop the attack.
 */
public final class PassivePackMeleeGoal extends MeleeAttackGoal {
    private final PathfinderMob pathfinder;

    public PassivePackMeleeGoal(PathfinderMob mob, double speedModifier) {
        // true keeps chasing the target even when it can't be seen.
        super(mob, speedModifier, true);
        this.pathfinder = mob;
    }

    @Override
    public boolean canUse() {
        LivingEntity target = pathfinder.getTarget();
        return target != null && target.isAlive() && super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = pathfinder.getTarget();
        // A null or dead target always stops the attack. Otherwise, line of sight alone keeps it
        // going.
        return target != null
                && target.isAlive()
                && (super.canContinueToUse() || pathfinder.getSensing().hasLineOfSight(target));
    }
}
