// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.animal.Animal;

/** Looks for a partner to breed with (held only: no AI scheduling here.) */
public class BreedGoal extends Goal {
    protected final Animal animal;
    private final Class<? extends Animal> partnerClass;
    private final double speedModifier;

    public BreedGoal(Animal animal, double speed) { this(animal, speed, animal.getClass()); }

    public BreedGoal(Animal animal, double speed, Class<? extends Animal> partnerClass) {
        this.animal = animal;
        this.speedModifier = speed;
        this.partnerClass = partnerClass;
        setFlags(java.util.EnumSet.of(Flag.MOVE, Flag.LOOK));
    }


    @Override
    public boolean canUse() { return animal.isInLove(); }
}
