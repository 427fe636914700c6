// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.renderer.blockentity;

/** Target of the mod's client mixin; nothing is drawn. */
public class BannerRenderer {
}
