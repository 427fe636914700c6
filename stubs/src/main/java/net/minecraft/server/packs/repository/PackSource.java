// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.packs.repository;

/** Where packs come from (built in, a world, the server...). */
public final class PackSource {
    public static final PackSource BUILT_IN = new PackSource("built_in");

    private final String nom;

    private PackSource(String nom) {
        this.nom = nom;
    }

    @Override
    public String toString() {
        return nom;
    }
}
