// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforgespi.language;

/** What the host knows of a loaded mod. */
public interface IModInfo {
    String getModId();

    String getDisplayName();
}
