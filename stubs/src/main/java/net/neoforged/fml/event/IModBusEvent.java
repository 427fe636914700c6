// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.fml.event;

/** Marker of the events that are posted on the mod bus. */
public interface IModBusEvent {
}
