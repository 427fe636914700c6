// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound, by id. */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) { this.location = location; }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) { return new SoundEvent(location); }

    public ResourceLocation getLocation() { return location; }

    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
