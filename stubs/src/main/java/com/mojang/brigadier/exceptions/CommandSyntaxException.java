// Stand-in for Mojang brigadier (host): only the members that the mod uses.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
