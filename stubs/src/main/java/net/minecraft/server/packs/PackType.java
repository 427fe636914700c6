// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.packs;

/** Client resources (assets) or server data. */
public enum PackType {
    CLIENT_RESOURCES("assets"),
    SERVER_DATA("data");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
