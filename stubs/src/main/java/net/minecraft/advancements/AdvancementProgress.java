// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

/** A player's progress on one advancement: the criteria it has met. */
public class AdvancementProgress {
    private final Set<String> done = new HashSet<>();
    private boolean complete;

    public boolean isDone() { return complete; }

    public boolean grantProgress(String criterion) {
        boolean added = done.add(criterion);
        complete = true;
        return added;
    }
}
