// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block.state.properties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A named set of door/trapdoor/button behaviours (whether a hand opens its doors); register keeps them by name. */
public record BlockSetType(String name, boolean canOpenByHand) {
    private static final Map<String, BlockSetType> TYPES = new ConcurrentHashMap<>();

    /** A set whose doors and trapdoors a hand opens. */
    public BlockSetType(String name) {
        this(name, true);
    }

    public static BlockSetType register(BlockSetType type) {
        TYPES.put(type.name(), type);
        return type;
    }
}
