// Stand-in for Mojang brigadier (host): only the members that the mod uses.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private enum Genre { WORD, GREEDY }

    private final Genre genre;

    private StringArgumentType(Genre genre) {
        this.genre = genre;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(Genre.WORD);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(Genre.GREEDY);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        switch (genre) {
            case GREEDY: {
                String reste = reader.getRemaining();
                reader.setCursor(reader.getString().length());
                return reste;
            }
            default:
                // Through this stub's reader, a word runs to the next space, so characters that
                // brigadier refuses in a word, such as ':' or '/', are accepted.
                return reader.readUnquotedString();
        }
    }
}
