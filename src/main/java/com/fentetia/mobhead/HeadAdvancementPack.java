/*
 * Serves generated advancement files for mob heads as an in-memory server data pack.
 * AddPackFindersEvent registers it as a required built-in pack at the top of the order. Each
 * opened instance builds its own map of files by calling HeadAdvancements.generate on the server
 * HeadCatalog. Lookups, listings and the generated pack.mcmeta are all answered from that map or
 * from memory, with no files on disk.
 */
package com.fentetia.mobhead;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.SharedConstants;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.AbstractPackResources;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.IoSupplier;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/**
 * Pack de données intégré au mod et activé d'office : il sert, en mémoire, les fichiers de
 * progrès des têtes de mobs générés par {@link HeadAdvancements}.
 */
public final class HeadAdvancementPack extends AbstractPackResources {
    private static final String PACK_ID = "fentetia_mob_heads";
    /**
     * The map is built in the field initialiser, so generation runs every time openPrimary or
     * openFull creates a new instance.
     */
    private final Map<ResourceLocation, byte[]> files =
            HeadAdvancements.generate(HeadCatalog.server());

    private HeadAdvancementPack(PackLocationInfo location) { super(location); }

    @Nullable
    @Override
    public IoSupplier<InputStream> getRootResource(String... elements) {
        // Only pack.mcmeta is answered at the root; any other root path, or a nested one, returns
        // null.
        if (elements.length == 1 && "pack.mcmeta".equals(elements[0])) {
            return supplier(packMeta());
        }
        return null;
    }

    @Nullable
    @Override
    public IoSupplier<InputStream> getResource(PackType packType, ResourceLocation location) {
        // Client resource requests always get null, since the map holds data files only.
        if (packType != PackType.SERVER_DATA) return null;
        byte[] content = this.files.get(location);
        return content != null ? supplier(content) : null;
    }

    @Override
    public void listResources(PackType packType, String namespace, String path, ResourceOutput resourceOutput) {
        if (packType != PackType.SERVER_DATA) return;
        // A trailing slash is added so that a listing for "advancement" does not also match a
        // sibling path such as "advancements".
        String prefix = path.endsWith("/") ? path : path + "/";
        this.files.forEach((location, content) -> {
            if (location.getNamespace().equals(namespace) && location.getPath().startsWith(prefix)) {
                resourceOutput.accept(location, supplier(content));
            }
        });
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        // Only "fentetia" is declared, so generated files are expected under that namespace.
        return type == PackType.SERVER_DATA ? Set.of("fentetia") : Set.of();
    }

    @Override
    public void close() {}

    private static IoSupplier<InputStream> supplier(byte[] content) {
        return () -> new ByteArrayInputStream(content);
    }

    private static byte[] packMeta() {
        // The format is read from the running game's data pack version, so the metadata always
        // matches the current version without a hard-coded number.
        int format = SharedConstants.getCurrentVersion().getPackVersion(PackType.SERVER_DATA);
        String json = "{\"pack\":{\"description\":\"Fentetia — têtes de mobs\",\"pack_format\":"
                + format + "}}";
        return json.getBytes(StandardCharsets.UTF_8);
    }

    @EventBusSubscriber(modid = "fentetia")
    public static final class Registration {
        private Registration() {}

        @SubscribeEvent
        public static void onAddPackFinders(AddPackFindersEvent event) {
            if (event.getPackType() != PackType.SERVER_DATA) return;
            // The pack is declared as built-in, with a translatable title key and no known-pack
            // info.
            PackLocationInfo location = new PackLocationInfo(
                    PACK_ID, Component.translatable("pack.fentetia.mob_heads"),
                    PackSource.BUILT_IN, Optional.empty());
            Pack.ResourcesSupplier resources = new Pack.ResourcesSupplier() {
                // Both suppliers return a fresh instance, so every open regenerates the files.
                @Override public PackResources openPrimary(PackLocationInfo info) { return new HeadAdvancementPack(info); }
                @Override public PackResources openFull(PackLocationInfo info, Pack.Metadata metadata) { return new HeadAdvancementPack(info); }
            };
            // The selection config makes the pack required and places it at the top, without a
            // fixed position.
            Pack pack = Pack.readMetaAndCreate(location, resources, PackType.SERVER_DATA,
                    new PackSelectionConfig(true, Pack.Position.TOP, false));
            // readMetaAndCreate can return null when the pack's metadata cannot be read, in which
            // case nothing is registered.
            if (pack != null) event.addRepositorySource(consumer -> consumer.accept(pack));
        }
    }
}
