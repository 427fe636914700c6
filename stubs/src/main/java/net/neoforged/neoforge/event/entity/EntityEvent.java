// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.event.entity;

public class EntityEvent {
    public static class Size {
    }
}
