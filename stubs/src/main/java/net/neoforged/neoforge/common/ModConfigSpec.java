// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.common;

public class ModConfigSpec {
    public static class BooleanValue {
    }
    public static class Builder<A, B> {
    }
    public static class ConfigValue<A> {
    }
    public static class DoubleValue {
    }
    public static class IntValue {
    }
}
