// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

/** The server's commands: its dispatcher. */
public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;

    /**
     * This stub's dispatcher starts empty; Minecraft's Commands registers the vanilla commands
     * into it.
     */
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String nom) {
        return LiteralArgumentBuilder.literal(nom);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String nom, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(nom, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }
}
