// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer.culling;

/** The view volume; nothing is culled, since nothing is drawn. */
public class Frustum {
}
