package com.fentetia.organic;

import net.minecraft.world.entity.Mob;

/**
 * L'évolution d'un mob : son XP s'accumule et, chaque palier de {@link OrganicLevelCurve}
 * franchi, il monte d'un niveau et reçoit les modificateurs de ce niveau.
 */
public final class MobEvolution {

    private final Mob mob;

    private MobEvolution(Mob mob) {
        this.mob = mob;
    }

    public static MobEvolution of(Mob mob) {
        return new MobEvolution(mob);
    }

    /** Ajoute de l'XP, monte autant de niveaux qu'elle en paie, et renvoie le niveau obtenu. */
    public int gainXp(double amount) {
        OrganicEvolutionData data = OrganicEvolutionMobAccess.get(mob);
        int level = Math.max(OrganicEvolutionData.DEFAULT_LEVEL, data.level());
        double experience = data.experience() + Math.max(0D, amount);
        // The XP of a crossed step is spent; the rest carries over to the next level.
        while (level < OrganicLevelCurve.MAX_LEVEL && experience >= OrganicLevelCurve.xpToNextLevel(level)) {
            experience -= OrganicLevelCurve.xpToNextLevel(level);
            level++;
        }
        boolean levelled = level != data.level();
        OrganicEvolutionMobAccess.set(mob, data.withLevel(level).withExperience(experience));
        if (levelled) {
            OrganicLevelModifiers.apply(mob, level);
            if (data.persistent()) {
                mob.setPersistenceRequired();
            }
        }
        return level;
    }
}
