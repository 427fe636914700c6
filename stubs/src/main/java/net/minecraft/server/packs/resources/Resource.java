// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** A file of a pack, opened when asked. */
public class Resource {
    private final IoSupplier<InputStream> ouverture;

    public Resource(IoSupplier<InputStream> ouverture) {
        this.ouverture = ouverture;
    }

    public InputStream open() throws IOException {
        return ouverture.get();
    }

    public BufferedReader openAsReader() throws IOException {
        return new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8));
    }
}
