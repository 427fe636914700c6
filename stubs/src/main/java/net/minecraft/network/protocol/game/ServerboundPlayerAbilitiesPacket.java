// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** A client tells whether its player flies. */
public class ServerboundPlayerAbilitiesPacket implements Packet<Object> {
    private final boolean flying;

    public ServerboundPlayerAbilitiesPacket(boolean flying) { this.flying = flying; }

    public boolean isFlying() { return flying; }
}
