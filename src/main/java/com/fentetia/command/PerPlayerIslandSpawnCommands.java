/*
 * Supplies the "ilespawn" subtree attached under /fentetia, which maps French and English literals
 * onto four handlers that delegate to PerPlayerIslandSpawnService. setEnabled changes a setting on
 * the source's level. relocate, cycle and visit act on one target player and base their feedback
 * on the boolean the service returns. Each handler returns 1 on success and 0 on failure as its
 * Brigadier result, and success feedback is broadcast to other operators.
 */
package com.fentetia.command;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.fentetia.world.PerPlayerIslandSpawnService;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Commandes {@code /fentetia ilespawn} — activation et réassignation de l'île
 * assignée au spawn d'un joueur.
 */
public final class PerPlayerIslandSpawnCommands {

    /**
     * Only holds static builders and handlers, so it is never instantiated.
     */
    private PerPlayerIslandSpawnCommands() {
    }

    /**
     * Registers French and English aliases for each action. The optional "joueur" argument
     * defaults to the command source, which then must be a player: getPlayerOrException throws
     * when run from the console. This branch sets no permission of its own and relies on the
     * /fentetia root it is attached under.
     */
    public static ArgumentBuilder<CommandSourceStack, ?> branch() {
        // The aliases come in pairs: activer/enable, desactiver/disable, relocate/deplacer and
        // suivant/next. The "ici" literal has no English alias.
        return Commands.literal("ilespawn")
                .then(Commands.literal("activer")
                        .executes(ctx -> setEnabled(ctx, true)))
                .then(Commands.literal("desactiver")
                        .executes(ctx -> setEnabled(ctx, false)))
                .then(Commands.literal("enable")
                        .executes(ctx -> setEnabled(ctx, true)))
                .then(Commands.literal("disable")
                        .executes(ctx -> setEnabled(ctx, false)))
                .then(Commands.literal("relocate")
                        .executes(ctx -> relocate(ctx, ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("joueur", EntityArgument.player())
                                .executes(ctx -> relocate(ctx, EntityArgument.getPlayer(ctx, "joueur")))))
                .then(Commands.literal("deplacer")
                        .executes(ctx -> relocate(ctx, ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("joueur", EntityArgument.player())
                                .executes(ctx -> relocate(ctx, EntityArgument.getPlayer(ctx, "joueur")))))
                .then(Commands.literal("suivant")
                        .executes(ctx -> cycle(ctx, ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("joueur", EntityArgument.player())
                                .executes(ctx -> cycle(ctx, EntityArgument.getPlayer(ctx, "joueur")))))
                .then(Commands.literal("next")
                        .executes(ctx -> cycle(ctx, ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("joueur", EntityArgument.player())
                                .executes(ctx -> cycle(ctx, EntityArgument.getPlayer(ctx, "joueur")))))
                .then(Commands.literal("ici")
                        .executes(ctx -> visit(ctx, ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("joueur", EntityArgument.player())
                                .executes(ctx -> visit(ctx, EntityArgument.getPlayer(ctx, "joueur")))));
    }

    private static int setEnabled(CommandContext<CommandSourceStack> context, boolean enabled) {
        // The setting is applied to the level of the command source, not to the level of any
        // particular player.
        ServerLevel level = context.getSource().getLevel();
        PerPlayerIslandSpawnService.setEnabled(level, enabled);
        // The translation key is chosen from the flag, so one handler serves both the enable and
        // the disable literals.
        context.getSource().sendSuccess(
                () -> Component.translatable(enabled ? "fentetia.island_spawn.enabled" : "fentetia.island_spawn.disabled")
                        .withStyle(ChatFormatting.GREEN),
                true
        );
        return 1;
    }

    private static int relocate(CommandContext<CommandSourceStack> context, ServerPlayer target) {
        // The target is moved to the next free island. When the service returns false, only a
        // failure message is sent and 0 is returned, so nothing is broadcast.
        if (!PerPlayerIslandSpawnService.relocateToNextFreeIsland(target)) {
            context.getSource().sendFailure(Component.translatable("fentetia.island_spawn.relocate_failed"));
            return 0;
        }
        context.getSource().sendSuccess(
                () -> Component.translatable("fentetia.island_spawn.relocate_ok", target.getDisplayName())
                        .withStyle(ChatFormatting.AQUA),
                true
        );
        return 1;
    }

    private static int cycle(CommandContext<CommandSourceStack> context, ServerPlayer target) {
        // This handler uses the same failure key as relocate but its own success key, cycle_ok.
        if (!PerPlayerIslandSpawnService.cycleToNextIslandSpawn(target)) {
            context.getSource().sendFailure(Component.translatable("fentetia.island_spawn.relocate_failed"));
            return 0;
        }
        context.getSource().sendSuccess(
                () -> Component.translatable("fentetia.island_spawn.cycle_ok", target.getDisplayName())
                        .withStyle(ChatFormatting.AQUA),
                true
        );
        return 1;
    }

    private static int visit(CommandContext<CommandSourceStack> context, ServerPlayer target) {
        // The visit handler has its own failure and success keys, and, like the others, it reports
        // a failure instead of throwing.
        if (!PerPlayerIslandSpawnService.visitAssignedIsland(target)) {
            context.getSource().sendFailure(Component.translatable("fentetia.island_spawn.visit_failed"));
            return 0;
        }
        context.getSource().sendSuccess(
                () -> Component.translatable("fentetia.island_spawn.visit_ok", target.getDisplayName())
                        .withStyle(ChatFormatting.AQUA),
                true
        );
        return 1;
    }
}
