// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.gui.screens.advancements;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientAdvancements;
import net.minecraft.network.chat.Component;

/** The advancements screen: one tab per root advancement. */
public class AdvancementsScreen extends Screen {
    private final ClientAdvancements advancements;
    private final Map<AdvancementHolder, AdvancementTab> tabs = new LinkedHashMap<>();
    private AdvancementTab selectedTab;

    public AdvancementsScreen(ClientAdvancements advancements) {
        super(Component.translatable("gui.advancements"));
        this.advancements = advancements;
    }
}
