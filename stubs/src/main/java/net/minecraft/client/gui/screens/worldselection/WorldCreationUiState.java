// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

/** What the world creation screen has chosen so far: game rules and world type. */
public class WorldCreationUiState {
    private final WorldCreationContext settings = new WorldCreationContext(RegistryAccess.ALL);
    private final GameRules gameRules = new GameRules();
    private WorldTypeEntry worldType;

    public WorldCreationContext getSettings() {
        return settings;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public void setWorldType(WorldTypeEntry worldType) {
        this.worldType = worldType;
    }

    /** A world preset to create the world with. */
    public record WorldTypeEntry(Holder<WorldPreset> preset) {
    }
}
