// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.fml;

/** Something a mod hands to the host through its container (a config screen factory...). */
public interface IExtensionPoint {
}
