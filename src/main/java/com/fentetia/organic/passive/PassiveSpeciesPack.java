/*
 * Turns eligible passive mobs into packs that fight back. rally takes a hurt victim, finds living,
 * untamed mobs of its type near it, and calls engage on each one. engage installs the pack goals,
 * then makes the attacker the mob's target and last attacker. install strips flee goals, sets the
 * base attack, drops owner-related targets of tamed animals, and adds the hurt-by and melee goals.
 * A tamed animal never engages its owner or a pet of the same owner.
 */
package com.fentetia.organic.passive;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.phys.AABB;

public final class PassiveSpeciesPack {
    public static final double ALERT_RADIUS = 16.0d;
    private static final int HURT_BY_PRIORITY = 1;
    private static final int MELEE_PRIORITY = 1;

    private PassiveSpeciesPack() {
    }

    public static void install(Mob mob) {
        if (!(mob instanceof PathfinderMob pathfinder)) {
            return;
        }
        if (!OrganicPassiveCombat.isEligible(mob)) {
            return;
        }
        OrganicPassiveCombat.applyBaseAttack(mob);
        oublierLeMaitre(mob);
        retirerFuite(pathfinder);
        // Both pack goals must already be present to skip adding them, so a repeat engage adds no
        // duplicates. The base attack and flee-goal removal still run on every call.
        if (hasPackGoals(mob)) {
            return;
        }
        pathfinder.targetSelector.addGoal(HURT_BY_PRIORITY, new PassivePackHurtByGoal(pathfinder));
        // Water-category mobs chase at speed modifier 1.0, others at 1.25.
        double speed = OrganicPassiveCombat.isAquaticMob(mob) ? 1.00d : 1.25d;
        pathfinder.goalSelector.addGoal(MELEE_PRIORITY, new PassivePackMeleeGoal(pathfinder, speed));
    }

    public static void engage(Mob mob, LivingEntity attacker) {
        // Same-type attackers are ignored, so a pack never fights its own species; attacker == mob
        // drops self-inflicted hits.
        if (!OrganicPassiveCombat.isEligible(mob)
                || !attacker.isAlive()
                || attacker == mob
                || attacker.getType() == mob.getType()
                || estSousLaProtection(mob, attacker)) {
            return;
        }
        // install runs first so the pack goals exist before the target is set.
        install(mob);
        mob.setTarget(attacker);
        mob.setLastHurtByMob(attacker);
        mob.setAggressive(true);
    }

    public static void rally(Mob victim, LivingEntity attacker) {
        if (!OrganicPassiveCombat.isEligible(victim)
                || !attacker.isAlive()
                || attacker.getType() == victim.getType()
                || estSousLaProtection(victim, attacker)) {
            return;
        }
        // inflate adds 16 blocks on every side, so the search covers a box about 32 blocks plus
        // the victim's size on each axis, not a sphere.
        AABB box = victim.getBoundingBox().inflate(ALERT_RADIUS);
        // The victim itself fails isSameSpeciesAlly, so rally never engages it; only its allies
        // are engaged.
        victim.level()
                .getEntitiesOfClass(Mob.class, box, ally -> isSameSpeciesAlly(victim, ally))
                .forEach(ally -> engage(ally, attacker));
    }

    private static void retirerFuite(PathfinderMob pathfinder) {
        pathfinder.goalSelector.removeAllGoals(goal ->
                goal instanceof PanicGoal || goal instanceof AvoidEntityGoal);
    }

    private static boolean estSousLaProtection(Mob victime, LivingEntity agresseur) {
        // Protection applies only while the animal is tamed.
        return victime instanceof TamableAnimal apprivoise
                && apprivoise.isTame()
                && (apprivoise.isOwnedBy(agresseur) || memeMaitre(apprivoise, agresseur));
    }

    /**
     * Vrai si {@code autre} est le maître de l'animal ou un animal apprivoisé du même maître.
     */
    static boolean memeMaitre(TamableAnimal apprivoise, LivingEntity autre) {
        if (autre == null) {
            return false;
        }
        if (apprivoise.isOwnedBy(autre)) {
            return true;
        }
        // Two animals tamed by the same player share an owner UUID and protect each other; an
        // animal with no owner UUID never matches.
        return autre instanceof TamableAnimal compagnon
                && compagnon.isTame()
                && apprivoise.getOwnerUUID() != null
                && apprivoise.getOwnerUUID().equals(compagnon.getOwnerUUID());
    }

    private static void oublierLeMaitre(Mob mob) {
        if (!(mob instanceof TamableAnimal apprivoise) || !apprivoise.isTame()) {
            return;
        }
        // Target and last attacker are tested and cleared separately, since only one of them may
        // be protected.
        if (memeMaitre(apprivoise, mob.getTarget()) || memeMaitre(apprivoise, mob.getLastHurtByMob())) {
            if (memeMaitre(apprivoise, mob.getTarget())) {
                mob.setTarget(null);
            }
            if (memeMaitre(apprivoise, mob.getLastHurtByMob())) {
                mob.setLastHurtByMob(null);
            }
        }
    }

    private static boolean isSameSpeciesAlly(Mob victim, Mob candidate) {
        return candidate.isAlive()
                && candidate != victim
                && !(candidate instanceof TamableAnimal apprivoise && apprivoise.isTame())
                && candidate.getType() == victim.getType()
                && OrganicPassiveCombat.isEligible(candidate);
    }

    private static boolean hasPackGoals(Mob mob) {
        boolean hurt = false;
        for (WrappedGoal wrapped : mob.targetSelector.getAvailableGoals()) {
            if (wrapped.getGoal() instanceof PassivePackHurtByGoal) {
                hurt = true;
                break;
            }
        }
        boolean melee = false;
        for (WrappedGoal wrapped : mob.goalSelector.getAvailableGoals()) {
            if (wrapped.getGoal() instanceof PassivePackMeleeGoal) {
                melee = true;
                break;
            }
        }
        // If only one of the two goals is found, install adds both again.
        return hurt && melee;
    }
}
