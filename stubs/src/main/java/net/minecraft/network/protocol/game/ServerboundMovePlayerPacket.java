// Stand-in for Minecraft 1.21.1 (host): the client's move packet; here only its look is sent.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Where the client's player looks (its yaw and pitch), sent when the player turns. */
public abstract class ServerboundMovePlayerPacket implements Packet<Object> {
    protected final float yRot;
    protected final float xRot;

    protected ServerboundMovePlayerPacket(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    /** The look only. */
    public static class Rot extends ServerboundMovePlayerPacket {
        public Rot(float yRot, float xRot) {
            super(yRot, xRot);
        }
    }
}
