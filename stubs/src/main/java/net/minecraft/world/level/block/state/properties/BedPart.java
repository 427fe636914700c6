// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum BedPart implements StringRepresentable {
    HEAD("head"), FOOT("foot");

    private final String name;

    BedPart(String name) { this.name = name; }

    @Override
    public String getSerializedName() { return name; }
}
