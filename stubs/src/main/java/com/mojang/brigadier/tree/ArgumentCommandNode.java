// Stand-in for Mojang brigadier (host): only the members that the mod uses.
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

/** A node that reads a value of its argument type. */
public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> customSuggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement,
            SuggestionProvider<S> customSuggestions) {
        super(command, requirement);
        this.name = name;
        this.type = type;
        this.customSuggestions = customSuggestions;
    }

    public ArgumentType<T> getType() {
        return type;
    }

    public SuggestionProvider<S> getCustomSuggestions() {
        return customSuggestions;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public RequiredArgumentBuilder<S, T> createBuilder() {
        return RequiredArgumentBuilder.<S, T>argument(name, type).requires(getRequirement()).executes(getCommand())
                .suggests(customSuggestions);
    }

    /**
     * Brigadier's addChild keeps the existing node and swaps in only the command; this copy also
     * takes the new node's requirement and suggestions.
     */
    @Override
    CommandNode<S> copieAvecEnfants(CommandNode<S> autre) {
        ArgumentCommandNode<S, T> n = new ArgumentCommandNode<>(name, type, getCommand(), getRequirement(), customSuggestions);
        n.reprendreEnfants(autre);
        return n;
    }
}
