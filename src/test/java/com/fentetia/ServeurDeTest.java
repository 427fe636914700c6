package com.fentetia;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;

/**
 * Starts the stand-in server with the whole mod, as {@code net.minecraft.server.Main} does, once per
 * test class (surefire gives each test class its own JVM, since the host's registries are global).
 */
public final class ServeurDeTest {
    private static MinecraftServer serveur;

    private ServeurDeTest() {}

    /** The server, started on the first call with that call's arguments (those of the command line, e.g. --level-type). */
    public static synchronized MinecraftServer serveur(String... arguments) {
        if (serveur == null) {
            try {
                Main.charger(Dist.DEDICATED_SERVER);
                serveur = Main.demarrer(arguments);
            } catch (Exception e) {
                throw new IllegalStateException("le serveur ne demarre pas", e);
            }
        }
        return serveur;
    }

    /**
     * Starts the client instead (Dist.CLIENT, with its client registrations), as
     * {@code net.minecraft.client.main.Main} does; {@link #serveur()} then returns its integrated server.
     */
    public static synchronized MinecraftServer client() {
        if (serveur == null) {
            try {
                serveur = net.minecraft.client.main.Main.demarrer(new String[0]);
            } catch (Exception e) {
                throw new IllegalStateException("le client ne demarre pas", e);
            }
        }
        return serveur;
    }
}
