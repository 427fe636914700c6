// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.commands;

import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    /** Suggests the texts that start with what was typed. */
    static CompletableFuture<Suggestions> suggest(Iterable<String> textes, SuggestionsBuilder builder) {
        String debut = builder.getRemainingLowerCase();
        for (String t : textes) {
            if (t.toLowerCase(java.util.Locale.ROOT).startsWith(debut)) {
                builder.suggest(t);
            }
        }
        return builder.buildFuture();
    }
}
