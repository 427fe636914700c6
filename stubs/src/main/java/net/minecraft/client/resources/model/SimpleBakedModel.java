// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** A model with no quads and one particle sprite: what the stand-in bakes for every model. */
public class SimpleBakedModel implements BakedModel {
    private final TextureAtlasSprite particle;

    public SimpleBakedModel(TextureAtlasSprite particle) {
        this.particle = particle;
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        return List.of();
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return particle;
    }
}
