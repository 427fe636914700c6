// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer courant;

    /** The running server, or null before it starts (set by the start). */
    public static MinecraftServer getCurrentServer() {
        return courant;
    }

    public static void setCurrentServer(MinecraftServer serveur) {
        courant = serveur;
    }
}
