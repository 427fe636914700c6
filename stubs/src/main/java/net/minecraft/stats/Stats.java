// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** The vanilla statistics that the mod counts. */
public final class Stats {
    private Stats() {}

    public static final StatType<Item> ITEM_USED = new StatType<>();
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>();
    public static final ResourceLocation DEATHS = ResourceLocation.withDefaultNamespace("deaths");
}
