// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.sounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays sounds: none is heard; a sound counts as playing until it is stopped. */
public class SoundEngine {
    private final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new HashMap<>();

    void play(SoundInstance sound) {
        instanceToChannel.put(sound, new ChannelAccess.ChannelHandle());
    }

    void stop(SoundInstance sound) {
        instanceToChannel.remove(sound);
    }
}
