package com.fentetia;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigManager {

    static ModConfigSpec CONFIG;

    public static ModConfigSpec.BooleanValue TESTING;

    /**
     * Mods externes dont seul le spawn naturel de mobs est bloqué.
     */
    public static ModConfigSpec.ConfigValue<List<? extends String>> BLOCKED_MOB_MOD_NAMESPACES;

    /**
     * Mods entièrement contrôlés : leur contenu n'est utilisable que via Fentetia.
     */
    public static ModConfigSpec.ConfigValue<List<? extends String>> FULLY_CONTROLLED_MOD_NAMESPACES;

    /**
     * Plafond de mobs par chunk et par catégorie pour le spawn naturel et les spawners.
     */
    public static ModConfigSpec.IntValue MAX_MOBS_PER_CHUNK;

    /** Valeur de repli si le config common n'est pas encore chargé. */
    private static final int DEFAULT_MAX_MOBS_PER_CHUNK = 24;

    static {
        ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

        // Every push must be closed by a pop before the next section, or the following keys nest
        // under "fentetia".
        BUILDER.comment("Fentetia mod settings").push("fentetia");

        TESTING = BUILDER
                .comment("Testing boolean config")
                .define("doesNothing", true);

        BUILDER.pop();

        BUILDER.comment(
                "Mods externes : rien ne doit apparaître en survie sans ordre Fentetia."
        ).push("mob_control");

        BLOCKED_MOB_MOD_NAMESPACES = BUILDER
                .comment(
                        "Mode léger : bloque seulement le spawn naturel de mobs.",
                        "Laisser vide si le mod est déjà dans fullyControlledModNamespaces."
                )
                .defineList(
                        "blockedModNamespaces",
                        List.of(),
                        obj -> obj instanceof String s && !s.isBlank()
                );

        FULLY_CONTROLLED_MOD_NAMESPACES = BUILDER
                .comment(
                        "Mode strict : mobs, structures, features, loot auto — tout bloqué.",
                        "Contenu utilisable uniquement via Fentetia (œufs / summon en dev)."
                )
                .defineList(
                        "fullyControlledModNamespaces",
                        List.of("alexsmobs", "cataclysm"),
                        obj -> obj instanceof String s && !s.isBlank()
                );

        BUILDER.pop();

        BUILDER.comment("Évolution organique — densité de mobs par chunk.").push("organic_evolution");

        MAX_MOBS_PER_CHUNK = BUILDER
                .comment(
                        "Nombre maximal de mobs par chunk ET par catégorie (monstres, créatures, ambiants...)",
                        "pour le spawn naturel et les spawners. Œufs, /summon et reproduction non concernés.",
                        "Surchargeable en jeu via /fentetia chunklimit <nombre>."
                )
                .defineInRange("maxMobsPerChunk", DEFAULT_MAX_MOBS_PER_CHUNK, 0, 512);

        BUILDER.pop();

        // Built last, so the spec includes every key defined above.
        CONFIG = BUILDER.build();
    }

    public static int maxMobsPerChunk() {
        // Reading a config value before the common file is loaded fails, so early callers get the
        // default of 24 instead of touching the spec.
        return CONFIG.isLoaded() ? MAX_MOBS_PER_CHUNK.get() : DEFAULT_MAX_MOBS_PER_CHUNK;
    }

    public static boolean isNaturalSpawnBlockedNamespace(String namespace) {
        // Full control wins. A namespace listed in both lists is reported as fully controlled, not
        // as natural-spawn-only.
        return !isFullyControlledNamespace(namespace)
                && ((List<?>) BLOCKED_MOB_MOD_NAMESPACES.get()).contains(namespace);
    }

    public static boolean isFullyControlledNamespace(String namespace) {
        // This is an exact, case-sensitive namespace match. Unlike maxMobsPerChunk, it has no
        // fallback for when the config is not loaded yet.
        return ((List<?>) FULLY_CONTROLLED_MOD_NAMESPACES.get()).contains(namespace);
    }
}
