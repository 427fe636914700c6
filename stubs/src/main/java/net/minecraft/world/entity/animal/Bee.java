// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.animal;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A bee. */
public class Bee extends Animal {
    private int remainingPersistentAngerTime;

    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }

    public void stopBeingAngry() {
        setLastHurtByMob(null);
        setTarget(null);
        remainingPersistentAngerTime = 0;
    }

    /**
     * Always false here, so no item breeds a bee; the real bee takes flowers.
     */
    @Override
    public boolean isFood(ItemStack stack) { return false; }

    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return (AgeableMob) getType().create(level);
    }
}
