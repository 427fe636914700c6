// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.sounds;

/** The audio channels. */
public class ChannelAccess {
    /** One playing channel. */
    public static class ChannelHandle {
    }
}
