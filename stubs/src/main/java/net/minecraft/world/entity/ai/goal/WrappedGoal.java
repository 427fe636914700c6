// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** A goal as held by a selector: with its priority and whether it runs. */
public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public Goal getGoal() { return goal; }
    public boolean isRunning() { return running; }
    public int getPriority() { return priority; }

    /** A goal of an earlier priority may take the controls of this one, if this one lets itself be interrupted. */
    public boolean canBeReplacedBy(WrappedGoal other) { return isInterruptable() && other.getPriority() < priority; }

    @Override
    public boolean canUse() { return goal.canUse(); }

    @Override
    public boolean canContinueToUse() { return goal.canContinueToUse(); }

    @Override
    public boolean isInterruptable() { return goal.isInterruptable(); }

    @Override
    public boolean requiresUpdateEveryTick() { return goal.requiresUpdateEveryTick(); }

    @Override
    public EnumSet<Flag> getFlags() { return goal.getFlags(); }

    @Override
    public void start() {
        if (!running) {
            running = true;
            goal.start();
        }
    }

    @Override
    public void stop() {
        if (running) {
            running = false;
            goal.stop();
        }
    }

    @Override
    public void tick() { goal.tick(); }
}
