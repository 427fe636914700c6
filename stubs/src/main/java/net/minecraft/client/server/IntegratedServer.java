// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

/** The server a single-player client runs in its own process. */
public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(long seed) {
        super(seed);
    }
}
