// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block.state.properties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A named wood kind and its block set; register keeps them by name. */
public record WoodType(String name, BlockSetType setType) {
    private static final Map<String, WoodType> TYPES = new ConcurrentHashMap<>();

    public static WoodType register(WoodType type) {
        TYPES.put(type.name(), type);
        return type;
    }
}
