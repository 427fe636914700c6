// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.scores;

/** A scoreboard team. (No scoreboard is kept here, so players have none.) */
public class PlayerTeam {
    public boolean isAlliedTo(PlayerTeam other) { return this == other; }
}
