// Stand-in for Mojang brigadier (host): only the members that the mod uses.
package com.mojang.brigadier.builder;

public class ArgumentBuilder<A, B> {
}
