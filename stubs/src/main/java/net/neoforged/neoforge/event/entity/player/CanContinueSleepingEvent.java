// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

/** Each tick of sleep: whether the sleeper may go on sleeping (by default: when there is no problem). */
public class CanContinueSleepingEvent extends LivingEvent {
    private final Player.BedSleepingProblem problem;
    private boolean continueSleeping;

    public CanContinueSleepingEvent(LivingEntity entity, Player.BedSleepingProblem problem) {
        super(entity);
        this.problem = problem;
        this.continueSleeping = problem == null;
    }

    public Player.BedSleepingProblem getProblem() {
        return problem;
    }

    public boolean mayContinueSleeping() {
        return continueSleeping;
    }

    public void setContinueSleeping(boolean continuer) {
        this.continueSleeping = continuer;
    }
}
