// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.PathfinderMob;

/** Targets what last hurt the mob (held only: no AI scheduling here.) */
public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnore;
    private boolean alertSameType;
    private Class<?>[] toIgnoreAlert;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnore) {
        super(mob, true);
        this.toIgnore = toIgnore;
        setFlags(java.util.EnumSet.of(Flag.TARGET));
    }


    @Override
    public boolean canUse() { return mob.getLastHurtByMob() != null && mob.getLastHurtByMob().isAlive(); }

    public HurtByTargetGoal setAlertOthers(Class<?>... toIgnoreAlert) {
        this.alertSameType = true;
        this.toIgnoreAlert = toIgnoreAlert;
        return this;
    }
}
