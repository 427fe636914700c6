package com.fentetia;

import net.minecraft.client.Minecraft;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import org.lwjgl.glfw.GLFW;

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

    /** One tick of the server's loop (on the client start, with the client's tick around it). */
    public static void tick() {
        Main.tick(serveur());
    }

    /** A key pressed and released, as the window hands them on, then a tick. */
    public static void touche(int code) {
        Minecraft.getInstance().keyboardHandler.keyPress(0L, code, 0, GLFW.GLFW_PRESS, 0);
        Minecraft.getInstance().keyboardHandler.keyPress(0L, code, 0, GLFW.GLFW_RELEASE, 0);
        tick();
    }

    /** A key held down for one tick. */
    public static void tenir(int code) {
        Minecraft.getInstance().keyboardHandler.keyPress(0L, code, 0, GLFW.GLFW_PRESS, 0);
        tick();
        Minecraft.getInstance().keyboardHandler.keyPress(0L, code, 0, GLFW.GLFW_RELEASE, 0);
    }

    /** A mouse button pressed and released, then a tick. */
    public static void bouton(int code) {
        Minecraft.getInstance().mouseHandler.onPress(0L, code, GLFW.GLFW_PRESS, 0);
        Minecraft.getInstance().mouseHandler.onPress(0L, code, GLFW.GLFW_RELEASE, 0);
        tick();
    }

    /** The same, Shift held (the player sneaking). */
    public static void boutonAccroupi(int code) {
        Minecraft.getInstance().keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_LEFT_SHIFT, 0, GLFW.GLFW_PRESS, 0);
        bouton(code);
        Minecraft.getInstance().keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_LEFT_SHIFT, 0, GLFW.GLFW_RELEASE, 0);
    }
}
