package com.fentetia.mobhead;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Le catalogue des mobs dont on peut obtenir la tête, et leurs variantes.
 * <p>
 * La vue côté serveur est persistée dans un fichier de cache du dossier de configuration.
 */
public record HeadCatalog(List<HeadCatalog.Entry> entries) {

    /** Une entrée = un type de mob avec ses variantes (liste vide si aucune). */
    public record Entry(ResourceLocation entityId, List<String> variants) {
        /**
         * A missing "variants" field decodes as an empty list, so mobs without variants need no
         * field.
         */
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ResourceLocation.CODEC.fieldOf("entity").forGetter(Entry::entityId),
                Codec.STRING.listOf().optionalFieldOf("variants", List.of())
                        .forGetter(Entry::variants)
        ).apply(instance, Entry::new));
    }

    public static final HeadCatalog EMPTY = new HeadCatalog(List.of());

    private static final Codec<List<Entry>> CODEC = Entry.CODEC.listOf();
    private static final String CACHE_FILE = "fentetia-heads-catalog.json";

    /** Catalogue courant du serveur, chargé depuis le cache au premier accès. */
    private static volatile HeadCatalog serverCatalog;

    public HeadCatalog {
        // The copy is immutable and rejects null elements. Catalog equality in updateServer
        // compares these lists element by element and in order.
        entries = List.copyOf(entries);
    }

    /**
     * Parcourt les types d'entités et garde ceux qui sont des mobs. Un type non instanciable est
     * ignoré ; un mob dont les variantes sont illisibles est gardé sans variantes.
     */
    public static HeadCatalog discover(Level level) {
        List<Entry> found = new ArrayList<>();
        // Entries follow registry iteration order, which also sets the order within each category.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            Entity entity;
            try {
                // A null result falls through to the Mob test below and is skipped.
                entity = type.create(level);
            } catch (Exception | LinkageError e) {
                // Incapable d'être instancié : on l'ignore plutôt que d'en faire tomber le serveur.
                FentetiaMobHead.LOGGER.debug("[Heads] {} non instanciable, ignoré.",
                        BuiltInRegistries.ENTITY_TYPE.getKey(type), e);
                // LinkageError is caught as well, because a type can fail on a class that is
                // absent at runtime.
                continue;
            }
            if (!(entity instanceof Mob)) continue;

            List<String> variants;
            try {
                variants = HeadVariants.sourceFor(entity).variants(entity);
            } catch (RuntimeException e) {
                FentetiaMobHead.LOGGER.debug("[Heads] variantes illisibles pour {}.",
                        BuiltInRegistries.ENTITY_TYPE.getKey(type), e);
                // The mob is kept with no variants rather than dropped from the catalog.
                variants = List.of();
            }
            found.add(new Entry(BuiltInRegistries.ENTITY_TYPE.getKey(type), variants));
        }
        return new HeadCatalog(found);
    }

    /** Catalogue courant du serveur ; au premier appel, le dernier persisté. */
    public static HeadCatalog server() {
        HeadCatalog catalog = serverCatalog;
        if (catalog == null) {
            catalog = loadCache();
            serverCatalog = catalog;
        }
        return catalog;
    }

    /**
     * Remplace le catalogue du serveur et le persiste ; {@code true} si le catalogue a changé.
     */
    public static boolean updateServer(HeadCatalog discovered) {
        // Order matters to equals: the same mobs in another order count as a change.
        if (discovered.equals(server())) return false;
        serverCatalog = discovered;
        // The cache is written only on a change, after the in-memory catalog is already replaced.
        saveCache(discovered);
        return true;
    }

    private static Path cachePath() {
        return FMLPaths.CONFIGDIR.get().resolve(CACHE_FILE);
    }

    private static HeadCatalog loadCache() {
        Path path = cachePath();
        // With no cache file, the first start always compares against EMPTY.
        if (!Files.isRegularFile(path)) return EMPTY;
        try {
            // An invalid cache is logged, and whatever partial list the codec recovers is kept;
            // with nothing recovered the result is EMPTY.
            return CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(Files.readString(path)))
                    .resultOrPartial(error -> FentetiaMobHead.LOGGER.warn("[Heads] cache {} invalide : {}",
                            path, error))
                    .map(HeadCatalog::new)
                    .orElse(EMPTY);
        } catch (IOException | RuntimeException e) {
            // Malformed JSON surfaces here as a RuntimeException and also yields EMPTY.
            FentetiaMobHead.LOGGER.warn("[Heads] lecture du cache {} impossible.", path, e);
            return EMPTY;
        }
    }

    private static void saveCache(HeadCatalog catalog) {
        Path path = cachePath();
        CODEC.encodeStart(JsonOps.INSTANCE, catalog.entries())
                .resultOrPartial(error -> FentetiaMobHead.LOGGER.warn(
                        "[Heads] encodage du catalogue impossible : {}", error))
                .ifPresent(json -> {
                    try {
                        Files.createDirectories(path.getParent());
                        Files.writeString(path, new GsonBuilder().setPrettyPrinting().create()
                                .toJson(json));
                    } catch (IOException e) {
                        // A failed write only logs. This session keeps the new catalog, but the
                        // next start will see a change again.
                        FentetiaMobHead.LOGGER.warn("[Heads] écriture du cache {} impossible.", path, e);
                    }
                });
    }
}
