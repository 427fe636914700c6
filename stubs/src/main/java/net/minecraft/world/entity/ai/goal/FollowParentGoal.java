// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.world.entity.animal.Animal;

/** A baby follows the nearest grown animal of its class within 8 blocks while farther than 3 (and within 16). */
public class FollowParentGoal extends Goal {
    private final Animal animal;
    private final double speedModifier;
    @Nullable
    private Animal parent;
    private int timeToRecalcPath;

    public FollowParentGoal(Animal animal, double speed) {
        this.animal = animal;
        this.speedModifier = speed;
    }


    @Override
    public boolean canUse() {
        if (animal.getAge() >= 0) return false;
        Animal nearest = null;
        double best = Double.MAX_VALUE;
        for (Animal other : animal.level().getEntitiesOfClass(animal.getClass(), animal.getBoundingBox().inflate(8.0, 4.0, 8.0))) {
            if (other.getAge() >= 0 && animal.distanceToSqr(other) < best) {
                nearest = other;
                best = animal.distanceToSqr(other);
            }
        }
        if (nearest == null || best < 9.0) return false;
        parent = nearest;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        double d = animal.distanceToSqr(parent);
        return animal.getAge() < 0 && parent.isAlive() && d >= 9.0 && d <= 256.0;
    }

    @Override
    public void start() { timeToRecalcPath = 0; }

    @Override
    public void stop() { parent = null; }

    @Override
    public void tick() {
        if (--timeToRecalcPath <= 0) {
            timeToRecalcPath = adjustedTickDelay(10);
            animal.getNavigation().moveTo(parent, speedModifier);
        }
    }
}
