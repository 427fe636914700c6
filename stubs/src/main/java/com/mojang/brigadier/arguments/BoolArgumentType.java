// Stand-in for Mojang brigadier (host): only the members that the mod uses.
package com.mojang.brigadier.arguments;

public class BoolArgumentType {
}
