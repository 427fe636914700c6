// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.storage.loot.parameters;

/** The parameters a kind of loot roll needs. */
public class LootContextParamSet {
    private final String name;

    LootContextParamSet(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
