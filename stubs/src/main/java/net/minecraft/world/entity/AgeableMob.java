// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** A mob with an age: below 0 it is a baby and grows up at 0; above 0 it waits to breed again. */
public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    @Nullable
    public abstract AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner);

    public int getAge() { return age; }

    public void setAge(int age) {
        boolean wasBaby = this.age < 0;
        this.age = age;
        if (wasBaby != age < 0) {
            ageBoundaryReached();
            refreshDimensions();
        }
    }

    public void ageUp(int seconds) { ageUp(seconds, false); }

    public void ageUp(int seconds, boolean forced) {
        // The forced flag is ignored in this stub. In Minecraft a forced age-up is also recorded
        // as a forced age and shows growth particles.
        if (age < 0) setAge(Math.min(0, age + seconds * 20));
    }

    public static int getSpeedUpSecondsWhenFeeding(int ticksUntilAdult) { return (int) (ticksUntilAdult / 20 * 0.1F); }

    protected void ageBoundaryReached() {}

    @Override
    public boolean isBaby() { return age < 0; }

    @Override
    public void setBaby(boolean baby) { setAge(baby ? -24000 : 0); }

    @Override
    public void aiStep() {
        super.aiStep();
        if (isAlive() && !level().isClientSide()) {
            if (age < 0) setAge(age + 1);
            else if (age > 0) setAge(age - 1);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Age", age);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setAge(tag.getInt("Age"));
    }
}
