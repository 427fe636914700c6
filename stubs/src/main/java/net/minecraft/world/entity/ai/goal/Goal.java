// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** A thing a mob may do: canUse/start/tick/stop, and the controls (flags) it takes. */
public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();

    public boolean canContinueToUse() { return canUse(); }

    public boolean isInterruptable() { return true; }

    public void start() {}

    public void stop() {}

    public boolean requiresUpdateEveryTick() { return false; }

    public void tick() {}

    public void setFlags(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public EnumSet<Flag> getFlags() { return flags; }

    protected static int reducedTickDelay(int ticks) { return (ticks + 1) / 2; }

    /** A delay in ticks counted in this goal's own ticks (every other tick, unless it asks for every one). */
    protected int adjustedTickDelay(int ticks) { return requiresUpdateEveryTick() ? ticks : reducedTickDelay(ticks); }

    /** The controls of a mob a goal can take. */
    public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
