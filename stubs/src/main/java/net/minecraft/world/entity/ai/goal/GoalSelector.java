// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

/** The goals of a mob, by priority. They are held only: no AI scheduling runs them here. */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }

    public void removeAllGoals(Predicate<Goal> filter) {
        availableGoals.removeIf(w -> {
            if (!filter.test(w.getGoal())) return false;
            w.stop();
            return true;
        });
    }

    public Set<WrappedGoal> getAvailableGoals() { return availableGoals; }

    public void setControlFlag(Goal.Flag flag, boolean enabled) {
        if (enabled) disabledFlags.remove(flag);
        else disabledFlags.add(flag);
    }

    /** Ticks the goals already running (nothing starts them here). */
    public void tick() {
        for (WrappedGoal w : availableGoals) {
            if (w.isRunning()) w.tick();
        }
    }
}
