/*
 * Builds the chunklimit command branch. With no argument, it reports mob density for the caller's
 * chunk in several forms. Counts from ChunkMobCounter cover the ±16 band at the player's height
 * and the whole column, next to the limit from ChunkMobLimitSettings. Figures from the server's
 * last vanilla spawn state and per-category totals from SpawnCancelStats complete the report. With
 * an integer argument, it sets the runtime per-category limit that the spawn handler reads.
 */
package com.fentetia.organic;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.fentetia.ConfigManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NaturalSpawner;

/**
 * Branche de commande chunklimit : sans argument, rapport de densité du
 * chunk du joueur (bande verticale ±16, colonne complète et cap vanilla) ;
 * avec un nombre, réglage runtime de la limite de mobs par catégorie.
 */
public final class OrganicEvolutionCommands {

    /**
     * Inclusive bounds of the argument; Brigadier rejects anything outside 0..512 before
     * setChunkLimit runs. A value of 0 makes the spawn handler cancel every limited non-hostile
     * spawn.
     */
    private static final int MIN_LIMIT = 0;
    private static final int MAX_LIMIT = 512;
    // Diviseur du cap vanilla par catégorie (17 × 17 chunks).
    private static final int VANILLA_CAP_DIVISOR = 17 * 17;

    private OrganicEvolutionCommands() {}

    /**
     * Returns a builder for the caller to attach under a parent command. The bare literal shows
     * the status, and the literal followed by a number sets the limit.
     */
    public static ArgumentBuilder<CommandSourceStack, ?> chunkLimitBranch() {
        return Commands.literal("chunklimit")
                .executes(OrganicEvolutionCommands::showChunkStatus)
                .then(Commands.argument("nombre", IntegerArgumentType.integer(MIN_LIMIT, MAX_LIMIT))
                        .executes(OrganicEvolutionCommands::setChunkLimit));
    }

    /**
     * getPlayerOrException makes the command fail when it is run from a source that is not a
     * player, such as the console.
     */
    private static int showChunkStatus(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        ServerLevel level = player.serverLevel();
        ChunkPos chunk = player.chunkPosition();
        int[] column = ChunkMobCounter.countColumnByCategory(level, chunk);
        int configured = ChunkMobLimitSettings.getMaxMobsPerChunk();
        StringBuilder report = new StringBuilder("Chunk ")
                .append(chunk.x).append(", ").append(chunk.z)
                .append(" — limite Fentetia ").append(configured).append(" par catégorie")
                .append(ChunkMobLimitSettings.hasRuntimeOverride() ? " (runtime)" : " (config)");
        // The spawn state can be null; then the spawnable chunk count and every vanilla count fall
        // back to 0.
        NaturalSpawner.SpawnState spawnState = level.getChunkSource().getLastSpawnState();
        int spawnableChunks = spawnState != null ? spawnState.getSpawnableChunkCount() : 0;
        report.append("\nChunks à spawn : ").append(spawnableChunks);
        for (MobCategory category : MobCategory.values()) {
            int columnCount = column[category.ordinal()];
            int vanillaCount = spawnState != null ? spawnState.getMobCategoryCounts().getInt(category) : 0;
            // Categories with no mobs in the column and none in the vanilla count are left out of
            // the report.
            if (columnCount == 0 && vanillaCount == 0) {
                continue;
            }
            int band = ChunkMobCounter.countNearby(level, chunk, player.blockPosition(), category);
            // Integer division scales the per-chunk maximum by loaded spawnable chunks. With a
            // maximum of 10 and 578 spawnable chunks: 10 × 578 / 289 = 20. With 0 chunks the cap
            // is 0, so any printed category with a vanilla count of 0 still shows [SATURÉ].
            int vanillaCap = category.getMaxInstancesPerChunk() * spawnableChunks / VANILLA_CAP_DIVISOR;
            // Les hostiles ne sont pas limités par Fentetia : on affiche leur
            // cap vanilla par chunk.
            int band_cap = category == MobCategory.MONSTER ? category.getMaxInstancesPerChunk() : configured;
            report.append("\n  ").append(category.getName())
                    .append(" — à ta hauteur ").append(band).append('/').append(band_cap)
                    .append(category == MobCategory.MONSTER ? " (cap vanilla)" : "")
                    .append(", colonne ").append(columnCount)
                    .append(", cap vanilla ").append(vanillaCount).append('/').append(vanillaCap)
                    .append(vanillaCount >= vanillaCap ? " [SATURÉ]" : "")
                    .append(", refusés par Fentetia : ").append(SpawnCancelStats.count(category));
        }
        // Passing false shows the report only to the caller instead of broadcasting it to
        // operators.
        context.getSource().sendSuccess(
                () -> Component.literal(report.toString()).withStyle(ChatFormatting.AQUA),
                false);
        return Command.SINGLE_SUCCESS;
    }

    /**
     * The runtime limit is set without touching the configured base value, which the confirmation
     * prints for comparison.
     */
    private static int setChunkLimit(CommandContext<CommandSourceStack> context) {
        int limit = IntegerArgumentType.getInteger(context, "nombre");
        ChunkMobLimitSettings.setRuntimeLimit(limit);
        // Passing true also broadcasts the change to operators and the server log.
        context.getSource().sendSuccess(
                () -> Component.literal("Limite de mobs par chunk (runtime) : " + limit
                        + " (config de base : " + ConfigManager.maxMobsPerChunk() + ")")
                        .withStyle(ChatFormatting.GREEN),
                true);
        return Command.SINGLE_SUCCESS;
    }
}
