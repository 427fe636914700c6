// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

/** The resources of one pack type, read from the class path (the mod's own files). */
public class ResourceManager {
    private final PackType type;

    public ResourceManager(PackType type) {
        this.type = type;
    }

    public Optional<Resource> getResource(ResourceLocation id) {
        String chemin = type.getDirectory() + "/" + id.getNamespace() + "/" + id.getPath();
        if (ResourceManager.class.getClassLoader().getResource(chemin) == null) {
            return Optional.empty();
        }
        return Optional.of(new Resource(() -> {
            java.io.InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream(chemin);
            if (in == null) {
                throw new FileNotFoundException(chemin);
            }
            return in;
        }));
    }

    public Resource getResourceOrThrow(ResourceLocation id) throws FileNotFoundException {
        return getResource(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }
}
