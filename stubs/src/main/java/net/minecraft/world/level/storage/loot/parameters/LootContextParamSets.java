// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.storage.loot.parameters;

/** The kinds of loot roll that the mod and the stand-in make. */
public class LootContextParamSets {
    public static final LootContextParamSet ENTITY = new LootContextParamSet("entity");
    public static final LootContextParamSet BLOCK = new LootContextParamSet("block");
}
