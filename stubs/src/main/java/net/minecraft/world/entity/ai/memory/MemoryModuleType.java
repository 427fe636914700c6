// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.memory;

/** A kind of memory a brain holds. */
public class MemoryModuleType<U> {
    public static final MemoryModuleType<Object> WALK_TARGET = new MemoryModuleType<>("walk_target");
    public static final MemoryModuleType<Long> HEARD_BELL_TIME = new MemoryModuleType<>("heard_bell_time");

    private final String name;

    private MemoryModuleType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
