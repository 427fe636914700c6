// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer;

/** Fog set-up; only the kinds of fog are named here. */
public class FogRenderer {
    public enum FogMode {
        FOG_SKY,
        FOG_TERRAIN
    }
}
