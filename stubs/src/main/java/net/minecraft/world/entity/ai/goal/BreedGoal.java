// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.animal.Animal;

/**
 * An animal in love goes to the nearest animal of its partner class in love within 8 blocks that it can
 * mate with; after 60 ticks, if within 3 blocks of it, they breed (it gives up at twice that).
 */
public class BreedGoal extends Goal {
    private static final TargetingConditions PARTNER_TARGETING = TargetingConditions.forNonCombat().range(8.0).ignoreLineOfSight();
    protected final Animal animal;
    private final Class<? extends Animal> partnerClass;
    private final double speedModifier;
    @Nullable
    protected Animal partner;
    private int loveTime;

    public BreedGoal(Animal animal, double speed) { this(animal, speed, animal.getClass()); }

    public BreedGoal(Animal animal, double speed, Class<? extends Animal> partnerClass) {
        this.animal = animal;
        this.speedModifier = speed;
        this.partnerClass = partnerClass;
        setFlags(java.util.EnumSet.of(Flag.MOVE, Flag.LOOK));
    }


    @Override
    public boolean canUse() {
        if (!animal.isInLove()) return false;
        partner = null;
        double best = Double.MAX_VALUE;
        for (Animal other : animal.level().getEntitiesOfClass(partnerClass, animal.getBoundingBox().inflate(8.0))) {
            if (PARTNER_TARGETING.test(animal, other) && animal.canMate(other) && animal.distanceToSqr(other) < best) {
                partner = other;
                best = animal.distanceToSqr(other);
            }
        }
        return partner != null;
    }

    @Override
    public boolean canContinueToUse() { return partner.isAlive() && partner.isInLove() && loveTime < 60; }

    @Override
    public void stop() {
        partner = null;
        loveTime = 0;
    }

    @Override
    public void tick() {
        animal.getLookControl().setLookAt(partner, 10.0F, animal.getMaxHeadXRot());
        animal.getNavigation().moveTo(partner, speedModifier);
        loveTime++;
        if (loveTime >= adjustedTickDelay(60) && animal.distanceToSqr(partner) < 9.0) {
            animal.spawnChildFromBreeding((ServerLevel) animal.level(), partner);
        }
    }
}
