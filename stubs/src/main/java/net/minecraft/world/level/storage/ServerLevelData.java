// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.storage;

/** The weather and time data of a server level. */
public interface ServerLevelData {
    boolean isThundering();

    boolean isRaining();

    int getClearWeatherTime();

    int getRainTime();

    int getThunderTime();
}
