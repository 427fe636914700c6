// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.common.util;

/** Yes, no, or the default behaviour. */
public enum TriState {
    TRUE,
    DEFAULT,
    FALSE
}
