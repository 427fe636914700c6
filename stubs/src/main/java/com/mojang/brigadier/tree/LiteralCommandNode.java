// Stand-in for Mojang brigadier (host): only the members that the mod uses.
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

/** A node matched by a fixed word. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public LiteralArgumentBuilder<S> createBuilder() {
        // Unlike brigadier's createBuilder, this one sets no redirect, redirect modifier or fork,
        // because this stub node stores none of them.
        return LiteralArgumentBuilder.<S>literal(literal).requires(getRequirement()).executes(getCommand());
    }

    @Override
    CommandNode<S> copieAvecEnfants(CommandNode<S> autre) {
        LiteralCommandNode<S> n = new LiteralCommandNode<>(literal, getCommand(), getRequirement());
        n.reprendreEnfants(autre);
        return n;
    }
}
