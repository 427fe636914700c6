// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.registries;

public class DeferredRegister<A> {
    public static class Blocks {
    }
    public static class DataComponents {
    }
    public static class Items {
    }
}
