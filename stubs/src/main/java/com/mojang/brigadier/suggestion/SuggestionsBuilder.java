// Stand-in for Mojang brigadier (host): only the members that the mod uses.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Collects the suggestions for the text typed so far (remaining). */
public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> textes = new ArrayList<>();

    public SuggestionsBuilder(String remaining) {
        this.remaining = remaining;
    }

    public String getRemaining() {
        return remaining;
    }

    public String getRemainingLowerCase() {
        return remaining.toLowerCase(java.util.Locale.ROOT);
    }

    public SuggestionsBuilder suggest(String texte) {
        textes.add(texte);
        return this;
    }

    public Suggestions build() {
        return new Suggestions(List.copyOf(textes));
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
