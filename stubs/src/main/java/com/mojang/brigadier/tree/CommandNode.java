// Stand-in for Mojang brigadier (host): only the members that the mod uses.
package com.mojang.brigadier.tree;

public class CommandNode<A> {
}
