// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER;
}
