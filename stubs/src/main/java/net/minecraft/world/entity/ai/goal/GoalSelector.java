// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The goals of a mob, by priority (the lower, the first). Each tick stops the running goals that
 * may not go on, starts those that can, by priority, where no running goal holds one of their
 * controls (flags) or only an interruptable one of a later priority does, then ticks the running goals.
 */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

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

    /** Stops, starts and ticks the goals, as said above. */
    public void tick() {
        List<WrappedGoal> goals = new ArrayList<>(availableGoals);
        for (WrappedGoal w : goals) {
            if (w.isRunning() && (!w.canContinueToUse() || !Collections.disjoint(w.getFlags(), disabledFlags))) w.stop();
        }
        lockedFlags.values().removeIf(w -> !w.isRunning());
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal w : goals) {
            if (w.isRunning() || !Collections.disjoint(w.getFlags(), disabledFlags) || !free(w) || !w.canUse()) continue;
            for (Goal.Flag flag : w.getFlags()) {
                WrappedGoal holder = lockedFlags.put(flag, w);
                if (holder != null) holder.stop();
            }
            w.start();
        }
        tickRunningGoals(true);
    }

    /** Ticks the running goals: all of them, or only those that ask for every tick. */
    public void tickRunningGoals(boolean all) {
        for (WrappedGoal w : new ArrayList<>(availableGoals)) {
            if (w.isRunning() && (all || w.requiresUpdateEveryTick())) w.tick();
        }
    }

    /** Whether each control of the goal is free, or held by a goal that it may interrupt. */
    private boolean free(WrappedGoal w) {
        for (Goal.Flag flag : w.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.isRunning() && !holder.canBeReplacedBy(w)) return false;
        }
        return true;
    }
}
