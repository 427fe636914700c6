// Stand-in for Mojang brigadier (host): only the members that the mod uses.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/** The command tree: parses a command line against it and runs the command found. */
public class CommandDispatcher<S> {
    /**
     * Parses by depth-first recursion and commits to the first child branch that reads to the end
     * on a node with a command. Brigadier instead parses every relevant child and keeps the
     * best-ranked result before executing, and this stub has no redirects or forks.
     */
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> commande) {
        LiteralCommandNode<S> noeud = commande.build();
        root.addChild(noeud);
        return noeud;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** The node reached by following the names, or null. */
    public CommandNode<S> findNode(Collection<String> chemin) {
        CommandNode<S> noeud = root;
        for (String nom : chemin) {
            noeud = noeud.getChild(nom);
            if (noeud == null) {
                return null;
            }
        }
        return noeud;
    }

    /** Parses the line and runs its command; the command's result is returned. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> noeud = analyser(root, new StringReader(input), source, arguments, input);
        return noeud.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    private CommandNode<S> analyser(CommandNode<S> noeud, StringReader lecteur, S source, Map<String, Object> arguments,
            String input) throws CommandSyntaxException {
        if (!lecteur.canRead()) {
            if (noeud.getCommand() != null) {
                return noeud;
            }
            // Brigadier reports a parsed line that stops on a node without a command as its
            // built-in unknown-command error. This stub throws its own message listing the usable
            // continuations.
            throw StringReader.erreur("Commande incomplete : " + input + " (suite possible : " + noms(noeud, source) + ")");
        }
        CommandSyntaxException derniere = null;
        for (CommandNode<S> enfant : noeud.getChildren()) {
            if (!enfant.canUse(source)) {
                continue;
            }
            int debut = lecteur.getCursor();
            Map<String, Object> essai = new LinkedHashMap<>(arguments);
            try {
                if (enfant instanceof LiteralCommandNode<S> litteral) {
                    if (!lecteur.readUnquotedString().equals(litteral.getLiteral())) {
                        lecteur.setCursor(debut);
                        continue;
                    }
                } else if (enfant instanceof ArgumentCommandNode<S, ?> argument) {
                    essai.put(argument.getName(), argument.getType().parse(lecteur));
                }
                if (lecteur.canRead()) {
                    if (lecteur.peek() != ' ') {
                        throw StringReader.erreur("Espace attendu apres '" + lecteur.getString().substring(debut, lecteur.getCursor()) + "'");
                    }
                    lecteur.skip();
                }
                CommandNode<S> trouve = analyser(enfant, lecteur, source, essai, input);
                arguments.clear();
                arguments.putAll(essai);
                return trouve;
            } catch (CommandSyntaxException e) {
                if (enfant instanceof LiteralCommandNode) {
                    throw e; // a matched literal answers alone: its siblings are not tried
                }
                derniere = e;
                lecteur.setCursor(debut);
            }
        }
        if (derniere != null) {
            throw derniere;
        }
        throw StringReader.erreur("Commande inconnue : '" + lecteur.getRemaining() + "' (possible : " + noms(noeud, source) + ")");
    }

    private String noms(CommandNode<S> noeud, S source) {
        List<String> l = new ArrayList<>();
        for (CommandNode<S> enfant : noeud.getChildren()) {
            if (enfant.canUse(source)) {
                l.add(enfant instanceof LiteralCommandNode ? enfant.getName() : "<" + enfant.getName() + ">");
            }
        }
        return String.join(", ", l);
    }

    /** The completions of the last word of the line: matching literals and the arguments' suggestions. */
    public List<String> getCompletionSuggestions(String input, S source) {
        // Brigadier computes completions from a ParseResults and returns a CompletableFuture of
        // Suggestions. Here the raw line is split on single spaces and plain strings come back.
        String[] mots = input.split(" ", -1);
        CommandNode<S> noeud = root;
        Map<String, Object> arguments = new LinkedHashMap<>();
        for (int i = 0; i < mots.length - 1 && noeud != null; i++) {
            CommandNode<S> suivant = null;
            for (CommandNode<S> enfant : noeud.getChildren()) {
                if (!enfant.canUse(source)) {
                    continue;
                }
                if (enfant instanceof LiteralCommandNode<S> litteral) {
                    if (litteral.getLiteral().equals(mots[i])) {
                        suivant = enfant;
                        break;
                    }
                } else if (enfant instanceof ArgumentCommandNode<S, ?> argument) {
                    try {
                        arguments.put(argument.getName(), argument.getType().parse(new StringReader(mots[i])));
                        suivant = enfant;
                        break;
                    } catch (CommandSyntaxException e) {
                        // Not this argument.
                    }
                }
            }
            noeud = suivant;
        }
        List<String> resultat = new ArrayList<>();
        if (noeud == null) {
            return resultat;
        }
        String partiel = mots[mots.length - 1];
        for (CommandNode<S> enfant : noeud.getChildren()) {
            if (!enfant.canUse(source)) {
                continue;
            }
            if (enfant instanceof LiteralCommandNode<S> litteral) {
                if (litteral.getLiteral().startsWith(partiel)) {
                    resultat.add(litteral.getLiteral());
                }
            } else if (enfant instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                try {
                    Suggestions s = argument.getCustomSuggestions()
                            .getSuggestions(new CommandContext<>(source, input, arguments), new SuggestionsBuilder(partiel))
                            .join();
                    resultat.addAll(s.getList());
                } catch (CommandSyntaxException e) {
                    // No suggestion from this argument.
                }
            } else {
                // Brigadier falls back to the argument type's own suggestions when a node has none
                // of its own. This stub adds a "<name>" placeholder instead.
                resultat.add("<" + enfant.getName() + ">");
            }
        }
        return resultat;
    }
}
