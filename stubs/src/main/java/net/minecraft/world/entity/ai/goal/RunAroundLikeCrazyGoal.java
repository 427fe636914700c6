// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * An untamed horse that is ridden runs about to places nearby; now and then the ride ends: a player
 * tames it when a random number below its maximum temper is under its temper, else it is thrown off
 * and the temper grows by 5.
 */
public class RunAroundLikeCrazyGoal extends Goal {
    private final AbstractHorse horse;
    private final double speedModifier;
    private Vec3 pos;

    public RunAroundLikeCrazyGoal(AbstractHorse horse, double speed) {
        this.horse = horse;
        this.speedModifier = speed;
        setFlags(java.util.EnumSet.of(Flag.MOVE));
    }


    @Override
    public boolean canUse() {
        if (horse.isTamed() || !horse.isVehicle()) return false;
        pos = DefaultRandomPos.getPos(horse, 5, 4);
        return pos != null;
    }

    @Override
    public boolean canContinueToUse() { return !horse.isTamed() && !horse.getNavigation().isDone() && horse.isVehicle(); }

    @Override
    public void start() { horse.getNavigation().moveTo(pos.x, pos.y, pos.z, speedModifier); }

    @Override
    public void tick() {
        if (horse.isTamed() || horse.getRandom().nextInt(reducedTickDelay(50)) != 0) return;
        Entity rider = horse.getFirstPassenger();
        if (rider == null) return;
        if (rider instanceof Player player) {
            if (horse.getMaxTemper() > 0 && horse.getRandom().nextInt(horse.getMaxTemper()) < horse.getTemper()) {
                horse.tameWithName(player);
                return;
            }
            horse.modifyTemper(5);
        }
        horse.ejectPassengers();
        horse.makeMad();
    }
}
