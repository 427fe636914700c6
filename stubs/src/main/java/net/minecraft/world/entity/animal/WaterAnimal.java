// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A mob of the water: out of it, it runs out of air. */
public abstract class WaterAnimal extends PathfinderMob {
    protected WaterAnimal(EntityType<? extends WaterAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isPushedByFluid() { return false; }

    protected void handleAirSupply(int air) {
        if (isAlive() && !isInWaterOrBubble()) {
            setAirSupply(air - 1);
            if (getAirSupply() == -20) {
                setAirSupply(0);
                hurt(damageSources().drown(), 2.0F);
            }
        } else {
            setAirSupply(300);
        }
    }

    @Override
    public void baseTick() {
        int air = getAirSupply();
        super.baseTick();
        handleAirSupply(air);
    }
}
