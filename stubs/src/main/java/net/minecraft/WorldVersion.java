// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft;

import net.minecraft.server.packs.PackType;

/** The game version. */
public interface WorldVersion {
    int getPackVersion(PackType type);
}
