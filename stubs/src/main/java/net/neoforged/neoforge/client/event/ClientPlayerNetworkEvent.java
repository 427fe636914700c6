// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Events about the client player's connection. */
public abstract class ClientPlayerNetworkEvent extends Event {
    /** Posted when the client leaves a world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
