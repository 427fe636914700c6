/*
 * When the world-creation screen finishes building its widgets, this adds a checkbox near its
 * bottom-left corner. The checkbox reads its starting state from the game rules held by the
 * screen's creation state, and each toggle writes straight back into those same rules, so the
 * choice travels with the world being created.
 */
package com.fentetia.client;

import com.fentetia.world.ModGameRules;

import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/** Ajoute la case « une île de spawn par joueur » dans l'écran de création de monde. */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class PerPlayerIslandSpawnCreateWorldHandler {

    private PerPlayerIslandSpawnCreateWorldHandler() {
    }

    @SubscribeEvent
    public static void onCreateWorldScreenInit(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof CreateWorldScreen screen) {
            WorldCreationUiState uiState = screen.getUiState();
            // The starting state is read from the rules rather than assumed, so a screen rebuilt
            // after a resize shows the last choice instead of resetting it.
            boolean selected = uiState.getGameRules().getBoolean(ModGameRules.PER_PLAYER_ISLAND_SPAWN);

            // The checkbox sits 8 pixels from the left edge and 52 pixels above the bottom edge,
            // taken from the current screen height, so it follows the screen when it is resized.
            Checkbox checkbox = Checkbox.builder(
                            Component.translatable("fentetia.world.per_player_island_spawn"),
                            screen.getMinecraft().font)
                    .pos(8, screen.height - 52)
                    .selected(selected)
                    .onValueChange((box, checked) ->
                            uiState.getGameRules().getRule(ModGameRules.PER_PLAYER_ISLAND_SPAWN).set(checked, null))
                    .build();

            // Registering it as a listener makes it drawn and lets it receive input along with the
            // screen's own widgets.
            event.addListener(checkbox);
        }
    }
}
