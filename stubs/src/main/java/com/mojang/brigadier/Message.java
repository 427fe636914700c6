// Stand-in for Mojang brigadier (host): only the members that the mod uses.
package com.mojang.brigadier;

/** A text shown to the user (exceptions, tooltips). */
public interface Message {
    String getString();
}
