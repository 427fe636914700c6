// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** A client asks its player to do something (start gliding, start or stop sprinting). */
public class ServerboundPlayerCommandPacket implements Packet<Object> {
    private final int id;
    private final Action action;

    public ServerboundPlayerCommandPacket(Entity entity, Action action) {
        this.id = entity.getId();
        this.action = action;
    }

    public int getId() { return id; }
    public Action getAction() { return action; }

    /** The requests. */
    public enum Action {
        START_SPRINTING,
        STOP_SPRINTING,
        START_FALL_FLYING
    }
}
