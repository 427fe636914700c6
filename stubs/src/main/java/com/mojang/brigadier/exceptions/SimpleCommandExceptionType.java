// Stand-in for Mojang brigadier (host): only the members that the mod uses.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A kind of command error with a fixed message. */
public class SimpleCommandExceptionType {
    private final Message message;

    public SimpleCommandExceptionType(Message message) {
        this.message = message;
    }

    public CommandSyntaxException create() {
        return new CommandSyntaxException(this, message);
    }
}
