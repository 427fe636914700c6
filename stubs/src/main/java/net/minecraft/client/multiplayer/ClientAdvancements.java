// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.advancements.AdvancementHolder;

/** The advancements the client knows, and the tab shown. */
public class ClientAdvancements {
    private AdvancementHolder selectedTab;

    public void setSelectedTab(AdvancementHolder advancement, boolean tellServer) {
        this.selectedTab = advancement;
    }
}
