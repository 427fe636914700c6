// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

/** The settings a new world is made with. */
public record LevelSettings(String levelName, GameType gameType, boolean hardcore, Difficulty difficulty, boolean allowCommands,
                            GameRules gameRules, WorldDataConfiguration dataConfiguration) {
}
