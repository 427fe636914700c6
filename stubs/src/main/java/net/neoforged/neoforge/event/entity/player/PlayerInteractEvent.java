// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.event.entity.player;

public class PlayerInteractEvent {
    public static class EntityInteract {
    }
    public static class LeftClickBlock {
        public static class Action {
        }
    }
    public static class RightClickBlock {
    }
    public static class RightClickItem {
    }
}
