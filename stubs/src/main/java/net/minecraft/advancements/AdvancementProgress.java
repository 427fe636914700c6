// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.advancements;

/** A player's progress on one advancement. The stand-in loads no advancement, so none is ever done. */
public class AdvancementProgress {
    public boolean isDone() { return false; }
}
