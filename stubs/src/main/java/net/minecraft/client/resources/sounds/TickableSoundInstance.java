// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.resources.sounds;

/** A sound that is updated every tick while it plays. */
public interface TickableSoundInstance extends SoundInstance {

    void tick();
}
