// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** Set by the start before the mod is constructed. */
    public static Dist dist = Dist.DEDICATED_SERVER;
}
