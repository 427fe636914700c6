// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.storage.loot.parameters;

/** The kinds of loot roll that the mod makes. */
public class LootContextParamSets {
    public static final LootContextParamSet ENTITY = new LootContextParamSet("entity");
}
