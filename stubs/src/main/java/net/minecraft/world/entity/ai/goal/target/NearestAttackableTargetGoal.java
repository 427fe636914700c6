// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal.target;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

/** Targets the nearest entity of a class that the conditions let it attack (tried now and then). */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    @Nullable
    protected LivingEntity target;
    protected TargetingConditions targetConditions;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) { this(mob, targetType, 10, mustSee, false, null); }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> selector) {
        this(mob, targetType, 10, mustSee, false, selector);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, boolean mustReach) {
        this(mob, targetType, 10, mustSee, mustReach, null);
    }

    /**
     * This stub drops mustReach; Minecraft passes it on to TargetGoal, which then also requires
     * that a path to the target can be found.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
                                       @Nullable Predicate<LivingEntity> selector) {
        super(mob, mustSee);
        this.targetType = targetType;
        // Kept as given here; Minecraft first scales it with reducedTickDelay.
        this.randomInterval = randomInterval;
        this.targetConditions = TargetingConditions.forCombat().range(mob.getAttributeValue(Attributes.FOLLOW_RANGE)).selector(selector);
        setFlags(java.util.EnumSet.of(Flag.TARGET));
    }


    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        target = mob.level().getNearestEntity(targetType, targetConditions, mob, mob.getX(), mob.getEyeY(), mob.getZ(),
                getTargetSearchArea(range));
        return target != null;
    }

    @Override
    public void start() {
        mob.setTarget(target);
        targetMob = target;
    }

    protected AABB getTargetSearchArea(double distance) { return mob.getBoundingBox().inflate(distance, 4.0, distance); }
}
