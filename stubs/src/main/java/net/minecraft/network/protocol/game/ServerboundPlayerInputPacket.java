// Stand-in for Minecraft 1.21.1 (host): the client's held movement keys, sent to its player on the server.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** The player's input: its strafe (left positive) and forward impulses, jump and sneak. */
public class ServerboundPlayerInputPacket implements Packet<Object> {
    private final float xxa;
    private final float zza;
    private final boolean isJumping;
    private final boolean isShiftKeyDown;

    public ServerboundPlayerInputPacket(float xxa, float zza, boolean isJumping, boolean isShiftKeyDown) {
        this.xxa = xxa;
        this.zza = zza;
        this.isJumping = isJumping;
        this.isShiftKeyDown = isShiftKeyDown;
    }

    public float getXxa() { return xxa; }
    public float getZza() { return zza; }
    public boolean isJumping() { return isJumping; }
    public boolean isShiftKeyDown() { return isShiftKeyDown; }
}
