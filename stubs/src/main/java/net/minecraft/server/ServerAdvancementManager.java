// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

/** The advancements loaded from data (none are loaded by the stand-in). */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> parId = new LinkedHashMap<>();

    public AdvancementHolder get(ResourceLocation id) {
        return parId.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return parId.values();
    }
}
