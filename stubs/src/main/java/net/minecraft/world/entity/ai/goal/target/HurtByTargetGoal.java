// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Targets what last hurt the mob, once for each hurt; alerted, the mobs of its kind nearby target it too. */
public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnore;
    private boolean alertSameType;
    private Class<?>[] toIgnoreAlert;
    private int timestamp = -1;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnore) {
        super(mob, true);
        this.toIgnore = toIgnore;
        setFlags(java.util.EnumSet.of(Flag.TARGET));
    }


    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        if (attacker == null || mob.getLastHurtByMobTimestamp() == timestamp || !mob.canAttack(attacker)) return false;
        for (Class<?> c : toIgnore) {
            if (c.isInstance(attacker)) return false;
        }
        return true;
    }

    /** Targets the last attacker, and alerts the others of its kind when asked to. */
    @Override
    public void start() {
        LivingEntity attacker = mob.getLastHurtByMob();
        mob.setTarget(attacker);
        targetMob = mob.getTarget();
        timestamp = mob.getLastHurtByMobTimestamp();
        if (alertSameType) {
            double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
            for (Mob other : mob.level().getEntitiesOfClass(mob.getClass(), mob.getBoundingBox().inflate(range, 10.0, range))) {
                if (other == mob || other.getTarget() != null) continue;
                boolean ignored = false;
                for (Class<?> c : toIgnoreAlert) ignored |= c == other.getClass();
                if (!ignored) other.setTarget(attacker);
            }
        }
    }

    public HurtByTargetGoal setAlertOthers(Class<?>... toIgnoreAlert) {
        this.alertSameType = true;
        this.toIgnoreAlert = toIgnoreAlert;
        return this;
    }
}
