// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client;

/** How many particles the client shows. */
public enum ParticleStatus {
    ALL,
    DECREASED,
    MINIMAL
}
