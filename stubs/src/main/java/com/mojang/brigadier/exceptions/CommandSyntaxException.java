// Stand-in for Mojang brigadier (host): only the members that the mod uses.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A command could not be parsed or run; its message is shown to the user. */
public class CommandSyntaxException extends Exception {
    private static final SimpleCommandExceptionType INCONNUE = new SimpleCommandExceptionType(() -> "Commande inconnue");
    public static final BuiltInExceptionProvider BUILT_IN_EXCEPTIONS = () -> INCONNUE;

    private final Message message;

    public CommandSyntaxException(SimpleCommandExceptionType type, Message message) {
        super(message.getString(), null, false, false);
        this.message = message;
    }
}
