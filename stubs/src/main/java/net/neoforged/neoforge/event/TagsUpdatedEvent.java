// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

/** The tags were (re)loaded. */
public class TagsUpdatedEvent extends Event {
}
