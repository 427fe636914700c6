/*
 * Builds one NeoForge config spec in the static block below, with a single "mob_heads" section
 * holding two toggles and three drop chances, and exposes them through static accessors. Each
 * accessor checks CONFIG.isLoaded() first: before loading, both toggles report true and the
 * chances report the private fallback constants. The constants are also the defaults passed to
 * defineInRange, so values only change on load if the config file overrides them.
 */
package com.fentetia.mobhead;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Options de configuration des têtes de mobs. */
public final class HeadsConfig {
    /**
     * Assigned last in the static block, after every define call, so the built spec contains all
     * five values.
     */
    static final ModConfigSpec CONFIG;

    public static final ModConfigSpec.BooleanValue HEADS_ENABLED;
    public static final ModConfigSpec.BooleanValue HEADS_REQUIRE_PLAYER_KILL;
    public static final ModConfigSpec.DoubleValue HEAD_DROP_CHANCE;
    public static final ModConfigSpec.DoubleValue BOSS_HEAD_DROP_CHANCE;
    public static final ModConfigSpec.DoubleValue MODDED_HEAD_DROP_CHANCE;

    // Valeurs de repli, utilisées si la config n'est pas encore chargée.
    private static final double DEFAULT_HEAD_DROP_CHANCE = 0.01;
    private static final double DEFAULT_BOSS_HEAD_DROP_CHANCE = 0.10;
    private static final double DEFAULT_MODDED_HEAD_DROP_CHANCE = 0.005;

    static {
        ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
        // push opens the "mob_heads" section, so every key defined before pop() at 321 lives under
        // it.
        BUILDER.comment("Têtes de mobs — butin rare lors de la mort d'un mob.").push("mob_heads");
        HEADS_ENABLED = BUILDER.comment("Active le drop des têtes de mobs.").define("enabled", true);
        HEADS_REQUIRE_PLAYER_KILL = BUILDER.comment("Seuls les mobs tués par un joueur peuvent lâcher leur tête.")
                .define("requirePlayerKill", true);
        // defineInRange limits the value to 0.0–1.0.
        HEAD_DROP_CHANCE = BUILDER.comment(
                "Chance de base (0..1) pour les mobs vanilla, pondérée par la rareté de la tête :",
                "commune x1, peu commune x0.5, rare x0.25, épique x0.1 (ex. mouton rose).")
                .defineInRange("dropChance", DEFAULT_HEAD_DROP_CHANCE, 0.0, 1.0);
        BOSS_HEAD_DROP_CHANCE = BUILDER.comment("Chance (0..1) pour les boss vanilla : Wither, Ender Dragon,"
                + " Grand gardien, Warden.").defineInRange("bossDropChance", DEFAULT_BOSS_HEAD_DROP_CHANCE, 0.0, 1.0);
        MODDED_HEAD_DROP_CHANCE = BUILDER.comment(
                "Chance (0..1) pour les mobs des autres mods, identique pour chacune de leurs variantes.")
                .defineInRange("moddedDropChance", DEFAULT_MODDED_HEAD_DROP_CHANCE, 0.0, 1.0);
        BUILDER.pop();

        CONFIG = BUILDER.build();
    }

    /** Classe utilitaire. */
    private HeadsConfig() {}

    // Tant que la config n'est pas chargée, on renvoie les valeurs par défaut.

    public static boolean headsEnabled() {
        // The short-circuit returns true before loading, matching the define default of true at
        // 309, and reads the value only once the spec is loaded.
        return !CONFIG.isLoaded() || HEADS_ENABLED.get();
    }

    public static boolean headsRequirePlayerKill() {
        return !CONFIG.isLoaded() || HEADS_REQUIRE_PLAYER_KILL.get();
    }

    public static double headDropChance() {
        // For example, before loading this returns 0.01, and afterwards whatever the file holds
        // within 0..1.
        return CONFIG.isLoaded() ? HEAD_DROP_CHANCE.get() : DEFAULT_HEAD_DROP_CHANCE;
    }

    public static double bossHeadDropChance() {
        return CONFIG.isLoaded() ? BOSS_HEAD_DROP_CHANCE.get() : DEFAULT_BOSS_HEAD_DROP_CHANCE;
    }

    public static double moddedHeadDropChance() {
        return CONFIG.isLoaded() ? MODDED_HEAD_DROP_CHANCE.get() : DEFAULT_MODDED_HEAD_DROP_CHANCE;
    }
}
