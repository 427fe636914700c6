// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer;

/** A shader program; none is compiled, since nothing is drawn. */
public class ShaderInstance {
}
