// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The world creation screen. */
public class CreateWorldScreen extends Screen {
    private final WorldCreationUiState uiState = new WorldCreationUiState();

    public CreateWorldScreen() {
        super(Component.translatable("selectWorld.create"));
    }

    public WorldCreationUiState getUiState() {
        return uiState;
    }
}
