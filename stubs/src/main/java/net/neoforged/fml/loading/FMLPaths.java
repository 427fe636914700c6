// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String relatif;

    FMLPaths(String relatif) {
        this.relatif = relatif;
    }

    /** The folder under the game folder (the working folder of the start). */
    public Path get() {
        return Paths.get(relatif).toAbsolutePath().normalize();
    }
}
