// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

/** A pack known to a repository: where it comes from, how to open it, and its metadata. */
public class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final Metadata metadata;
    private final PackSelectionConfig selectionConfig;

    public Pack(PackLocationInfo location, ResourcesSupplier resources, Metadata metadata, PackSelectionConfig selectionConfig) {
        this.location = location;
        this.resources = resources;
        this.metadata = metadata;
        this.selectionConfig = selectionConfig;
    }

    /** Reads the pack's pack.mcmeta; null when it can't be read. */
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type,
            PackSelectionConfig selectionConfig) {
        try (PackResources primaire = resources.openPrimary(location)) {
            IoSupplier<InputStream> meta = primaire.getRootResource("pack.mcmeta");
            if (meta == null) {
                return null;
            }
            try (InputStream in = meta.get()) {
                return new Pack(location, resources, new Metadata(new String(in.readAllBytes(), StandardCharsets.UTF_8)),
                        selectionConfig);
            }
        } catch (IOException e) {
            return null;
        }
    }

    public String getId() {
        return location.id();
    }

    /** What pack.mcmeta says (kept as its text). */
    public record Metadata(String json) {
    }

    public enum Position {
        TOP,
        BOTTOM
    }

    /** Opens the pack's files. */
    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);

        PackResources openFull(PackLocationInfo location, Metadata metadata);
    }
}
