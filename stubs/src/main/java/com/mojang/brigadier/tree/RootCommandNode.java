// Stand-in for Mojang brigadier (host): only the members that the mod uses.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.builder.ArgumentBuilder;

/** The root of a dispatcher's tree. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, s -> true);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public ArgumentBuilder<S, ?> createBuilder() {
        throw new IllegalStateException("la racine ne se copie pas");
    }

    @Override
    CommandNode<S> copieAvecEnfants(CommandNode<S> autre) {
        RootCommandNode<S> n = new RootCommandNode<>();
        n.reprendreEnfants(autre);
        return n;
    }
}
