// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;

/** The block (or fluid) ticks scheduled in a level or chunk, run when their time comes. */
public class LevelTicks<T> {
    private final PriorityQueue<ScheduledTick<T>> queue = new PriorityQueue<>(
            Comparator.<ScheduledTick<T>>comparingLong(ScheduledTick::triggerTick).thenComparingLong(ScheduledTick::subTickOrder));

    public synchronized void schedule(ScheduledTick<T> tick) {
        if (!hasScheduledTick(tick.pos(), tick.type())) queue.add(tick);
    }

    public synchronized boolean hasScheduledTick(BlockPos pos, T type) {
        for (ScheduledTick<T> t : queue) if (t.pos().equals(pos) && t.type() == type) return true;
        return false;
    }

    /** Drops every tick scheduled inside the box. */
    public synchronized void clearArea(net.minecraft.world.level.levelgen.structure.BoundingBox box) {
        queue.removeIf(t -> box.isInside(t.pos()));
    }

    public synchronized int count() { return queue.size(); }

    /** Hands every tick over to another container (a generated chunk's ticks to its level). */
    public synchronized void drainTo(LevelTicks<T> other, long now) {
        for (ScheduledTick<T> t : queue) other.schedule(new ScheduledTick<>(t.type(), t.pos(), now + t.triggerTick(), t.subTickOrder()));
        queue.clear();
    }

    /** Runs the ticks due at or before the given game time. */
    public void tick(long gameTime, BiConsumer<BlockPos, T> runner) {
        List<ScheduledTick<T>> due = new ArrayList<>();
        synchronized (this) {
            while (!queue.isEmpty() && queue.peek().triggerTick() <= gameTime) due.add(queue.poll());
        }
        for (ScheduledTick<T> t : due) runner.accept(t.pos(), t.type());
    }
}
