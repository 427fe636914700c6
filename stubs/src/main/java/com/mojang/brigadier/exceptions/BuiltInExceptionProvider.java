// Stand-in for Mojang brigadier (host): only the members that the mod uses.
package com.mojang.brigadier.exceptions;

/** The dispatcher's own error kinds. */
public interface BuiltInExceptionProvider {
    SimpleCommandExceptionType dispatcherUnknownCommand();
}
