// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound to play: what, and where. */
public interface SoundInstance {
    ResourceLocation getLocation();

    double getX();

    double getY();

    double getZ();

    enum Attenuation {
        NONE,
        LINEAR
    }
}
