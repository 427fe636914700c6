package com.fentetia.organic.ai;

import com.fentetia.organic.OrganicMobRules;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;

/**
 * L'arène darwinienne : les chasseurs hostiles (hors Creeper et Enderman) prennent aussi pour
 * cible les autres mobs que les règles organiques leur permettent de chasser, et gagnent de
 * l'XP en les tuant.
 */
public final class DarwinianArena {

    private DarwinianArena() {}

    public static void install(Mob mob) {
        if (!OrganicMobRules.huntsInArena(mob)) {
            return;
        }
        // A mob joining again keeps a single arena goal.
        for (WrappedGoal goal : mob.targetSelector.getAvailableGoals()) {
            if (goal.getGoal() instanceof ArenaTargetGoal) {
                return;
            }
        }
        mob.targetSelector.addGoal(3, new ArenaTargetGoal(mob));
    }

    /** Cible le mob vivant le plus proche que le chasseur a le droit de chasser. */
    private static final class ArenaTargetGoal extends NearestAttackableTargetGoal<Mob> {
        ArenaTargetGoal(Mob hunter) {
            super(hunter, Mob.class, true, (LivingEntity target) -> OrganicMobRules.canTarget(hunter, target));
        }
    }
}
