// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** The items a player can't use again yet, each until a tick count. */
public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        Integer end = endTicks.get(item);
        return end != null && end > tickCount;
    }

    public void addCooldown(Item item, int ticks) { endTicks.put(item, tickCount + ticks); }

    public void removeCooldown(Item item) { endTicks.remove(item); }

    /** The same items on cooldown as the other's, each for the ticks it has left there (the client's player has its server's). */
    public void copier(ItemCooldowns autre) {
        endTicks.clear();
        autre.endTicks.forEach((item, end) -> endTicks.put(item, tickCount + end - autre.tickCount));
    }

    public void tick() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }
}
