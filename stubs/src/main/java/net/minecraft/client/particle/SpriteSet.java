// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/** The sprites of a particle type. */
public interface SpriteSet {
    TextureAtlasSprite get(RandomSource random);
}
