// Stand-in for Mojang brigadier (host): only the members that the mod uses.
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.builder.ArgumentBuilder;

/** A node of the command tree: a literal word or an argument, with children. */
public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> enfants = new LinkedHashMap<>();
    private final Command<S> command;
    private final Predicate<S> requirement;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    /** A builder of a node like this one (kind, command and requirement), without its children. */
    public abstract ArgumentBuilder<S, ?> createBuilder();

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        List<CommandNode<S>> l = new ArrayList<>();
        // Literals are tried before arguments.
        for (CommandNode<S> n : enfants.values()) {
            if (n instanceof LiteralCommandNode) {
                l.add(n);
            }
        }
        for (CommandNode<S> n : enfants.values()) {
            if (!(n instanceof LiteralCommandNode)) {
                l.add(n);
            }
        }
        return l;
    }

    public CommandNode<S> getChild(String name) {
        return enfants.get(name);
    }

    /** Adds a child; a child of the same name takes over the new one's command and children. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existant = enfants.get(node.getName());
        if (existant == null) {
            enfants.put(node.getName(), node);
            return;
        }
        CommandNode<S> fusion = node.getCommand() != null ? node.copieAvecEnfants(existant) : existant;
        for (CommandNode<S> enfant : node.getChildren()) {
            fusion.addChild(enfant);
        }
        enfants.put(node.getName(), fusion);
    }

    /** This node's kind and command, with the children of the other node. */
    abstract CommandNode<S> copieAvecEnfants(CommandNode<S> autre);

    void reprendreEnfants(CommandNode<S> autre) {
        for (CommandNode<S> enfant : autre.getChildren()) {
            enfants.put(enfant.getName(), enfant);
        }
    }
}
