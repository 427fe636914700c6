// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.common;

public class EffectCures {
    public static final EffectCure MILK = EffectCure.get("milk");
}
