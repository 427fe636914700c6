// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;

/**
 * With a live target, shoots at it (performRangedAttack) while it sees it within the radius, at its
 * interval: the least close by, the most at the radius; farther or out of sight, it closes in.
 */
public class RangedAttackGoal extends Goal {
    private final Mob mob;
    private final RangedAttackMob rangedAttackMob;
    private final double speedModifier;
    private final int attackIntervalMin;
    private final int attackIntervalMax;
    private final float attackRadius;
    @Nullable
    private LivingEntity target;
    private int attackTime;

    public RangedAttackGoal(RangedAttackMob mob, double speed, int intervalMin, int intervalMax, float radius) {
        if (!(mob instanceof Mob m)) throw new IllegalArgumentException("ArrowAttackGoal requires Mob implements RangedAttackMob");
        this.rangedAttackMob = mob;
        this.mob = m;
        this.speedModifier = speed;
        this.attackIntervalMin = intervalMin;
        this.attackIntervalMax = intervalMax;
        this.attackRadius = radius;
        setFlags(java.util.EnumSet.of(Flag.MOVE, Flag.LOOK));
    }


    @Override
    public boolean canUse() {
        target = mob.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public void start() { attackTime = interval(mob.distanceTo(target)); }

    @Override
    public void stop() { target = null; }

    @Override
    public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void tick() {
        double d = mob.distanceTo(target);
        boolean sees = mob.getSensing().hasLineOfSight(target);
        if (d > attackRadius || !sees) mob.getNavigation().moveTo(target, speedModifier);
        else mob.getNavigation().stop();
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (attackTime > 0) attackTime--;
        else if (d <= attackRadius && sees) {
            rangedAttackMob.performRangedAttack(target, Mth.clamp((float) d / attackRadius, 0.1F, 1.0F));
            attackTime = interval(d);
        }
    }

    /** The ticks until the next shot at that distance. */
    private int interval(double d) {
        return Mth.floor(Mth.lerp(Math.min(d / attackRadius, 1.0), attackIntervalMin, attackIntervalMax));
    }
}
