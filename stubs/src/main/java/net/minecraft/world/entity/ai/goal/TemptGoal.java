// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Follows the nearest player within 10 blocks holding the food it likes (in either hand) until 2.5 blocks
 * away, looking at it; once given up, it waits 100 ticks before it is tempted again.
 */
public class TemptGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final Predicate<ItemStack> items;
    private final boolean canScare;
    private final TargetingConditions targetingConditions;
    @Nullable
    protected Player player;
    private int calmDown;

    public TemptGoal(PathfinderMob mob, double speed, Predicate<ItemStack> items, boolean canScare) {
        this.mob = mob;
        this.speedModifier = speed;
        this.items = items;
        this.canScare = canScare;
        this.targetingConditions = TargetingConditions.forNonCombat().range(10.0).ignoreLineOfSight().selector(this::shouldFollow);
        setFlags(java.util.EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private boolean shouldFollow(LivingEntity entity) { return items.test(entity.getMainHandItem()) || items.test(entity.getOffhandItem()); }


    @Override
    public boolean canUse() {
        if (calmDown > 0) {
            calmDown--;
            return false;
        }
        player = mob.level().getNearestPlayer(targetingConditions, mob);
        return player != null;
    }

    @Override
    public void stop() {
        player = null;
        mob.getNavigation().stop();
        calmDown = reducedTickDelay(100);
    }

    @Override
    public void tick() {
        mob.getLookControl().setLookAt(player, mob.getMaxHeadYRot() + 20, mob.getMaxHeadXRot());
        if (mob.distanceToSqr(player) < 6.25) mob.getNavigation().stop();
        else mob.getNavigation().moveTo(player, speedModifier);
    }
}
