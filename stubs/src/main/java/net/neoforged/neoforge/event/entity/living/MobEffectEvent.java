// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.event.entity.living;

public class MobEffectEvent {
    public static class Added {
    }
    public static class Applicable {
        public static class Result {
        }
    }
    public static class Expired {
    }
    public static class Remove {
    }
}
